/*
 * Popup window callback with two events: an item tap by position, and dismissal.
 */
package com.albetia.microdoctor.imp;

/**
 * 用来处理弹出窗口的监听器
 * 
 */
public interface OnWindowItemClickListener {

	public void onWindowItemClick(int position);
	
	public void onWindowDismiss();
}
