package im.xinda.youdu.sdk.lib.log;

public class ConsoleLogFormatter implements LogFormatter {
    @Override
    public String format(long csecs, int line, String fileName, LogLevel logLevel, String messageFormat, Object... args) {
        String result = "";
        // If formatting throws, for example on a bad placeholder, the result stays the empty
        // string.
        try {
            String message = String.format(messageFormat, args);

            result = String.format("%s (%s:%d)", message, fileName, line);
        } catch (Exception e) {

        }
        return result;
    }
}
