/*
 * Builds progress dialogs and shows or hides them when the dialog is null without failing. The
 * shorter init overloads fill in defaults in a chain: first cancelable true, then no cancel on an
 * outside touch.
 */
package com.sk.xld.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {

	public static ProgressDialog init(Context context, CharSequence title, CharSequence message) {
		return init(context, title, message, true);
	}

	public static ProgressDialog init(Context context, CharSequence title, CharSequence message, boolean cancelable) {
		return init(context, title, message, cancelable, false);
	}

	public static ProgressDialog init(Context context, CharSequence title, CharSequence message, boolean cancelable,
			boolean canceledOnTouchOutside) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return dialog;
	}

	/** 对话框还未创建时不显示 */
	public static void show(ProgressDialog dialog) {
		// Skips a null dialog and one that is already showing, so repeated calls are harmless.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public static void show(ProgressDialog dialog, String message) {
		if (dialog != null) {
			// The message changes even if the dialog is already showing.
			dialog.setMessage(message);
			show(dialog);
		}
	}

	public static void dismiss(ProgressDialog dialog) {
		// A null or hidden dialog is left alone.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
