package im.xinda.youdu.sdk.lib.xutils.db.table;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.NoAutoIncrement;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Transient;
import im.xinda.youdu.sdk.lib.xutils.db.converter.BooleanColumnConverter;
import im.xinda.youdu.sdk.lib.xutils.db.converter.ByteColumnConverter;
import im.xinda.youdu.sdk.lib.xutils.db.converter.CharColumnConverter;
import im.xinda.youdu.sdk.lib.xutils.db.converter.ColumnConverter;
import im.xinda.youdu.sdk.lib.xutils.db.converter.DoubleColumnConverter;
import im.xinda.youdu.sdk.lib.xutils.db.converter.FloatColumnConverter;
import im.xinda.youdu.sdk.lib.xutils.db.converter.IntegerColumnConverter;
import im.xinda.youdu.sdk.lib.xutils.db.converter.LongColumnConverter;
import im.xinda.youdu.sdk.lib.xutils.db.converter.ShortColumnConverter;
import im.xinda.youdu.sdk.lib.xutils.db.converter.StringColumnConverter;

/**
 * How an entity class maps to its table: the name from Table, the key from Id (or a field named
 * "id"), and a column for every other field of a storable type that is neither static nor
 * Transient, named by Column or else by the field.
 */
public class TableInfo {

    private static final ConcurrentHashMap<Class<?>, TableInfo> tables = new ConcurrentHashMap<>();

    private final String tableName;
    private ColumnInfo id;
    private boolean autoIncrement;
    private final List<ColumnInfo> columns = new ArrayList<>();

    public static TableInfo get(Class<?> entityType) {
        TableInfo info = tables.get(entityType);
        if (info == null) {
            info = new TableInfo(entityType);
            tables.put(entityType, info);
        }
        return info;
    }

    private TableInfo(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        tableName = table != null && table.name().length() > 0 ? table.name() : entityType.getSimpleName();
        ColumnInfo namedId = null;
        for (Class<?> cls = entityType; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Transient.class)) {
                    continue;
                }
                ColumnConverter converter = converterFor(field.getType());
                if (converter == null) {
                    continue;
                }
                Id idAnnotation = field.getAnnotation(Id.class);
                Column column = field.getAnnotation(Column.class);
                String name = idAnnotation != null ? idAnnotation.column() : column != null ? column.column() : "";
                ColumnInfo info = new ColumnInfo(field, name.length() > 0 ? name : field.getName(), converter);
                if (idAnnotation != null && id == null) {
                    id = info;
                    autoIncrement = !field.isAnnotationPresent(NoAutoIncrement.class) && isIntegral(field.getType());
                } else {
                    if (namedId == null && ("id".equals(info.name) || "_id".equals(info.name))) {
                        namedId = info;
                    }
                    columns.add(info);
                }
            }
        }
        if (id == null && namedId != null) {
            columns.remove(namedId);
            id = namedId;
            autoIncrement = isIntegral(namedId.field.getType());
        }
    }

    private static boolean isIntegral(Class<?> type) {
        return type == int.class || type == long.class || type == Integer.class || type == Long.class;
    }

    private static ColumnConverter converterFor(Class<?> type) {
        if (type == String.class) return new StringColumnConverter();
        if (type == int.class || type == Integer.class) return new IntegerColumnConverter();
        if (type == long.class || type == Long.class) return new LongColumnConverter();
        if (type == boolean.class || type == Boolean.class) return new BooleanColumnConverter();
        if (type == double.class || type == Double.class) return new DoubleColumnConverter();
        if (type == float.class || type == Float.class) return new FloatColumnConverter();
        if (type == short.class || type == Short.class) return new ShortColumnConverter();
        if (type == byte.class || type == Byte.class) return new ByteColumnConverter();
        if (type == char.class || type == Character.class) return new CharColumnConverter();
        return null;
    }

    public String getTableName() {
        return tableName;
    }

    public ColumnInfo getId() {
        return id;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public List<ColumnInfo> getColumns() {
        return columns;
    }

    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName).append("\" (");
        if (id != null) {
            sql.append('"').append(id.name).append("\" ").append(autoIncrement ? "INTEGER PRIMARY KEY AUTOINCREMENT" : id.converter.getColumnDbType() + " PRIMARY KEY");
        }
        for (ColumnInfo column : columns) {
            if (sql.charAt(sql.length() - 1) != '(') {
                sql.append(", ");
            }
            sql.append('"').append(column.name).append("\" ").append(column.converter.getColumnDbType());
        }
        return sql.append(')').toString();
    }

    /**
     * A field and its column.
     */
    public static class ColumnInfo {
        private final Field field;
        private final String name;
        private final ColumnConverter converter;

        ColumnInfo(Field field, String name, ColumnConverter converter) {
            this.field = field;
            this.name = name;
            this.converter = converter;
            field.setAccessible(true);
        }

        public String getName() {
            return name;
        }

        /**
         * The field's value as the column stores it.
         */
        @SuppressWarnings("unchecked")
        public Object getColumnValue(Object entity) {
            try {
                return converter.fieldValue2ColumnValue(field.get(entity));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Sets the field from the cursor's column; a null leaves a primitive field as it is.
         */
        public void setValue(Object entity, Cursor cursor, int index) {
            Object value = converter.getFieldValue(cursor, index);
            if (value == null && field.getType().isPrimitive()) {
                return;
            }
            try {
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Sets the field from a number, as for a key that the database made.
         */
        public void setKey(Object entity, long key) {
            try {
                Class<?> type = field.getType();
                field.set(entity, type == int.class || type == Integer.class ? (Object) (int) key : (Object) key);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
