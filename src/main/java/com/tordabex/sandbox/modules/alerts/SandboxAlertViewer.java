/*
 * Contract for a view that shows an alert. Callers push the title, renew text, icon URL, typed
 * content, message, detail, the alert model and its actions through setters.
 */
package com.tordabex.sandbox.modules.alerts;

import com.tordabex.sandbox.modules.alerts.models.SandboxAlert;
import com.tordabex.sandbox.modules.alerts.models.SandboxAlertAction;

import java.util.List;

public interface SandboxAlertViewer {

    void setTitle(String title);

    void setRenew(String text);

    void setIcon(String url);

    /**
     * Content is given as a URL together with a type string.
     */
    void setContent(String url, String type);

    void setMessage(String message);

    void setDetail(String detail);

    void setSandboxAlert(SandboxAlert sandboxAlert);

    void setActions(List<SandboxAlertAction> actions);

}
