/*
 * show() and hide() do nothing until start() has built the dialog, so start() must run first.
 */
package app.bible.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinning progress dialog over an activity: start() prepares it, show() and hide() toggle it.
 */
public class LoadingIndicator {

	private final Activity activity;
	private ProgressDialog dialog = null;

	public LoadingIndicator(Activity activity) {
		this.activity = activity;
	}

	public void start() {
		dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		// Because it is not cancelable, back presses don't remove it; only hide() does.
		dialog.setCancelable(false);
	}

	public void show() {
		if (dialog != null)
			dialog.show();
	}

	public void hide() {
		if (dialog != null)
			dialog.dismiss();
	}
}
