package im.xinda.youdu.sdk.lib.log;

/**
 * Allows messages at the given level or more severe, from any source file.
 */
public class DefaultLogFilter implements LogFilter {

    private final LogLevel minLevel;

    public DefaultLogFilter(LogLevel minLevel) {
        this.minLevel = minLevel;
    }

    @Override
    public boolean allowLogMessage(LogLevel logLevel, String sourceFile) {
        return logLevel.ordinal() >= minLevel.ordinal();
    }
}
