// Stand-in for Smack 3's StringUtils, only parseDate: the date forms delay stamps carry.
package org.jivesoftware.smack.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    // XEP-0082 DateTime: CCYY-MM-DDThh:mm:ss[.sss]TZD (urn:xmpp:delay)
    private static final Pattern XEP_0082 = Pattern.compile(
            "(\\d{4})-(\\d\\d)-(\\d\\d)T(\\d\\d):(\\d\\d):(\\d\\d)(?:\\.(\\d+))?(Z|[+-]\\d\\d:\\d\\d)");
    // legacy jabber:x:delay (XEP-0091): CCYYMMDDThh:mm:ss in UTC
    private static final Pattern XEP_0091 = Pattern.compile(
            "(\\d{4})(\\d\\d)(\\d\\d)T(\\d\\d):(\\d\\d):(\\d\\d)");

    public static Date parseDate(String dateString) throws ParseException {
        String s = dateString == null ? "" : dateString.trim();
        Matcher m = XEP_0082.matcher(s);
        if (!m.matches()) {
            m = XEP_0091.matcher(s);
            if (!m.matches()) {
                // Only the XEP-0082 DateTime form and the eight-digit legacy form pass here,
                // whereas Smack's parseDate also accepts other XEP-0082 profiles, such as a date
                // alone.
                throw new ParseException("not an XMPP date: " + dateString, 0);
            }
        }
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.setLenient(false);
        c.set(num(m, 1), num(m, 2) - 1, num(m, 3), num(m, 4), num(m, 5), num(m, 6));
        long millis;
        try {
            millis = c.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            throw new ParseException("not a valid date: " + dateString, 0);
        }
        if (m.groupCount() == 8) {
            String fraction = m.group(7);
            if (fraction != null) {
                millis += Integer.parseInt((fraction + "00").substring(0, 3));
            }
            String zone = m.group(8);
            if (!"Z".equals(zone)) {
                int offset = (Integer.parseInt(zone.substring(1, 3)) * 60 + Integer.parseInt(zone.substring(4))) * 60000;
                millis -= zone.charAt(0) == '+' ? offset : -offset;
            }
        }
        return new Date(millis);
    }

    private static int num(Matcher m, int group) {
        return Integer.parseInt(m.group(group));
    }
}
