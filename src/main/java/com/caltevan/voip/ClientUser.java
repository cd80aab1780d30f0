package com.caltevan.voip;

/**
 * A VoIP account of a user, as ClientUserController reads it from the VoIP user JSON.
 */
public class ClientUser {
    private final String userId;
    private final String voipAccount;
    private final String voipPwd;
    private final String subAccountSid;
    private final String subToken;
    /**
     * Not part of the VoIP user JSON; the parser passes null.
     */
    private final String nickname;

    public ClientUser(String userId, String voipAccount, String voipPwd, String subAccountSid,
                      String subToken, String nickname) {
        this.userId = userId;
        this.voipAccount = voipAccount;
        this.voipPwd = voipPwd;
        this.subAccountSid = subAccountSid;
        this.subToken = subToken;
        this.nickname = nickname;
    }
}
