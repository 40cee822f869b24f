/*
 * Sends a broadcast with a fixed action and no extras so registered receivers refresh the contacts
 * screen.
 */
package com.sk.xld.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * 通讯录界面更新的广播
 */
public class CardcastUiUpdateUtil {
	public static final String ACTION_UPDATE_UI = "com.sk.xld.action.cardcast_ui_update";

	public static void broadcastUpdateUi(Context context) {
		context.sendBroadcast(new Intent(ACTION_UPDATE_UI));
	}
}
