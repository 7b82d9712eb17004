/*
 * Immutable holder of a session string and two long values, set in the constructor and exposed
 * through getters and toString.
 */
package im.xinda.youdu.jgapi;

public final class MsgReadInfo {

    final String mSessionId;
    final long mMsgId;
    final long mTimex;

    /**
     * No validation; a null session id is kept and printed as "null".
     */
    public MsgReadInfo(
        String sessionid,
        long msgid,
        long timex)
    {
        this.mSessionId = sessionid;
        this.mMsgId = msgid;
        this.mTimex = timex;
    }

    public long getMsgId()
    {
        return mMsgId;
    }

    public String getSessionId()
    {
        return mSessionId;
    }

    public long getTimex()
    {
        return mTimex;
    }

    @Override
    public String toString() {

        return "MsgReadInfo" + "{" +
			"mSessionId=" + mSessionId + "," +
			"mMsgId=" + mMsgId + "," +
			"mTimex=" + mTimex + "}";
    }
}
