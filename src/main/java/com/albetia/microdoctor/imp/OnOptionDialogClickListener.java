/*
 * Click callback that receives both the dialog and the view that was clicked.
 */
package com.albetia.microdoctor.imp;

import android.app.Dialog;
import android.view.View;

public interface OnOptionDialogClickListener {

	void onClick(Dialog dialog , View view);
}
