package im.xinda.youdu.sdk.utils;

import im.xinda.youdu.R;

import im.xinda.youdu.sdk.impl.YDApiClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

/**
 * 内容：日期、时间工具类汇总。
 * 说明：使用到了Calendar类进行时间的分析。
 */
public abstract class DateUtils {
    // 当前时间的日历。
    private static Calendar nowCalendar;
    // 目标时间的日历。
    private static Calendar thenCalendar;

    // 初始化日历对象。
    static {
        nowCalendar = Calendar.getInstance();
        thenCalendar = Calendar.getInstance();
    }

    /**
     * 根据指定时间 获取 日期。
     *
     * @param time 时间。单位：毫秒。
     * @return 日期。
     */
    public static String formatFriendlyDate(long time) {
        long now = System.currentTimeMillis();
        int yearOffset = DateUtils.yearDifference(time, now);
        int monthOffset = DateUtils.monthDifference(time, now);
        int dayOffset = DateUtils.dayDifference(time, now);
        int dayOfWeekOffset = DateUtils.dayOfWeekDifference(time, now);

        if (yearOffset != 0 || monthOffset != 0) {
            String timeString = DateUtils.formatDateTime(time);
            int space = timeString.indexOf(" ");
            if (space != -1) {
                return timeString.substring(0, space);
            }
            return timeString;
        }
        if (dayOffset < 7 && dayOfWeekOffset >= 0) {
            return ResourceUtils.getFormattedString(R.string.thisWeek);
        }
        return ResourceUtils.getFormattedString(R.string.thisMonth);

    }

