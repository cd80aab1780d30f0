/*
 * Fetches a user's profile over HTTP on a background thread, then hands the listener the local
 * part of the profile's jid or an error. doInBackground only makes the request. onPostExecute
 * sorts the result into four outcomes: a null result, a failed result, a body without a usable
 * jid, or success. Cancellation reaches the listener through onCancel instead.
 */
package com.caltevan.akario.asynctasks;

import android.os.AsyncTask;

import com.caltevan.akario.http.AsyncRequestRunner;
import com.caltevan.akario.http.HttpResult;
import com.caltevan.akario.http.MyHttpRequest;
import com.caltevan.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tigase.jaxmpp.core.client.BareJID;

/**
 * Looks up a user's XMPP user name (the local part of the profile's jid) by the user's REST id.
 */
public class RequestUsernameByIDTask extends AsyncTask<Void, Void, HttpResult> {

    private final AsyncRequestRunner.AsyncRequestListener listener;
    private final String externalId;

    public RequestUsernameByIDTask(AsyncRequestRunner.AsyncRequestListener listener, String externalId) {
        this.listener = listener;
        this.externalId = externalId;
    }

    @Override
    protected HttpResult doInBackground(Void... params) {
        return MyHttpRequest.getUserProfile(externalId);
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        // With no listener nobody waits for the answer, so the result is dropped.
        if (listener == null) {
            return;
        }
        if (result == null) {
            listener.onError("-1", null);
        } else if (!HttpAuthAsyncTask.isSuccess(result)) {
            listener.onError(String.valueOf(result.getResultCode()), result.getResult());
        } else {
            try {
                String jid = new JSONObject(String.valueOf(result.getResult())).optString("jid", null);
                if (StringUtil.isNull(jid)) {
                    listener.onError(String.valueOf(result.getResultCode()), "no jid");
                } else {
                    listener.onSuccess(BareJID.bareJIDInstance(jid).getLocalpart());
                }
            } catch (JSONException e) {
                listener.onError(String.valueOf(result.getResultCode()), e.getMessage());
            }
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute, so a cancelled lookup reports neither success
     * nor error.
     */
    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
