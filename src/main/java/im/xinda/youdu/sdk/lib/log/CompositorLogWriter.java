/*
 * Fans each log call out to several writers: addLogWriter keeps every distinct writer once, and
 * logMessage forwards the same arguments to each one in the order they were added.
 */
package im.xinda.youdu.sdk.lib.log;

import java.util.ArrayList;
import java.util.List;

public class CompositorLogWriter implements LogWriter {

    private final List<LogWriter> logWriters;

    public CompositorLogWriter() {
        logWriters = new ArrayList<LogWriter>();
    }

    public void addLogWriter(LogWriter logWriter) {
        // contains compares with equals, so registering the same writer twice keeps one entry and
        // avoids doubled output.
        if (!logWriters.contains(logWriter)) {
            logWriters.add(logWriter);
        }
    }

    @Override
    public void logMessage(long csecs, int line, String fileName, LogLevel logLevel, String messageFormat) {
        for (LogWriter logWriter : logWriters) {
            logWriter.logMessage(csecs, line, fileName, logLevel, messageFormat);
        }
    }
}
