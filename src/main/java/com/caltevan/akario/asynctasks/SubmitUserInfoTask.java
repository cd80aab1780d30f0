/*
 * Submits registration details to the server and keeps the token from the reply as the result
 * object of the success message.
 */
package com.caltevan.akario.asynctasks;

import android.os.Messenger;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.http.HttpResult;
import com.caltevan.akario.http.MyHttpRequest;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.MD5Util;
import com.caltevan.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitUserInfoTask extends HttpAuthAsyncTask {

    private String email;
    private String countryCode;
    private String phoneNumber;
    private String passWord;
    private String name;
    private String token;

    public SubmitUserInfoTask(Messenger callbackMessenger, String email, String countryCode,
                              String phoneNumber, String passWord, String name) {
        super(callbackMessenger);
        this.email = email;
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.passWord = passWord;
        this.name = name;
    }

    @Override
    protected int getSuccessResult() {
        return XMPPConstants.CMD_REGISTER_ACCOUNT_SUCCESS;
    }

    @Override
    protected int getFailResult() {
        return XMPPConstants.CMD_REGISTER_ACCOUNT_FAIL;
    }

    @Override
    protected Object getResultObject(){
        return this.token;
    }

    @Override
    protected HttpResult sendRequest(String requestInfo){
        return MyHttpRequest.submitUserInfo(requestInfo);
    }

    @Override
    protected JSONObject getRequestJsonObject(){
        // Each field is added only when set. The country code is sent only when email is empty,
        // and the password is sent as its MD5Util.mmd5 value, not the raw text. For example no
        // email, code "44", phone "7000", password "pw" and name "Ann" add countrycode "44", phone
        // "7000", the hashed password and name "Ann" to the base fields.
        JSONObject requestJsonObject = super.getRequestJsonObject();

        if(StringUtil.notNull(this.email)){
            try {
                requestJsonObject.put("email", this.email);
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
        if(StringUtil.notNull(this.phoneNumber)){
            try {
                requestJsonObject.put("phone", this.phoneNumber);
            } catch (JSONException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }
        if(StringUtil.notNull(this.passWord)){
            try {
                requestJsonObject.put("password", MD5Util.mmd5(this.passWord));
            } catch (JSONException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }
        if(StringUtil.notNull(this.name)){
            try {
                requestJsonObject.put("name", this.name);
            } catch (JSONException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }


        return requestJsonObject;
    }

    /**
     * The reply must be JSON with a "token" string. getString throws when the key is missing, so a
     * reply without a token, a malformed reply or an empty one all give false.
     */
    @Override
    protected Boolean parseResponse(String response) {
        Boolean result = Boolean.FALSE;
        if (StringUtil.isNull(response)) {
            return result;
        }

        try {
            JSONObject responseObject = NBSJSONObjectInstrumentation.init(response);
            this.token = responseObject.getString("token");
        } catch (JSONException e) {
            XMPPServiceController.printStackTrace(e);
            return Boolean.FALSE;
        }

        result = Boolean.TRUE;
        return result;
    }
}
