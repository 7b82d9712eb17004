package com.garsadex.sdk.utils;

import android.util.Log;

/**
 * Stand-in for the security SDK's log: Android's log under a tag, the message formatted with its
 * arguments (String.format) when there are any; a Throwable as the last argument is logged with its
 * trace.
 */
public final class SFLogN {

    private SFLogN() {
    }

    private static String format(String msg, Object... args) {
        int count = args.length;
        if (count > 0 && args[count - 1] instanceof Throwable) {
            count--;
        }
        if (count == 0) {
            return msg;
        }
        Object[] formatArgs = new Object[count];
        System.arraycopy(args, 0, formatArgs, 0, count);
        return String.format(msg, formatArgs);
    }

    private static Throwable throwable(Object... args) {
        return args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
    }

    public static void debug(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args), throwable(args));
    }

    public static void info(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args), throwable(args));
    }

    public static void warn(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args), throwable(args));
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args), throwable(args));
    }

    /** What failed, and why. */
    public static void warn2(String tag, String what, String reason, Object... args) {
        Log.w(tag, what + ", reason: " + format(reason, args), throwable(args));
    }

    public static void error2(String tag, String what, String reason, Object... args) {
        Log.e(tag, what + ", reason: " + format(reason, args), throwable(args));
    }

    /** The method that called the caller, as class.method(file:line). */
    public static String getCallerInfo() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 3) {
            return "";
        }
        StackTraceElement caller = stack[2];
        return caller.getClassName() + "." + caller.getMethodName() + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ")";
    }
}
