package im.xinda.youdu.sdk.datastructure.searchresult;

import im.xinda.youdu.sdk.datastructure.tables.UserInfo;

/**
 * A contact found by a search, with the name to show and where the match starts in it.
 */
public class SearchContactItem extends SearchItem {
    private UserInfo userInfo;
    private String name;
    private int matchOffset;
    private long userGid;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMatchOffset() {
        return matchOffset;
    }

    public void setMatchOffset(int matchOffset) {
        this.matchOffset = matchOffset;
    }

    public long getUserGid() {
        return userGid;
    }

    public void setUserGid(long userGid) {
        this.userGid = userGid;
    }
}
