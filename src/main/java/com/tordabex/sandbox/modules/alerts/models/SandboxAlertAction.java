/*
 * Holds one action attached to a sandbox alert: a kind, a label text and a url, all kept as plain
 * mutable fields.
 */
package com.tordabex.sandbox.modules.alerts.models;

public class SandboxAlertAction {

    private SandboxAlertActionType type;
    private String                 text;
    private String                 url;

    public SandboxAlertAction() {
    }

    /**
     * Routes the string through setType(String), so an unrecognised type name does not stop
     * construction.
     */
    public SandboxAlertAction(String type, String text, String url) {
        setType(type);
        this.text   = text;
        this.url    = url;
    }

    public SandboxAlertAction(SandboxAlertActionType type, String text, String url) {
        setType(type);
        this.text   = text;
        this.url    = url;
    }


    public SandboxAlertActionType getType() {
        return type;
    }

    /**
     * Matches the name against the enum exactly and case-sensitively. A null, empty or unknown
     * name such as "Renew" falls back to unknown instead of throwing.
     */
    public void setType(String type) {
        try {
            this.type   = SandboxAlertActionType.valueOf(type);
        } catch (Exception ignore) {
            this.type   = SandboxAlertActionType.unknown;
        }
    }

    public void setType(SandboxAlertActionType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public enum SandboxAlertActionType {
        unknown, acknowledge, detail, renew
    }
}
