package im.xinda.youdu.sdk.utils;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextPaint;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.activity.SdkBootstrap;
import im.xinda.youdu.R;
import im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo;
import im.xinda.youdu.sdk.lib.utils.StringUtils;

/**
 * Screen, keyboard, text and URL helpers of the screens; those that DisplayUtils already has are
 * passed on to it.
 */
public class Utils {

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return DisplayUtils.getStatusBarHeight(context);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The width the text takes in the view's font.
     */
    public static float getTextLength(TextView view, String text) {
        TextPaint paint = view.getPaint();
        return paint.measureText(text == null ? "" : text);
    }

    public static boolean hideKeyboard(Context context, View view) {
        return DisplayUtils.hideKeyboard(context, view);
    }

    public static boolean showKeyboard(Context context, View view) {
        return DisplayUtils.showKeyboard(context, view);
    }

    public static void viewGetFocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    public static boolean isScreenLocked() {
        return DisplayUtils.isScreenLocked();
    }

    public static void vibrator(long milliseconds) {
        Vibrator vibrator = (Vibrator) SdkBootstrap.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    public static boolean isSameDay(Date date1, Date date2) {
        return DisplayUtils.isSameDay(date1, date2);
    }

    /**
     * Days of the month, month counted from 1.
     */
    public static int getDaysByYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static boolean isAllDigital(String text) {
        return !StringUtils.isEmptyOrNull(text) && text.matches("\\d+");
    }

    public static boolean isLatestVersion(Context context, UpgradeInfo info) {
        return DisplayUtils.isLatestVersion(context, info);
    }

    public static String downloadFile(String url, String folder, String fileName, TaskCallback progressCallback) {
        return DisplayUtils.downloadFile(url, folder, fileName, progressCallback);
    }

    public static String getCreateMultipleSessionFailureString(int result) {
        return SdkBootstrap.getAppContext().getString(R.string.create_multiple_session_failed);
    }

    public static boolean isFullUrl(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"));
    }

    /**
     * An address without a scheme gets "http://".
     */
    public static String toFullUrl(String text) {
        return text == null || text.contains("://") ? text : "http://" + text;
    }

    public static String toURLEncoded(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Start and end of the "$token$" placeholder in the text, as written or URL-encoded, or null.
     */
    public static Pair<Integer, Integer> containTokenReplaceKey(String text) {
        for (String key : new String[]{"$token$", "%24token%24"}) {
            int index = StringUtils.indexOfIgnoreCase(text, key);
            if (index >= 0) {
                return new Pair<>(index, index + key.length());
            }
        }
        return null;
    }

    /**
     * What follows the prefix, e.g. the address in "youdu_meeting://https://...".
     */
    public static String parseYouduQrcodeContent(String content, String prefix) {
        return content != null && content.startsWith(prefix) ? content.substring(prefix.length()) : content;
    }

    /**
     * The name=value pairs of a URL query, decoded; null when the query has none.
     */
    public static Map<String, String> getParams(String query) {
        if (StringUtils.isEmptyOrNull(query)) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals <= 0) {
                continue;
            }
            try {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                params.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        return params.isEmpty() ? null : params;
    }
}
