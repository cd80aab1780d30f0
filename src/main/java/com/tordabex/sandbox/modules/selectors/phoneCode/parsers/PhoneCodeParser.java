/*
 * Turns a JSON array of objects into PhoneCode models, copying id, name and code from each object.
 */
package com.tordabex.sandbox.modules.selectors.phoneCode.parsers;

import com.caltevan.network.parsers.BaseParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.models.PhoneCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneCodeParser extends BaseParser {
    public static List<PhoneCode> parseArray(JSONArray jsonArray) {
        List<PhoneCode> phoneCodeList = new ArrayList<>();

        // A null array yields an empty list, not null.
        if (jsonArray != null)
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(i, jsonArray);
                // Each index adds one entry, so the list size matches the array length; a null
                // element still adds an empty PhoneCode.
                PhoneCode phoneCode = parseObject(jsonObject);

                phoneCodeList.add(phoneCode);
            }

        return phoneCodeList;
    }

    public static PhoneCode parseObject(JSONObject jsonObject) {
        // Never returns null; with null input the fields keep the PhoneCode defaults.
        PhoneCode phoneCode = new PhoneCode();

        if (jsonObject != null) {
            phoneCode.setId(JsonUtils.getInt(jsonObject, "id"));
            phoneCode.setName(JsonUtils.getString(jsonObject, "name"));
            phoneCode.setCode(JsonUtils.getString(jsonObject, "code"));
        }

        return phoneCode;
    }
}
