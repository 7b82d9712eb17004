/*
 * Maps Short fields to an INTEGER column, with SQL NULL and empty strings read as null.
 */
package im.xinda.youdu.sdk.lib.xutils.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import im.xinda.youdu.sdk.lib.xutils.db.sqlite.ColumnDbType;

public class ShortColumnConverter implements ColumnConverter<Short> {
    @Override
    public Short getFieldValue(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getShort(index);
    }

    @Override
    public Short getFieldValue(String fieldStringValue) {
        // Short.valueOf throws NumberFormatException for text outside -32768..32767.
        return TextUtils.isEmpty(fieldStringValue) ? null : Short.valueOf(fieldStringValue);
    }

    @Override
    public Object fieldValue2ColumnValue(Short fieldValue) {
        return fieldValue;
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
