/*
 * Shows short toasts and one non-cancelable progress dialog kept in a static field, so any caller
 * can close a dialog that another caller opened.
 */
package com.albetia.utils.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.albetia.microdoctor.R;

/**
 * Toasts and one shared progress dialog; showing a new dialog closes the old one.
 */
public class TipUtils {
	/**
	 * This field keeps the dialog, and so its context, referenced until dismissProgressDialog
	 * runs.
	 */
	private static ProgressDialog progressDialog;

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressDialog(Context context) {
		showProgressDialog(context, R.string.loadding_tip);
	}

	public static void showProgressDialog(Context context, int resId) {
		// The old dialog is closed first, so at most one dialog is ever showing.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(resId));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// the activity that showed it is already gone
			}
			// The field is cleared even when dismiss threw, so the next show starts fresh.
			progressDialog = null;
		}
	}
}
