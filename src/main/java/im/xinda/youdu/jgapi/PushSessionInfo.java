package im.xinda.youdu.jgapi;

/**
 * 会话改变的推送
 */
public final class PushSessionInfo {

    final String mSessionId;
    final int mSessionVer;

    public PushSessionInfo(
        String sessionid,
        int sessionver)
    {
        this.mSessionId = sessionid;
        this.mSessionVer = sessionver;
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
        return "PushSessionInfo" + "{" +
			"mSessionId=" + mSessionId + "," +
			"mSessionVer=" + mSessionVer + "}";
    }
}
