/*
 * Converts between Date, formatted strings and epoch seconds held in an int. Each call builds a
 * new SimpleDateFormat, so no formatter is shared between threads. The format helpers use the
 * device's default time zone, while stringToDate parses in Asia/Shanghai.
 */
package im.xinda.youdu.sdk.lib.utils;

import im.xinda.youdu.sdk.lib.log.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    /**
     * Uses Calendar month arithmetic, which clamps the day to the length of the target month: Jan
     * 31 plus 1 gives Feb 28 or 29. A negative month goes back in time.
     */
    public static Date dateIncreaseByMonth(Date date, int month) {
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        now.add(Calendar.MONTH, month);
        return now.getTime();
    }

    /**
     * Returns null for a null date, and also when the pattern is invalid, since the exception is
     * caught and logged.
     */
    public static String dateToString(Date date, String format) {
        if (null != date) {
            try {
                DateFormat dateFormat = new SimpleDateFormat(format);
                dateFormat.setLenient(false);
                return dateFormat.format(date);
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        return null;
    }

    public static String getCurrentDateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date());
    }

    public static String getCurrentDateTimeStringInMinute() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(new Date());
    }

    public static int getCurrentTimeInSeconds() {
        long time = System.currentTimeMillis();
        // Truncates to whole seconds since the epoch, stored in an int.
        return (int) (time / 1000);
    }

    public static String getCurrentTimeString() {
        return getTimeString(getCurrentTimeInSeconds());
    }

    public static String getDateString(int time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The cast to long comes before the multiply; otherwise int seconds such as 1,700,000,000
        // would overflow when multiplied by 1000.
        return dateFormat.format(new Date((long) time * 1000));
    }

    public static String getDateTimeStringInMinute(int time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(new Date((long) time * 1000));
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default zone and passes on ParseException to the caller.
     */
    public static int getTimeInSeconds(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return (int) (dateFormat.parse(dateString).getTime() / 1000);
    }

    public static String getTimeString(int time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(new Date((long) time * 1000));
    }

    /**
     * A null format falls back to SimpleDateFormat's locale default pattern. Non-lenient parsing
     * rejects out-of-range fields such as "2023-02-30". Only ParseException is caught, so an
     * invalid pattern still throws.
     */
    public static Date stringToDate(String str, String format) {
        if (null == str)
            return null;

        try {
            DateFormat dateFormat;
            if (null == format) {
                dateFormat = new SimpleDateFormat();
            } else {
                dateFormat = new SimpleDateFormat(format);
            }

            dateFormat.setLenient(false);
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

            return dateFormat.parse(str);
        } catch (ParseException e) {
            Logger.error(e);
        }

        return null;
    }


}
