/*
 * Logs the user out in the background by disconnecting the XMPP connection and clearing the feed
 * counters, the stored credentials and the message memory cache. It then reports success carrying
 * the logout reason, or a failure code.
 */
package com.caltevan.akario.asynctasks;

import android.os.Message;
import android.os.Messenger;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.db.controller.MessageDBController;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.BstXMPPPreferences;

public class LogoutTask extends XMPPAsyncTask<Object, Void, Boolean> {

    /**
     * The logout reason that goes back as arg1 of the success message; it stays -1 until
     * doInBackground sets it.
     */
    private Integer reason = -1;

    @Override
    protected int getSuccessResult() {
        return XMPPConstants.CMD_LOGOUT_SUCCESS;
    }

    @Override
    protected int getFailResult() {
        return XMPPConstants.CMD_LOGOUT_FAIL;
    }

    @Override
    protected void reportSuccess() {
        // Unlike the base version, the success message carries the reason in arg1 and no result
        // object.
        Message ack = Message.obtain(null, getSuccessResult(), reason.intValue(), 0);
        sendToServiceCurrentClient(ack);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // params must hold a Messenger followed by an Integer. A shorter array or other types
        // throw here, before the try, so this method does not catch that failure.
        callbackMessenger = (Messenger) params[0];
        reason = (Integer) params[1];
        try {
            XMPPServiceController.disConnectConnection(getService());
            clearAllFeedsCounter();
            BstXMPPPreferences.getInstance(getService())
                    .removeUserCredentials();
            MessageDBController.clearMemoryCache(getService());
            return true;
        } catch (Exception e) {
            XMPPServiceController.printStackTrace(e);
        }
        return false;
    }

    private void clearAllFeedsCounter(){
        BstXMPPPreferences xmppPreferences = BstXMPPPreferences.getInstance(getService());
        if(xmppPreferences!=null){
            xmppPreferences.clearAllFeedsCounter();
        }
    }

    @Override
    protected void onPostExecute(Boolean res) {
        if (res) {
            reportSuccess();
        } else {
            reportError();
        }
    }
}
