/*
 * Holds one row of table UserSearchIndexByHeader: a user's gid, the name to show, and a pinyin
 * header string. The default constructor gives gid 0 and empty strings. The full constructor turns
 * null strings into "", so getters never return null for objects built that way. Equality and
 * hashing use only the gid.
 */
package im.xinda.youdu.sdk.datastructure.tables;

import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.NoAutoIncrement;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "UserSearchIndexByHeader")
public class UserSearchIndexByHeader implements UserSearchIndex, Serializable {
    @Id(column = "gid")
    @NoAutoIncrement
    private long m_gid;

    @Column(column = "visibleName")
    private String m_visibleName;

    @Column(column = "pinyinHeader")
    private String m_pinyinHeader;

    public UserSearchIndexByHeader() {
        m_gid = 0;
        m_visibleName = "";
        m_pinyinHeader = "";
    }

    public UserSearchIndexByHeader(long gid, String visibleName, String pinyinHeader) {
        m_gid = gid;
        // Null inputs become "", so a null name or header is stored as an empty string.
        m_visibleName = visibleName==null?"":visibleName;
        m_pinyinHeader = pinyinHeader==null?"":pinyinHeader;
    }

    /**
     * Equal when o is a UserSearchIndexByHeader with the same gid. The name and the header are not
     * compared, and a null o is not equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof UserSearchIndexByHeader && m_gid == ((UserSearchIndexByHeader) o).m_gid;
    }

    @Override
    public long getGid() {
        return m_gid;
    }

    public String getPinyinHeader() {
        return m_pinyinHeader;
    }

    @Override
    public String getVisibleName() {
        return m_visibleName;
    }

    @Override
    public int hashCode() {
        // Truncates the long gid to int; this agrees with equals because equal gids always give
        // equal hashes.
        return (int) m_gid;
    }
}
