/*
 * Holds one listener instance, created lazily under the class lock, for authentication-failure
 * events. Each event it receives turns off reconnection in the shared connection listener before
 * the current client is told, so a retry does not reuse the refused credentials.
 */
package AuthModule;

import android.os.Message;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.xmpp.listeners.XMPPConnectionListener;
import com.caltevan.akario.xmpp.listeners.XMPPServiceListener;
import com.caltevan.common.XMPPConstants;

import tigase.jaxmpp.core.client.observer.BaseEvent;

/**
 * The XMPP server refused the credentials: stop reconnecting with them and tell the client
 * (167).
 */
public class AuthFailedListener extends XMPPServiceListener {

    private static AuthFailedListener instance = null;

    /**
     * synchronized keeps two threads that call this first at the same time from each building an
     * instance.
     */
    public static synchronized AuthFailedListener getInstance() {
        if (instance == null) {
            instance = new AuthFailedListener();
        }
        return instance;
    }

    @Override
    public void handleEvent(BaseEvent be) {
        XMPPServiceController.showLog("XMPP authentication failed");
        XMPPConnectionListener.getInstance().setReconnect(false);
        sendToServiceCurrentClient(Message.obtain(null, XMPPConstants.CMD_AUTH_FAILED));
    }
}
