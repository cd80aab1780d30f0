package com.tordabex.sandbox.modules.alerts.models;

import android.content.Context;

import com.caltevan.models.NotificationModel;
import com.tordabex.sandbox.network.networkUtils.LanguageController;

import java.util.ArrayList;
import java.util.List;

/**
 * What an alert dialog shows: a title, a message and the actions it offers.
 */
public class SandboxAlert {
    private String title;
    private String body;
    private final List<SandboxAlertAction> sandboxAlertActionList = new ArrayList<>();

    /**
     * The alert of an order or shop order push: the order number, the push text in the app's
     * language (Chinese for "zh", else English) and a detail action opening detailUrl.
     */
    public static SandboxAlert fromNotification(Context context, NotificationModel notification, String detailUrl) {
        SandboxAlert alert = new SandboxAlert();
        alert.title = notification.getOrder_number();
        alert.body = LanguageController.LANGUAGE_ZH_VALUE.equals(LanguageController.getStrLanguage(context))
                ? notification.getAlert_zh() : notification.getAlert_en();
        alert.sandboxAlertActionList.add(new SandboxAlertAction(
                SandboxAlertAction.SandboxAlertActionType.detail, null, detailUrl));
        return alert;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public List<SandboxAlertAction> getSandboxAlertActionList() {
        return sandboxAlertActionList;
    }
}
