/*
 * Spells out Chinese characters in pinyin with the pinyin4j library, one character at a time.
 */
package com.caltevan.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PingYinUtil {

    /**
     * Chinese characters become lower-case toneless pinyin, e.g. "中国" gives "zhongguo"; other
     * characters stay as they are. Null for null.
     */
    public static String getPingYin(String text) {
        if (text == null) {
            return null;
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Writes ü as the letter v, so "绿" gives "lv" and the result stays plain ASCII letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder pinyin = new StringBuilder();
        // Surrounding whitespace is dropped first, so "  中 " gives "zhong".
        for (char c : text.trim().toCharArray()) {
            String[] readings = null;
            try {
                // Gives null for a character pinyin4j does not treat as Chinese, such as a Latin
                // letter or a digit.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // cannot happen with this format
            }
            // A character with several readings takes the first one listed, and one with no
            // reading is kept as it is.
            pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return pinyin.toString();
    }
}
