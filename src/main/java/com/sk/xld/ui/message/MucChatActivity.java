/*
 * Screen that sets the shared custom action bar to title_muc_chat in type 0, without a confirm or
 * submit button.
 */
package com.sk.xld.ui.message;

import android.os.Bundle;

import com.sk.xld.R;
import com.sk.xld.ui.base.BaseActivity;

/**
 * 群聊
 */
public class MucChatActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.string.title_muc_chat, 0);
	}
}
