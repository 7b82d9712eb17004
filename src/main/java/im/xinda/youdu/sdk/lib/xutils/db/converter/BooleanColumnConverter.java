/*
 * Maps Boolean fields to an INTEGER column that holds 1 or 0, with null kept as null in both
 * directions.
 */
package im.xinda.youdu.sdk.lib.xutils.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import im.xinda.youdu.sdk.lib.xutils.db.sqlite.ColumnDbType;

public class BooleanColumnConverter implements ColumnConverter<Boolean> {
    @Override
    public Boolean getFieldValue(Cursor cursor, int index) {
        // Only 1 reads as true; any other number, such as 2, reads as false.
        return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
    }

    @Override
    public Boolean getFieldValue(String fieldStringValue) {
        if (TextUtils.isEmpty(fieldStringValue)) return null;
        // One-character strings are true only for "1", so "t" is false. Longer strings go through
        // Boolean.valueOf, which treats "TRUE" as true and "yes" as false.
        if (fieldStringValue.length() == 1) {
            return "1".equals(fieldStringValue);
        } else {
            return Boolean.valueOf(fieldStringValue);
        }
    }

    @Override
    public Object fieldValue2ColumnValue(Boolean fieldValue) {
        return fieldValue == null ? null : (fieldValue ? 1 : 0);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
