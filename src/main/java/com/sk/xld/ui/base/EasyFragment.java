/*
 * Fragment base that inflates its root layout once and hands the same view back on every later
 * onCreateView. It tells the subclass through createView whether the view is new, and it must be
 * attached to a MainActivity.
 */
package com.sk.xld.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sk.xld.ui.MainActivity;

/**
 * 根视图只创建一次，之后重复使用
 */
public abstract class EasyFragment extends Fragment {
	protected MainActivity mainactivity;
	private View mRootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainactivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean createView = mRootView == null;
		if (createView) {
			mRootView = inflater.inflate(inflateLayoutId(), container, false);
		} else if (mRootView.getParent() != null) {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		}
		onCreateView(savedInstanceState, createView);
		return mRootView;
	}

	/**
	 * Only valid after onCreateView has inflated the root.
	 */
	public View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	protected abstract int inflateLayoutId();

	protected abstract void onCreateView(Bundle savedInstanceState, boolean createView);
}
