/*
 * Logs the session's shared Jaxmpp connection in on a background thread and reports the outcome to
 * the service's current client. doInBackground takes the connection from CurrentSession, registers
 * the event listeners with initConnection, fills in transport, credentials and session properties
 * with setupConnection, and only then logs in through connection(). State it shares with other
 * code lives in CurrentSession (connection, current user, roster-received flag), in
 * LoadingTask.loginInProgress and in the reconnect flag of XMPPConnectionListener.
 */
package com.caltevan.akario.asynctasks;

import AuthModule.AuthFailedListener;

import android.os.Build;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.controller.AsyncTaskController;
import com.caltevan.akario.db.controller.MessageDBController;
import com.caltevan.akario.group_chats.xmpp.listeners.XMPPGroupChatInvitationListener;
import com.caltevan.akario.group_chats.xmpp.listeners.XMPPGroupMessageListener;
import com.caltevan.akario.group_chats.xmpp.listeners.XMPPGroupPresenceListener;
import com.caltevan.akario.model.InstanceModel;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.akario.xmpp.listeners.XMPPConnectionListener;
import com.caltevan.akario.xmpp.listeners.XMPPMessageListener;
import com.caltevan.akario.xmpp.listeners.XMPPPresencePacketListener;
import com.caltevan.akario.xmpp.listeners.XMPPRosterListener;
import com.caltevan.akario.xmpp.listeners.XMPPRosterPacketListener;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.BstXMPPPreferences;
import com.caltevan.utils.MD5Util;
import com.caltevan.utils.Utils;

import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.auth.AuthModule;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterModule;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterStore;
import tigase.jaxmpp.j2se.ConnectionConfiguration;
import tigase.jaxmpp.j2se.Jaxmpp;

public class LoginSuccessTask extends XMPPAsyncTask<Object, Void, Boolean> {

    RosterStore roster;

    public LoginSuccessTask(RosterStore rosterStore) {
        this.roster = rosterStore;
    }


    /**
     * Code sent as Message.what when login succeeds; reportSuccess reads it from onPostExecute.
     */
    @Override
    protected int getSuccessResult() {
        return 503;
    }

    @Override
    protected int getFailResult() {
        return XMPPConstants.CMD_LOGIN_FAIL;
    }

    /**
     * Calls login(true) on the session connection. Only when that returns without an exception
     * does it turn on reconnecting, clear LoadingTask.loginInProgress and return true; any
     * exception is logged, gives false and leaves both flags as they were.
     */
    protected boolean connection(){

        try {
            CurrentSession.getConnection().login(true);
            XMPPConnectionListener.getInstance().setReconnect(true);
            LoadingTask.loginInProgress.set(false);
            return true;
        } catch (JaxmppException e1) {
            XMPPServiceController.printStackTrace(e1);
        } catch (Exception ee) {
            XMPPServiceController.printStackTrace(ee);
        }
        return false;
    }

    protected void setupConnection(String userName, String password, String reSource, RosterModel currentUser, Jaxmpp connection){
        String fullJID = userName + "@" + XMPPServiceController.getDomainString();

        ConnectionConfiguration connectionConfiguration = connection.getConnectionConfiguration();
        InstanceModel instance = CurrentSession.getInstanceModel();
        // BOSH instances get an HTTP or HTTPS service URL; all others use a socket to the instance
        // domain.
        if(instance.isBosh()){
            connectionConfiguration.setConnectionType(ConnectionConfiguration.ConnectionType.bosh);
            StringBuilder boshServer = new StringBuilder();
            if(instance.isBoshSecure())
                boshServer.append("https://");
            else
                boshServer.append("http://");

            boshServer.append(XMPPServiceController.getDomainString());

            int port = instance.getBoshPort();
            if(port!=80 && port!=443) {
                boshServer.append(":");
                boshServer.append(port);
            }
            boshServer.append(instance.getBoshFilePath());

            connectionConfiguration.setBoshService(boshServer.toString());
        }else{
            connectionConfiguration.setConnectionType(ConnectionConfiguration.ConnectionType.socket);
            connectionConfiguration.setServer(instance.getInstanceDomain());
        }
        
        connectionConfiguration.setUserPassword(password);
        connectionConfiguration.setUserJID(fullJID);
        // The instance port is set in both branches, BOSH included.
        connectionConfiguration.setPort(instance.getInstancePort());


        SessionObject sessionObject = connection.getSessionObject();
        sessionObject.setProperty("SOFTWARE_VERSION#NAME_KEY", "EZLinx");
        sessionObject.setProperty("SOFTWARE_VERSION#VERSION_KEY",
                Utils.getAppVersionName(getService()));
        // Produces a line of the form "android <release>, <brand> <model>"; the login timeout
        // below is 30 * 1000 = 30000 milliseconds.
        String os = String.format("%s %s, %s %s", "android", Build.VERSION.RELEASE,
                Build.BRAND, Build.MODEL);
        sessionObject.setProperty("SOFTWARE_VERSION#OS_KEY",os);
        sessionObject.setProperty("resource", reSource);
        sessionObject.setProperty("LOGIN_TIMEOUT_KEY", 30 * 1000L);

        currentUser.setJID(fullJID);

        currentUser.setLDAPUser(false);
    }


