/*
 * Static helpers for string checks, JID-to-name conversion, input length and format checks, and
 * turning millisecond timestamps into text for chats, feeds and XMPP. Most helpers build on
 * isNull, which treats null, blank and the literal text "null" as missing; notNull negates it. The
 * date formatters are static SimpleDateFormat fields, so every formatting call in the app goes
 * through the same shared instances. Whatever state is set on them, such as the UTC zone
 * formatXmppTime puts on xmppDateFormat, stays for every later caller.
 */
package com.caltevan.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.caltevan.R;
import com.caltevan.akario.XMPPServiceController;
import com.caltevan.common.CurrentSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;

public class StringUtil {

  private static final String email_regex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

  private static final int DAY_HOURS = 24;
  private static final int HOUR_MINUTES = 60;
  private static final int MINUTE_SECONDS = 60;
  private static final int WEEK_DAYS = 7;
  private static final long ONE_MINUTE_MS = 60000;
  private static final long SECOND_MS = 1000;

  /**
   * None of these formatters is given a time zone, so they use the device default zone; formatters
   * with no Locale also use the default locale.
   */
  private static SimpleDateFormat chatTimeFormatDate = new SimpleDateFormat(
      "yyyy/MM/dd", Locale.ENGLISH);
  private static SimpleDateFormat chatTimeWithNoDate = new SimpleDateFormat(
      "kk:mm", Locale.ENGLISH);
  private static SimpleDateFormat chatTimeWithYear = new SimpleDateFormat(
      "MM/dd/yy HH:mm:ss", Locale.ENGLISH);
  private static SimpleDateFormat chatTimeWithoutYear = new SimpleDateFormat(
      "MM/dd HH:mm:ss", Locale.ENGLISH);

  private static SimpleDateFormat feedsDateFormat = new SimpleDateFormat("MM/dd/yyyy");

  public static SimpleDateFormat xmppDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
  public static SimpleDateFormat birthdayWriteFormat = new SimpleDateFormat("MM/dd", Locale.ENGLISH);
  public static SimpleDateFormat birthdayreadFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
  private static final Pattern pattern_email = Pattern.compile(email_regex, Pattern.CASE_INSENSITIVE);

  /**
   * check same string
   *
   * @param str1
   * @param str2
   * @return
   */
  public static boolean checkSameString(String str1, String str2) {
    // Two nulls count as equal and one null against a value counts as different; by the second
    // branch str1 is known to be non-null, so it returns false.
    if (str1 == null) {
      return str2 == null ? true : false;
    } else if (str2 == null) {
      return str1 == null ? true : false;
    }
    return str1.equals(str2);
  }

  /**
   * get http param
   */
  public static String getHttpParamString(String key, String value) {
    return getHttpParamString(key, value, false);
  }

  /**
   * A blank or "null" key or value gives null rather than a fragment, so callers joining
   * parameters must skip nulls; the value is not URL-encoded here. For example, key "ids", value
   * "5" and isArray true give "ids[]=5".
   */
  public static String getHttpParamString(String key, String value, boolean isArray) {
    if (StringUtil.isNull(key) || StringUtil.isNull(value)) {
      return null;
    }
    if (isArray) {
      return key + "[]=" + value;
    }
    return key + "=" + value;
  }

  /**
   * A missing or blank JID gives "" rather than null, so the result can be concatenated directly.
   */
  public static String getBareJIDString(BareJID id) {
    if (StringUtil.isNull(id)) {
      return "";
    }
    return id.toString();

  }

  public static String getJIDString(JID id) {
    if (StringUtil.isNull(id)) {
      return "";
    }
    return id.toString();

  }

  /**
   * is null
   *
   * @param str
   * @return
   */
  public static boolean isNull(String str) {
    // The trim makes whitespace-only text count as null, and the "null" check ignores case, so
    // "NULL" and " " are both treated as missing.
    return (str == null || str.trim().isEmpty() || str.equalsIgnoreCase("null") ? true : false);
  }

