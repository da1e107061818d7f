/*
 * Process-wide holder of one shared activity list, created on the first getInstance; the
 * synchronized getter keeps two threads from creating two instances.
 */
package com.albetia.utils.tools;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The activities alive now, in the order they were created.
 */
public class ActivityUtils {
	private static ActivityUtils instance;
	private ArrayList<Activity> aliveActivity = new ArrayList<>();

	public static synchronized ActivityUtils getInstance() {
		if (instance == null) {
			instance = new ActivityUtils();
		}
		return instance;
	}

	public ArrayList<Activity> getAliveActivity() {
		// Returns the live list, so callers add and remove through it.
		return aliveActivity;
	}
}
