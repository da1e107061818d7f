/*
 * Callback that reports a collect count as text, along with an int type.
 */
package com.albetia.microdoctor.imp;

public interface MyCollectCountListener {

	
	public void setCollectCount(String count, int type);
}
