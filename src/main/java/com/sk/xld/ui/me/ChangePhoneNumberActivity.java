/*
 * Lets the logged-in user move their account to a new phone number. sendIdeCode checks the number
 * locally, then verifyTelephone asks the server whether it is still free. Only result code 1
 * disables the send button, starts the 60-step countdown in mReckonHandler and calls sendAuthcode,
 * which stores the returned code with an expiry. Each failure path of sendAuthcode stops the
 * countdown and restores the button. commit validates the password, new number and code, then
 * posts them with the old number and access token.
 */
package com.sk.xld.ui.me;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.xld.MyApplication;
import com.sk.xld.R;
import com.sk.xld.bean.AuthCode;
import com.sk.xld.bean.User;
import com.sk.xld.db.dao.AuthCodeDao;
import com.sk.xld.ui.base.BaseActivity;
import com.sk.xld.util.ProgressDialogUtil;
import com.sk.xld.util.StringUtils;
import com.sk.xld.util.TimeUtils;
import com.sk.xld.util.ToastUtil;
import com.sk.xld.view.ClearEditText;
import com.sk.xld.volley.ObjectResult;
import com.sk.xld.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

/***
 * 重设手机号码，需要密码
 */
public class ChangePhoneNumberActivity extends BaseActivity {
	/**
	 * Input fields for the new number, the SMS code and the password; sendIdeCode and commit read
	 * them as trimmed text.
	 */
	ClearEditText edt_phonenumber,edt_ide_code,edt_pwd;
	/**
	 * Captured in onCreate; commit sends its telephone as the old number, so commit depends on
	 * onCreate having run.
	 */
	User loginUser;
	/**
	 * Tag of the final reset request, separate from the "verifyTelephone" tag that the progress
	 * dialog's cancel listener clears.
	 */
	final String requestTag = "update_phonenumber";
	/**
	 * Disabled when a countdown starts and re-enabled only by message 2 of mReckonHandler.
	 */
	Button btn_send_ide_code;

