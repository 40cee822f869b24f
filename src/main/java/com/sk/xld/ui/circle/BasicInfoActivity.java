/*
 * Screen that sets the shared custom action bar to title_basic_info in type 0, without a confirm
 * or submit button.
 */
package com.sk.xld.ui.circle;

import android.os.Bundle;

import com.sk.xld.R;
import com.sk.xld.ui.base.BaseActivity;

/**
 * 用户资料
 */
public class BasicInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.string.title_basic_info, 0);
	}
}
