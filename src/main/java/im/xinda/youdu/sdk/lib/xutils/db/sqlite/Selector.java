package im.xinda.youdu.sdk.lib.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.sdk.lib.xutils.db.table.TableInfo;

/**
 * A SELECT on the table of an entity class: where, order, limit and offset. DbUtils runs it with
 * the values bound as parameters (toSqlInfo); toString writes them in as literals.
 */
public class Selector {

    private final Class<?> entityType;
    private final String tableName;
    private String selectKeys = "*";
    private WhereBuilder whereBuilder;
    private final List<String> orderBys = new ArrayList<>();
    private int limit = 0;
    private int offset = 0;

    private Selector(Class<?> entityType, String tableName) {
        this.entityType = entityType;
        this.tableName = tableName;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType, TableInfo.get(entityType).getTableName());
    }

    public static Selector from(Class<?> entityType, String tableName) {
        return new Selector(entityType, tableName);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getTableName() {
        return tableName;
    }

    public Selector selectKey(String... keys) {
        this.selectKeys = "\"" + String.join("\",\"", keys) + "\"";
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        whereBuilder().and(columnName, op, value);
        return this;
    }

    public Selector and(WhereBuilder where) {
        whereBuilder().and(where);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBys.add("\"" + columnName + "\"" + (desc ? " DESC" : ""));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    private WhereBuilder whereBuilder() {
        if (whereBuilder == null) {
            whereBuilder = WhereBuilder.b();
        }
        return whereBuilder;
    }

    public SqlInfo toSqlInfo() {
        List<Object> args = new ArrayList<>();
        String where = whereBuilder == null || whereBuilder.getWhereItemSize() == 0 ? null : whereBuilder.toSql(args);
        return new SqlInfo(build(where), args.toArray());
    }

    private String build(String where) {
        StringBuilder sql = new StringBuilder("SELECT ").append(selectKeys).append(" FROM \"").append(tableName).append('"');
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (!orderBys.isEmpty()) {
            sql.append(" ORDER BY ").append(String.join(",", orderBys));
        }
        if (limit > 0 || offset > 0) {
            sql.append(" LIMIT ").append(limit > 0 ? limit : -1).append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }

    @Override
    public String toString() {
        return build(whereBuilder == null || whereBuilder.getWhereItemSize() == 0 ? null : whereBuilder.toString());
    }
}
