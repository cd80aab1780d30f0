/*
 * Lists the kinds of target with lowercase wire names and parses such text back into a constant.
 */
package com.caltevan.akario.model.contentdata;

public enum TargetType {
    Generic,
    Person,
    ChatGroup,
    Service,
    Team,
    Company,
    Background;

    /**
     * Matching ignores case through the String equals below, so "CHATGROUP" gives ChatGroup; null
     * or unknown text gives Generic.
     */
    public static TargetType getType(String type) {
        return (Generic.equals(type)) ? Generic :
                (Person.equals(type)) ? Person :
                        (ChatGroup.equals(type)) ? ChatGroup:
                                (Service.equals(type)) ? Service:
                                        (Team.equals(type)) ? Team:
                                                (Company.equals(type)) ? Company:
                                                        (Background.equals(type)) ? Background:
                                                                Generic;
    }

    /**
     * Compares against the lowercase name from toString, not the constant name as declared.
     */
    public boolean equals(String _val) {
        return _val == null ? false : this.toString().equalsIgnoreCase(_val);
    }

    @Override
    public String toString() {
        switch (this) {
            case Generic: return "generic";
            case Person: return "person";
            case ChatGroup: return "chatgroup";
            case Service: return "service";
            case Team: return "team";
            case Company: return  "company";
            case Background: return  "background";
        }
        // The switch has no default, so the compiler requires this return; every current constant
        // already returns inside the switch.
        return "generic";
    }

}
