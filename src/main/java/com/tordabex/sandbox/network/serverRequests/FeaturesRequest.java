/*
 * Builds the features URL once from ROOT_API with a fixed "app" query parameter, and provides one
 * call that queues a GET for a JSON array through RequestFactory, tagged TAG_FEATURES.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

public class FeaturesRequest extends ServerRequest
{

	public FeaturesRequest()
	{
	}

	public static final String TAG_FEATURES = "TAG_FEATURES";
	private static final String URL_FEATURES = Uri.parse(ROOT_API).buildUpon().appendPath("features")
	.appendQueryParameter("app", "xiehe").build().toString();

	public static void getFeatures(Context context, final NetworkResponseInterface caller)
	{
		// With a null context or caller, nothing is queued and the caller gets no callback.
		if(context != null && caller != null)
		{
			RequestFactory.makeArrayRequest(context, Request.Method.GET, URL_FEATURES, null, caller, TAG_FEATURES, null);
		}
	}
}
