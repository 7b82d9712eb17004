/*
 * Receives one entry's timestamp, source location, level and message for output.
 */
package im.xinda.youdu.sdk.lib.log;

public interface LogWriter {

    public void logMessage(long timeStamp, int line, String sourceFile, LogLevel logLevel, String message);
}
