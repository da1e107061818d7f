/*
 * Shows a two-button dialog built from a custom layout. The short overload supplies the cancel and
 * sure texts and the gray and blue colours and always shows the cancel button, while the long one
 * takes each of these. In both, the clicked button's listener receives the dialog together with
 * the view.
 */
package com.albetia.microdoctor.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.albetia.microdoctor.R;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;

/**
 * 确认对话框，按钮的监听自己负责关闭对话框
 */
public class DialogUtils {
	public static void showOptionDialog(Context context, String msg, OnOptionDialogClickListener sureListener,
			OnOptionDialogClickListener cancelListener, boolean isCancelable) {
		showOptionDialog(context, msg, sureListener, cancelListener, isCancelable, true,
				context.getString(R.string.cancel), context.getString(R.string.sure), R.color.common_gray_text,
				R.color.common_blue);
	}

	/**
	 * @param cancelText
	 *            左边取消按钮的文字
	 * @param sureText
	 *            右边确定按钮的文字
	 * @param cancelColor
	 *            取消按钮文字颜色的资源 id
	 * @param sureColor
	 *            确定按钮文字颜色的资源 id
	 */
	public static void showOptionDialog(Context context, String msg, final OnOptionDialogClickListener sureListener,
			final OnOptionDialogClickListener cancelListener, boolean isCancelable, boolean isShowCancel,
			String cancelText, String sureText, int cancelColor, int sureColor) {
		// Declared final and created first, because the click handlers capture it and pass it on
		// to the listeners.
		final Dialog dialog = new Dialog(context, R.style.albetia_dialog);
		View view = View.inflate(context, R.layout.dialog_albetia_custom, null);
		TextView msgTextView = view.findViewById(R.id.tv_dialog_msg);
		TextView cancelTextView = view.findViewById(R.id.tv_dialog_cancel);
		TextView sureTextView = view.findViewById(R.id.tv_dialog_sure);
		msgTextView.setText(msg);
		cancelTextView.setText(cancelText);
		cancelTextView.setTextColor(context.getResources().getColor(cancelColor));
		sureTextView.setText(sureText);
		sureTextView.setTextColor(context.getResources().getColor(sureColor));
		// GONE rather than INVISIBLE, so a hidden cancel button takes no room in the layout.
		cancelTextView.setVisibility(isShowCancel ? View.VISIBLE : View.GONE);
		sureTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sureListener.onClick(dialog, v);
			}
		});
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelListener.onClick(dialog, v);
			}
		});
		dialog.setContentView(view);
		// With isCancelable false the back key cannot dismiss the dialog, so only the button
		// listeners can close it.
		dialog.setCancelable(isCancelable);
		dialog.show();
	}
}
