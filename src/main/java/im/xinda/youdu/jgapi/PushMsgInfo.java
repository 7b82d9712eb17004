/*
 * Immutable holder of a session string, an int and a long, set once in the constructor and read
 * through getters and toString.
 */
package im.xinda.youdu.jgapi;

public final class PushMsgInfo {

    final String mSessionId;
    final int mSessionVer;
    final long mMsgId;

    /**
     * Arguments are stored unchecked, so null or negative values pass through.
     */
    public PushMsgInfo(
        String sessionid,
        int sessionver,
        long msgid)
    {
        this.mSessionId = sessionid;
        this.mSessionVer = sessionver;
        this.mMsgId = msgid;
    }

    public long getMsgId()
    {
        return mMsgId;
    }

    public String getSessionId()
    {
        return mSessionId;
    }

    public int getSessionVer()
    {
        return mSessionVer;
    }

    @Override
    public String toString() {

        return "PushMsgInfo" + "{" +
			"mSessionId=" + mSessionId + "," +
			"mSessionVer=" + mSessionVer + "," +
			"mMsgId=" + mMsgId + "}";
    }
}
