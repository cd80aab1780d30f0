package com.caltevan.models;

import java.io.Serializable;

/**
 * A server feature (for example "invoice"): its web page and whether it is ready for use.
 */
public class FeaturesModel implements Serializable {
    private String url;
    private boolean ready;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
