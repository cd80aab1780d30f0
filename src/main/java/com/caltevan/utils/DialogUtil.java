/*
 * Factory helpers that return configured AlertDialog builders or a plain Dialog for callers to
 * show. The two-button builders differ in label source: one uses the fixed YES/NO string
 * resources, the other takes caller text and leaves out parts that are empty.
 * buildNoDisappearsAlertDialog layers keylistener and non-cancelable mode on top of the second, so
 * Back and outside touches do not dismiss it.
 */
package com.caltevan.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Window;

import com.caltevan.R;

public class DialogUtil {

	/**
	 * Consumes the first Back key event (repeat count 0) by returning true; every other key event
	 * returns false and gets default handling.
	 */
	public static final DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};

	public static AlertDialog.Builder buildAlertDialog(Context context,
			String messageStr, String infoStr,
			DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {
		AlertDialog.Builder alert = null;
		alert = new AlertDialog.Builder(context);
		alert.setTitle(messageStr).setMessage(infoStr)
				.setPositiveButton(R.string.dialog_YES, yesListener)
				.setNegativeButton(R.string.dialog_NO, noListener);
		return alert;
	}

	public static AlertDialog.Builder buildInfoDialog(Context context,
			String messageStr, String infoStr,
			DialogInterface.OnClickListener yesListener) {
		AlertDialog.Builder alert = null;
		alert = new AlertDialog.Builder(context);
		alert.setTitle(messageStr).setMessage(infoStr)
				.setPositiveButton(R.string.dialog_YES, yesListener);
		return alert;
	}

	/**
	 * requestWindowFeature must run before setContentView, since Android rejects it once content
	 * is added. Back still cancels; outside touches do not.
	 */
	public static Dialog buildCustomViewDialog(Context context, int layoutResID) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutResID);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		return dialog;
	}

	public static AlertDialog.Builder buildAlertDialog(Context context,
													   String messageStr, String infoStr, String enterStr,
													   String cancelStr,
													   DialogInterface.OnClickListener yesListener,
													   DialogInterface.OnClickListener noListener) {
		AlertDialog.Builder alert = null;
		alert = new AlertDialog.Builder(context);
		// Title and message are set only when StringUtil.notNull accepts them; the negative button
		// is added only when cancelStr passes the isNull check, giving a one-button dialog
		// otherwise.
		if (StringUtil.notNull(messageStr)) {
			alert.setTitle(messageStr);
		}
		if (StringUtil.notNull(infoStr)) {
			alert.setMessage(infoStr);
		}
		alert.setPositiveButton(enterStr, yesListener);

		if (!StringUtil.isNull(cancelStr)) {
			alert.setNegativeButton(cancelStr, noListener);
		}

		return alert;
	}

	public static AlertDialog.Builder buildNoDisappearsAlertDialog(
			Context context, String messageStr, String infoStr,
			String enterStr, String cancelStr,
			DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {
		AlertDialog.Builder alert = null;
		alert = buildAlertDialog(context, messageStr, infoStr, enterStr,
				cancelStr, yesListener, noListener);

		alert.setOnKeyListener(keylistener);
		alert.setCancelable(false);
		return alert;
	}
}
