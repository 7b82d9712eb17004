/*
 * Maps Long fields to an INTEGER column, with SQL NULL and empty strings read as null.
 */
package im.xinda.youdu.sdk.lib.xutils.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import im.xinda.youdu.sdk.lib.xutils.db.sqlite.ColumnDbType;

public class LongColumnConverter implements ColumnConverter<Long> {
    @Override
    public Long getFieldValue(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    @Override
    public Long getFieldValue(String fieldStringValue) {
        // Long.valueOf throws NumberFormatException for non-numeric or out-of-range text.
        return TextUtils.isEmpty(fieldStringValue) ? null : Long.valueOf(fieldStringValue);
    }

    @Override
    public Object fieldValue2ColumnValue(Long fieldValue) {
        return fieldValue;
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
