/*
 * Converts server timestamps in the yyyy-MM-dd'T'HH:mm:ssZZZ form into display strings such as the
 * day, time, month, weekday or a start–end range. It also answers relative questions: whether a
 * date is today or tomorrow, and how far it lies from now. Most getters parse through
 * getDateFromISO8601String, which turns bad input into the epoch instead of throwing, so malformed
 * input yields epoch-based text rather than an empty string. The formatters are shared static
 * SimpleDateFormat instances, and all output uses the device's default time zone.
 */
package com.tordabex.sandbox.utils;

import android.text.TextUtils;

import com.caltevan.utils.MLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final String meetingOrderTimeFormat = "%s %s - %s";
    private static final String officeOrderTimeFormat = "%s - %s";

    /**
     * The ZZZ part matches a numeric offset such as +0800; a value without an offset fails to
     * parse.
     */
    public static final SimpleDateFormat inputFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.ENGLISH);
    private static final SimpleDateFormat outputCalendarDayFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.ENGLISH);
    private static final SimpleDateFormat usedRoomsDateFormat = new SimpleDateFormat("yyyy/MM/dd",
            Locale.ENGLISH);
    private static final SimpleDateFormat outputDayTimeFormat = new SimpleDateFormat("HH:mm",
            Locale.ENGLISH);
    private static final SimpleDateFormat outputDayTimeAmPmFormat = new SimpleDateFormat(
            "hh:mm a", Locale.ENGLISH);
    /**
     * Prints full weekday names in Chinese regardless of the device locale.
     */
    private static final SimpleDateFormat weekDayNameFormat = new SimpleDateFormat("EEEE",
            Locale.CHINESE);
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
            Locale.ENGLISH);
    private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ",
            Locale.ENGLISH);
    private static SimpleDateFormat monthAndDateFormat = new SimpleDateFormat("MM-dd",
            Locale.ENGLISH);

    private static SimpleDateFormat fullDateAndTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm", Locale.ENGLISH);

    private static DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);


    /**
     * Any failure, including null or empty input, falls back to new Date(0), the epoch, so callers
     * never see an exception from this step.
     */
    public static Date getDateFromISO8601String(String inputDate) {
        Date date;
        try {
            date = inputFormat.parse(inputDate);
        } catch (Exception e) {
            date = new Date(0);
        }
        return date;
    }

    /**
     * Empty or null input gives an empty string; other input prints as yyyy/MM/dd.
     */
    public static String parseDateForUsedRooms(String inputDate) {
        String date;
        if (TextUtils.isEmpty(inputDate)) {
            date = "";
        } else {
            Date parsedDate = getDateFromISO8601String(inputDate);
            date = usedRoomsDateFormat.format(parsedDate);
        }
        return date;
    }

    public static String getDate24Time(String date) {
        String formatted = "";
        try {
            Date parsedDate = getDateFromISO8601String(date);
            formatted = outputDayTimeFormat.format(parsedDate);
        } catch (Exception e) {
        }
        return formatted;
    }

    /**
     * Prints 12-hour time with English AM/PM, so a 14:05 timestamp becomes "02:05 PM".
     */
    public static String getDateAmPmTime(String date) {
        String formatted = "";
        try {
            Date parsedDate = getDateFromISO8601String(date);
            formatted = outputDayTimeAmPmFormat.format(parsedDate);
        } catch (Exception e) {
        }
        return formatted;
    }

    public static String getCalendarDay(String date) {
        String formatted = "";
        try {
            Date parsedDate = getDateFromISO8601String(date);
            formatted = outputCalendarDayFormat.format(parsedDate);
        } catch (Exception e) {
        }
        return formatted;
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1; the result runs from 1 to 12 and is not
     * zero-padded.
     */
    public static String getDateMonth(String date) {
        String month = "";
        try {
            Date parsedDate = getDateFromISO8601String(date);
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(parsedDate);
            month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        } catch (Exception e) {
        }
        return month;
    }

    public static String getDateYear(String date) {
        String year = "";
        try {
            Date parsedDate = getDateFromISO8601String(date);
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(parsedDate);
            year = String.valueOf(calendar.get(Calendar.YEAR));
        } catch (Exception e) {
        }
        return year;
    }

    public static String getDateDay(String date) {
        String day = "";
        try {
            Date parsedDate = getDateFromISO8601String(date);
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(parsedDate);
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            // Pads single digits, so day 7 becomes "07" while 17 stays "17".
            day = d < 10 ? "0" + String.valueOf(d) : String.valueOf(d);
        } catch (Exception e) {
        }
        return day;
    }

    public static String getDateWeekDay(String date) {
        String formatted = "";
        try {
            Date parsedDate = getDateFromISO8601String(date);
            formatted = weekDayNameFormat.format(parsedDate);
        } catch (Exception e) {
        }
        return formatted;
    }

    /**
     * Produces "startDay - endDay" with each day in yyyy-MM-dd form.
     */
    public static final String getOfficeOrderFormattedTime(String start_time, String end_time) {
        String startDay = getCalendarDay(start_time);
        String endDay = getCalendarDay(end_time);
        return String.format(officeOrderTimeFormat, startDay, endDay);
    }

    /**
     * Produces "yyyy/MM/dd hh:mm a - hh:mm a"; only the start's day is shown, so the end's date is
     * not printed.
     */
    public static final String getMeetingOrderFormattedTime(String start_time, String end_time) {
        String startDay = parseDateForUsedRooms(start_time);
        String startTime = getDateAmPmTime(start_time);
        String endTime = getDateAmPmTime(end_time);
        return String.format(meetingOrderTimeFormat, startDay, startTime, endTime);
    }

    /**
     * Compares calendar days only. Both sides are parsed with the yyyy-MM-dd pattern, which reads
     * the leading date and ignores the rest of the string, giving midnight dates that are equal
     * only on the same day.
     */
    public static boolean isToday(String date) {
        boolean isToday;
        if (TextUtils.isEmpty(date)) {
            isToday = false;
        } else {
            getCurrentDateString();
            Date currDate = parseToDateComparingForamt(getCurrentDateString());
            Date itemDate = parseToDateComparingForamt(date);
            isToday = currDate.equals(itemDate);
        }
        return isToday;
    }

    public static String getCurrentDateString() {
        Calendar c = Calendar.getInstance();
        return df.format(c.getTime());
    }

    /**
     * Unparseable text becomes the epoch, which compares unequal to the current day.
     */
    public static Date parseToDateComparingForamt(String date) {
        Date date1;
        try {
            date1 = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            date1 = new Date(0);
        }
        return date1;
    }

    public static Date getCurrentDate() {
        return getDateFromISO8601String(getCurrentDateString());
    }

    /**
     * Characters 11 to 15 are the HH:mm part of a yyyy-MM-ddTHH:mm:ss string; strings shorter than
     * 19 characters give "00:00".
     */
    public static String getTimeFromDate(String dateString) {
        String time = "";
        if (dateString.length() >= 19) {
            for (int i = 11; i < 16; i++) {
                time += dateString.charAt(i);
            }
        } else {
            time = "00:00";
        }
        return time;
    }

    /**
     * Formatting to yyyy-MM-dd HH:mm and parsing back truncates seconds and milliseconds, so a
     * time of 10:15:42.500 becomes 10:15:00.000 in the default time zone.
     */
    public static Date parse(long time) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

        Date d = new Date();

        try {
            d = sdf.parse(sdf.format(new Date(time)));
        } catch (ParseException e) {
            MLog.e("time", e.toString());
        }

        return d;
    }

    /**
     * Formats the epoch milliseconds as yyyy-MM-dd and reuses the string-based check.
     */
    public static boolean isToday(long chat_time) {
        Date date = new Date(chat_time);

        return isToday(simpleDateFormat.format(date));

    }

    public static String getDayAndMonth(long time) {
        return monthAndDateFormat.format(new Date(time));
    }

    public static String getFullDateAndTime(String fullDate) {
        return fullDateAndTimeFormat.format(getDateFromISO8601String(fullDate));
    }

    /**
     * Returns only the minutes part of the signed gap to the target time. For a target 2h 5m 30s
     * ahead, differenceBack is 7530, and (7530 / 60) % 60 gives 5. A target 90 s in the past gives
     * -1, because Java's % keeps the sign.
     */
    public static int getDifferenceInMinutes(String date) {

        long now = System.currentTimeMillis();

        Date d1 = null;
        Date d2 = null;

        try {
            d1 = new Date(now);
            d2 = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //in milliseconds
        long difference = d2.getTime() - d1.getTime();

        long differenceBack = difference / 1000;

        int sec = (int) (differenceBack % 60);
        int min = (int) ((differenceBack / 60) % 60);

        return min;

    }

    /**
     * Returns the seconds part of the signed gap, from -59 to 59; 7530 s ahead gives 30.
     */
    private static int getDifferenceInSeconds(String date) {

        long now = System.currentTimeMillis();

        Date d1 = null;
        Date d2 = null;

        try {
            d1 = new Date(now);
            d2 = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //in milliseconds
        long difference = d2.getTime() - d1.getTime();

        long differenceBack = difference / 1000;

        int sec = (int) (differenceBack % 60);

        return sec;

    }

    /**
     * Returns the hours part modulo 24, so a target 26 hours ahead gives 2.
     */
    private static int getDifferenceInHours(String date) {

        long now = System.currentTimeMillis();

        Date d1 = null;
        Date d2 = null;

        try {
            d1 = new Date(now);
            d2 = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //in milliseconds
        long difference = d2.getTime() - d1.getTime();

        long differenceBack = difference / 1000;

        int sec = (int) (differenceBack % 60);
        int min = (int) ((differenceBack / 60) % 60);
        int hour = (int) ((differenceBack / 60 / 60) % 24);

        return hour;
    }

    /**
     * Parses with the dd-MMM-yyyy English pattern and formats the result back, so the comparison
     * with tomorrow's string uses one canonical spelling; unparseable input returns false.
     */
    public static boolean isTomorrow(String date) {

        String providedDate;
        boolean isTomorrow = false;
        if (!TextUtils.isEmpty(date)) {
            try {
                providedDate = dateFormat.format(dateFormat.parse(date));
            } catch (ParseException e) {
                return isTomorrow;

            }
            isTomorrow = providedDate.equals(getTommorrowDate());
        }
        return isTomorrow;
    }

    public static String getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        String todayString = dateFormat.format(today);
        return todayString;
    }


    /**
     * Adding to DAY_OF_YEAR rolls the month and year over when needed.
     */
    public static String getTommorrowDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = calendar.getTime();
        String tomorrowString = dateFormat.format(tomorrow);
        return tomorrowString;
    }

    /**
     * Expects toDateString in dd/MM/yyyy. The start is the later of toDate and today at midnight,
     * and the end is today, so the result is zero or negative. A date three days ahead gives -3;
     * today or any past date gives 0.
     */
    public static int getDaysTo(String toDateString) {

        String todayString = getTodayDate();

        int c_day;

        int c_month;
        int c_year;
        // This local pattern shadows the static dateFormat, which is why the next lines name
        // DateUtils.dateFormat explicitly for the dd-MMM-yyyy text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date toDate = null, todayDate = null, todayWithZeroTime = null;
        try {
            toDate = dateFormat.parse(toDateString);
            todayDate = DateUtils.dateFormat.parse(todayString);

            Date today = new Date();

            // Formatting and reparsing with the dd/MM/yyyy pattern drops the time of day, leaving
            // today at midnight.
            todayWithZeroTime = dateFormat.parse(dateFormat.format(today));


        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (toDate.after(todayWithZeroTime)) {
            Calendar c_cal = Calendar.getInstance();
            c_cal.setTime(toDate);
            c_year = c_cal.get(Calendar.YEAR);
            c_month = c_cal.get(Calendar.MONTH);
            c_day = c_cal.get(Calendar.DAY_OF_MONTH);

        } else {
            Calendar c_cal = Calendar.getInstance();
            c_cal.setTime(todayWithZeroTime);
            c_year = c_cal.get(Calendar.YEAR);
            c_month = c_cal.get(Calendar.MONTH);
            c_day = c_cal.get(Calendar.DAY_OF_MONTH);
        }

        Calendar e_cal = Calendar.getInstance();
        e_cal.setTime(todayDate);

        int endDate_year = e_cal.get(Calendar.YEAR);
        int endDate_month = e_cal.get(Calendar.MONTH);
        int endDate_day = e_cal.get(Calendar.DAY_OF_MONTH);


        Calendar date1 = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();


        // clear() zeroes the time fields, so both calendars sit at midnight and only the day
        // difference remains.
        date1.clear();
        date1.set(c_year, c_month, c_day);
        date2.clear();
        date2.set(endDate_year, endDate_month, endDate_day);


        long diff = date2.getTimeInMillis() - date1.getTimeInMillis();

        // The cast truncates toward zero, so a span cut short by a daylight-saving change, such as
        // -2.96 days, becomes -2.
        float dayCount = (float) diff / (24 * 60 * 60 * 1000);

        return (int) dayCount;

    }


}
