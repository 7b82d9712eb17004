package im.xinda.youdu.sdk.lib.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.sdk.lib.xutils.DbUtils;
import im.xinda.youdu.sdk.lib.xutils.db.table.TableInfo;

/**
 * Statements on an entity's table, with the values as parameters.
 */
public class SqlInfoBuilder {

    public static SqlInfo buildDeleteSqlInfo(DbUtils db, Class<?> entityType, WhereBuilder whereBuilder) {
        List<Object> args = new ArrayList<>();
        String sql = "DELETE FROM " + DbUtils.quote(TableInfo.get(entityType).getTableName());
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            sql += " WHERE " + whereBuilder.toSql(args);
        }
        return new SqlInfo(sql, args.toArray());
    }
}
