package im.xinda.youdu.sdk.lib.xutils.exception;

/**
 * A database operation of DbUtils failed; the cause is the SQLite error.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