  public static boolean isNull(Integer integer) {
    // Zero and negative values count as null too, so notNull(Integer) is true only for positive
    // numbers.
    return (integer == null || integer <= 0 ? true : false);
  }

  /**
   * Any parse failure, including null or blank input, is logged and gives 0, so a real 0 and a
   * failure look the same; unlike stringToInt, blank input still reaches parseInt and is logged.
   */
  public static Integer convertStringToInt(String stringValue) {

    int intValue = 0;
    try {
      intValue = Integer.parseInt(stringValue);
    } catch (Exception e) {
      XMPPServiceController.printStackTrace(e);
    }

    return intValue;
  }

  public static String convertIntToString(Integer intValue) {
    return intValue == null ? "" : intValue.toString();
  }

  public static String convertIntToString(int intValue) {
    return String.valueOf(intValue);
  }

  public static boolean isNull(BareJID jid) {
    // A JID whose string form is blank or "null" also counts as null.
    return jid == null ? true : isNull(jid.toString());
  }

  public static boolean isNull(JID jid) {
    return jid == null ? true : isNull(jid.toString());
  }

  public static boolean notNull(String value) {
    return !isNull(value);
  }

  public static boolean notNull(Integer value) {
    return !isNull(value);
  }

  public static boolean notNull(BareJID value) {
    return !isNull(value);
  }

  public static boolean notNull(JID value) {
    return !isNull(value);
  }

  /**
   * @param nameKey
   * @param original
   * @return true if nameKey is empty or "*", if original contains nameKey or if a word of original
   * starts with nameKey (case-insensitive), else false
   */

