/*
 * Callback that fills in the SwipeMenu handed to create.
 */
package com.albetia.microdoctor.view.swipe;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
