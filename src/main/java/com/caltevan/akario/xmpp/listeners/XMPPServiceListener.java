package com.caltevan.akario.xmpp.listeners;

import android.os.Message;
import android.os.Messenger;

import com.caltevan.akario.XMPPService;
import com.caltevan.akario.XMPPServiceController;

import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.observer.Listener;

/**
 * Base of the jaxmpp listeners: static ways to reach the running service and its client.
 */
public abstract class XMPPServiceListener implements Listener<BaseEvent> {

    public static XMPPService getService() {
        return XMPPServiceController.getService();
    }

    public static Messenger getServiceMessenger() {
        return XMPPServiceController.getServiceMessenger();
    }

    public static void sendToServiceCurrentClient(Message message) {
        XMPPServiceController.sendToServiceCurrentClient(message);
    }

    /**
     * Runs the request in the service at once, on the caller's thread.
     */
    public static void handleMessageAtService(Message message) {
        XMPPService service = getService();
        if (service != null) {
            service.handleClientMessage(message);
        }
    }
}
