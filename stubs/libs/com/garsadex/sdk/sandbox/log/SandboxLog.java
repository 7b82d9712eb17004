package com.garsadex.sdk.sandbox.log;

import android.util.Log;

/**
 * Stand-in for the security SDK's sandbox log: Android's log under a tag. A message with format
 * specifiers takes the arguments (String.format); otherwise text arguments are added as the reason.
 * A Throwable as the last argument is logged with its trace.
 */
public final class SandboxLog {

    private SandboxLog() {
    }

    private static String text(String msg, Object... args) {
        int count = args.length;
        Throwable throwable = throwable(args);
        if (throwable != null) {
            count--;
        }
        if (count == 0) {
            return msg;
        }
        Object[] rest = new Object[count];
        System.arraycopy(args, 0, rest, 0, count);
        if (msg.contains("%")) {
            return String.format(msg, rest);
        }
        StringBuilder builder = new StringBuilder(msg);
        for (Object reason : rest) {
            builder.append(", ").append(reason);
        }
        return builder.toString();
    }

    private static Throwable throwable(Object... args) {
        return args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
    }

    public static void debug(String tag, String msg, Object... args) {
        Log.d(tag, text(msg, args), throwable(args));
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, text(msg, args), throwable(args));
    }
}
