/*
 * Contract for mapping one Java field type to a SQLite column: its declared type, reads from a
 * Cursor or a string, and the value to store.
 */
package im.xinda.youdu.sdk.lib.xutils.db.converter;

import android.database.Cursor;

import im.xinda.youdu.sdk.lib.xutils.db.sqlite.ColumnDbType;

public interface ColumnConverter<T> {

    ColumnDbType getColumnDbType();

    T getFieldValue(Cursor cursor, int index);

    T getFieldValue(String fieldStringValue);

    Object fieldValue2ColumnValue(T fieldValue);
}
