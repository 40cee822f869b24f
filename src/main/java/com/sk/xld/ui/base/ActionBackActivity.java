/*
 * Base activity that registers itself in ActivityStack from creation until destruction and turns
 * the action bar's home button into a back action. A home tap goes through onHomeAsUp, which
 * closes the screen unless a subclass overrides it.
 */
package com.sk.xld.ui.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

/**
 * 带返回键的 ActionBar 界面
 */
public class ActionBackActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().push(this);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().pop(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			return onHomeAsUp();
		}
		return super.onOptionsItemSelected(item);
	}

	/** 点击返回键时调用，默认关闭界面 */
	protected boolean onHomeAsUp() {
		finish();
		return true;
	}
}
