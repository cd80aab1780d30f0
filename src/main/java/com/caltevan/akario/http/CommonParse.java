/*
 * Small helpers for reading JSON. Both log a JSONException and return null instead of throwing.
 */
package com.caltevan.akario.http;

import com.caltevan.akario.XMPPServiceController;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommonParse {

    public static JSONObject parserResult(String jsonResult) {
        JSONObject jsonObject = null;
        try {
            JSONTokener jsonParser = new JSONTokener(jsonResult);
            // The cast expects the top-level value to be an object. A top-level array raises
            // ClassCastException, which this catch does not handle.
            jsonObject = (JSONObject)jsonParser.nextValue();
        } catch (JSONException e) {
            XMPPServiceController.showLog("JSONException:"+e.getMessage().toString());
        }
        
        return jsonObject;
    }
    
    public static String getStringByJSON(JSONObject jsonObject, String key) {
    	String data = null;
    	try {
			// getString throws for a missing key, and this method turns that into a null return.
			data = jsonObject.getString(key);
		} catch (JSONException e) {
			XMPPServiceController.printStackTrace(e);
		}
    	return data;
    }
    
}