  public static boolean isValidString(String nameKey, String original) {
    // Both sides are lowercased with a fixed locale, so results do not depend on the device
    // language. Example: key "jo" and original "Mary Jones" give "mary jones", which contains
    // "jo", so true.
    boolean result = false;
    if (isNull(nameKey) || nameKey.equals("*")) {
      return true;
    }
    if (!isNull(original)) {
      nameKey = nameKey.toLowerCase(Locale.CHINESE);
      original = original.toLowerCase(Locale.CHINESE);
      if (original.contains(nameKey)) {
        return true;
      }
      String[] nameArrays = original.split(" ");
      if (nameArrays != null && nameArrays.length > 0) {
        for (String name : nameArrays) {
          if (name.startsWith(nameKey)) {
            result = true;
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * Case-sensitive, and it tests only prefixes of the whole string and of each space-separated
   * word, not arbitrary substrings. Example: key "Jo" matches "Mary Jones" through the word
   * "Jones", but key "jo" does not.
   */
  public static boolean isValidStringDoNotIgnoreCase(String nameKey, String original) {
    boolean result = false;
    if (isNull(nameKey) || nameKey.equals("*")) {
      return true;
    }
    if (!isNull(original)) {
      if (original.startsWith(nameKey)) {
        return true;
      }
      String[] nameArrays = original.split(" ");
      if (nameArrays != null && nameArrays.length > 0) {
        for (String name : nameArrays) {
          if (name.startsWith(nameKey)) {
            result = true;
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * Convert null to ""
   *
   * @param src
   * @return
   */
  public static String nullToString(String src) {
    // The result is always trimmed, so "  a " gives "a"; unlike isNull, the literal "null" is
    // returned unchanged.
    if (src == null || "".equals(src.trim())) {
      return "";
    } else {
      return src.trim();
    }
  }

  /**
   * Strin to Int
   *
   * @param str
   * @return
   */
  public static int stringToInt(String str) {
    int tmp = 0;
    // Blank or "null" input returns 0 without parsing. The blank test trims, but parseInt gets the
    // untrimmed text, so " 12" fails to parse and also gives 0.
    if (isNull(str)) {
      return tmp;
    } else {
      try {
        tmp = Integer.parseInt(str);
      } catch (NumberFormatException e) {
        XMPPServiceController.printStackTrace(e);
      }
      return tmp;
    }
  }

  /**
   * Split String with specified split string
   *
   * @param src
   * @param sp
   * @param noEmpty
   * @return
   */
  public static String[] splitString(String src, String sp, boolean noEmpty) {
    String[] array = null;
    if (src == null || src.trim().length() == 0) {
      return null;
    }
    // String.split treats sp as a regular expression, so "." or "|" must be escaped by the caller;
    // trailing empty pieces are dropped by split, and each remaining piece is trimmed in place.
    array = src.split(sp);
    if (array != null) {
      for (int i = 0; i < array.length; i++) {
        array[i] = array[i].trim();
      }
    }
    return array;
  }

  /**
   * encode string to ascii
   *
   * @param src
   * @return
   */
  public static String ascEncode(String src) {
    // Printable ASCII 32 to 126 is kept, and every other char becomes a decimal numeric reference.
    // For example, a tab becomes "&#9;" and é (233) becomes "&#233;". Blank input returns null.
    if (src == null || src.trim().length() == 0) {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    char[] c = src.toCharArray();
    for (int i = 0; i < c.length; i++) {
      int j = c[i];
      if (j > 31 && j < 127) {
        sb.append(c[i]);
      } else {
        sb.append("&#" + j + ";");
      }
    }
    return sb.toString();
  }

  public static String encodeString(String src, String enc) {
    try {
      // An unknown encoding name or a null source throws inside encode; the exception is swallowed
      // and the input is returned unchanged.
      src = URLEncoder.encode(src, enc);
    } catch (Exception e) {
    }

    return src;
  }

  /**
   * Conference and guest-chat JIDs yield their resource, and other JIDs yield their local part, or
   * the whole string when there is none. Example: "bob@host/phone" gives "bob".
   */
  public static String getUserName(String jidString) {
    String userName = "";
    String jidTrimmString = "";
    if (isNull(jidString)) return userName;

    JID jid = JID.jidInstance(jidString);

    if (isConferenceJid(jid)) {
      jidTrimmString = jid.getResource();
    } else {
      String temp = jid.getLocalpart();
      if (notNull(temp)) {
        jidTrimmString = temp;
      } else {
        jidTrimmString = jidString;
      }
    }
    // A blank pick, such as a conference JID with no resource, falls back to the local part.
    if (isNull(jidTrimmString)) {
      jidTrimmString = jid.getLocalpart().toString();
    }

    // A name equal to the server domain, and any conference or guest-chat JID whatever its
    // resource, is shown as the localized admin name from the current service.
    if (jidTrimmString.equalsIgnoreCase(XMPPServiceController.getDomainString()) || isConferenceJid(jid)) {
      userName = getAdminName(CurrentSession.getService());
    } else {
      userName = jidTrimmString;
    }

    return userName;
  }

  /**
   * A missing context or Resources gives "" instead of null, so callers can display the result
   * directly; getSecurityName below follows the same pattern.
   */
  public static String getAdminName(Context context) {
    String admin = "";

    if (context == null) {
      return admin;
    } else {
      Resources res = context.getResources();
      if (res == null) {
        return admin;
      } else {
        admin = res.getString(R.string.admin_name);
      }
    }
    return admin;
  }

  public static String getSecurityName(Context context) {
    String security = "";

    if (context == null) {
      return security;
    } else {
      Resources res = context.getResources();
      if (res == null) {
        return security;
      } else {
        security = res.getString(R.string.str_security);
      }
    }
    return security;
  }

  public static String getRoomName(String roomString) {
    String roomName = "";
    String[] arr = roomString.split("/");
    String temp = arr[0];
    if (notNull(temp)) {
      roomName = temp;
    } else {
      roomName = roomString;
    }
    return roomName;
  }

  public static String formatBirthdayWithoutYear(String dateString) {
    String date = "";
    if (TextUtils.isEmpty(dateString)) {
      return date;
    }

    try {
      // Reads "yyyy/MM/dd" and writes "MM/dd", so "1990/07/15" gives "07/15"; unparseable text is
      // logged and gives "".
      Date birthday = StringUtil.birthdayreadFormat.parse(dateString);
      date = StringUtil.birthdayWriteFormat.format(birthday);
      return date;
    } catch (ParseException e) {
      Log.e("test", "date exception = " + e.toString());
    }
    return date;

  }

  /**
   * format time to Xmpp format
   *
   * @param time
   * @return
   */
  public static String formatXmppTime(long time) {

    long timeX = time;

    // The 'Z' in the pattern is a quoted literal, so setting UTC here is what makes the output
    // true UTC. The zone stays set on the shared public field. Example: 0 gives
    // "1970-01-01T00:00:00Z".
    xmppDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    String currentTime = xmppDateFormat.format(timeX);
    return currentTime;
  }

  /**
   * format time to kk:mm; times far in the future give ""
   *
   * @param chat_time
   * @return
   */
  public static String formatTime(long chat_time) {
    // Zero is treated as no timestamp.
    if (chat_time == 0) {
      return "";
    }
    double d = chat_time;
    try {
      // The comparison is done in double, and any timestamp above 1.5 times the current epoch
      // milliseconds is treated as invalid and shown as "".
      if (d > System.currentTimeMillis() * 1.5) {
        return "";
      }
      Date date = new Date(chat_time);
      // Pattern "kk" numbers hours 1 to 24, so five past midnight prints as "24:05", not "00:05".
      return chatTimeWithNoDate.format(date);
    } catch (Exception e) {
      XMPPServiceController.printStackTrace(e);
    }
    return "";
  }

  /*
    @param feed_time : another user feed creation time
	 */
  public static String formatFeedsListTime(Resources resources, long feed_time) {
    Date date = new Date(feed_time);
    Date today = new Date();
    return calculatingDate(resources, date.getTime(), today.getTime());
  }

  public static String calculatingDate(Resources resources, long startTime, long endTime) {

    String lastFeedsTimeString = "";
    // Example: a gap of 5,400,000 ms gives 90 minutes, then 1 hour and 0 days, so the result is
    // "1" plus the hour string. A negative gap, with the start in the future, is below one minute
    // and gives the less-than-a-minute text.
    long calculatingTime = endTime - startTime;
    if (calculatingTime < ONE_MINUTE_MS) {
      lastFeedsTimeString = resources.getString(R.string.less_one_minute);
    } else {
      long lastMinutes = calculatingTime / ONE_MINUTE_MS;

      long lastHours = lastMinutes / HOUR_MINUTES;

      long lastDays = lastHours / DAY_HOURS;

      // a week or more shows the date itself
      if (lastDays >= WEEK_DAYS) {
        // Eight days, for instance, shows startTime as MM/dd/yyyy instead of a count.
        lastFeedsTimeString = getFormatDate(startTime);
      } else if (lastDays > 0 && lastDays < WEEK_DAYS) {
        // Only the largest whole unit is shown, so 2 days 5 hours gives "2" plus the day string.
        lastFeedsTimeString = lastDays + resources.getString(R.string.day_str);
      } else if (lastHours > 0) {
        lastFeedsTimeString = lastHours + resources.getString(R.string.hour_str);
      } else if (lastMinutes > 0) {
        lastFeedsTimeString = lastMinutes + resources.getString(R.string.minute_str);
      } else {
        lastFeedsTimeString = resources.getString(R.string.less_one_minute);
      }
    }
    return lastFeedsTimeString;
  }

  /**
   * update UI for chat history next to day
   *
   * @param chat_time
   * @return
   */

  public static String formatDate(long chat_time) {

    Date date = new Date(chat_time);
    Date today = new Date();

    // Days are compared as yyyy/MM/dd text in the device zone, so "today" means the local calendar
    // day, not the last 24 hours.
    String incomingDay = chatTimeFormatDate.format(date);
    String currentDay = chatTimeFormatDate.format(today);

    if (incomingDay.equals(currentDay)) {
      // This label is fixed English text, not a string resource.
      return "Today";
    }
    return getFormatDate(chat_time);

  }

  /**
   * formate actual time.
   *
   * @param chat_time
   * @return
   */
  public static String formatDateToTopicList(long chat_time) {

    Date date = new Date(chat_time);
    Date today = new Date();

    String incomingDay = chatTimeFormatDate.format(date);
    String currentDay = chatTimeFormatDate.format(today);

    if (incomingDay.equals(currentDay)) {
      return chatTimeWithNoDate.format(new Date(chat_time));
    }
    // Other days drop the year, so the same date in two different years prints alike.
    return chatTimeWithoutYear.format(new Date(chat_time));
  }

  private static String getFormatDate(long chat_time) {
    return feedsDateFormat.format(new Date(chat_time));
  }

  /**
   * This method is used to check two chat time is same day or not.
   *
   * @param chat_time1
   * @param chat_time2
   * @return
   */
  public static boolean checkSameDay(long chat_time1, long chat_time2) {
    Date date1 = new Date(chat_time1);
    Date date2 = new Date(chat_time2);

    // Two times on the same local calendar day match even if they are seconds apart across no
    // boundary, while 23:59 and 00:01 do not.
    String incomingDay = chatTimeFormatDate.format(date1);
    String currentDay = chatTimeFormatDate.format(date2);

    if (incomingDay.equals(currentDay)) {
      return true;
    }
    return false;

  }

  /**
   * to display msg time format as require
   *
   * @param str
   * @return
   */
  public static String formatTimeFullString(String str) {
    String result = "";
    try {
      // Parsing as double accepts forms like "1.7E12" or "1700000000000.5"; the fraction is
      // dropped. Any failure, including null, is logged and gives "".
      double d = Double.parseDouble(str);
      Date date = new Date((long) d);
      result = chatTimeWithYear.format(date);
    } catch (Exception e) {
      XMPPServiceController.printStackTrace(e);
    }
    return result;
  }

  /**
   * Replace string at any position
   *
   * @param str
   * @param n
   * @param newChar
   * @return
   * @throws Throwable
   */
  public static String replace(String str, int n, String newChar) throws Throwable {
    String start = null;
    String end = null;
    try {
      // n is 1-based: the character at position n is replaced. Example: replace("abcd", 2, "X")
      // takes "a" and "cd" and gives "aXcd". An n of 0 or above the length throws
      // StringIndexOutOfBoundsException to the caller.
      start = str.substring(0, n - 1);
      end = str.substring(n, str.length());
    } catch (Exception ex) {
      throw ex;
    }
    return (start + newChar + end);
  }

  public static boolean isConferenceJid(BareJID bareJid) {
    boolean isConferenceJid = false;
    if (bareJid != null) {
      String domain = bareJid.getDomain();
      if (!StringUtil.isNull(domain)) {
        // The marker may appear anywhere in the domain, and guest-chat domains also count as
        // conference, so every guest chat is a conference JID here.
        isConferenceJid = domain.contains("conference.");
        if (!isConferenceJid) {
          isConferenceJid = isGuestChat(bareJid);
        }
      }
    }
    return isConferenceJid;
  }

  public static boolean isGuestChat(BareJID bareJID) {
    boolean isGuestChat = false;
    if (bareJID != null) {
      String domain = bareJID.getDomain();
      if (!isNull(domain)) {

        isGuestChat = domain.contains("guestchat.");
      }
    }
    return isGuestChat;
  }

  public static boolean isGuestChat(JID jid) {
    if (jid == null) return false;

    return isGuestChat(jid.getBareJid());
  }

  public static boolean isConferenceJid(JID jid) {
    if (jid == null) return false;

    return isConferenceJid(jid.getBareJid());
  }

  public static boolean isEventJID(String jid) {
    if (isNull(jid)) return false;

    // True only for strings that start with "@" and the domain, meaning a JID with no local part.
    return jid.startsWith("@" + XMPPServiceController.getDomainString());
  }

  public static String getDisplayableString(String messageDisplayName) {

    if (isNull(messageDisplayName)) {
      return "";
    }
    // Keeps the text before the first "#", so "Anna#42" gives "Anna", while "#x" gives "".
    String finalDisplayName = messageDisplayName.split("#")[0];
    return finalDisplayName;
  }

  public static boolean checkFullName(String fullName) {
    // These length checks return true when the value breaks the limit, so true means invalid;
    // limits count UTF-16 chars, and null input throws.
    if (fullName.length() > 64) {

      return true;
    }
    return false;
  }

  public static boolean checkMinPassword(String passwordStr) {
    if (passwordStr.length() < 8) {
      return true;
    }

    return false;
  }

  public static boolean checkMaxPassword(String passwordStr) {
    if (passwordStr.length() > 32) {

      return true;
    }

    return false;
  }

  public static boolean checkMessage(String message) {
    if (message.length() > 140) {

      return true;
    }

    return false;
  }

  public static boolean checkDescription(String desc) {
    if (desc.length() > 256) {

      return true;
    }

    return false;
  }

  public static String getPhoneFromMobile(String phone) {

    if (isNull(phone)) {
      return null;
    }

    // Expects a form like "+86)1234567", which gives "1234567" here and "86" from
    // getCountryCodeFromMobile; without both "+" and ")" the phone is returned unchanged and the
    // country code is null.
    if (phone.indexOf("+") != -1 && phone.indexOf(")") != -1) {
      return phone.substring(phone.indexOf(")") + 1, phone.length());
    }
    return phone;
  }

  public static String getCountryCodeFromMobile(String phone) {

    if (isNull(phone)) {
      return null;
    }

    if (phone.indexOf("+") != -1 && phone.indexOf(")") != -1) {
      return phone.substring(phone.indexOf("+") + 1, phone.indexOf(")"));
    }

    return null;
  }

  public static String getUTF8String(String str) {

    if (TextUtils.isEmpty(str)) {
      return "";
    }
    try {
      // Each char up to 255 is turned back into one byte and the bytes are decoded as UTF-8, which
      // repairs text that was decoded as Latin-1; for example "Ã©" becomes "é". Chars above 255
      // become '?' first.
      byte[] bytes = str.getBytes("iso-8859-1");
      return new String(bytes, "UTF-8");
    } catch (UnsupportedEncodingException e) {

    }
    return str;

  }

  public static boolean containsNumbersOnly(String mString) {

    if (TextUtils.isEmpty(mString)) {
      return false;
    }

    // ASCII digits only, with no sign, so "+1" and "-1" are false.
    return mString.matches("[0-9]+");

  }

  public static boolean isEmail(String email) {

    boolean isValid      = false;

    if (TextUtils.isEmpty(email)) {
      return false;
    } else {
      // Match the given string with the pattern
      Matcher m = pattern_email.matcher(email);
      // check whether match is found
      isValid = m.matches();

    }
    return isValid;
  }

  public static boolean isPhoneNumber(String phone) {
    if (TextUtils.isEmpty(phone)) {
      return false;
    } else {
      // Android's Patterns.PHONE accepts separators such as spaces, dashes, parentheses and a
      // leading plus, not just digits.
      return Patterns.PHONE.matcher(phone).matches();
    }

  }

  public static boolean isValidPassword(String pass) {

    // pass must have at least 8 characters, with at least one capital, one lowercase letter and one number.
    if (pass.matches(".*[A-Z].*") && pass.matches(".*[a-z].*") &&
        pass.matches(".*\\d.*") && (pass.length() >= 8)) {
      return true;
    }

    return false;
  }

  public static String getTwoDeciamlPositionFormattedString(float value) {

    // Formats with the China currency style, so the output carries that locale's currency symbol
    // and grouping with two decimals, for example 1234.5f becomes 1,234.50 after the symbol.
    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CHINA);
    String f = nf.format(value);
    return f;
  }

  public static int getOccuranceOfChar(String str,char searchChar){
    int count = 0;
    if(TextUtils.isEmpty(str)){
      return count;
    }
    // Compares single UTF-16 chars, so a character outside the Basic Multilingual Plane cannot be
    // counted as one unit; null or empty input gives 0.
    for(int i=0; i< str.length(); i++) {
      if(str.charAt(i) == searchChar)
        count++;
    }

    return count;
  }
}
