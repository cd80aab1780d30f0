package com.caltevan.akario.xmpp.listeners;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.xmpp.ConnectionController;

import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.observer.BaseEvent;

/**
 * Watches the connection state; when it drops while reconnecting is on, the service is asked to
 * reconnect (139). Reconnecting is switched on by a successful login and off by logout.
 */
public class XMPPConnectionListener extends XMPPServiceListener {

    private static XMPPConnectionListener instance = null;

    private volatile boolean reconnect = false;

    public static synchronized XMPPConnectionListener getInstance() {
        if (instance == null) {
            instance = new XMPPConnectionListener();
        }
        return instance;
    }

    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

    /** Every state change comes here; only the drop to disconnected asks for a reconnect. */
    @Override
    public void handleEvent(BaseEvent be) {
        if (reconnect && be instanceof Connector.ConnectorEvent
                && ((Connector.ConnectorEvent) be).getState() == Connector.State.disconnected
                && !ConnectionController.isServiceLogOn()) {
            XMPPServiceController.showLog("Connection lost, reconnecting");
            handleMessageAtService(XMPPServiceController.getReconnectMessage());
        }
    }
}
