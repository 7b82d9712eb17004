/*
 * Decides from a level and source file whether a message may be logged.
 */
package im.xinda.youdu.sdk.lib.log;

public interface LogFilter {
    public boolean allowLogMessage(LogLevel logLevel, String sourceFile);
}
