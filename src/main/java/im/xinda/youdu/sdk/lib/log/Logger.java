/*
 * Static front end for application logging. Each public method compares its level with a cached
 * global level and drops null input. It then passes the message, with any exception's stack trace
 * appended, to one shared LogUtils. That instance is built lazily on first use, joining a console
 * writer and a file writer through a compositor and filtering at the same global level.
 * setInstance can replace it. getInstance and globalLogLevel are synchronized, so concurrent first
 * calls build a single instance.
 */
package im.xinda.youdu.sdk.lib.log;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {

    public static final String TAG = FileUtils.ROOT_NAME;

    public static final String LOG_RELATIVE_PATH = "/" + TAG + "/Logs";

    /**
     * Evaluated once, when the class is loaded, using the context YDApiClient.INSTANCE returns at
     * that moment.
     */
    public static final boolean DEBUG = DisplayUtils.isInternalBuild(YDApiClient.INSTANCE.getContext());

    /**
     * All three stay null until first needed; fileLogWriter is assigned only inside getInstance.
     */
    private static LogUtils gLogUtils = null;
    private static LogLevel gLogLevel = null;
    private static FileLogWriter fileLogWriter;

    /**
     * Header first (empty if message is null), then a line break, then the trace; message "oops"
     * gives "oops", a new line, and the lines printed by printStackTrace.
     */
    private static String combineLogMessageWithException(String message, Throwable ex) {
        StringWriter sw = new StringWriter();
        sw.write(message == null ? "" : message);
        sw.write("\n");
        ex.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static void debug(String message) {
        // Returns before any work when the global level's ordinal exceeds the debug ordinal; every
        // public logging method opens with this guard for its own level.
        if (Logger.globalLogLevel().ordinal() > LogLevel.LogLevelDebug.ordinal()) {
            return;
        }
        // Null messages are dropped silently rather than passed on.
        if (message == null) {
            return;
        }
        getInstance().debug(message);
    }

    public static void error(String message) {
        if (Logger.globalLogLevel().ordinal() > LogLevel.LogLevelError.ordinal()) {
            return;
        }
        if (message == null) {
            return;
        }
        getInstance().error(message);
    }

    public static String getCurrentLogFile() {
        // Returns null until getInstance has built the default writers; setInstance never changes
        // fileLogWriter, so after a replacement this still reports the default file writer's path.
        if (gLogUtils == null || fileLogWriter == null) {
            return null;
        }
        return fileLogWriter.getLogFilePath();
    }


    private static synchronized LogUtils getInstance() {
        if (gLogUtils == null) {
            final ConsoleLogWriter consoleWriter = new ConsoleLogWriter(TAG, new ConsoleLogFormatter());
            fileLogWriter = new FileLogWriter(new FileLogFormatter(), LOG_RELATIVE_PATH);
            final CompositorLogWriter compositor = new CompositorLogWriter();

            // Added in this order, so the compositor writes each entry to the console before the
            // file.
            compositor.addLogWriter(consoleWriter);
            compositor.addLogWriter(fileLogWriter);

            // The filter gets the same level the static guards use, so both checks agree.
            gLogUtils = new LogUtils(compositor, new DefaultLogFilter(globalLogLevel()));
            // Logged through the new instance itself, so this line reaches both console and file.
            gLogUtils.info("LogUtils was created");
        }
        return gLogUtils;
    }

    /**
     * Computed on the first call and cached: internal builds get LogLevelDebug, all others
     * LogLevelInfo. Later calls return the cached value without checking the build again.
     */
    private static synchronized LogLevel globalLogLevel() {
        if (gLogLevel != null) {
            return gLogLevel;
        }

        if (DisplayUtils.isInternalBuild(YDApiClient.INSTANCE.getContext())) {
            gLogLevel = LogLevel.LogLevelDebug;
        } else {
            gLogLevel = LogLevel.LogLevelInfo;
        }
        return gLogLevel;
    }

    public static void info(String message) {
        if (Logger.globalLogLevel().ordinal() > LogLevel.LogLevelInfo.ordinal()) {
            return;
        }
        if (message == null) {
            return;
        }
        getInstance().info(message);
    }

    /**
     * Replaces the shared instance; passing null makes the next logging call rebuild the default
     * console-and-file setup.
     */
    public static synchronized void setInstance(LogUtils newInstance) {
        gLogUtils = newInstance;
    }

    public static void verbose(String message) {
        if (Logger.globalLogLevel().ordinal() > LogLevel.LogLevelVerbose.ordinal()) {
            return;
        }
        if (message == null) {
            return;
        }
        getInstance().verbose(message);
    }

    public static void warn(String message) {
        if (Logger.globalLogLevel().ordinal() > LogLevel.LogLevelWarn.ordinal()) {
            return;
        }
        if (message == null) {
            return;
        }
        getInstance().warn(message);
    }

    public static void debug(String message, Throwable e) {
        if (Logger.globalLogLevel().ordinal() > LogLevel.LogLevelDebug.ordinal()) {
            return;
        }
        // Both the message and the exception are required; a call missing either one is dropped.
        if ((message == null) || (e == null)) {
            return;
        }
        String m = combineLogMessageWithException(message, e);
        getInstance().debug(m);
    }

    public static void error(Throwable e) {
        if (Logger.globalLogLevel().ordinal() > LogLevel.LogLevelError.ordinal()) {
            return;
        }
        if (e == null) {
            return;
        }
        // The exception's own message serves as the header; when it is null, only a line break
        // comes before the stack trace.
        String m = combineLogMessageWithException(e.getMessage(), e);
        getInstance().error(m);
    }

    public static void info(String message, Throwable e) {
        if (Logger.globalLogLevel().ordinal() > LogLevel.LogLevelInfo.ordinal()) {
            return;
        }
        if ((message == null) || (e == null)) {
            return;
        }
        String m = combineLogMessageWithException(message, e);
        getInstance().info(m);
    }

    public static void warn(Throwable e) {
        if (Logger.globalLogLevel().ordinal() > LogLevel.LogLevelWarn.ordinal()) {
            return;
        }
        if (e == null) {
            return;
        }
        String m = combineLogMessageWithException(e.getMessage(), e);
        getInstance().warn(m);
    }

    public static void warn(String message, Throwable e) {
        if (Logger.globalLogLevel().ordinal() > LogLevel.LogLevelWarn.ordinal()) {
            return;
        }
        if ((message == null) || (e == null)) {
            return;
        }
        String m = combineLogMessageWithException(message, e);
        getInstance().warn(m);
    }

    public static void error(String message, Throwable e) {
        if (Logger.globalLogLevel().ordinal() > LogLevel.LogLevelError.ordinal()) {
            return;
        }
        if ((message == null) || (e == null)) {
            return;
        }
        String m = combineLogMessageWithException(message, e);
        getInstance().error(m);
    }

}
