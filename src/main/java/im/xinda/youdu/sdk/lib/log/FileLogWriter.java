/*
 * Appends formatted log lines to a file named by the current local date under the log root. All
 * file work runs as tasks posted to one serial executor. The constructor first posts a sweep that
 * deletes old files from the log root. After that, each message is formatted on the caller's
 * thread and then posted as a write task. The fields logFile and logFileName are set only inside
 * posted tasks; the file is created lazily and recreated when the date-based name changes.
 */
package im.xinda.youdu.sdk.lib.log;

import android.text.format.Time;

import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskExecutor;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogWriter implements LogWriter {

    /**
     * Cleanup and every write go through this executor, so the sweep is posted before any write
     * from this instance.
     */
    private final TaskExecutor executor = TaskManager.createSerialExecutor("Logger");

    /**
     * 3*24*3600 is computed as int (259,200), then multiplied by 1000L, giving 259,200,000 ms as a
     * long.
     */
    private static final long kLogFileAliveDays = 3 * 24 * 3600 * 1000L; // 3 days

    private static final String kLogFileSuffix = ".log";

    private final LogFormatter logFormatter;

    private final String relativePath;

    /**
     * Stays null until the first write task runs.
     */
    private File logFile = null;
    private String logFileName = null;

    public FileLogWriter(LogFormatter logFormatter, String relativePath) {
        this.logFormatter = logFormatter;
        this.relativePath = relativePath;

        cleanOldFiles();
    }

    /**
     * Deletes every entry in the log root whose last-modified time is more than three days old,
     * whatever its suffix; listFiles returns null on an I/O error, which ends the sweep.
     */
    private void cleanOldFiles() {
        executor.post(new Task() {
            @Override
            public void run() throws Exception {
                File rootDir = new File(FileUtils.LOG_ROOT);
                if (!rootDir.exists()) {
                    return;
                }

                long currentTimeMillis = System.currentTimeMillis();
                File[] files = rootDir.listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    // A file modified four days ago gives 345,600,000 > 259,200,000 and is
                    // deleted; one modified exactly three days ago is kept.
                    if (currentTimeMillis - file.lastModified() > kLogFileAliveDays) {
                        file.delete();
                    }
                }
            }
        });
    }

    private void createLogFile() throws IOException {
        // The name must be set first because getLogFilePath builds the path from logFileName.
        logFileName = getLogFileName();
        String logFilePath = getLogFilePath();
        logFile = new File(logFilePath);
        if (!logFile.exists()) {
            logFile.createNewFile();
        }
    }

    private String getLogFileName() {
        Time time = new Time();
        time.setToNow();
        // Year-month-day in local time plus ".log", so a new name appears after local midnight.
        return time.format("%Y-%m-%d") + kLogFileSuffix;
    }

    /**
     * Before the first write, logFileName is still null when this builds the path.
     */
    public String getLogFilePath() {
        return FileUtils.combineFilePath(FileUtils.LOG_ROOT, logFileName);
    }

    @SuppressWarnings("resource")
    @Override
    public void logMessage(long timeStamp, int line, String sourceFile, LogLevel logLevel, String message) {
        final String msg = logFormatter.format(timeStamp, line, sourceFile, logLevel, message);
        // Null or empty formatted output is dropped without posting a task.
        if (msg == null || msg.length() <= 0) {
            return;
        }

        executor.post(new Task() {
            @Override
            public void run() throws Exception {
                try {
                    if (logFile == null) {
                        createLogFile();
                    }
                    else if (!StringUtils.isEqualCaseInsensitive(getLogFileName(), logFileName)) {
                        createLogFile();
                    }

                    if (logFile == null) {
                        return;
                    }
                } catch (Exception e) {
                    // On failure this message is lost, and the next message tries again.
                    e.printStackTrace();
                    return;
                }

                BufferedWriter writer = null;
                try {
                    try {
                        // The file is opened in append mode and closed after each message, so each
                        // line is flushed before the task ends.
                        FileWriter fileWriter = new FileWriter(logFile, true);
                        writer = new BufferedWriter(fileWriter);
                        writer.write(msg + "\n");
                        writer.flush();
                    }
                    finally {
                        if (writer != null) {
                            writer.close();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
