package im.xinda.youdu.sdk.utils;

import im.xinda.youdu.R;

import im.xinda.youdu.sdk.impl.YDApiClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;


public class TimeUtils {

    private static Calendar sCurrent = Calendar.getInstance();

    private static Calendar sPost = Calendar.getInstance();

    public static String getAlbumTimeString(long timeinMills) {
        long current = System.currentTimeMillis();
        if (TimeUtils.getYearDistance(timeinMills, current) == 0 && TimeUtils.getMonthDistance(timeinMills, current) == 0) {
            // In the same year and month, a gap of seven or more days, or a current weekday
            // earlier than the timestamp's (Calendar counts Sunday as 1), means an earlier week
            // and gives thisMonth.
            if (TimeUtils.getDayDistance(timeinMills, current) >= 7 || TimeUtils.getDayDistanceOfWeek(timeinMills, current) < 0 ) {
                return RUtilsKt.getString(R.string.thisMonth);
            }
            return RUtilsKt.getString(R.string.thisWeek);
        }
        // Older times keep the date part of the normal string, cut at the first space, which is
        // "M-d" within the same year.
        String tempStr = getNormalTimeString(timeinMills);
        int index = tempStr.indexOf(" ");
        if (index != -1) {
            return tempStr.substring(0, index);
        } else {
            return tempStr;
        }
    }

