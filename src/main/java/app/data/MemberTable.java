/*
 * Stores and reads the member list of each session in a members table through the DbUtils handle
 * it is given. saveMembers replaces a session's list by deleting its rows and inserting one row
 * per gid, and getMemberGids reads the gids back by building a Selector query and running it
 * through queryMemberGids, which turns each row into a Long. Lookups that find no table, no rows
 * or a database error reach callers as an empty list rather than null.
 */
package app.data;

import im.xinda.youdu.sdk.datastructure.tables.MemberInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.xutils.DbUtils;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.Selector;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.SqlInfo;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.SqlInfoBuilder;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.WhereBuilder;
import im.xinda.youdu.sdk.lib.xutils.db.table.DbModel;
import im.xinda.youdu.sdk.lib.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MemberTable {

    DbUtils dbUtils;
    protected MemberTable(DbUtils dbUtils) {
        this.dbUtils = dbUtils;
    }

    /**
     * An empty gid column gives null, which the caller keeps in the list as a null entry.
     */
    private Long readGid(DbModel record) {
        if (!record.isEmpty("gid")) {
            long gid = record.getLong("gid");
            return Long.valueOf(gid);
        } else {
            return null;
        }
    }

    /**
     * Does nothing when the table has never been created, so a first save does not fail on the
     * delete.
     */
    private void deleteMembers(String sessionId) throws DbException {
        if (!getDbUtils().tableIsExist(MemberInfo.class))
            return;
        getDbUtils().execNonQuery(SqlInfoBuilder.buildDeleteSqlInfo(getDbUtils(), MemberInfo.class,
                WhereBuilder.b("sessionId", "=", sessionId)));
    }

    /**
     * Returns null for a missing table, no rows, or a DbException, which is logged rather than
     * thrown.
     */
    private List queryMemberGids(String sql) {
        try {
            List<DbModel> models;
            if (!getDbUtils().tableIsExist("members")) {
                return null;
            } else {
                models = getDbUtils().findDbModelAll(new SqlInfo(sql));
                if (models == null || models.size() == 0) {
                    return null;
                }
            }
            List gids = new ArrayList();
            for (int i = 0; i < models.size(); i++) {
                Long gid = readGid((DbModel) models.get(i));
                gids.add(gid);
            }
            return gids;
        } catch (DbException e) {
            Logger.error(e.toString());
        }
        return null;
    }

    private DbUtils getDbUtils() {
        return dbUtils;
    }

    private List queryMemberGidPage(String sessionId, int limit, int offset) {
        String sql = Selector.from(MemberInfo.class, "members").selectKey("gid").where("sessionId", "=", sessionId).limit(limit).offset(offset).toString();
        List gids = queryMemberGids(sql);
        if (gids == null) {
            gids = new ArrayList();
        }
        return gids;
    }

    /**
     * The table is created from the first element's class before the inserts; each row is written
     * with its own statement, the gid bound as text.
     */
    private void insertMembers(List memberInfoList) throws DbException {
        if (memberInfoList == null || memberInfoList.size() == 0) {
            return;
        }

        getDbUtils().createTableIfNotExist(((MemberInfo) memberInfoList.get(0)).getClass());
        for (Iterator localIterator = memberInfoList.iterator(); localIterator.hasNext(); ) {
            MemberInfo member = (MemberInfo) localIterator.next();
            getDbUtils().getDatabase().execSQL("INSERT INTO members(sessionId, gid)  VALUES(?, ?)", new String[]{member.getSessionId(),
                    "" + member.getGid()});
        }
    }

    /**
     * Reads from offset 0 with a fixed limit; never returns null.
     */
    protected List getMemberGids(String sessionId) {
        return queryMemberGidPage(sessionId, 2147483642, 0);
    }

    /**
     * Existing members are removed first, so afterwards the table holds exactly the given gids for
     * the session; a DbException from either step propagates, otherwise true is returned.
     */
    protected boolean saveMembers(String sessionId, List gids) throws DbException {
        deleteMembers(sessionId);
        List<MemberInfo> members = new ArrayList();
        for (Iterator localIterator = gids.iterator(); localIterator.hasNext(); ) {
            long gid = ((Long) localIterator.next()).longValue();
            MemberInfo member = new MemberInfo(sessionId, gid);
            members.add(member);
        }
        insertMembers(members);
        return true;
    }
}
