package com.caltevan.models;

import java.io.Serializable;

/**
 * One released app build from the update check: platform, version and APK url.
 */
public class AppModel implements Serializable {
    private String platform;
    private String version;
    private String url;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
