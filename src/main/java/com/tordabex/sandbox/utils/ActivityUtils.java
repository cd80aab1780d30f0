/*
 * Process-wide registry of live activities, used to unwind the screen stack back to the main
 * screen. Callers register and unregister activities through addActivity and removeActivity, and
 * null activities are ignored. backToMainActivityOrderListFragment finishes each registered
 * activity that is not a MainActivity, then starts MainActivity with a boolean extra asking for
 * the order list.
 */
package com.tordabex.sandbox.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tordabex.sandbox.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collection;

public class ActivityUtils {
	private static ActivityUtils instance = null;

	private Collection<Activity> activities = new ArrayList<Activity>();

	/**
	 * The single instance is created on the first call and reused on every later call.
	 */
	public static ActivityUtils getInstance() {
		if (instance == null) {
			instance = new ActivityUtils();
		}

		return instance;
	}

	public void addActivity(Activity activity) {
		if (activity != null) {
			synchronized (activities) {
				activities.add(activity);
			}
		}
	}

	public void removeActivity(Activity activity) {
		if (activity != null) {
			synchronized (activities) {
				activities.remove(activity);
			}
		}
	}
	
	/**
	 * Does nothing when context is null. MainActivity instances are skipped in the loop, so only
	 * the other screens are finished before the new intent is sent.
	 */
	public void backToMainActivityOrderListFragment(Context context) {
		if (activities != null && context != null) {
			synchronized (activities) {
				for (Activity activity : activities) {
					if (!(activity instanceof MainActivity)) {
						activity.finish();
					}
				}
			}
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("GO_TO_ORDER_LIST", true);
			context.startActivity(intent);
		}
	}
}
