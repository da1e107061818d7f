/*
 * Measures and empties a cache directory on background threads and posts the outcome to the UI
 * through a main-looper Handler. getSize walks the tree recursively, delete removes children
 * before their parent, and formatSize turns a byte count into the text shown in the TextView.
 */
package com.albetia.microdoctor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.albetia.microdoctor.R;
import com.albetia.utils.tools.TipUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 计算和清除缓存目录
 */
public class ClearUtils {
	private static ClearUtils instance;
	/**
	 * Bound to the main looper, so the posted runnables can touch views even though the work runs
	 * on a plain Thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ClearUtils getInstance() {
		if (instance == null) {
			instance = new ClearUtils();
		}
		return instance;
	}

	/**
	 * 在子线程计算 dir 的大小，显示到 textView
	 */
	public void getCacheSize(final String dir, final TextView textView, final Context context) {
		new Thread() {
			@Override
			public void run() {
				final long size = getSize(new File(dir));
				handler.post(new Runnable() {
					@Override
					public void run() {
						textView.setText(formatSize(context, size));
					}
				});
			}
		}.start();
	}

	/**
	 * 在子线程删除 dir 里的内容（保留目录），完成后更新 textView 并提示
	 */
	public void clear(final String dir, final TextView textView, final Context context) {
		TipUtils.showProgressDialog(context, R.string.clearing);
		new Thread() {
			@Override
			public void run() {
				File file = new File(dir);
				// The size taken before deletion decides which toast appears. The size measured
				// afterwards is what the TextView shows, so files that could not be removed still
				// count.
				final long size = getSize(file);
				File[] files = file.listFiles();
				if (files != null) {
					for (File child : files) {
						delete(child);
					}
				}
				final long remain = getSize(file);
				handler.post(new Runnable() {
					@Override
					public void run() {
						TipUtils.dismissProgressDialog();
						textView.setText(formatSize(context, remain));
						TipUtils.showToast(context, size == 0 ? R.string.no_clear : R.string.clear_success);
					}
				});
			}
		}.start();
	}

	private long getSize(File file) {
		// A path that does not exist is neither a file nor listable, so it adds 0.
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += getSize(child);
			}
		}
		return size;
	}

	private void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		// Runs after the children are gone, because File.delete fails on a non-empty directory.
		file.delete();
	}

	private String formatSize(Context context, long size) {
		if (size == 0) {
			return context.getString(R.string.size_zero);
		}
		DecimalFormat df = new DecimalFormat("#0.00");
		// Below 1 MiB the value is shown in KB with two decimals: 1536 bytes gives "1.50" and 512
		// gives "0.50". Larger values go to MB, so 3145728 bytes gives "3.00".
		if (size < 1024 * 1024) {
			return df.format(size / 1024f) + context.getString(R.string.kb);
		}
		return df.format(size / 1024f / 1024f) + context.getString(R.string.Mb);
	}
}
