/*
 * Screen for group creation that only sets its title through BaseActivity.initView, with 0 as the
 * second argument and no layout of its own.
 */
package com.sk.xld.ui;

import android.os.Bundle;

import com.sk.xld.R;
import com.sk.xld.ui.base.BaseActivity;

/**
 * 创建群组
 */
public class CreateGroupActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.string.title_create_group, 0);
	}
}
