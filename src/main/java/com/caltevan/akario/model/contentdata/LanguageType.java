/*
 * Maps each app language to the short code it is stored as; toString() returns that code.
 */
package com.caltevan.akario.model.contentdata;

/**
 * App languages; toString() is the stored language code.
 */
public enum LanguageType {
    CHINESE ("zh"),
    ENGLISH ("en");

    private final String text;

    private LanguageType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * An overload, not an override of equals(Object), so it compares only the code text,
     * case-sensitively; null gives false.
     */
    public boolean equals(String _name) {
        return text.equals(_name);
    }
}
