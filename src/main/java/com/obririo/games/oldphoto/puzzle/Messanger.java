/*
 * Keeps one activity in a static field so any code can raise an alert with only an OK button;
 * setActivity must run before showSimpleAlert.
 */
package com.obririo.games.oldphoto.puzzle;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows simple alerts on the activity set last.
 */
class Messanger {
	static Activity activity;

	public static void setActivity(Activity a) {
		activity = a;
	}

	public static void showSimpleAlert(String message) {
		// The OK button has no listener, so tapping it only closes the dialog.
		new AlertDialog.Builder(activity)
			.setTitle(R.string.alert_dialog_title)
			.setMessage(message)
			.setPositiveButton(R.string.dialog_OK_button, null)
			.show();
	}
}
