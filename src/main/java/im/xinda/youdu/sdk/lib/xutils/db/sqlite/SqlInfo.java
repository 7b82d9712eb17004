package im.xinda.youdu.sdk.lib.xutils.db.sqlite;

/**
 * A SQL statement with the values bound to its "?" placeholders, in order.
 */
public class SqlInfo {

    private String sql;
    private Object[] bindArgs;

    public SqlInfo() {
    }

    public SqlInfo(String sql) {
        this(sql, null);
    }

    public SqlInfo(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public Object[] getBindArgs() {
        return bindArgs == null ? new Object[0] : bindArgs;
    }

    /**
     * The values as text, as SQLiteDatabase.rawQuery takes them; a boolean becomes 1 or 0.
     */
    public String[] getBindArgsAsStrArray() {
        Object[] args = getBindArgs();
        String[] result = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object value = WhereBuilder.toColumnValue(args[i]);
            result[i] = value == null ? null : value.toString();
        }
        return result;
    }
}
