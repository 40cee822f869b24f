/*
 * Runs a registration screen where the user enters a phone number, requests an SMS code, fills in
 * a nickname and password, and may pick an avatar before submitting. Requesting a code is a chain:
 * the send button validates the number, verifyTelephone asks the server whether it may register,
 * and only on result code 1 are the 60-second countdown in mReckonHandler and sendAuthcode
 * started; sendAuthcode stores the returned code locally with an expiry. nextStep checks the form
 * against those stored codes before calling register. A successful register logs the user in
 * through LoginHelper and, when onActivityResult has produced a cropped avatar file, hands off to
 * uploadAvatar, whose success and failure callbacks both finish the activity.
 */
package com.sk.xld.ui.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sk.xld.MyApplication;
import com.sk.xld.R;
import com.sk.xld.bean.AuthCode;
import com.sk.xld.bean.LoginRegisterResult;
import com.sk.xld.db.dao.AuthCodeDao;
import com.sk.xld.helper.LoginHelper;
import com.sk.xld.ui.LoginRegisterActivity;
import com.sk.xld.ui.MainActivity;
import com.sk.xld.ui.base.BaseActivity;
import com.sk.xld.util.CameraUtil;
import com.sk.xld.util.DeviceInfoUtil;
import com.sk.xld.util.Md5Util;
import com.sk.xld.util.ProgressDialogUtil;
import com.sk.xld.util.StringUtils;
import com.sk.xld.util.TimeUtils;
import com.sk.xld.util.ToastUtil;
import com.sk.xld.view.ClearEditText;
import com.sk.xld.volley.ObjectResult;
import com.sk.xld.volley.Result;
import com.sk.xld.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class RegisterDemoActivity extends BaseActivity implements View.OnClickListener{

    ClearEditText mPhoneNumEdit;

    ClearEditText mAuthCodeEdit;

    Button mSendAgainBtn;

    ClearEditText mUserEdit;

    ClearEditText mPasswordEdit;

    ImageView mAvatarImg;

    /**
     * Created once in initView and shared by register and uploadAvatar, so the same dialog stays
     * up from submission through the avatar upload.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Seconds left in the resend countdown; each message 1 decrements it and message 2 restores it
     * to 60.
     */
    private int reckonTime = 60;

    /**
     * Set only when a camera result comes back with storage present, and deleted after the crop
     * result is handled.
     */
    private File tempFile;

    /**
     * Cropped avatar written by CameraUtil.createCurrentFile; register uploads it only if it is
     * non-null and still exists.
     */
    private File mCurrentFile;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_detail);
        super.initView(R.string.register_account, 1);
        initView();
    }
    
    /**
     * Delegates to nextStep, which reaches register only after every field check passes.
     */
    public void menuConfirm(View view) {
        nextStep();
    }
    
    /**
     * Message 1 shows the current count, decrements it and reschedules itself after 1000 ms;
     * message 2 restores the button. Starting at 60, the labels run "(60) 秒" down to "(0) 秒", then
     * reckonTime becomes -1 and message 2 follows, so there are 61 ticks.
     */
    private Handler mReckonHandler = new Handler(){

        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mSendAgainBtn.setText("(" + reckonTime + ") 秒");
                reckonTime --;
                // Testing below zero rather than at zero lets the "(0)" label show for one tick
                // before the reset.
                if (reckonTime < 0) {
                    mReckonHandler.sendEmptyMessage(2);
                }else {
                    mReckonHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }else if (msg.what == 2) {
                mSendAgainBtn.setText(R.string.get_auth_code);
                mSendAgainBtn.setEnabled(true);
                // Resetting here means the next countdown starts from 60 even when a failure path
                // interrupted this one partway.
                reckonTime = 60;
            }
        }
        
    };
    
    private void initView() {
        
        mProgressDialog = ProgressDialogUtil.init(this, null, getString(R.string.please_wait), false, false);
        
        mAvatarImg = (ImageView)findViewById(R.id.img_head_portrait);
        mAvatarImg.setOnClickListener(this);

        mPhoneNumEdit = (ClearEditText)findViewById(R.id.phone_numer_edit);
        mPhoneNumEdit.setText(getIntent().getStringExtra("phoneNumber"));
        mAuthCodeEdit = (ClearEditText)findViewById(R.id.auth_code_edit);
        mUserEdit = (ClearEditText)findViewById(R.id.auth_username_edit);
        mPasswordEdit = (ClearEditText)findViewById(R.id.auth_password_edit);
        mSendAgainBtn = (Button)findViewById(R.id.send_again_btn);
        // Applies the same empty and format checks as nextStep; the button is not disabled until
        // the server confirms that the number can register.
        mSendAgainBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                final String phoneNumber = mPhoneNumEdit.getText().toString().trim();
                if(TextUtils.isEmpty(phoneNumber)) {
                    mPhoneNumEdit.requestFocus();
                    mPhoneNumEdit.setError(StringUtils.editTextHtmlErrorTip(mContext, R.string.mobile_phone_empty));
                    return;
                }
                
                if(!StringUtils.isMobileNumber(phoneNumber)) {
                    mPhoneNumEdit.requestFocus();
                    mPhoneNumEdit.setError(StringUtils.editTextHtmlErrorTip(mContext, R.string.phone_number_format_error));
                    return;
                }
                verifyTelephone(phoneNumber);
            }
        });
    }
    
    /**
     * The progress dialog is cancelable, and cancelling it calls cancelAll with the same tag set
     * on the request below, so a pending check is dropped rather than answered later.
     */
    private void verifyTelephone(final String phoneNumber) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("telephone", phoneNumber);

        final ProgressDialog dialog = ProgressDialogUtil.init(mContext, null,
                getString(R.string.please_wait), true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelAll("verifyTelephone");
            }
        });
        ProgressDialogUtil.show(dialog);
        
        StringJsonObjectRequest<Void> stringRequest = new StringJsonObjectRequest<Void>(
                mConfig.VERIFY_TELEPHONE, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", "网络不通");
                        ProgressDialogUtil.dismiss(dialog);
                        showLoginDialog(getString(R.string.net_exception));
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogUtil.dismiss(dialog);

                        // Result code 1 means the number is free and starts the code request; code
                        // 0 shows the server message or the already-registered text; any other
                        // code shows the server message or a data error.
                        if (result == null) {
                            showLoginDialog(getString(R.string.data_exception));
                        } else if (result.getResultCode() == 1) {
                            // Disabling before the countdown starts stops repeated taps from
                            // starting a second chain; only message 2 re-enables the button.
                            mSendAgainBtn.setEnabled(false);
                            mReckonHandler.sendEmptyMessage(1);
                            
                            sendAuthcode(phoneNumber);
                        } else if (result.getResultCode() == 0) {
                            if(!TextUtils.isEmpty(result.getResultMsg())){
                                ToastUtil.showToast(RegisterDemoActivity.this,result.getResultMsg());
                            }else{
                                showLoginDialog(getString(R.string.telphone_already_rigister));
                            }
                        } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(RegisterDemoActivity.this,
                                    result.getResultMsg());
                        } else {
                            showLoginDialog(getString(R.string.data_exception));
                        }
                    }
                }, Void.class, params);
        stringRequest.setTag("verifyTelephone");
        addDefaultRequest(stringRequest);
    }
    
    /**
     * No progress dialog is shown here because the countdown is already running. Every failure
     * path clears queued handler messages and sends message 2, so the button returns at once
     * instead of after the countdown.
     */
    private void sendAuthcode(final String phoneNumber) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("telephone", phoneNumber);
        params.put("token", "abcdefg");

        StringJsonObjectRequest<AuthCode> stringRequest = new StringJsonObjectRequest<AuthCode>(
                mConfig.SEND_AUTH_CODE, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        showLoginDialog(getString(R.string.get_auth_code_failed));
                        // Clearing with null drops the already scheduled tick; without it that
                        // tick would keep counting down after the reset.
                        mReckonHandler.removeCallbacksAndMessages(null);
                        mReckonHandler.sendEmptyMessage(2);
                    }
                }, new StringJsonObjectRequest.Listener<AuthCode>() {

                    @Override
                    public void onResponse(ObjectResult<AuthCode> result) {
                        if (null == result
                                || result.getResultCode() != 1) {
                            mReckonHandler.removeCallbacksAndMessages(null);
                            mReckonHandler.sendEmptyMessage(2);
                            ToastUtil.showToast(mContext, result == null
                                    ? getString(R.string.get_auth_code_failed) : result.getResultMsg());
                        } else {
                            if(result.getData() != null){
                                AuthCode authCode = result.getData();
                                authCode.setPhoneNumber(phoneNumber);
                                // Expiry is TimeUtils.sk_time_current_time plus 1800, and nextStep
                                // compares it against the same clock. For example, a code saved at
                                // 1000 is accepted while the clock reads up to 2800 and rejected
                                // from 2801.
                                authCode.setOverdueTime(TimeUtils
                                        .sk_time_current_time() + 1800);
                                // Codes are stored per phone number. nextStep reads them back by
                                // number, and a successful register clears them.
                                AuthCodeDao.getInstance().saveAuthCode(authCode);
                            }else{
                                mReckonHandler.removeCallbacksAndMessages(null);
                                mReckonHandler.sendEmptyMessage(2);
                                showLoginDialog(getString(R.string.get_auth_code_failed));
                            }
                        }
                    }
                }, AuthCode.class, params);
        addDefaultRequest(stringRequest);
    }
    
    /**
     * Checks phone, code, stored code, nickname and password in that order; the first failure
     * focuses its field, sets an inline error and returns.
     */
    private void nextStep() {
        final String phoneNumber = mPhoneNumEdit.getText().toString().trim();

        
        if(TextUtils.isEmpty(phoneNumber)) {
            mPhoneNumEdit.requestFocus();
            mPhoneNumEdit.setError(StringUtils.editTextHtmlErrorTip(this, R.string.mobile_phone_empty));
            return;
        }
        
        if(!StringUtils.isMobileNumber(phoneNumber)) {
            mPhoneNumEdit.requestFocus();
            mPhoneNumEdit.setError(StringUtils.editTextHtmlErrorTip(this, R.string.phone_number_format_error));
            return;
        }
        
        final String authCodeStr = mAuthCodeEdit.getText().toString().trim(); 
        
        if(TextUtils.isEmpty(authCodeStr)) {
            mAuthCodeEdit.requestFocus();
            mAuthCodeEdit.setError(StringUtils.editTextHtmlErrorTip(this, R.string.ide_code_empty));
            return;
        }
        
        // The code must be numeric by StringUtils.isNum and at most six characters long, so
        // "1234567" is rejected for its length alone.
        if(authCodeStr.length() > 6 || !StringUtils.isNum(authCodeStr)) {
            mAuthCodeEdit.requestFocus();
            mAuthCodeEdit.setError(StringUtils
                    .editTextHtmlErrorTip(mContext, R.string.ide_code_error));
            return;
        }

        
        // Codes are checked only against the local store, so a code entered without an earlier
        // sendAuthcode for this number on this device is rejected without a server call.
        List<AuthCode> authCodes = AuthCodeDao.getInstance().getAuthCode(phoneNumber);
        if((null == authCodes || authCodes.size() <= 0)) {
            mAuthCodeEdit.requestFocus();
            mAuthCodeEdit.setError(StringUtils.editTextHtmlErrorTip(this, R.string.auth_code_error));
            return;
        }else {
            // overDueTime stays 0 when no stored code matches, and the loop stops at the first
            // match. A positive clock value makes 0 fall into the reject branch, where the ternary
            // shows auth_code_error for no match and auth_code_overdue for an expired match.
            int overDueTime = 0;
            for (int i = 0; i < authCodes.size(); i++) {
                if (authCodeStr.equals(authCodes.get(i).getRandcode())) {
                    overDueTime = authCodes.get(i).getOverdueTime();
                    break;
                }else {
                    continue;
                }
            }
            if(overDueTime < TimeUtils.sk_time_current_time()) {
                mAuthCodeEdit.requestFocus();
                mAuthCodeEdit.setError(StringUtils.editTextHtmlErrorTip(this, overDueTime == 0 ? R.string.auth_code_error : R.string.auth_code_overdue));
                return;
            }
        }

        final String username = mUserEdit.getText().toString().trim();
        
        if(TextUtils.isEmpty(username)) {
            mUserEdit.requestFocus();
            mUserEdit.setError(StringUtils.editTextHtmlErrorTip(this, R.string.password_empty_error));
            return;
        }
        
        final String password = mPasswordEdit.getText().toString().trim();
        
        if(TextUtils.isEmpty(password)) {
            mPasswordEdit.requestFocus();
            mPasswordEdit.setError(StringUtils.editTextHtmlErrorTip(this, R.string.password_empty_error));
            return;
        }
        
        // register reads the fields again instead of receiving the values checked here.
        register();
    }
    
    /**
     * Index 0 opens the camera and index 1 the gallery; the cancel item at index 2 only dismisses
     * the dialog.
     */
    private void showSelectAvatarDialog() {
        String[] items = new String[] { getString(R.string.c_take_picture), getString(R.string.c_photo_album),
                getString(R.string.cancel) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.select_avatar).setItems(
                items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePhoto();
                        } else if (which == 1) {
                            selectPhoto();
                        }
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
    
    /**
     * 相机选择照片
     */
    private void takePhoto() {
        CameraUtil.camera(this);
    }

    /**
     * 图库选择照片
     */
    private void selectPhoto() {
        CameraUtil.gallery(this);
    }

    /**
     * The camera and gallery branches both hand an image to CameraUtil.crop, whose result comes
     * back under request code 33 and becomes the avatar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 22) {
            // 从相册返回的数据
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                CameraUtil.crop(uri, this);
            }

        } else if (requestCode == 11) {
            // 从相机返回的数据
            if (CameraUtil.hasSdcard()) {
                // The camera image is read back from a fixed file name on external storage rather
                // than from data, and that file is passed to crop.
                tempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
                CameraUtil.crop(Uri.fromFile(tempFile), this);
            }

        } else if (requestCode == 33) {
            // 裁剪后返回的数据
            try {
                // The bitmap and mCurrentFile are set before tempFile.delete(). An exception
                // there, for example tempFile still null after a gallery pick, therefore leaves
                // the avatar in place, and the catch only logs it.
                Bitmap bitmap = data.getParcelableExtra("data");
                mAvatarImg.setImageBitmap(bitmap);
                mCurrentFile = CameraUtil.createCurrentFile(mContext, bitmap);
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Builds the form parameters: loginType 0, userType 1 and sex 1 are fixed, the birthday is the
     * current time, and the WeChat and region fields are sent empty.
     */
    private void register() {
        HashMap<String, String> params = new HashMap<String, String>();
            params.put("loginType", "0");
            params.put("userType","1");
        
        // The password is sent as the MD5 bytes from Md5Util.toMD5 turned into a String, while the
        // plain trimmed password is passed to LoginHelper on success.
        byte[] bytes = Md5Util.toMD5(mPasswordEdit.getText().toString().trim());
        String digestPwd = new String(bytes);
        
        // The number the code was checked against, read once for the request and its answer.
        final String telephone = mPhoneNumEdit.getText().toString().trim();
        params.put("telephone", telephone);
        
            params.put("password", digestPwd);
        
        params.put("nickname", mUserEdit.getText().toString().trim());
        
        String sexStr = "1";
        
        //  性别
        params.put("sex", sexStr);  

        // getTime returns milliseconds and dividing by 1000 gives seconds; for example, 12,345,678
        // ms becomes 12345.
        long now = new Date().getTime() / 1000;
        //生日: 
        params.put("birthday", String.valueOf(now));  
        
        //微信 openId
        params.put("wxopenid", "");
        //微信unionId
        params.put("wxunionid", "");
        //微信 头像地址
        params.put("wxheadimgurl", "");
        //微信用户权限
        params.put("wxprivilege", "");
        //国家id 
        params.put("countryId", "");
        //  省份id 
        params.put("provinceId", "");
        //  省份名称 
        params.put("provinceName", "");
        // 城市id 
        params.put("cityId", "");
        // 城市名称
        params.put("cityName", "");
        // 县区id 
        params.put("areaId", "");
        // 县区名称 
        params.put("areaName", "");
        
      //设备信息
        params.put("apiVersion", String.valueOf(DeviceInfoUtil.getVersionCode(mContext)));
        params.put("model", DeviceInfoUtil.getModel());
        params.put("osVersion", DeviceInfoUtil.getOsVersion());
        params.put("serial", DeviceInfoUtil.getDeviceId(mContext));

      //地理位置信息
        double mLatitude = MyApplication.getInstance().getBdLocationHelper().getLatitude();
        double mLongitude = MyApplication.getInstance().getBdLocationHelper().getLongitude();
        String mLocation = MyApplication.getInstance().getBdLocationHelper().getAddress();
        // A coordinate of exactly 0 is treated as having no fix and is left out, and an empty
        // address is left out too.
        if(mLatitude!=0){
        	  params.put("latitude", String.valueOf(mLatitude));
        }
        if(mLongitude!=0){
        	  params.put("longitude", String.valueOf(mLongitude));
        }
        if(!TextUtils.isEmpty(mLocation)){
        	  params.put("location",mLocation );
        }

        // Each response branch dismisses this dialog except a successful login with an avatar,
        // where uploadAvatar shows it again with the upload message.
        ProgressDialogUtil.show(mProgressDialog);

        StringJsonObjectRequest<LoginRegisterResult> jsonRequest = new StringJsonObjectRequest<LoginRegisterResult>(
                mConfig.USER_REGISTER, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogUtil.dismiss(mProgressDialog);
                        showLoginDialog(getString(R.string.net_exception));
                    }
                }, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {

                    @Override
                    public void onResponse(ObjectResult<LoginRegisterResult> obj) {
                        if (obj == null) {
                            ProgressDialogUtil.dismiss(mProgressDialog);
                            showLoginDialog(getString(R.string.register_error));
                        } else if (obj.getResultCode() == 1) {
                            // Stored codes for the number are cleared once the server accepts the
                            // registration, so they cannot pass nextStep again.
                            AuthCodeDao.getInstance().clearAuthCode(telephone);
                            // The returned boolean decides whether to continue. uploadAvatar reads
                            // the user id from MyApplication.getInstance().getmUser(), and it is
                            // reached only after this call reports success.
                            boolean isLoginSucess = LoginHelper.setLoginUser(mContext, 0,
                                    "", telephone, mPasswordEdit
                            .getText().toString().trim(), obj);
                            if (isLoginSucess) {
                                // Without an avatar, MainActivity is started directly and no
                                // result code is set; the avatar path instead sets
                                // REGISTER_RESULT_REGISTER and finishes.
                                if(mCurrentFile != null && mCurrentFile.exists()){
                                    uploadAvatar(mCurrentFile);
                                }else{
                                    ProgressDialogUtil.dismiss(mProgressDialog);
                                    startActivity(new Intent(mContext, MainActivity.class));
                                    RegisterDemoActivity.this.finish();
                                    showLoginDialog(getString(R.string.register_success));
                                }
                            } else {
                                ProgressDialogUtil.dismiss(mProgressDialog);
                                if (TextUtils.isEmpty(obj.getResultMsg())) {
                                    showLoginDialog(getString(R.string.register_error));
                                } else {
                                    showLoginDialog(obj.getResultMsg());
                                }
                            }
                        } else {
                            ProgressDialogUtil.dismiss(mProgressDialog);
                            if (TextUtils.isEmpty(obj.getResultMsg())) {
                                showLoginDialog(getString(R.string.register_error));
                            } else {
                                showLoginDialog(obj.getResultMsg());
                            }
                        }
                    }
                }, LoginRegisterResult.class, params);
        // This request has no tag, so cancelAll("verifyTelephone") does not touch it.
        addDefaultRequest(jsonRequest);
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler stops queued ticks from updating the button after the activity is
        // destroyed.
        mReckonHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected boolean onHomeAsUp() {
        // The toolbar up action and the back key both go through the confirmation in doBack.
        doBack();
        return true;
    }
    
    @Override
    public void onBackPressed() {
        doBack();
    }
    
    private void doBack() {
        // "No" has a null listener and only closes the dialog; "yes" finishes the activity without
        // setting a result.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.prompt_title).setMessage(R.string.cancel_register_prompt)
                .setNegativeButton(getString(R.string.no), null).setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
        builder.create().show();
    }
    
    /**
     * Sends a multipart POST through AsyncHttpClient, separate from the Volley queue used by the
     * other requests, with the user id and the file under "file1".
     */
    private void uploadAvatar(File file) {
        
        if(file.exists()){
            ProgressDialogUtil
            .show(mProgressDialog, getString(R.string.upload_avataring));
            RequestParams params = new RequestParams();
            String userId = MyApplication.getInstance().getmUser().getUserId();
            params.put("userId", userId);
            try {
                // A FileNotFoundException is only logged, and the request is still posted.
                params.put("file1", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(mConfig.AVATAR_UPLOAD_URL, params, new AsyncHttpResponseHandler() {
                
                @Override
                public void onSuccess(int code, Header[] headers, byte[] responseBody) {
                    
                    boolean success = false;
                    
                    // Success needs HTTP 200 and a body that parses as a Result with result code
                    // 1; a parse exception leaves result null, which counts as failure.
                    if(code == 200) {
                        Result result = null;
                        try {
                            result = JSON.parseObject(new String(responseBody), Result.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(result != null && result.getResultCode() == 1) {
                            success = true;
                        }
                    }
                    
                    ProgressDialogUtil.dismiss(mProgressDialog);
                    if(success) {
                        showLoginDialog(getString(R.string.upload_avatar_success));
                    }else {
                        showLoginDialog(getString(R.string.upload_avatar_failed));
                    }
                    // The same result code is set whether or not the upload succeeded, because
                    // registration itself has already completed.
                    setResult(LoginRegisterActivity.REGISTER_RESULT_REGISTER);
                    RegisterDemoActivity.this.finish();
                }
                
                @Override
                public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error) {
                    ProgressDialogUtil.dismiss(mProgressDialog);
                    showLoginDialog(getString(R.string.upload_avatar_failed));
                    setResult(LoginRegisterActivity.REGISTER_RESULT_REGISTER);
                    RegisterDemoActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the avatar image is wired to this listener; the send button has its own anonymous
        // listener.
        switch (v.getId()) {
        case R.id.img_head_portrait:
            showSelectAvatarDialog();
            break;
        }
    }
}
