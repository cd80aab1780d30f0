/*
 * Applies an incoming presence stanza to the session's roster model for its sender, then reports
 * success to the service messenger through the base task. doInBackground finds or creates that
 * model, adds the presence to it, and stores the model's bare JID string, which getResultObject
 * returns along with the success code. A presence without a sender, or any exception, yields
 * false, and then nothing is reported.
 */
package com.caltevan.akario.asynctasks.roster;

import android.os.Messenger;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.asynctasks.XMPPAsyncTask;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

/**
 * Records a contact's new presence on its roster model and tells the client (504, obj the
 * contact's bare JID).
 */
public class PresenceChangedTask extends XMPPAsyncTask<Object, Void, Boolean> {

    private final Presence presence;
    /**
     * Written on the background thread and read by getResultObject after doInBackground has
     * finished.
     */
    private String bareJIDString;

    public PresenceChangedTask(Messenger serviceMessenger, Presence presence) {
        super(serviceMessenger);
        this.presence = presence;
    }

    @Override
    protected int getSuccessResult() {
        return XMPPConstants.CMD_ROSTER_PRESENCE_CHANGED;
    }

    @Override
    protected Object getResultObject() {
        return bareJIDString;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            JID from = presence == null ? null : presence.getFrom();
            if (from == null) {
                return false;
            }
            RosterModel rosterModel = CurrentSession.getRosterModelByJidObject(getService(), new RosterModel(from), null);
            if (rosterModel == null) {
                // A sender not yet in the session gets a new model, and it is put in the session
                // before the presence is added to it.
                rosterModel = new RosterModel(from);
                CurrentSession.putRosterModel(getService(), rosterModel, false);
            }
            rosterModel.addPresence(presence);
            bareJIDString = rosterModel.getBareJIDString();
            return true;
        } catch (Exception e) {
            XMPPServiceController.printStackTrace(e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Every failure path returned false, so the client is told nothing.
        if (result) {
            reportSuccess();
        }
    }
}