    /**
     * Registers the singleton listeners for direct and group messages, roster packets and item
     * changes, contact presence, group occupant presence, group invitations, connector state
     * changes and authentication failure. It runs before login so that events raised during login
     * reach them.
     */
    protected void initConnection(Jaxmpp connection) {

        connection.addListener(MessageModule.MessageReceived, XMPPMessageListener.getInstance());
        connection.addListener(MucModule.MucMessageReceived,
                XMPPGroupMessageListener.getInstance());

        connection.addListener(RosterModule.RosterPacketReceived,
                XMPPRosterPacketListener.getInstance());
        connection.addListener(RosterModule.ItemAdded, XMPPRosterListener.getInstance());
        connection.addListener(RosterModule.ItemRemoved, XMPPRosterListener.getInstance());
        connection.addListener(RosterModule.ItemUpdated, XMPPRosterListener.getInstance());

        connection.addListener(PresenceModule.ContactAvailable,
                XMPPPresencePacketListener.getInstance());
        connection.addListener(PresenceModule.ContactChangedPresence,
                XMPPPresencePacketListener.getInstance());
        connection.addListener(PresenceModule.ContactUnavailable,
                XMPPPresencePacketListener.getInstance());
        connection.addListener(PresenceModule.ContactUnsubscribed,
                XMPPPresencePacketListener.getInstance());

        connection.addListener(MucModule.OccupantChangedPresence,
                XMPPGroupPresenceListener.getInstance());
        connection.addListener(MucModule.OccupantComes,
                XMPPGroupPresenceListener.getInstance());
        connection.addListener(MucModule.OccupantLeaved,
                XMPPGroupPresenceListener.getInstance());

        connection.addListener(MucModule.InvitationReceived,
                XMPPGroupChatInvitationListener.getInstance());

        connection.addListener(Connector.StateChanged, XMPPConnectionListener.getInstance());

        connection.addListener(AuthModule.AuthFailed, AuthFailedListener.getInstance());

    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Jaxmpp connection = null;
        try {
            connection = CurrentSession.getConnection();
            // Without a session connection there is nothing to log in, so the task fails.
            if (connection == null) {
                return false;
            }

            // An already connected session counts as success without being configured or logged in
            // again.
            if (connection.isConnected()) {
                return true;
            }

            initConnection(connection);
            // The roster-received flag is cleared before the attempt and set back to true only
            // after a successful login, so any failure leaves it false.
            CurrentSession.setRosterPacketReceived(false);
            MessageDBController.getLastMessageTime(getService());
            BstXMPPPreferences xmppPreferences = BstXMPPPreferences.getInstance(getService());
            String userName        = xmppPreferences.getXMPPUserName();
            // The password is the MD5Util.mmd5 value of the stored client id, and the resource is
            // a fixed string.
            String password        = MD5Util.mmd5(xmppPreferences.getClient_id().toString());
            String reSource        = "sandbox#2015";
            RosterModel    currentUser     = CurrentSession.getCurrentUser();
            this.setupConnection(userName, password, reSource, currentUser ,connection);

            Boolean connected = connection();

            if(!connected){
                return false;
            }
            CurrentSession.setRosterPacketReceived(true);

            return true;

        } catch (Exception e) {
            XMPPServiceController.printStackTrace(e);
        }
        return false;
    }

    /**
     * Starts a RequestChatHistoryTask from the given start time, with every other argument null,
     * zero or false.
     */
    private void requestLoginHistory(long loginRequestHistoryStartTime){

        AsyncTaskController.startTask(new RequestChatHistoryTask(null, null,loginRequestHistoryStartTime, 0, false,0,null,null,null));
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
