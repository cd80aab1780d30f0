/*
 * Turns hobby models and comma-separated skill text into lists of strings, returning empty lists
 * for null input.
 */
package com.tordabex.sandbox.utils;

import android.text.TextUtils;

import com.caltevan.models.BasicInfoModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParseUtils {

    public static List<String> parseHobbiesToStrings(List<BasicInfoModel> hobbies) {
        List<String> hobbiesStrings;
        if (hobbies == null) {
            hobbiesStrings = new ArrayList<>();
        } else {
            hobbiesStrings = new ArrayList<>();
            for (BasicInfoModel model : hobbies) {
                hobbiesStrings.add(model.getName());
            }
        }
        return hobbiesStrings;
    }

    /**
     * Splits on commas without trimming, so "a, b" gives "a" and " b". The result is a modifiable
     * ArrayList, unlike the fixed-size list from Arrays.asList.
     */
    public static List<String> parseSkillsToList(String skills) {
        return TextUtils.isEmpty(skills) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(skills.split(",")));
    }
}
