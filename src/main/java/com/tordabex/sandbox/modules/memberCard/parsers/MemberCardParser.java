package com.tordabex.sandbox.modules.memberCard.parsers;

import com.caltevan.network.parsers.BaseParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.modules.memberCard.models.MemberCardModel;

import org.json.JSONObject;

public class MemberCardParser extends BaseParser {

    /**
     * Reads {status, card_number, name, phone}; null for a null object. An unknown status is left
     * null, so the card counts as not authed.
     */
    public static MemberCardModel parseMemberCard(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MemberCardModel model = new MemberCardModel();
        try {
            model.setStatus(MemberCardModel.MemberCardStatus.valueOf(JsonUtils.getString(jsonObject, STATUS)));
        } catch (Exception ignore) {
        }
        model.setCard_number(JsonUtils.getString(jsonObject, "card_number"));
        model.setName(JsonUtils.getString(jsonObject, NAME));
        model.setPhone(JsonUtils.getString(jsonObject, PHONE));
        return model;
    }
}