    /**
     * Runs the same validation and request as commit.
     */
    public void menuConfirm(View v){
        commit();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number);
		super.initView(R.string.update_phonenumber,1);
        Button btn_commit =(Button)findViewById(R.id.btn_actionbar_confirm);
        btn_commit.setVisibility(View.VISIBLE);
		loginUser = MyApplication.getInstance().getmUser();
		btn_send_ide_code = (Button) findViewById(R.id.send_ide_code_btn);
		edt_ide_code = (ClearEditText) findViewById(R.id.edt_ide_code);
		edt_pwd = (ClearEditText) findViewById(R.id.edt_pwd);
		edt_phonenumber = (ClearEditText) findViewById(R.id.edt_new_phonenumber);
	}
    /**
     * Applies the same phone checks as commit, in the same order (empty first, then format). Only
     * a number that passes both reaches the server, and a failure puts the error on the number
     * field.
     */
    public void sendIdeCode(View v){
        String phonenumber = edt_phonenumber.getText().toString().trim();
        if(TextUtils.isEmpty(phonenumber)){
            edt_phonenumber.requestFocus();
            edt_phonenumber.setError(StringUtils.editTextHtmlErrorTip(mContext, R.string.mobile_phone_empty));
        }else if(!StringUtils.isMobileNumber(phonenumber)){
            edt_phonenumber.requestFocus();
            edt_phonenumber.setError(StringUtils.editTextHtmlErrorTip(mContext, R.string.phone_number_format_error));
        }else{
            verifyTelephone(phonenumber);
		}
	}
	// 查询手机号是否注册
	private void verifyTelephone(final String phoneNumber) {
		Map<String,String> params = new HashMap<>();
		params.put("telephone", phoneNumber);
        final ProgressDialog dialog = ProgressDialogUtil.init(mContext,null,getString(R.string.please_wait),true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog drops the pending verify request by its tag, so neither
                // listener below runs afterwards.
                cancelAll("verifyTelephone");
            }
        });
        ProgressDialogUtil.show(dialog);
		StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(mConfig.VERIFY_TELEPHONE,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
		                Log.e("error", "网络不通");
						ToastUtil.showErrorNet(mContext);
                        ProgressDialogUtil.dismiss(dialog);
					}

				}, new StringJsonObjectRequest.Listener<Void>() {
					@Override
					public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogUtil.dismiss(dialog);
						if(result == null){
							showLoginDialog(getString(R.string.data_exception));
							return;
						}else if (result.getResultCode() == 1) {
                            btn_send_ide_code.setEnabled(false);
							mReckonHandler.sendEmptyMessage(1);
							sendAuthcode(phoneNumber);// 获取验证码
						} else if (result.getResultCode() == 0) {
							//手机号已被注册
							if(!TextUtils.isEmpty(result.getResultMsg())){
								showLoginDialog(result.getResultMsg());
							}else{
								showLoginDialog(getString(R.string.telphone_already_rigister));
							}
						} else {
							if(!TextUtils.isEmpty(result.getResultMsg())){
								showLoginDialog(result.getResultMsg());
							}else{
								showLoginDialog(getString(R.string.data_exception));
							}
						}
					}
				}, Void.class, params);
		// Must match the tag in the cancel listener above, or cancelling the dialog would not stop
		// this request.
		request.setTag("verifyTelephone");
		addDefaultRequest(request);
	}

	/**
	 * Shows no progress dialog because the countdown is already running. Any failure, whether a
	 * network error, a code other than 1 or missing data, clears the countdown and sends message 2
	 * so the user can retry.
	 */
	private void sendAuthcode(final String phoneNumber) {
		HashMap<String,String> params = new HashMap<>();
		params.put("telephone", phoneNumber);
		params.put("token", "abcdefg");
		StringJsonObjectRequest<AuthCode> request = new StringJsonObjectRequest<>(mConfig.SEND_AUTH_CODE,
				new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        //获取验证码失败
                        showLoginDialog(getString(R.string.get_auth_code_failed));
                        // Pending messages are removed first. Otherwise a queued delayed tick
                        // would keep counting after the reset and overwrite the restored button
                        // text.
                        mReckonHandler.removeCallbacksAndMessages(null);
                        mReckonHandler.sendEmptyMessage(2);
                    }

                }, new StringJsonObjectRequest.Listener<AuthCode>() {
                    @Override
                    public void onResponse(ObjectResult<AuthCode> result) {
                        if(result == null || result.getResultCode() != 1){
                            mReckonHandler.removeCallbacksAndMessages(null);
                            mReckonHandler.sendEmptyMessage(2);
                            // When the result itself is null, the default failure text is shown
                            // instead of a server message.
                            showLoginDialog(result != null ? result.getResultMsg() : getString(R.string.get_auth_code_failed));
                        } else {
                            if(result.getData() != null){
                                AuthCode authCode = result.getData();
                                authCode.setPhoneNumber(phoneNumber);
                                //设置过期时间
                                authCode.setOverdueTime(TimeUtils.sk_time_current_time() + 120);
                                AuthCodeDao.getInstance().saveAuthCode(authCode);
                            } else {
                                mReckonHandler.removeCallbacksAndMessages(null);
                                mReckonHandler.sendEmptyMessage(2);
                                showLoginDialog(getString(R.string.get_auth_code_failed));
                            }

                        }
                    }
                }, AuthCode.class, params);
		addDefaultRequest(request);
	}

	/**
	 * Countdown length. It starts at 60, and each tick shows the value and then decrements it.
	 * Values 60 down to 0 are shown, so 61 ticks one second apart. After (0) is shown the value
	 * becomes -1, which ends the countdown.
	 */
	final int TIME_LIMIT = 60;// 定义倒计时时间
	private int reckonTime = TIME_LIMIT;
	/**
	 * Created on the thread that constructs the activity, so its messages run on the UI thread and
	 * may touch the button directly.
	 */
	private Handler mReckonHandler = new Handler() {
		@Override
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
				// Resets reckonTime to 60 so that the next countdown starts from the full value.
				btn_send_ide_code.setText(R.string.get_auth_code);
				btn_send_ide_code.setEnabled(true);
				reckonTime = TIME_LIMIT;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued ticks so that no delayed message updates the button after the activity is
		// destroyed.
		mReckonHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 确认修改
	 */
	public void commit() {
        ProgressDialog dialog = ProgressDialogUtil.init(mContext,null,getString(R.string.please_wait),true);
		String pwd = edt_pwd.getText().toString().trim();
		String phonenumber = edt_phonenumber.getText().toString().trim();
		String ide_code = edt_ide_code.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
            edt_pwd.requestFocus();
            edt_pwd.setError(StringUtils.editTextHtmlErrorTip(mContext, R.string.password_empty));
		} else if (TextUtils.isEmpty(phonenumber)){
            edt_phonenumber.requestFocus();
            edt_phonenumber.setError(StringUtils.editTextHtmlErrorTip(mContext,R.string.mobile_phone_empty));
		}else if(!StringUtils.isMobileNumber(phonenumber)){
            edt_phonenumber.requestFocus();
            edt_phonenumber.setError(StringUtils.editTextHtmlErrorTip(mContext,R.string.phone_number_format_error));
		}else if(TextUtils.isEmpty(ide_code)){
            edt_ide_code.requestFocus();
            edt_ide_code.setError(StringUtils.editTextHtmlErrorTip(mContext,R.string.ide_code_empty));
		}else if(ide_code.length()>6||!StringUtils.isNum(ide_code)){
            edt_ide_code.requestFocus();
            edt_ide_code.setError(StringUtils.editTextHtmlErrorTip(mContext,R.string.ide_code_error));
		}else{
            ProgressDialogUtil.show(dialog);
			Map<String,String> params = new HashMap<>();
			// The old number comes from the user captured in onCreate, not from any input field.
			params.put("oldtelephone", loginUser.getTelephone());
			params.put("password", pwd);
			params.put("newtelephone", phonenumber);
			params.put("randcode", ide_code);
			params.put("access_token", MyApplication.getInstance().getmToken());
			StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(mConfig.USER_PHONENUMBER_RESET,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							Log.e("error", "网络不通,修改失败！");
							ToastUtil.showErrorNet(ChangePhoneNumberActivity.this);
                            ProgressDialogUtil.dismiss(dialog);
						}

					}, new StringJsonObjectRequest.Listener<Void>() {
						@Override
						public void onResponse(ObjectResult<Void> result) {
                            ProgressDialogUtil.dismiss(dialog);
							if (result == null) {
								showLoginDialog(getString(R.string.data_exception));
							} else {
								// On success the message is shown and the activity is then closed.
								if (result.getResultCode() == 1) {
									// 修改手机号码成功
									showLoginDialog(getString(R.string.update_success));
									finish();
								} else {
                                    if (TextUtils.isEmpty(result.getResultMsg())) {
										showLoginDialog(getString(R.string.fail_update_phonenumber));
                                    }else{
                                        showLoginDialog(result.getResultMsg());
                                    }
								}
							}
						}
					}, Void.class, params);
			request.setTag(requestTag);
			addDefaultRequest(request);
		}
	}
}
