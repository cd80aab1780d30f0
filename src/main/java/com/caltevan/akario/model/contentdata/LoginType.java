package com.caltevan.akario.model.contentdata;

/**
 * How the user signed in; toString() is the stored text.
 */
public enum LoginType {
    ACCOUNT ("account"),
    WECHAT ("wechat"),
    GUEST ("guest");

    private final String text;

    private LoginType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public boolean equals(String _name) {
        return text.equals(_name);
    }

    /**
     * Null, "" and unknown texts give null: nobody has signed in.
     */
    public static LoginType getType(String _type) {
        for (LoginType loginType : values()) {
            if (loginType.equals(_type)) {
                return loginType;
            }
        }
        return null;
    }
}
