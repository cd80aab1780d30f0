package com.caltevan.akario.model.contentdata;

/**
 * State of a contact request between the current user and a member, named as the server's
 * "status" text.
 */
public enum BuddyRequestType {
    none,
    pending,
    accepted;

    /**
     * Null or unknown status gives null.
     */
    public static BuddyRequestType getBuddyRequestType(String status) {
        for (BuddyRequestType type : values()) {
            if (type.name().equals(status)) {
                return type;
            }
        }
        return null;
    }
}
