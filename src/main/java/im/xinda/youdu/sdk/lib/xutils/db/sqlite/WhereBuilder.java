package im.xinda.youdu.sdk.lib.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Conditions "column op value" joined by AND. The operators are SQL's (=, <>, <, <=, >, >=, like,
 * in, not in); "in" takes an array or a collection. A null value with = or <> becomes IS NULL or
 * IS NOT NULL.
 */
public class WhereBuilder {

    private final List<Object[]> conditions = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        conditions.add(new Object[]{columnName, op, value});
        return this;
    }

    /**
     * Adds the other builder's conditions as one group in parentheses.
     */
    public WhereBuilder and(WhereBuilder where) {
        if (where != null && where.getWhereItemSize() > 0) {
            conditions.add(new Object[]{where});
        }
        return this;
    }

    public int getWhereItemSize() {
        return conditions.size();
    }

    /**
     * The SQL of the conditions with "?" for each value, the values going into args.
     */
    public String toSql(List<Object> args) {
        StringBuilder sql = new StringBuilder();
        for (Object[] condition : conditions) {
            if (sql.length() > 0) {
                sql.append(" AND ");
            }
            if (condition.length == 1) {
                sql.append('(').append(((WhereBuilder) condition[0]).toSql(args)).append(')');
                continue;
            }
            String column = (String) condition[0];
            String op = ((String) condition[1]).trim();
            Object value = condition[2];
            sql.append('"').append(column).append("\" ");
            if (value == null && ("=".equals(op) || "<>".equals(op) || "!=".equals(op))) {
                sql.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
            } else if ("in".equalsIgnoreCase(op) || "not in".equalsIgnoreCase(op)) {
                List<Object> items = toList(value);
                sql.append(op).append(" (");
                for (int i = 0; i < items.size(); i++) {
                    sql.append(i == 0 ? "?" : ",?");
                    args.add(toColumnValue(items.get(i)));
                }
                sql.append(')');
            } else {
                sql.append(op).append(" ?");
                args.add(toColumnValue(value));
            }
        }
        return sql.toString();
    }

    /**
     * The conditions with each value written in as a SQL literal, for callers that take the text.
     */
    @Override
    public String toString() {
        List<Object> args = new ArrayList<>();
        String sql = toSql(args);
        StringBuilder result = new StringBuilder();
        int arg = 0;
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == '?' && !quoted) {
                result.append(toLiteral(args.get(arg++)));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    private static String toLiteral(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    private static List<Object> toList(Object value) {
        List<Object> items = new ArrayList<>();
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                items.add(item);
            }
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else {
            Collections.addAll(items, value);
        }
        return items;
    }

    /**
     * A value as SQLite stores it: a boolean as 1 or 0, a char as its code, a date as milliseconds.
     */
    public static Object toColumnValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof Character) {
            return (int) (Character) value;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }
}
