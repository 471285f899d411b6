package com.evbenex.tp;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the open screens so that the app can close all of them at once (MainActivity's double-back exit).
 * Screens are never removed by their callers, so finished ones are dropped whenever a new one is added.
 */
public class ActivityControl {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		Iterator<Activity> it = activities.iterator();
		while (it.hasNext()) {
			Activity a = it.next();
			if (a.isFinishing() || a.isDestroyed()) {
				it.remove();
			}
		}
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void finishAll() {
		for (Activity a : activities) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
	}
}
