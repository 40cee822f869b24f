/*
 * Takes a phone number and starts RegisterDemoActivity for a result, passing the trimmed number as
 * the phoneNumber extra. Finishes itself only when registration returns REGISTER_RESULT_REGISTER.
 */
package com.sk.xld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sk.xld.R;
import com.sk.xld.ui.account.RegisterDemoActivity;
import com.sk.xld.ui.base.BaseActivity;
import com.sk.xld.view.ClearEditText;

/**
 * 登录注册：输入手机号后注册
 */
public class LoginRegisterActivity extends BaseActivity {
	public static final int REGISTER_RESULT_REGISTER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);
		initView(R.string.title_login_register, 0);
		final ClearEditText phoneEdit = (ClearEditText) findViewById(R.id.edt_register_phone);
		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RegisterDemoActivity.class);
				intent.putExtra("phoneNumber", phoneEdit.getText().toString().trim());
				// Request code 1 is not checked in onActivityResult; only the result code decides.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than 2 keeps this screen open.
		if (resultCode == REGISTER_RESULT_REGISTER) {
			finish();
		}
	}
}
