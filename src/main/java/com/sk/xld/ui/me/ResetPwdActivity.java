/*
 * Screen where a user resets a forgotten password by phone: the user first asks for a verification
 * code sent to their number, then submits the number, the code and a new password. sendIdeCode
 * checks the number and hands it to sendAuthcode, which posts the code request and starts a
 * countdown on mReckonHandler that keeps the send button disabled; each failure path stops the
 * countdown early. commit runs from the menu item or menuConfirm, checks all three fields in a
 * fixed order and posts the reset request, closing the screen when the server answers with result
 * code 1. The two requests carry different tags, so cancelling the code dialog drops only the code
 * request.
 */
package com.sk.xld.ui.me;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.xld.MyApplication;
import com.sk.xld.R;
import com.sk.xld.bean.AuthCode;
import com.sk.xld.db.dao.AuthCodeDao;
import com.sk.xld.ui.base.BaseActivity;
import com.sk.xld.util.ProgressDialogUtil;
import com.sk.xld.util.StringUtils;
import com.sk.xld.util.TimeUtils;
import com.sk.xld.view.ClearEditText;
import com.sk.xld.volley.ObjectResult;
import com.sk.xld.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public class ResetPwdActivity extends BaseActivity {
	/**
	 * Input fields for phone number, verification code and new password, bound in onCreate;
	 * sendIdeCode and commit read and trim their text.
	 */
	ClearEditText edt_phonenumber, edt_ide_code, edt_pwd;
	/**
	 * Seconds left on the resend countdown; message 1 shows and then decrements it, message 2 puts
	 * it back to 60.
	 */
	private int reckonTime = 60;
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetting_pwd);
		super.initView(R.string.reset_pwd, 1);
		// Found here, before any click, because the countdown handler enables, disables and
		// relabels this button.
		btn_send_ide_code=(Button) findViewById(R.id.send_ide_code_btn);
		edt_phonenumber = (ClearEditText) findViewById(R.id.edt_phonenumber);
		edt_ide_code = (ClearEditText) findViewById(R.id.edt_ide_code);
		edt_pwd = (ClearEditText) findViewById(R.id.edt_pwd);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_sure_icon, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Falls through to super after committing, whatever the id, so other items still get
		// default handling.
		if (item.getItemId() == R.id.sure_commit) {
			commit();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Same submit action as the menu item, for a view whose click is routed here.
	 */
	public void menuConfirm(View v) {
		commit();
	}
	Button btn_send_ide_code;
	
	public void sendIdeCode(View v){
		// Nothing is sent unless the trimmed number is non-empty and passes
		// StringUtils.isMobileNumber; the failing field gets focus and an error tip.
		final String phonenumber = edt_phonenumber.getText().toString().trim();
		if (TextUtils.isEmpty(phonenumber)) {
			edt_phonenumber.requestFocus();
			edt_phonenumber.setError(StringUtils.editTextHtmlErrorTip(
					mContext, R.string.mobile_phone_empty));
		} else if (!StringUtils.isMobileNumber(phonenumber)) {
			edt_phonenumber.requestFocus();
			edt_phonenumber.setError(StringUtils.editTextHtmlErrorTip(
					mContext, R.string.phone_number_format_error));
		}else{
			sendAuthcode(phonenumber);
		}
	}
	
	private void sendAuthcode(final String phoneNumber){
		final ProgressDialog dialog = ProgressDialogUtil.init(mContext, null,
				getString(R.string.please_wait), true);
		// Cancelling the wait dialog cancels queued requests tagged "verifyTelephone", the tag
		// given to the code request below.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelAll("verifyTelephone");
			}
		});
		ProgressDialogUtil.show(dialog);
		Map<String, String> params = new HashMap<String, String>();
		params.put("telephone", phoneNumber);
		// The button is disabled and the countdown started before the request is queued, so
		// repeated taps cannot ask for a second code while one is pending; each failure path below
		// sends message 2 to undo this.
		btn_send_ide_code.setEnabled(false);
		mReckonHandler.sendEmptyMessage(1);
		params.put("access_token", MyApplication.getInstance().getmToken());
		StringJsonObjectRequest<AuthCode> request = new StringJsonObjectRequest<AuthCode>(
				mConfig.SEND_AUTH_CODE,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						ProgressDialogUtil.dismiss(dialog);
						showLoginDialog(getString(R.string.get_auth_code_failed));
						// Pending ticks are cleared first so a queued message 1 cannot relabel the
						// button after message 2 has re-enabled it.
						mReckonHandler.removeCallbacksAndMessages(null);
						mReckonHandler.sendEmptyMessage(2);
					}
				}, new StringJsonObjectRequest.Listener<AuthCode>() {

					@Override
					public void onResponse(ObjectResult<AuthCode> result) {
						ProgressDialogUtil.dismiss(dialog);
						if (result != null
								&& result.getResultCode() == 1) {
							if(result.getData()!=null){
								AuthCode authCode = result
										.getData();
								// The saved code records the number it was sent to and an expiry
								// 120 past the current TimeUtils time.
								authCode.setPhoneNumber(phoneNumber);
								// 保存授权码有效期时间
								authCode.setOverdueTime(TimeUtils
										.sk_time_current_time() + 120);
								AuthCodeDao.getInstance().saveAuthCode(authCode);
							}else{
								// Result code 1 without data still counts as a failure: the
								// countdown is stopped and the button restored.
								mReckonHandler.removeCallbacksAndMessages(null);
								mReckonHandler.sendEmptyMessage(2);
								showLoginDialog(getString(R.string.get_auth_code_failed));
							}
						} else {
							mReckonHandler.removeCallbacksAndMessages(null);
							mReckonHandler.sendEmptyMessage(2);
							// A null result falls back to the generic failure text; otherwise the
							// server's own message is shown.
							showLoginDialog(result == null ? getString(R.string.get_auth_code_failed)
									: result.getResultMsg());
						}
					}
				}, AuthCode.class, params);
		request.setTag("verifyTelephone");
		addDefaultRequest(request);
	}
	public void commit() {
		// The dialog is built before the checks but shown only once every check passes, so a
		// rejected form shows no spinner.
		final ProgressDialog dialog = ProgressDialogUtil.init(mContext, null,
				getString(R.string.please_wait), true);
		String pwd = edt_pwd.getText().toString().trim();
		String phonenumber = edt_phonenumber.getText().toString().trim();
		String ide_code = edt_ide_code.getText().toString().trim();
		// Checks stop at the first failure: password, phone empty, phone format, code empty, code
		// shape. Example: "1234567" fails the length test, "12a4" fails isNum, while "0042"
		// passes.
		if (TextUtils.isEmpty(pwd)) {
			edt_pwd.requestFocus();
			edt_pwd.setError(StringUtils.editTextHtmlErrorTip(mContext,
					R.string.password_empty));
		} else if (TextUtils.isEmpty(phonenumber)) {
			edt_phonenumber.requestFocus();
			edt_phonenumber.setError(StringUtils.editTextHtmlErrorTip(
					mContext, R.string.mobile_phone_empty));
		} else if (!StringUtils.isMobileNumber(phonenumber)) {
			edt_phonenumber.requestFocus();
			edt_phonenumber.setError(StringUtils.editTextHtmlErrorTip(
					mContext, R.string.phone_number_format_error));
		} else if (TextUtils.isEmpty(ide_code)) {
			edt_ide_code.requestFocus();
			edt_ide_code.setError(StringUtils.editTextHtmlErrorTip(
					mContext, R.string.ide_code_empty));
		} else if (ide_code.length() > 6 || !StringUtils.isNum(ide_code)) {
			edt_ide_code.requestFocus();
			edt_ide_code.setError(StringUtils.editTextHtmlErrorTip(
					mContext, R.string.ide_code_error));
		} else {
			ProgressDialogUtil.show(dialog);
			Map<String, String> params = new HashMap<String, String>();
			params.put("telephone", phonenumber);
			params.put("randcode", ide_code);
			params.put("newPassword", pwd);
			String api_url = mConfig.USER_PASSWORD_RESET;
			StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
					api_url, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							Log.e("error", "网络不通,修改失败！");
							ProgressDialogUtil.dismiss(dialog);
							showLoginDialog(getString(R.string.net_exception));
						}
					}, new StringJsonObjectRequest.Listener<Void>() {

						@Override
						public void onResponse(ObjectResult<Void> result) {
							ProgressDialogUtil.dismiss(dialog);
							// A null result shows a data error; code 1 means the password was
							// changed, so the success text is shown and the screen finished; any
							// other code shows the server message, or a fixed failure text when
							// that message is empty.
							if (result == null) {
								showLoginDialog(getString(R.string.data_exception));
								return;
							} else if (result.getResultCode() == 1) {
								showLoginDialog(getString(R.string.update_success));
								finish();
							}else{
								if (TextUtils.isEmpty(result.getResultMsg())) {
									showLoginDialog(getString(R.string.fail_update_phonenumber));
								} else {
									showLoginDialog(result
											.getResultMsg());
								}
							}
						}
					}, Void.class, params);
			// Tagged "resetpwd", not "verifyTelephone", so the code dialog's cancel never touches
			// this request.
			request.setTag(requestTag);
			addDefaultRequest(request);
		}
	}
	
	/**
	 * Countdown driver on the main thread. Message 1 shows the count, decrements it and
	 * reschedules itself a second later until the count drops below 0; message 2 restores the
	 * label, enables the button and resets the count. Example: from 60 the button reads "(60) 秒"
	 * down to "(0) 秒", the count becomes -1 and message 2 fires at once, about 60 seconds after
	 * the start.
	 */
	private Handler mReckonHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				btn_send_ide_code.setText("(" + reckonTime + ") 秒");
				reckonTime--;
				if (reckonTime < 0) {
					mReckonHandler.sendEmptyMessage(2);
				} else {
					mReckonHandler.sendEmptyMessageDelayed(1, 1000);
				}
			} else if (msg.what == 2) {
				btn_send_ide_code.setText(R.string.get_auth_code);
				btn_send_ide_code.setEnabled(true);
				reckonTime = 60;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so no delayed message 1 reaches the button after the activity is
		// destroyed.
		mReckonHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Set when the instance is built, so it holds its value before commit can run.
	 */
	final String requestTag = "resetpwd";
}
