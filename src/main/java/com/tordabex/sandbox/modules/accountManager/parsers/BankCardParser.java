/*
 * Turns a JSON card object into a BankCard by copying eight fields, and turns a JSON array into a
 * list by parsing each element the same way. CustomerSourceParser calls parseArray for the cards
 * in its "data" list.
 */
package com.tordabex.sandbox.modules.accountManager.parsers;

import android.support.annotation.Nullable;

import com.caltevan.network.parsers.BaseParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.modules.accountManager.models.BankCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankCardParser extends BaseParser {

    /**
     * If jObj is null, the given item is returned unchanged, and it may be null. Otherwise item is
     * filled in place, or created when null, so a caller can refresh an existing instance.
     */
    public static BankCard parseObject(JSONObject jObj, @Nullable BankCard item) {
        if (null != jObj) {
            if (null == item) {
                item = new BankCard();
            }
            item.setId(JsonUtils.getString(jObj, "id"));
            item.setObject(JsonUtils.getString(jObj, "object"));
            item.setCreated(JsonUtils.getLong(jObj, "created"));
            item.setLast4(JsonUtils.getString(jObj, "last4"));
            item.setFunding(JsonUtils.getString(jObj, "funding"));
            item.setBrand(JsonUtils.getString(jObj, "brand"));
            item.setBank(JsonUtils.getString(jObj, "bank"));
            item.setCustomer(JsonUtils.getString(jObj, "customer"));
        }
        return item;
    }

    /**
     * Never returns null, since a null array gives an empty list. Each index adds exactly one
     * entry; if the lookup yields null for an index, parseObject(null, null) returns null and a
     * null entry is added.
     */
    public static ArrayList<BankCard> parseArray(JSONArray jArray) {
        ArrayList<BankCard> arrayList = new ArrayList<>();
        if (null != jArray) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = JsonUtils.getJSONObjectFromArray(i, jArray);
                arrayList.add(parseObject(jObj, null));
            }
        }
        return arrayList;
    }

}
