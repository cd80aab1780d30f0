package com.caltevan.network.parsers;

import com.caltevan.utils.json.JsonUtils;

import org.json.JSONObject;

/**
 * Reads the reset token that a verified password-reset code returns: {token}.
 */
public class ResetPasswordParser extends BaseParser {

    private static final String PARAM_TOKEN = "token";

    /**
     * The token the reset step sends back with the new password; empty when absent.
     */
    public static String getToken(JSONObject object) {
        return JsonUtils.getString(object, PARAM_TOKEN);
    }
}
