/*
 * Wraps android.util.Log with one static threshold. Each method returns early when logLevel is
 * above its cutoff, so verbose logs only at level 0, debug at 1 or below, info at 2 or below and
 * error at 4 or below.
 */
package logging;

import android.util.Log;

public abstract class LevelLogger {

    private static int logLevel;

    public static void debug(String tag, String msg) {
        if (logLevel > 1) {
            return;
        }
        Log.d(tag, msg);
    }

    public static void debugFormat(String tag, String format, Object... args) {
        if (logLevel > 1) {
            return;
        }
        // String.format runs only when arguments are given. A call with no arguments logs the
        // format text as it is, without parsing % signs.
        final String msg = args.length > 0 ? String.format(format, args) : format;
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (logLevel > 4) {
            return;
        }
        Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (logLevel > 2) {
            return;
        }
        Log.i(tag, msg);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        if (logLevel > 2) {
            return;
        }
        final String msg = args.length > 0 ? String.format(format, args) : format;
        Log.i(tag, msg);
    }

    public static void verboseFormat(String tag, String format, Object... args) {
        if (logLevel > 0) {
            return;
        }
        final String msg = args.length > 0 ? String.format(format, args) : format;
        Log.v(tag, msg);
    }


}
