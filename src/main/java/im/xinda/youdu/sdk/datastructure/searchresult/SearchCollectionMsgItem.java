/*
 * A search result for one collection message. It holds the message's index entry, a match offset
 * that starts at 0, and a user name kept with it. Ordering comes from the match result held by
 * SearchItem, which must be set before these items are sorted.
 */
package im.xinda.youdu.sdk.datastructure.searchresult;

import im.xinda.youdu.sdk.datastructure.tables.MessageIndexInfo;

public class SearchCollectionMsgItem extends SearchItem {
    private int matchOffset = 0;
    private MessageIndexInfo messageIndexInfo;
    private String containUserName;//包含有用户名


    public String getContainUserName() {
        return containUserName;
    }

    public int getMatchOffset() {
        return matchOffset;
    }

    public MessageIndexInfo getMessageIndexInfo() {
        return messageIndexInfo;
    }

    public void setContainUserName(String containUserName) {
        this.containUserName = containUserName;
    }

    public void setMatchOffset(int matchOffset) {
        this.matchOffset = matchOffset;
    }

    public void setMessageIndexInfo(MessageIndexInfo messageIndexInfo) {
        this.messageIndexInfo = messageIndexInfo;
    }
}
