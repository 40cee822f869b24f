/*
 * Common base for app screens. After the ActionBackActivity setup it caches the context, the app
 * config and a tag taken from the class name. It then offers a custom action bar and helpers that
 * send and cancel Volley requests through the app's shared FastVolley, tagging untagged requests
 * so that cancelAll(TAG) drops them.
 */
package com.sk.xld.ui.base;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.sk.xld.AppConfig;
import com.sk.xld.MyApplication;
import com.sk.xld.R;
import com.sk.xld.util.ToastUtil;

public class BaseActivity extends ActionBackActivity {
	protected Context mContext;
	public AppConfig mConfig;
	protected String TAG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mConfig = MyApplication.getInstance().getConfig();
		// Every screen of the same class gets the same tag, so their requests are cancelled
		// together.
		TAG = getClass().getSimpleName();
	}

	/**
	 * 自定义 ActionBar：type 0 标题和返回，1 加确定按钮（menuConfirm），2 加提交按钮（menuSubmit）
	 */
	protected void initView(int titleRes, int type) {
		// Expects the theme to provide an action bar. The built-in home, up and title are hidden
		// so the inflated layout is the only content, and a type other than 1 or 2 shows neither
		// button.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View view = getLayoutInflater().inflate(R.layout.a_view_actionbar, null);
		((TextView) view.findViewById(R.id.tv_title_center)).setText(titleRes);
		if (type == 1) {
			view.findViewById(R.id.btn_actionbar_confirm).setVisibility(View.VISIBLE);
		} else if (type == 2) {
			view.findViewById(R.id.btn_actionbar_submit).setVisibility(View.VISIBLE);
		}
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Empty hooks for subclasses; ClipPictureActivity overrides menuConfirm to return its crop.
	 */
	public void menuConfirm(View v) {
	}

	public void menuSubmit(View v) {
	}

	public void backActivity(View v) {
		onHomeAsUp();
	}

	public void showLoginDialog(String message) {
		ToastUtil.showToast(this, message);
	}

	public void addDefaultRequest(Request<?> request) {
		MyApplication.getInstance().getFastVolley().addDefaultRequest(TAG, request);
	}

	public void cancelAll(String tag) {
		MyApplication.getInstance().getFastVolley().cancelAll(tag);
	}
}