    // 获取日历标识fieldId上的值。
    private static int getCalendarField(long time, int fieldId) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        return calendar.get(fieldId);
    }

    /**
     * 获取当前时间的天号（第几号）
     *
     * @return 天号
     */
    public static int getCurrentDayOfMonth() {
        return getDayOfMonth(System.currentTimeMillis());
    }

    /**
     * 获取当前时间的小时数。
     *
     * @return 0~23之间的某个数。
     */
    public static int getCurrentHourOfDay() {
        return getHourOfDay(System.currentTimeMillis());
    }

    /**
     * 格式化日期字符串
     *
     * @param formatString 匹配字符串
     * @param time         时间
     * @return 格式化后的字符串
     */
    public static String formatDate(String formatString, long time) {
        return new SimpleDateFormat(formatString, LanguageUtil.getSavedLocale(YDApiClient.INSTANCE.getContext())).format(Long
                .valueOf(time));
    }

    /**
     * 产生时间戳名称。
     *
     * @return 以"YD"开头的时间戳名称。
     */
    public static String generateTimestampName() {
        return "YD" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取日号。
     *
     * @param time 时间
     * @return 日号。
     */
    public static int getDayOfMonth(long time) {
        return getCalendarField(time, Calendar.DAY_OF_MONTH);
    }

    /**
     * 求两者之间的日期差异。
     *
     * @param time1 早时间。
     * @param time2 晚时间。
     * @return 日期差异。
     */
    public static int dayDifference(long time1, long time2) {
        return getDayOfMonth(time2) - getDayOfMonth(time1);
    }

    /**
     * 求两个时间段之间的星期差异。
     *
     * @param time1 早时间。
     * @param time2 晚时间。
     * @return 星期差异。
     */
    public static int dayOfWeekDifference(long time1, long time2) {
        return getDayOfWeek(time2) - getDayOfWeek(time1);
    }

    /**
     * 获取周号。
     *
     * @param time 时间。
     * @return 周号（值为Calendar.SUNDAY~Calendar.SATURDAY间的某个值。）
     */
    public static int getDayOfWeek(long time) {
        return getCalendarField(time, Calendar.DAY_OF_WEEK);
    }

    /**
     * 获取小时数。
     *
     * @param time 时间
     * @return 小时数。
     */
    public static int getHourOfDay(long time) {
        return getCalendarField(time, Calendar.HOUR_OF_DAY);
    }

    /**
     * 获取月份号。
     *
     * @param time 时间。
     * @return 月份号（值为0-11之间的某个值。）
     */
    public static int getMonth(long time) {
        return getCalendarField(time, Calendar.MONTH);
    }

    /**
     * 获取两个时间批次之间的月份差。
     *
     * @param time1 早时间。
     * @param time2 晚时间。
     * @return 月份差异。
     */
    public static int monthDifference(long time1, long time2) {
        return getMonth(time2) - getMonth(time1);
    }

    /**
     * 格式化日期时间，即输出完整的日期+时间。
     *
     * @param time 时间
     * @return 日期时间字符串。
     */
    public static String formatDateTime(long time) {
        return formatSmartDate(time, false, false, true);
    }

    /**
     * 获取时长字符串。
     *
     * @param millis 毫秒数。
     * @return 时间字符串。
     */
    public static String formatDuration(long millis) {
        Formatter formatter = new Formatter();
        // 小时数。
        long hours = millis / (60 * 60 * 1000);
        // 分钟数。
        long minutes = (millis % (60 * 60 * 1000)) / (60 * 1000);
        // 秒数。
        long seconds = (millis % (60 * 1000) / 1000);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * 根据指定时间 获取 日期+时间。
     *
     * @param time 时间。单位：毫秒。
     * @return 日期+时间。
     */
    public static String formatDateWithTime(long time) {
        return formatSmartDate(time, true, false, false);
    }

    /**
     * 按照指定的格式（含时间、含秒钟）来格式化时间。
     *
     * @param time     时间。
     * @param withTime 是否包含时间部分（含秒钟信息）。
     * @return 格式化后的字符串。
     */
    public static String formatDateTimeOptional(long time, boolean withTime) {
        return formatSmartDate(time, withTime, withTime, false);
    }

    /**
     * 获取年份号。
     *
     * @param time 时间。
     * @return 年份号。
     */
    public static int getYear(long time) {
        return getCalendarField(time, Calendar.YEAR);
    }

    /**
     * 求两个时间段之间的年度差异。
     *
     * @param time1 早时间。
     * @param time2 晚时间。
     * @return 年份差异。
     */
    public static int yearDifference(long time1, long time2) {
        return getYear(time2) - getYear(time1);
    }

    /**
     * 判断所给时间距今是否超过一天。
     *
     * @param time 时间。
     * @return 超过一天则返回true。
     */
    public static boolean isOlderThanOneDay(long time) {
        return (System.currentTimeMillis() - time) > (24 * 60 * 60 * 1000);
    }

    /**
     * 判断所给时间距今是否超过3小时。
     *
     * @param time 时间。
     * @return 超过3小时则返回true。
     */
    public static boolean isOlderThanThreeHours(long time) {
        return (System.currentTimeMillis() - time) > (3 * 60 * 60 * 1000);
    }

    /**
     * 格式化智能化的时间，当天只输出时间，昨天输出"昨天"对应的文字，其余输出日期。
     *
     * @param time        要格式化的时间。
     * @param withTime    是否包含时间部分。
     * @param withSeconds 是否包含秒钟信息。
     * @param isoStyle    是否输出ISO风格的字符串格式。
     * @return 格式化后的字符串。
     */
    public static synchronized String formatSmartDate(long time, boolean withTime, boolean withSeconds, boolean isoStyle) {
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        thenCalendar.setTimeInMillis(time);
        // 天差异。
        int dayDiff = nowCalendar.get(Calendar.DAY_OF_YEAR) - thenCalendar.get(Calendar.DAY_OF_YEAR);
        // 是否同一年份。
        boolean sameYear = thenCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR);
        // 构造输出的字符串。
        StringBuilder formatBuilder = new StringBuilder();
        // 是不是日期相同。
        boolean sameDay = false;
        if (dayDiff == 0 && sameYear) {
            sameDay = true;
        }
        if (!sameDay) {
            boolean usStyle = LanguageUtil.isUsLocale();
            String dateFormat = null;
            if (!sameYear) {
                if (isoStyle) {
                    dateFormat = "yyyy-M-d";
                } else if (usStyle) {
                    dateFormat = "d MMM yyyy";
                } else {
                    dateFormat = "yyyy年M月d日";
                }
            } else if (dayDiff == 1) {
                formatBuilder.append(ResourceUtils.getFormattedString(R.string.yesterday));
            } else {
                if (isoStyle) {
                    dateFormat = "M-d";
                } else if (usStyle) {
                    dateFormat = "d MMM";
                } else {
                    dateFormat = "M月d日";
                }
            }
            if (dateFormat != null) {
                formatBuilder.append(formatDate(dateFormat, time));
            }
            if (!withTime) {
                // 只输出日期部分，不输出时间部分。
                return formatBuilder.toString();
            }
        }
        if (formatBuilder.length() > 0) {
            formatBuilder.append(" ");
        }
        // 输出时间部分。
        formatBuilder.append(formatDate(withSeconds ? "HH:mm:ss" : "HH:mm", time));
        return formatBuilder.toString();
    }
}
