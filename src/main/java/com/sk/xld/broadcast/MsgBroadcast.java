/*
 * Two broadcasts without extras, one to reset message counts and one to refresh the message
 * screen. Receivers register for the matching action string.
 */
package com.sk.xld.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * 消息数量和消息界面的广播
 */
public class MsgBroadcast {
	public static final String ACTION_MSG_NUM_RESET = "com.sk.xld.action.msg_num_reset";
	public static final String ACTION_MSG_UI_UPDATE = "com.sk.xld.action.msg_ui_update";

	public static void broadcastMsgNumReset(Context context) {
		context.sendBroadcast(new Intent(ACTION_MSG_NUM_RESET));
	}

	public static void broadcastMsgUiUpdate(Context context) {
		context.sendBroadcast(new Intent(ACTION_MSG_UI_UPDATE));
	}
}
