package com.caltevan.akario.asynctasks;

import com.caltevan.akario.model.RosterModel;

/**
 * Callback of a roster model lookup; gets null when nothing was found.
 */
public interface RosterLoadAsync {

    void onRosterLoadComplete(RosterModel rosterModel);
}
