/*
 * Checks for an app update and installs it. getNewVersion runs the subclass's getNewVersionInfo on
 * a new thread, then posts the answer to the main thread. If editionNum beats the installed
 * versionCode, a dialog offers the update. Confirming downloads the APK on another thread, sending
 * progress and the result back through the same handler. On success it opens the package installer
 * on the file. The context must be able to show dialogs.
 */
package com.albetia.utils.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.albetia.microdoctor.R;
import com.albetia.utils.model.VersionModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks getNewVersionInfo() on a worker thread for the newest version. If its editionNum is above
 * the installed versionCode, offers to download the APK to apkSavePath and install it.
 * showLatest: also say so when there is nothing newer (the user asked).
 */
public abstract class VersionUtils {
	private Context context;
	private String apkSavePath;
	private boolean showLatest;
	/**
	 * Work from background threads is posted here, so every dialog, toast and progress change runs
	 * on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog downDialog;

	public VersionUtils(Context context, String apkSavePath, boolean showLatest) {
		this.context = context;
		this.apkSavePath = apkSavePath;
		this.showLatest = showLatest;
	}

	/**
	 * This runs off the main thread, so it may block on the network. Returning null is treated as
	 * "nothing newer".
	 */
	public abstract VersionModel getNewVersionInfo();

	public void getNewVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final VersionModel model = getNewVersionInfo();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// With showLatest false, a null or not-newer answer shows nothing at all.
						if (model != null && isNewer(model.getEditionNum())) {
							showUpdateDialog(model);
						} else if (showLatest) {
							TipUtils.showToast(context, R.string.new_last_version);
						}
					}
				});
			}
		}).start();
	}

	private boolean isNewer(String editionNum) {
		try {
			int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// An editionNum of " 12 " against versionCode 11 gives true. A null or non-numeric
			// edition, or a failed package lookup, gives false through the catch.
			return Integer.parseInt(editionNum.trim()) > current;
		} catch (Exception e) {
			return false;
		}
	}

	private void showUpdateDialog(final VersionModel model) {
		// A null description becomes empty, and the update time, when present, goes on a line
		// below it.
		String msg = model.getUpdateContent() == null ? "" : model.getUpdateContent();
		if (model.getUpdateTime() != null) {
			msg += "\n" + model.getUpdateTime();
		}
		new AlertDialog.Builder(context).setTitle(R.string.version_update).setMessage(msg)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(model.getAddress());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void download(final String address) {
		// This dialog is horizontal, capped at 100 and non-cancelable, and closes only when the
		// download thread finishes.
		downDialog = new ProgressDialog(context);
		downDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downDialog.setMessage(context.getString(R.string.downloading));
		downDialog.setCancelable(false);
		downDialog.setMax(100);
		downDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(apkSavePath);
				boolean ok = false;
				try {
					// A save path with no parent directory makes this throw, and the run ends with
					// the network-error toast.
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
					// The length is -1 when the server does not send one, and then the bar never
					// moves.
					final int total = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int len, count = 0;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						count += len;
						if (total > 0) {
							// The long product keeps large files from overflowing: 512000 bytes of
							// 2048000 gives 25.
							final int progress = (int) (count * 100L / total);
							handler.post(new Runnable() {
								@Override
								public void run() {
									downDialog.setProgress(progress);
								}
							});
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// ok is copied to a final local so the posted Runnable can read it.
				final boolean success = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// dismiss can throw when the activity that showed the dialog is
							// already gone.
							downDialog.dismiss();
						} catch (Exception e) {
						}
						if (success) {
							TipUtils.showToast(context, R.string.down_finish);
							install(file);
						} else {
							TipUtils.showToast(context, R.string.net_error);
						}
					}
				});
			}
		}).start();
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// no installer can take a file:// uri here
			e.printStackTrace();
		}
	}
}
