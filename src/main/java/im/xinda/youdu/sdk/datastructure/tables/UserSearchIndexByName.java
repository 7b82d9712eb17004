/*
 * Holds one row of table UserSearchIndexByName: a user's gid, the name to show, and its pinyin
 * spelling. The default constructor starts with gid 0 and empty strings, while the full
 * constructor stores its arguments unchanged, nulls included. Equality and hashing depend only on
 * the gid, so two records for the same user count as duplicates in sets and maps.
 */
package im.xinda.youdu.sdk.datastructure.tables;

import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.NoAutoIncrement;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "UserSearchIndexByName")
public class UserSearchIndexByName implements UserSearchIndex, Serializable {
    @Id(column = "gid")
    @NoAutoIncrement
    private long m_gid;

    @Column(column = "visibleName")
    private String m_visibleName;

    @Column(column = "pinyinName")
    private String m_pinyinName;

    public UserSearchIndexByName() {
        m_gid = 0;
        m_visibleName = "";
        m_pinyinName = "";
    }

    public UserSearchIndexByName(long gid, String visibleName, String pinyinName) {
        m_gid = gid;
        m_visibleName = visibleName;
        m_pinyinName = pinyinName;
    }

    /**
     * Equality rests on gid alone among UserSearchIndexByName objects. The names are ignored,
     * and a null o is not equal.
     */
    @Override
    public boolean equals(Object o) {
        // The identity check returns early before the type test and the gid comparison.
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserSearchIndexByName)) {
            return false;
        }
        return m_gid == ((UserSearchIndexByName) o).m_gid;
    }

    @Override
    public long getGid() {
        return m_gid;
    }

    public String getPinyinName() {
        return m_pinyinName;
    }

    @Override
    public String getVisibleName() {
        return m_visibleName;
    }

    @Override
    public int hashCode() {
        // Uses the low 32 bits of the gid, consistent with the gid-only equals.
        return (int) m_gid;
    }
}
