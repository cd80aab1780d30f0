/*
 * Base class for the service's background tasks that report results as Android Messages.
 * Subclasses supply the success and fail codes and the result or error objects. reportSuccess and
 * reportError pack these into a Message, with the code as what and the object as obj, attach the
 * optional Bundle, and send it either to the service's current client or to a given Messenger. As
 * a Jaxmpp AsyncCallback, each of onSuccess, onError and onTimeout notifies the completion
 * listener, reports, and releases awaitResult.
 */
package com.caltevan.akario.asynctasks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.caltevan.akario.XMPPService;
import com.caltevan.akario.XMPPServiceController;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.concurrent.Semaphore;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

public abstract class XMPPAsyncTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> implements AsyncCallback, TraceFieldInterface {

    public NBSTraceUnit _nbs_trace;

    /**
     * Starts with no permits, so a thread calling acquire blocks until one of the callback methods
     * releases it. Fair mode hands out permits in arrival order.
     */
    protected Semaphore awaitResult = new Semaphore(0, true);

    /**
     * When set, this bundle is attached to every success and failure message.
     */
    protected Bundle data = null;

    protected AsyncTaskCompleteCallBackListener asyncTaskCompleteCallBackListener;

    protected Messenger callbackMessenger;

    public XMPPAsyncTask() {
    }

    public XMPPAsyncTask(Messenger callbackMessenger) {
        this.callbackMessenger = callbackMessenger;
    }

    /**
     * Both default codes are 0 until a subclass overrides them with its own message code.
     */
    protected int getSuccessResult(){
        return 0;
    }

    protected int getFailResult(){
        return 0;
    }

    protected Object getResultObject(){
        return null;
    }

    protected Object getErrorObject(){
        return null;
    }

    /**
     * report success to client;
     */
    protected void reportSuccess(){
        Message ack = Message.obtain(null,
                getSuccessResult(), getResultObject());
        if (data != null) {
            ack.setData(data);
        }
        sendToServiceCurrentClient(ack);
    }

    /**
     * report error to client;
     */
    protected void reportError(){
        Message ack = Message.obtain(null,
                getFailResult(), getErrorObject());
        if (data != null) {
            ack.setData(data);
        }
        sendToServiceCurrentClient(ack);
    }

    /**
     * report success to client;
     */
    protected void reportSuccess(Messenger callbackMessenger){
        Message ack = Message.obtain(null,
                getSuccessResult(), getResultObject());
        if (data != null) {
            ack.setData(data);
        }
        sendToServiceCallback(ack,callbackMessenger);
    }

    /**
     * report error to client;
     */
    protected void reportError(Messenger callbackMessenger){
        Message ack = Message.obtain(null,
                getFailResult(), getErrorObject());
        if (data != null) {
            ack.setData(data);
        }
        sendToServiceCallback(ack, callbackMessenger);
    }

    @Override
    public void onError(Stanza responseStanza, XMPPException.ErrorCondition error)
            throws JaxmppException {
        // The listener is told first, then the fail message goes to the service, and only then is
        // a thread waiting on awaitResult woken, so it resumes after the report has been handed
        // over.
        callComplete();
        XMPPServiceController.showLog("Error at: " + this.getClass().toString());
        reportError();
        awaitResult.release();
    }

    @Override
    public void onSuccess(Stanza responseStanza) throws JaxmppException {
        callComplete();
        XMPPServiceController.showLog("Success at: " + this.getClass().toString());
        reportSuccess();
        awaitResult.release();
    }

    @Override
    public void onTimeout() throws JaxmppException {
        callComplete();
        reportError();
        awaitResult.release();
    }

    protected static Messenger getServiceMessenger() {
        return XMPPServiceController.getServiceMessenger();
    }

    protected static XMPPService getService() {
        return XMPPServiceController.getService();
    }

    protected void sendToServiceCurrentClient(Message msg) {
        XMPPServiceController.sendToServiceCurrentClient(msg);
    }

    protected void sendToServiceCallback(Message msg, Messenger callbackMessenger) {
        XMPPServiceController.sendToServiceCallback(msg,callbackMessenger);
    }

    /**
     * Passes a message straight to the service's own handler, and does nothing while no service is
     * available.
     */
    protected void handleMessageAtService(Message msg) {
        XMPPService service = getService();
        if (service != null) {
            service.handleClientMessage(msg);
        }
    }

    public void setAsyncTaskCompleteCallBackListener(AsyncTaskCompleteCallBackListener asyncTaskCompleteCallBackListener) {
        this.asyncTaskCompleteCallBackListener = asyncTaskCompleteCallBackListener;
    }

    /**
     * Hands this task to the completion listener, if one was set.
     */
    protected void callComplete(){
        if(asyncTaskCompleteCallBackListener!=null)
            asyncTaskCompleteCallBackListener.onAsyncTaskComplete(this);
    }

    @Override
    public void _nbs_setTrace(NBSTraceUnit unit) {
        try {
            _nbs_trace = unit;
        } catch (Exception e) {
        }
    }

    @Override
    protected abstract Result doInBackground(Params... params);

    @Override
    protected abstract void onPostExecute(Result result);

}
