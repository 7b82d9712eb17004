/*
 * Closes a resource at the end of a block while keeping the block's own failure as the primary
 * exception.
 */
package app.util;

import app.lang.Throwables;

public abstract class Closeables {
    /**
     * With a pending th, a close failure is added to th as suppressed and swallowed. With th null,
     * a close failure propagates unchecked. A null closeable is skipped.
     */
    public static final void closeFinally(AutoCloseable closeable, Throwable th) {
        try {
            if (closeable != null) {
                if (th != null) {
                    try {
                        closeable.close();
                    } catch (Throwable th2) {
                        Throwables.addSuppressed(th, th2);
                    }
                } else {
                    closeable.close();
                }
            }
        } catch (Throwable thrown) {
            // rethrow never returns, so this throw only lets the compiler treat the path as
            // ending.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
