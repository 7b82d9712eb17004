package im.xinda.youdu.sdk.lib.xutils.util;

import android.database.Cursor;

/**
 * Closing without throwing.
 */
public class IOUtils {

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
