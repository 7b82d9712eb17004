package im.xinda.youdu.jgapi;

/**
 * 用户状态
 */
public final class UserState {

    final long mGid;
    final int mState;

    public UserState(
        long gid,
        int state)
    {
        this.mGid = gid;
        this.mState = state;
    }

    public long getGid()
    {
        return mGid;
    }

    public int getState()
    {
        return mState;
    }

    @Override
    public String toString() {
        return "UserState" + "{" +
			"mGid=" + mGid + "," +
			"mState=" + mState + "}";
    }
}
