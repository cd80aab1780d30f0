/*
 * Asks the server for a password-reset token, given an email or a phone number, through the
 * request and response hooks of HttpAuthAsyncTask. The token from the reply becomes the result
 * object.
 */
package com.caltevan.akario.asynctasks;

import android.os.Messenger;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.http.HttpResult;
import com.caltevan.akario.http.MyHttpRequest;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestForgetPasswordTokenTask extends HttpAuthAsyncTask {

    protected String token;
    protected String email;
    protected String phone;
    protected String countryCode;

    public RequestForgetPasswordTokenTask(Messenger callbackMessenger, String email, String phone, String countryCode) {
        super(callbackMessenger);
        this.email = email;
        this.phone = phone;
        this.countryCode = countryCode;
    }

    @Override
    protected Object getResultObject() {
        return this.token;
    }

    @Override
    protected int getSuccessResult() {
        return XMPPConstants.CMD_SUBMIT_REST_PASSWORD_SUCCESS;
    }

    @Override
    protected int getFailResult() {
        return XMPPConstants.CMD_SUBMIT_REST_PASSWORD_FAIL;
    }

    @Override
    protected JSONObject getRequestJsonObject(){
        JSONObject requestJsonObject = super.getRequestJsonObject();

        if(StringUtil.notNull(this.email)){
            try {
                requestJsonObject.put("email", this.email);
            } catch (JSONException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }

        if(StringUtil.notNull(this.phone)){
            try {
                requestJsonObject.put("phone", this.phone);
            } catch (JSONException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }
        if(StringUtil.notNull(this.countryCode)&&StringUtil.isNull(this.email)){
            try {
                requestJsonObject.put("countrycode", this.countryCode);
            } catch (JSONException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }

        return requestJsonObject;
    }

    @Override
    protected HttpResult sendRequest(String requestInfo){
        return MyHttpRequest.submitUserEmailOrPhone(requestInfo);
    }

    /**
     * Succeeds only when the reply is non-empty JSON with a "token" key, and that token is kept
     * for getResultObject. An empty reply, a missing key or malformed JSON gives false and leaves
     * token unchanged.
     */
    @Override
    protected Boolean parseResponse(String response) {
        Boolean result = Boolean.FALSE;
        if (StringUtil.isNull(response)) {
            return result;
        }

        try {
            JSONObject responseObject = NBSJSONObjectInstrumentation.init(response);
            if(responseObject.has("token")){
                this.token = responseObject.getString("token");
                return Boolean.TRUE;
            }


        } catch (JSONException e) {
            XMPPServiceController.printStackTrace(e);
        }

        return result;
    }

}
