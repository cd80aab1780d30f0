/*
 * Adds time and type setters to the alert viewer contract for order alerts.
 */
package com.tordabex.sandbox.modules.alerts;

public interface SandboxOrderAlertViewer extends SandboxAlertViewer {

    void setTime(String time);

    void setType(String type);

}
