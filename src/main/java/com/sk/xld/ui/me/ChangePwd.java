/*
 * Lets the logged-in user change their password. The menu item sure_commit and menuConfirm both
 * lead to commit, which checks the three fields in order and returns at the first failure. Only
 * then does it post the telephone, old and new passwords and the access token. On a result code of
 * 1 it clears the stored user info, broadcasts a logout and closes the screen.
 */
package com.sk.xld.ui.me;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.xld.MyApplication;
import com.sk.xld.R;
import com.sk.xld.bean.User;
import com.sk.xld.helper.LoginHelper;
import com.sk.xld.sp.UserSp;
import com.sk.xld.ui.base.BaseActivity;
import com.sk.xld.util.ProgressDialogUtil;
import com.sk.xld.util.StringUtils;
import com.sk.xld.view.ClearEditText;
import com.sk.xld.volley.ObjectResult;
import com.sk.xld.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

/***
 * 修改密码，需要输入原密码
 */
public class ChangePwd extends BaseActivity {
	/**
	 * 原密码
	 */
	ClearEditText edt_old_password;
	/**
	 * 新密码
	 */
	ClearEditText edt_new_password;
	/**
	 * 确认密码
	 */
	ClearEditText edt_confirm_password;
	/**
	 * Captured in onCreate; commit sends its telephone, so onCreate must run before commit.
	 */
	User loginUser;
    /**
     * Tag attached to the update request.
     */
    final String requestTag = "updatepwd";

    /**
     * Same entry point as the sure_commit menu item.
     */
    public void menuConfirm(View v){
        commit();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
		super.initView(R.string.update_pwd,1);
		loginUser = MyApplication.getInstance().getmUser();
		edt_old_password = (ClearEditText) findViewById(R.id.edt_old_password);
		edt_new_password = (ClearEditText) findViewById(R.id.edt_new_password);
		edt_confirm_password = (ClearEditText) findViewById(R.id.edt_confirm_password);
	}

    /**
     * Adds the confirm item whose id onOptionsItemSelected checks.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sure_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only sure_commit triggers commit. Every item, including that one, is still passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()){
            case R.id.sure_commit:
                commit();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
	 * 确认修改密码
	 */
	public void commit() {
        // Built before validation but shown only once every check has passed.
        ProgressDialog dialog = ProgressDialogUtil.init(mContext,null,getString(R.string.please_wait),true);
		String pwd = edt_old_password.getText().toString().trim();
		String new_password = edt_new_password.getText().toString().trim();
		String confirm_password = edt_confirm_password.getText().toString().trim();
		if(TextUtils.isEmpty(pwd)){
            edt_old_password.requestFocus();
            edt_old_password.setError(StringUtils.editTextHtmlErrorTip(mContext,R.string.password_empty));
			return;
		}
		if(TextUtils.isEmpty(new_password)){
            edt_new_password.requestFocus();
            edt_new_password.setError(StringUtils.editTextHtmlErrorTip(mContext,R.string.new_password_empty));
			return;
		}
		if(pwd.equals(new_password)){
            edt_new_password.requestFocus();
            edt_new_password.setError(StringUtils.editTextHtmlErrorTip(mContext,R.string.old_new_password_requer));
			return;
		}
		if(TextUtils.isEmpty(confirm_password)){
            edt_confirm_password.requestFocus();
            edt_confirm_password.setError(StringUtils.editTextHtmlErrorTip(mContext,R.string.confirm_password_empty));
			return;
		}
		if(!new_password.equals(confirm_password)){
            edt_confirm_password.requestFocus();
            edt_confirm_password.setError(StringUtils.editTextHtmlErrorTip(mContext,R.string.confirm_password_ont_requer));
			return;
		}
        ProgressDialogUtil.show(dialog);
        Map<String,String> params = new HashMap<>();
		params.put("telephone", loginUser.getTelephone());
		params.put("oldPassword", pwd);
		params.put("newPassword", new_password);
		params.put("access_token", MyApplication.getInstance().getmToken());
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(mConfig.USER_PASSWORD_UPDATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        Log.e("error", "网络不通,修改失败！");
                        // A network failure is reported in a dialog, and the progress dialog is
                        // dismissed.
                        showLoginDialog(getString(R.string.net_exception));
                        ProgressDialogUtil.dismiss(dialog);
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                ProgressDialogUtil.dismiss(dialog);
                if(result == null){
                    showLoginDialog(getString(R.string.data_exception));
                }else {
                    if(result.getResultCode() == 1){
                        // 密码修改成功，清空登录信息并通知退出登录
                        showLoginDialog(getString(R.string.update_success));
                        // Stored user info is cleared before the logout broadcast, and only after
                        // that is the screen closed.
                        UserSp.getInstance(mContext).clearUserInfo();
                        LoginHelper.broadcastLogout(mContext);
                        finish();
                    } else {
                        // A server message is preferred; the local string is used only when that
                        // message is empty.
                        if(TextUtils.isEmpty(result.getResultMsg())){
                            showLoginDialog(getString(R.string.fail_update_phonenumber));
                        } else {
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
