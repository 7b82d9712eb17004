/*
 * Log severities, declared in order: verbose, debug, info, warn, error.
 */
package im.xinda.youdu.sdk.lib.log;

public enum LogLevel {

    LogLevelVerbose,
    LogLevelDebug,
    LogLevelInfo,
    LogLevelWarn,
    LogLevelError,
}
