/*
 * Template for HTTP requests run on a background thread. doInBackground turns getRequestJsonObject
 * into a string, hands it to the subclass's sendRequest, and judges the response by its status
 * code. A null result or a 401 yields false. Codes 200, 201 and 204 pass the body to the
 * subclass's parseResponse, and any other code fills errorMessage and errorCode from the JSON body
 * before returning false. onPostExecute then calls callComplete and reports success or error, and
 * getErrorObject exposes errorMessage.
 */
package com.caltevan.akario.asynctasks;

import android.os.Message;
import android.os.Messenger;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.http.HttpResult;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpAuthAsyncTask extends XMPPAsyncTask<Object, Void, Boolean>{

	public static final int USER_NOT_AUTHORIZED_ERROR = 403;
	public static final int TOKEN_EXPIRED_CODE = 401;
	public static final int REQUEST_SUCCESS_CODE = 200;
	public static final int REQUEST_SUCCESS_CODE_ONE = 201;
	public static final int REQUEST_SUCCESS_CODE_FOUR = 204;
	
	protected String errorMessage;//error message, when return error
	
	protected int errorCode;//error code, when return error
	
	public HttpAuthAsyncTask(Messenger callbackMessenger) {
		super();
		this.callbackMessenger = callbackMessenger;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		String requestString = getRequestString();
		HttpResult httpResult = sendRequest(requestString);
		
		if (httpResult == null) {
			return false;
		}else if(checkTokenIsExpired(httpResult)){
			return false;
		}
		
		boolean isSuccess = isSuccess(httpResult);
		
		String result = httpResult.getResult();
		if (isSuccess) {
			return parseResponse(result);
		} else {
			parseError(result);
			return false;
		}
	
	}

	protected boolean checkTokenIsExpired(HttpResult httpResult){
		boolean isExpired = false;
		if(httpResult != null){
			int resultCode = httpResult.getResultCode();
			if(TOKEN_EXPIRED_CODE == resultCode){
				XMPPServiceController.sendToServiceCurrentClient(Message.obtain(null,
						XMPPConstants.CMD_TOKEN_EXPIRED));
				isExpired = true;
			}
		}
		return isExpired;
	}
	
	public static boolean isSuccess(HttpResult httpResult){
		if(httpResult == null){
			return false;
		}
		return isSuccess(httpResult.getResultCode());
	}
	
	/**
	 * Only these three codes count as success. For example, 202 or any 3xx falls through to
	 * parseError.
	 */
	public static boolean isSuccess(int resultCode){
		return REQUEST_SUCCESS_CODE == resultCode 
				|| REQUEST_SUCCESS_CODE_ONE == resultCode
				|| resultCode == REQUEST_SUCCESS_CODE_FOUR;
	}
	/*
	 *
	 	{
		    "error_code": "{code}",
		    "error": "{error message}"
		}
	 */
	protected void parseError(String result){
		// Later keys win: "message" overwrites "error" and "code" overwrites "error_code". For
		// example, {"error":"a","message":"b"} leaves errorMessage as "b". A non-numeric code
		// throws a JSONException, which is logged, and fields already set are kept; errorCode
		// stays 0 if no code key is present.
		if(!StringUtil.isNull(result)){
			JSONObject errorJsonObject;
			try {
				errorJsonObject = NBSJSONObjectInstrumentation.init(result);
				if(errorJsonObject.has("error")){
					errorMessage = errorJsonObject.getString("error");
				}
				
				if(errorJsonObject.has("error_code")){
					errorCode = errorJsonObject.getInt("error_code");
				}
				
				if(errorJsonObject.has("message")){
					errorMessage = errorJsonObject.getString("message");
				}
				
				if(errorJsonObject.has("code")){
					errorCode = errorJsonObject.getInt("code");
				}
			} catch (JSONException e) {
				XMPPServiceController.printStackTrace(e);
			}
		}
	}

	protected abstract Boolean parseResponse(String response);

	protected String getRequestString() {
		Object requestJsonObject = getRequestJsonObject();
		// With the default empty JSONObject this branch is not taken. A subclass returning null
		// makes sendRequest receive a null request string.
		if (requestJsonObject == null) {
			return null;
		}
		
		if(requestJsonObject instanceof JSONObject){
			return NBSJSONObjectInstrumentation.toString((JSONObject) requestJsonObject);
		}
		
		return requestJsonObject.toString();
	}
	
	protected JSONObject getRequestJsonObject(){
		JSONObject requestJsonObject = new JSONObject();
		return requestJsonObject;
	}

	protected abstract HttpResult sendRequest(String request);
	
	@Override
	protected Object getErrorObject() {
		return errorMessage;
	}


	@Override
	protected void onPostExecute(Boolean result) {
		callComplete();
		if (result.booleanValue()) {
			reportSuccess();
		} else {
			reportError();
		}
	}
}
