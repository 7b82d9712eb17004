package im.xinda.youdu.sdk.lib.log;

/**
 * Passes each message that the filter allows to the writer, with the time and the calling
 * source file and line.
 */
public class LogUtils {

    private final LogWriter logWriter;
    private final LogFilter logFilter;

    public LogUtils(LogWriter logWriter, LogFilter logFilter) {
        this.logWriter = logWriter;
        this.logFilter = logFilter;
    }

    public void verbose(String message) {
        log(LogLevel.LogLevelVerbose, message);
    }

    public void debug(String message) {
        log(LogLevel.LogLevelDebug, message);
    }

    public void info(String message) {
        log(LogLevel.LogLevelInfo, message);
    }

    public void warn(String message) {
        log(LogLevel.LogLevelWarn, message);
    }

    public void error(String message) {
        log(LogLevel.LogLevelError, message);
    }

    private void log(LogLevel logLevel, String message) {
        StackTraceElement caller = findCaller();
        String sourceFile = caller == null ? "" : caller.getFileName();
        int line = caller == null ? 0 : caller.getLineNumber();
        if (!logFilter.allowLogMessage(logLevel, sourceFile)) {
            return;
        }
        logWriter.logMessage(System.currentTimeMillis(), line, sourceFile, logLevel, message);
    }

    /**
     * The first frame outside LogUtils and Logger.
     */
    private static StackTraceElement findCaller() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String cls = element.getClassName();
            if (!cls.equals(LogUtils.class.getName()) && !cls.equals(Logger.class.getName())) {
                return element;
            }
        }
        return null;
    }
}
