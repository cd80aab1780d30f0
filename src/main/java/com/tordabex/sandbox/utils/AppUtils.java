/*
 * Holds the fixed app version string and a numeric-only form of it.
 */
package com.tordabex.sandbox.utils;

public class AppUtils {

	public static String getAppVersion() {
		return "2.2.7M-P";
	}

	public static String getAppFormattedVersion() {
		String appVersion = getAppVersion();
		// Strips letters, commas and hyphens, so "2.2.7M-P" becomes "2.2.7".
		return appVersion.replaceAll("[a-zA-Z,-]", "");
	}
}
