package com.tordabex.sandbox.modules.memberCard.models;

import java.io.Serializable;

/**
 * The user's member card: its number, holder and status; only an authed card can be used.
 */
public class MemberCardModel implements Serializable {
    private MemberCardStatus status;
    private String card_number;
    private String name;
    private String phone;

    public MemberCardStatus getStatus() {
        return status;
    }

    public void setStatus(MemberCardStatus status) {
        this.status = status;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Constant names equal the server's values: unauthed (not bound yet), authed, lost (reported).
     */
    public enum MemberCardStatus {
        unauthed, authed, lost
    }
}
