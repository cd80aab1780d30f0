package com.caltevan.akario.model.contentdata;

/**
 * Status of a task or an approval, each carrying its wire text returned by toString().
 */
public enum StatusType {
    OPEN ("open"),
    COMPLETED ("completed"),
    PENDING ("pending"),
    APPROVED ("approved"),
    REJECTED ("rejected");

    private final String text;

    private StatusType(final String text) {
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
     * Case-sensitive match on the wire text; null or unknown input gives null.
     */
    public static StatusType getType(String _status) {
        for (StatusType statusType : values()) {
            if (statusType.equals(_status)) {
                return statusType;
            }
        }
        return null;
    }
}
