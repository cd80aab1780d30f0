package com.caltevan.network.parsers;

import com.caltevan.models.UserAccountModel;
import com.caltevan.utils.json.JsonUtils;

import org.json.JSONObject;

/**
 * Reads the current user's basic account: {name, email, phone}.
 */
public class UserAccountParser extends BaseParser {

    /**
     * A null object (nothing cached yet) gives null.
     */
    public static UserAccountModel parseUserBasicAccount(JSONObject object) {
        if (object == null) {
            return null;
        }
        UserAccountModel model = new UserAccountModel();
        model.setName(JsonUtils.getString(object, NAME));
        model.setEmail(JsonUtils.getString(object, EMAIL));
        model.setPhone(JsonUtils.getString(object, PHONE));
        return model;
    }
}
