/*
 * Maps a list-style JSON object with object, url, has_more and data fields into a CustomerSource.
 * The data array becomes BankCard entries through BankCardParser.
 */
package com.tordabex.sandbox.modules.accountManager.parsers;

import android.support.annotation.Nullable;

import com.caltevan.network.parsers.BaseParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.modules.accountManager.models.CustomerSource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerSourceParser extends BaseParser {

    /**
     * Once jObj is non-null, the card list set here is never null, because
     * BankCardParser.parseArray returns an empty list for a missing array.
     */
    public static CustomerSource parseObject(JSONObject jObj, @Nullable CustomerSource item) {
        if (null != jObj) {
            if (null == item) {
                item = new CustomerSource();
            }
            item.setObject(JsonUtils.getString(jObj, "object"));
            item.setUrl(JsonUtils.getString(jObj, "url"));
            item.setHas_more(JsonUtils.getBoolean(jObj, "has_more"));
            item.setData(BankCardParser.parseArray(JsonUtils.getJsonArray(jObj, "data")));
        }
        return item;
    }

    /**
     * Returns an empty list for a null array; otherwise there is one CustomerSource per index.
     */
    public static ArrayList<CustomerSource> parseArray(JSONArray jArray) {
        ArrayList<CustomerSource> arrayList = new ArrayList<>();
        if (null != jArray) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = JsonUtils.getJSONObjectFromArray(i, jArray);
                arrayList.add(parseObject(jObj, null));
            }
        }
        return arrayList;
    }

}
