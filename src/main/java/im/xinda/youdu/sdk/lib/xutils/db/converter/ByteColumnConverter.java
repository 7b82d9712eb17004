/*
 * Maps Byte fields to an INTEGER column, with null kept as null.
 */
package im.xinda.youdu.sdk.lib.xutils.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import im.xinda.youdu.sdk.lib.xutils.db.sqlite.ColumnDbType;

public class ByteColumnConverter implements ColumnConverter<Byte> {
    @Override
    public Byte getFieldValue(Cursor cursor, int index) {
        // The cast keeps the low 8 bits, so a stored 300 reads back as 44.
        return cursor.isNull(index) ? null : (byte) cursor.getInt(index);
    }

    @Override
    public Byte getFieldValue(String fieldStringValue) {
        // Byte.valueOf throws NumberFormatException for text outside -128..127, such as "200".
        return TextUtils.isEmpty(fieldStringValue) ? null : Byte.valueOf(fieldStringValue);
    }

    @Override
    public Object fieldValue2ColumnValue(Byte fieldValue) {
        return fieldValue;
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
