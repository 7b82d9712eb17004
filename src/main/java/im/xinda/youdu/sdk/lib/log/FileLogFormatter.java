package im.xinda.youdu.sdk.lib.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Produces "time [level] message (fileName:line)" for the log file, for example
 * "2024-05-01 10:00:00.123 [I] connected (Net.java:42)".
 */
public class FileLogFormatter implements LogFormatter {

    @Override
    public String format(long timeStamp, int line, String sourceFile, LogLevel logLevel, String message, Object... args) {
        String text = args == null || args.length == 0 ? message : String.format(message, args);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeStamp));
        return String.format(Locale.US, "%s [%s] %s (%s:%d)", time, logLevel.name().substring("LogLevel".length(), "LogLevel".length() + 1), text, sourceFile, line);
    }
}
