package im.xinda.youdu.sdk.datastructure.tables;

import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;

/**
 * One member of one session: a (sessionId, gid) row of the members table.
 */
@Table(name = "members")
public class MemberInfo {

    @Id(column = "id")
    private long id;

    @Column(column = "sessionId")
    private String sessionId;

    @Column(column = "gid")
    private long gid;

    public MemberInfo() {
    }

    public MemberInfo(String sessionId, long gid) {
        this.sessionId = sessionId;
        this.gid = gid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getGid() {
        return gid;
    }
}
