package im.xinda.youdu.sdk.lib.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String checks and searches, and the parts of the scanned codes: "youdu_server://" (server
 * settings), "youdu_meeting://" (a meeting) and "youdu_login://type/uuid" (a login to confirm).
 */
public class StringUtils {

    private static final String SERVER_PREFIX = "youdu_server://";
    private static final String LOGIN_PREFIX = "youdu_login://";
    private static final String MEETING_PREFIX = "youdu_meeting://";

    public static boolean isEmptyOrNull(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEqualCaseInsensitive(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Index of the first occurrence of sub in text ignoring case, or -1; -1 when either is null.
     */
    public static int indexOfIgnoreCase(String text, String sub) {
        if (text == null || sub == null) {
            return -1;
        }
        return text.toLowerCase(Locale.ROOT).indexOf(sub.toLowerCase(Locale.ROOT));
    }

    /**
     * Start of each occurrence of keyword in text ignoring case, occurrences not overlapping.
     */
    public static List<Integer> getIndices(String keyword, String text) {
        List<Integer> result = new ArrayList<>();
        if (isEmptyOrNull(keyword) || isEmptyOrNull(text)) {
            return result;
        }
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKey = keyword.toLowerCase(Locale.ROOT);
        int index = lowerText.indexOf(lowerKey);
        while (index >= 0) {
            result.add(index);
            index = lowerText.indexOf(lowerKey, index + lowerKey.length());
        }
        return result;
    }

    public static boolean isYouduServer(String content) {
        return content != null && content.startsWith(SERVER_PREFIX);
    }

    public static boolean isYouduMeeting(String content) {
        return content != null && content.startsWith(MEETING_PREFIX);
    }

    public static boolean isYouduLogin(String content) {
        return content != null && content.startsWith(LOGIN_PREFIX);
    }

    /**
     * The type number of a login code, or -1 when the content is no login code.
     */
    public static int getLoginType(String content) {
        if (!isYouduLogin(content)) {
            return -1;
        }
        String rest = content.substring(LOGIN_PREFIX.length());
        int slash = rest.indexOf('/');
        try {
            return Integer.parseInt(slash < 0 ? rest : rest.substring(0, slash));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The uuid of a login code, or null when the content is no login code.
     */
    public static String getUUID(String content) {
        if (!isYouduLogin(content)) {
            return null;
        }
        String rest = content.substring(LOGIN_PREFIX.length());
        int slash = rest.indexOf('/');
        return slash < 0 ? null : rest.substring(slash + 1);
    }
}
