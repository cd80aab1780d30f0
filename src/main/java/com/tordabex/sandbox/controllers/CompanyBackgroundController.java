/*
 * Builds a company's background image URL in one of three sizes from the session's image domain;
 * each size method passes its size name to getPath.
 */
package com.tordabex.sandbox.controllers;

import android.net.Uri;

import com.caltevan.akario.model.InstanceModel;
import com.caltevan.akario.model.contentdata.TargetType;
import com.caltevan.common.CurrentSession;

import java.util.Locale;

public class CompanyBackgroundController
{
	public static String smallUrl(int company_id)
	{
		return getPath("small", company_id);
	}

	public static String mediumUrl(int company_id)
	{
		return getPath("medium", company_id);
	}

	public static String largeUrl(int company_id)
	{
		return getPath("large", company_id);
	}

	protected static String getPath(String size, Integer company_id)
	{
		String url = "";

		InstanceModel instanceModel = CurrentSession.getInstanceModel();
		// Without a session instance model there is no image domain, so callers get an empty
		// string instead of a URL.
		if (instanceModel == null)
			return url;

		Uri uri = Uri.parse(instanceModel.getImageDomain());
		Uri.Builder uriBuilder = uri.buildUpon();
		uriBuilder.appendPath(TargetType.Company.toString());
		uriBuilder.appendPath(company_id.toString());
		// For size "medium" the last path segment becomes background_medium.jpg, after the company
		// target type and the id.
		uriBuilder.appendPath(String.format(Locale.ENGLISH, "background_%s.jpg", size));
		url = uriBuilder.toString();

		return url;
	}
}
