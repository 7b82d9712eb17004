/*
 * Maps Character fields to an INTEGER column holding the UTF-16 code unit.
 */
package im.xinda.youdu.sdk.lib.xutils.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import im.xinda.youdu.sdk.lib.xutils.db.sqlite.ColumnDbType;

public class CharColumnConverter implements ColumnConverter<Character> {

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }

    @Override
    public Object fieldValue2ColumnValue(Character fieldValue) {
        // Stores the code unit, e.g. 'A' becomes 65.
        return fieldValue == null ? null : (int) fieldValue;
    }

    @Override
    public Character getFieldValue(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : (char) cursor.getInt(index);
    }

    @Override
    public Character getFieldValue(String fieldStringValue) {
        // Uses only the first character, so "xyz" gives 'x'.
        return TextUtils.isEmpty(fieldStringValue) ? null : fieldStringValue.charAt(0);
    }
}
