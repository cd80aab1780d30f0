/*
 * Hashes text with SHA-512 and renders the 64-byte digest as 128 lower-case hex characters.
 */
package com.caltevan.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils {

    /**
     * Lower-case hex SHA-512 of the UTF-8 bytes.
     */
    public static String getSHA512String(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return toHex(MessageDigest.getInstance("SHA-512").digest(text.getBytes("UTF-8")));
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask after the shift removes sign extension: byte 0xAB is -85, -85 >> 4 is -6,
            // and -6 & 0xf is 10, which gives 'a', then 'b'.
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
