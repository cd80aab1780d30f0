/*
 * Gives each subclass its own private SharedPreferences file, named after the runtime subclass's
 * simple name.
 */
package com.tordabex.sandbox;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonPreferences {
	protected SharedPreferences sharedPreferences;

	protected CommonPreferences(Context context) {
		sharedPreferences = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * A key such as "user1" makes the file "MyPrefs_user1", so one subclass can keep separate
	 * stores per key.
	 */
	protected CommonPreferences(Context context, String preferencesFileKey) {
		sharedPreferences = context.getSharedPreferences(getClass().getSimpleName() + "_" + preferencesFileKey, Context.MODE_PRIVATE);
	}
}
