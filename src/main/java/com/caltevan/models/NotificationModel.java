/*
 * Serves two roles with one set of fields. For a server notification, the no-argument constructor
 * and the setters fill it in; for the posting queue, the three-argument constructor fills only
 * notification, type and tag. toString joins type and tag, so two queue entries with the same pair
 * give the same key. Java serialisation skips the transient Notification, so a deserialised object
 * returns null from getNotification.
 */
package com.caltevan.models;

import android.app.Notification;

import java.io.Serializable;

/**
 * A server notification (order, shop order, registration, event), stored by
 * NotificationModelDB, or a system notification queued for posting: then type is its
 * notification id and tag its tag (see the three-argument constructor).
 */
public class NotificationModel implements Serializable {
    private int id;
    /**
     * getType returns this field boxed as an Integer, so compare the results with equals rather
     * than ==.
     */
    private int type;
    private String tag;
    private String name;
    private String order_number;
    /**
     * The field is named action, but its accessors are getActionName and setActionByName; both
     * pass the same string through unchanged.
     */
    private String action;
    private String timestamp;
    private int author_id;
    private String author_name;
    private String author_xmpp_username;
    /**
     * notification_type, alert_en and alert_zh are free strings stored as given; nothing here
     * chooses between the two alert strings.
     */
    private String notification_type;
    private String alert_en;
    private String alert_zh;
    /**
     * Not serialised: only the posting queue holds it.
     */
    private transient Notification notification;

    /**
     * Leaves every field at its default (ints 0, strings and notification null), so toString gives
     * "0:null" until type and tag are set.
     */
    public NotificationModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getActionName() {
        return action;
    }

    public void setActionByName(String action) {
        this.action = action;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getAuthor_xmpp_username() {
        return author_xmpp_username;
    }

    public void setAuthor_xmpp_username(String author_xmpp_username) {
        this.author_xmpp_username = author_xmpp_username;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public void setNotification_type(String notification_type) {
        this.notification_type = notification_type;
    }

    public String getAlert_en() {
        return alert_en;
    }

    public void setAlert_en(String alert_en) {
        this.alert_en = alert_en;
    }

    public String getAlert_zh() {
        return alert_zh;
    }

    public void setAlert_zh(String alert_zh) {
        this.alert_zh = alert_zh;
    }

    /**
     * Sets only the three queue fields and leaves every server field null or 0; for example, type
     * 5 with tag "chat" gives the key "5:chat".
     */
    public NotificationModel(Notification notification, int type, String tag) {
        this.notification = notification;
        this.type = type;
        this.tag = tag;
    }

    /**
     * Boxes the primitive field, so it never returns null, even on an object built without a type.
     */
    public Integer getType() {
        return type;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * The posting queue's key: one entry per notification id and tag, as the system keeps them.
     */
    @Override
    public String toString() {
        // A null tag still yields a key: type 12 with a null tag gives "12:null", which differs
        // from "12:x".
        return type + ":" + tag;
    }
}
