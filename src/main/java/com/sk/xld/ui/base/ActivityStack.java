/*
 * Process-wide list of open activities, kept current by the push and pop calls in
 * ActionBackActivity, so that exit can finish them all and then kill the process.
 */
package com.sk.xld.ui.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的界面，用于退出应用
 */
public class ActivityStack {
	private static final ActivityStack INSTANCE = new ActivityStack();
	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static ActivityStack getInstance() {
		return INSTANCE;
	}

	public synchronized void push(Activity activity) {
		mActivities.add(activity);
	}

	public synchronized void pop(Activity activity) {
		mActivities.remove(activity);
	}

	/** 关闭所有界面并结束进程 */
	public synchronized void exit() {
		// Loops over a copy so that a pop during the loop cannot break the iteration.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
		mActivities.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
