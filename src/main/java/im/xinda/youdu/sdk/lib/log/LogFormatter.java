/*
 * Turns one log call's details and optional arguments into text.
 */
package im.xinda.youdu.sdk.lib.log;

public interface LogFormatter {

    public String format(long timeStamp, int line, String sourceFile, LogLevel logLevel, String message, Object... args);
}
