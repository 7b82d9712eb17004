/*
 * A search result for one session. It holds the session's SessionInfo, a match offset that starts
 * at 0, and a user name kept with it. Sorting follows the match result held by SearchItem, so that
 * must be set before a list of these is ordered.
 */
package im.xinda.youdu.sdk.datastructure.searchresult;

import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;

public class SearchSessionItem extends SearchItem {
    private int matchOffset = 0;
    private SessionInfo sessionInfo;
    private String containUserName;//包含有用户名


    public String getContainUserName() {
        return containUserName;
    }

    public int getMatchOffset() {
        return matchOffset;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public void setContainUserName(String containUserName) {
        this.containUserName = containUserName;
    }

    public void setMatchOffset(int matchOffset) {
        this.matchOffset = matchOffset;
    }

    public void setSessionInfo(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }
}
