/*
 * Builds the menus endpoint URL with component, platform, version and menu as query parameters and
 * sends it as a GET expecting a JSON array, so the reply reaches responseInterface along with the
 * caller's tag and pass-through object.
 */
package com.tordabex.sandbox.modules.menus.requests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request.Method;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;
import com.tordabex.sandbox.network.serverRequests.ServerRequest;

public class MenusBaseRequests extends ServerRequest{
	//URL constants
	protected static final String  BASE_URL = ROOT_API + "/menus";
	
	public static void getMenu(Context context, NetworkResponseInterface responseInterface, String requestTag, Object passThroughObject, String component, String platform, String version, String menu){
		//Build URL
		Uri.Builder uri = Uri.parse(BASE_URL).buildUpon();
		
		//Add params
		uri.appendQueryParameter("component", component);
		uri.appendQueryParameter("platform", platform);
		uri.appendQueryParameter("version", version);
		uri.appendQueryParameter("menu", menu);
		
		//Request
		RequestFactory.makeArrayRequest(context, Method.GET, uri.toString(), null, responseInterface, requestTag, passThroughObject, null);
	}
}
