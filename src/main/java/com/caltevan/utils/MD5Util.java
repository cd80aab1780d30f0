package com.caltevan.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null for null. Login sends it as the password and
     * the XMPP password is mmd5(client_id).
     */
    public static String mmd5(String text) {
        if (text == null) {
            return null;
        }
        try {
            return CryptoUtils.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
