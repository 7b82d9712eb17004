/*
 * Maps Integer fields to an INTEGER column, with SQL NULL and empty strings read as null.
 */
package im.xinda.youdu.sdk.lib.xutils.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import im.xinda.youdu.sdk.lib.xutils.db.sqlite.ColumnDbType;

public class IntegerColumnConverter implements ColumnConverter<Integer> {
    @Override
    public Integer getFieldValue(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    @Override
    public Integer getFieldValue(String fieldStringValue) {
        // Integer.valueOf throws NumberFormatException for non-numeric text or values outside the
        // int range.
        return TextUtils.isEmpty(fieldStringValue) ? null : Integer.valueOf(fieldStringValue);
    }

    @Override
    public Object fieldValue2ColumnValue(Integer fieldValue) {
        return fieldValue;
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
