/*
 * Holds one search-index record linking a user's gid to the account name, which it reports as the
 * visible name, plus an account header string. The default constructor starts with gid 0 and empty
 * strings, and equality and hashing use only the gid, so hash-based collections keep one entry per
 * user.
 */
package im.xinda.youdu.sdk.datastructure.tables;

import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

public class UserSearchIndexByAccount implements UserSearchIndex, Serializable {
    @Id(column = "gid")
    @NoAutoIncrement
    private long m_gid;

    /**
     * The account is stored under the visibleName column and returned by getVisibleName.
     */
    @Column(column = "visibleName")
    private String account;

    @Column(column = "accountHeader")
    private String accountHeader;

    public UserSearchIndexByAccount() {
        m_gid = 0;
        account = "";
        accountHeader = "";
    }

    /**
     * Values are stored as given; null strings are not replaced here.
     */
    public UserSearchIndexByAccount(long gid, String account, String accountHeader) {
        m_gid = gid;
        this.account = account;
        this.accountHeader = accountHeader;
    }

    /**
     * Equality compares only the gid among UserSearchIndexByAccount objects. The account and the
     * header are ignored, and a null argument is not equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof UserSearchIndexByAccount && m_gid == ((UserSearchIndexByAccount) o).m_gid;
    }

    public String getAccountHeader() {
        return accountHeader;
    }

    @Override
    public long getGid() {
        return m_gid;
    }

    @Override
    public String getVisibleName() {
        return account;
    }

    @Override
    public int hashCode() {
        // Keeps the low 32 bits of the gid, so different gids can share a hash while equals still
        // tells them apart.
        return (int) m_gid;
    }
}
