/*
 * Ordered list of buttons that SwipeMenuCreator.create fills; the list is returned live, and its
 * order is the left-to-right order of the buttons.
 */
package com.albetia.microdoctor.view.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown behind one list row when it is swiped to the left.
 */
public class SwipeMenu {
	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
