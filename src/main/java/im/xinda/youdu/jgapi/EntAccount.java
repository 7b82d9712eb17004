/*
 * Immutable record of five fields, set once in the constructor and read through getters. toString
 * prints them in declaration order.
 */
package im.xinda.youdu.jgapi;

public final class EntAccount {

    final int mBuin;
    final String mEntName;
    final long mGid;
    final String mAccount;
    final String mName;

    /**
     * Values are stored as given with no checks, so null strings are kept and print as "null" in
     * toString.
     */
    public EntAccount(
        int buin,
        String entname,
        long gid,
        String account,
        String name)
    {
        this.mBuin = buin;
        this.mEntName = entname;
        this.mGid = gid;
        this.mAccount = account;
        this.mName = name;
    }

    public String getAccount()
    {
        return mAccount;
    }

    public int getBuin()
    {
        return mBuin;
    }

    public String getEntName()
    {
        return mEntName;
    }

    public long getGid()
    {
        return mGid;
    }

    public String getName()
    {
        return mName;
    }

    @Override
    public String toString() {

        return "EntAccount" + "{" +
			"mBuin=" + mBuin + "," +
			"mEntName=" + mEntName + "," +
			"mGid=" + mGid + "," +
			"mAccount=" + mAccount + "," +
			"mName=" + mName + "}";
    }
}
