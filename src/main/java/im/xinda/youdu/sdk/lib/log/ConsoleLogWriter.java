/*
 * Writes each log entry to the Android log under one fixed tag. The supplied formatter builds the
 * text first, and the entry's level then picks which Log method receives it.
 */
package im.xinda.youdu.sdk.lib.log;

import android.util.Log;

public class ConsoleLogWriter implements LogWriter {

    private final String tag;
    private final LogFormatter logFormatter;

    /**
     * Both fields are final and set only here, so one writer keeps one tag and one formatter for
     * its whole life.
     */
    public ConsoleLogWriter(String tag, LogFormatter logFormatter) {
        this.tag = tag;
        this.logFormatter = logFormatter;
    }

    @Override
    public void logMessage(long csecs, int line, String fileName, LogLevel logLevel, String messageFormat) {
        // No args are passed, so percent signs are escaped before messageFormat is used as the format string.
        String output = logFormatter.format(csecs, line, fileName, logLevel, messageFormat == null ? null : messageFormat.replace("%", "%%"));
        // Verbose, debug, info, warn and error go to Log.v, Log.d, Log.i, Log.w and Log.e; any
        // other level falls back to Log.v.
        switch (logLevel) {
            case LogLevelVerbose:
                Log.v(tag, output);
                break;
            case LogLevelDebug:
                Log.d(tag, output);
                break;
            case LogLevelInfo:
                Log.i(tag, output);
                break;
            case LogLevelWarn:
                Log.w(tag, output);
                break;
            case LogLevelError:
                Log.e(tag, output);
                break;
            default:
                Log.v(tag, output);
                break;
        }
    }
}
