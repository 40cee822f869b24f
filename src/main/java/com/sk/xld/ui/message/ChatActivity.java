/*
 * Screen that sets the shared custom action bar to title_chat in type 0, without a confirm or
 * submit button.
 */
package com.sk.xld.ui.message;

import android.os.Bundle;

import com.sk.xld.R;
import com.sk.xld.ui.base.BaseActivity;

/**
 * 聊天
 */
public class ChatActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.string.title_chat, 0);
	}
}
