package com.caltevan.akario.model;

import java.io.Serializable;

/**
 * An @-mention in a message text: the mentioned bare JID and the span [start, end) it covers.
 */
public class PointModel implements Serializable {

    private static final long serialVersionUID = 3170542915824786001L;

    private final String bareJIDString;
    private final int startIndex;
    private final int endIndex;

    public PointModel(String bareJIDString, int startIndex, int endIndex) {
        this.bareJIDString = bareJIDString;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public String getBareJIDString() {
        return bareJIDString;
    }

    public int getStartIndex() {
        return startIndex;
    }

    // Length of the span, written back as "len" by ContentData.toString
    public int getLenghth() {
        return endIndex - startIndex;
    }
}