    private static int getCalendarBy(long timeinMills, int type) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeinMills));
        return calendar.get(type);
    }

    public static int getCurrentDay() {
        return getDay(System.currentTimeMillis());
    }

    public static int getCurrentHour() {
        return getHour(System.currentTimeMillis());
    }

    public static int getCurrentMonth() {
        return getMonth(System.currentTimeMillis());
    }

    public static String getDataString(String format, long mills) {
        SimpleDateFormat sdr = new SimpleDateFormat(format, LanguageUtil.getConfigLocale(YDApiClient.INSTANCE.getContext()));
        return sdr.format(mills);
    }

    public static String getDateTimeStringInImgName() {
        // The formatter uses the default locale and yields "YD" followed by yyyyMMdd-HHmmss
        // digits.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyyMMdd-HHmmss");
        return "YD" + sdr.format(new Date(System.currentTimeMillis()));
    }

    public static int getDay(long timeinMills) {
        return getCalendarBy(timeinMills, Calendar.DATE);
    }

    public static int getDayDistance(long startTime, long endTime) {
        // Only the day of the month is compared, so going from the 28th to the 3rd gives -25, and
        // callers compare within one month.
        return getDay(endTime) - getDay(startTime);
    }

    public static int getDayDistanceOfWeek(long startTime, long endTime) {
        return getDayOfWeek(endTime) - getDayOfWeek(startTime);
    }

    public static int getDayOfWeek(long timeinMills) {
        return getCalendarBy(timeinMills, Calendar.DAY_OF_WEEK);
    }

    public static int getHour(long timeinMills) {
        return getCalendarBy(timeinMills, Calendar.HOUR_OF_DAY);
    }

    public static int getHourDistance(long startTime, long endTime) {
        return getHour(endTime) - getHour(startTime);
    }

    public static int getMonth(long timeinMills) {
        // Calendar months start at 0, so January returns 0.
        return getCalendarBy(timeinMills, Calendar.MONTH);
    }

    public static int getMonthDistance(long startTime, long endTime) {
        return getMonth(endTime) - getMonth(startTime);
    }

    public static String getNormalTimeString(long time) {
        return parseToTimeString(time, false, false, true);
    }

    public static String getTimeStr(long time) {
        // time is a duration in milliseconds. For example, 3,725,000 gives 1 hour, 2 minutes and 5
        // seconds, shown as "1:02:05", while 125,000 drops the hour part and gives "02:05".
        Formatter f = new Formatter();
        long hours = time / (1000 * 60 * 60);
        long minutes = time % (1000 * 60 * 60) / (1000 * 60);
        long seconds = (time % (1000 * 60)) / 1000;
        if (hours > 0) {
            return f.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }

        return f.format("%02d:%02d", minutes, seconds).toString();
    }

    public static String getTimeStringForChat(long time) {
        return parseToTimeString(time, true, false, false);
    }

    public static String getTimeStringForSystem(long time, boolean simple) {
        return parseToTimeString(time, simple, simple, false);
    }

    public static int getYear(long timeinMills) {
        return getCalendarBy(timeinMills, Calendar.YEAR);
    }

    public static int getYearDistance(long startTime, long endTime) {
        return getYear(endTime) - getYear(startTime);
    }

    public static String parseToTimeString(long time, boolean simple, boolean isInRecentSession, boolean simpleFormat) {
        sCurrent.setTimeInMillis(System.currentTimeMillis());
        sPost.setTimeInMillis(time);
        // This is the difference in day of the year, and it only has meaning together with
        // isTheSameYear. A value of 1 means yesterday.
        int yearMinus = sCurrent.get(Calendar.DAY_OF_YEAR) - sPost.get(Calendar.DAY_OF_YEAR);
        boolean isTheSameYear = sPost.get(Calendar.YEAR) == sCurrent.get(Calendar.YEAR);
        StringBuilder builder = new StringBuilder();
        String format = null;

        if (yearMinus == 0 && isTheSameYear) {
            // don't use date
        } else {
            boolean english = LanguageUtil.isUsLocale();
            if (!isTheSameYear) {
                if (simpleFormat) {
                    format = "yyyy-M-d";
                } else if (english) {
                    format = "d MMM yyyy";
                } else {
                    format = "yyyy年M月d日";
                }
            } else {
                // Yesterday is written as the localized word, not as a date, so no format is set.
                if (yearMinus == 1) {
                    builder.append(RUtilsKt.getString(R.string.yesterday));
                } else if (simpleFormat) {
                    format = "M-d";
                } else if (english) {
                    format = "d MMM";
                } else {
                    format = "M月d日";
                }
            }
            if (format != null) {
                builder.append(getDataString(format, time));
            }
            // Without simple, older timestamps stop at the date, while the same day still falls
            // through and gets the time.
            if (!simple) {
                return builder.toString();
            }
        }
        if (builder.length() > 0) {
            builder.append(" ");
        }
        // isInRecentSession adds seconds. For example, getTimeStringForChat on a timestamp from
        // yesterday gives the yesterday word, a space, then HH:mm.
        String simpleTimeFormat = isInRecentSession ? "HH:mm:ss" : "HH:mm";
        builder.append(getDataString(simpleTimeFormat, time));
        return builder.toString();
    }

    /**
     * Strips a leading zero from the month and the day, checking positions 0 and 3 in MM-dd text
     * or positions 5 and 8 in yyyy-MM-dd text. "03-05" becomes "3-5" and yyyy-03-05 becomes
     * yyyy-3-5, while text with neither zero comes back unchanged.
     */
    public static String removeZero(String dateText) {
        int firstIndexOfFirstZero = 0;
        int startIndexOfLastZero = 0;
        if(dateText.length() < 8){
            firstIndexOfFirstZero = 0;
            startIndexOfLastZero = 3;
        }else{
            firstIndexOfFirstZero = 5;
            startIndexOfLastZero = 8;
        }

        boolean firstZero = (dateText.charAt(firstIndexOfFirstZero) == '0');
        boolean lastZero = (dateText.charAt(startIndexOfLastZero) == '0');
        if (!firstZero && !lastZero) {
            return dateText;
        }

        int start = 0;
        StringBuilder builder = new StringBuilder();
        if (firstZero) {
            if (firstIndexOfFirstZero != 0) {
                builder.append(dateText, 0, firstIndexOfFirstZero);
            }
            start = firstIndexOfFirstZero + 1;
        }
        if (lastZero) {
            // Copies up to the day's zero, then resumes one character after it.
            builder.append(dateText, start, startIndexOfLastZero);
            start = startIndexOfLastZero + 1;
        }
        builder.append(dateText.substring(start));
        return builder.toString();
    }
}
