/*
 * Builds Customer models from JSON and hands the nested "source" object to CustomerSourceParser,
 * which in turn passes its "data" array to BankCardParser. One call therefore fills the customer
 * together with its card list. parseArray applies the same per-element mapping to a whole array.
 */
package com.tordabex.sandbox.modules.accountManager.parsers;

import android.support.annotation.Nullable;

import com.caltevan.network.parsers.BaseParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.modules.accountManager.models.Customer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerParser extends BaseParser {

    /**
     * Follows the same null rules as the other parsers: a null jObj returns item untouched, and a
     * null item is replaced by a new Customer. On a reused item every listed field is overwritten.
     */
    public static Customer parseObject(JSONObject jObj, @Nullable Customer item) {
        if (null != jObj) {
            if (null == item) {
                item = new Customer();
            }
            item.setId(JsonUtils.getString(jObj, "id"));
            item.setObject(JsonUtils.getString(jObj, "object"));
            item.setCreated(JsonUtils.getLong(jObj, "created"));
            item.setLivemode(JsonUtils.getBoolean(jObj, "livemode"));
            item.setApp(JsonUtils.getString(jObj, "app"));
            item.setName(JsonUtils.getString(jObj, "name"));
            item.setEmail(JsonUtils.getString(jObj, "email"));
            item.setCurrency(JsonUtils.getString(jObj, "currency"));
            item.setDescription(JsonUtils.getString(jObj, "description"));
            item.setMetadata(JsonUtils.getString(jObj, "metadata"));
            // The nested object is parsed into a null target, so a fresh CustomerSource replaces
            // any earlier one on a reused customer rather than being merged into it.
            item.setSources(CustomerSourceParser.parseObject(JsonUtils.getJsonObject(jObj, "source"), null));
            item.setDefault_source(JsonUtils.getString(jObj, "default_source"));
        }
        return item;
    }

    /**
     * Returns an empty list for a null array; otherwise there is one entry per index, in array
     * order.
     */
    public static ArrayList<Customer> parseArray(JSONArray jArray) {
        ArrayList<Customer> arrayList = new ArrayList<>();
        if (null != jArray) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = JsonUtils.getJSONObjectFromArray(i, jArray);
                arrayList.add(parseObject(jObj, null));
            }
        }
        return arrayList;
    }

}
