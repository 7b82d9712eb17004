/*
 * A search result that groups one session's matching messages. A null message list counts as empty
 * in getMessageSize. That size drives getFirstTime and getMessageTip.
 */
package im.xinda.youdu.sdk.datastructure.searchresult;

import im.xinda.youdu.R;

import im.xinda.youdu.sdk.datastructure.tables.MessageIndexInfo;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;

import java.util.List;

public class SearchMessageItem extends SearchItem {
    private List<MessageIndexInfo> messageIndexInfo;
    private String                 sessionId;

    public long getFirstTime() {
        // Returns the time of the first entry, or 0 when there are no entries. The order of the
        // list decides which entry is first.
        if (getMessageSize() > 0) {
            return messageIndexInfo.get(0).getTime();
        } else {
            return 0;
        }
    }

    public List<MessageIndexInfo> getMessageIndexInfo() {
        return messageIndexInfo;
    }

    public int getMessageSize() {
        return messageIndexInfo != null ? messageIndexInfo.size() : 0;
    }

    public CharSequence getMessageTip() {
        // With exactly one message, the tip is that message's key text highlighted at its match
        // place. With zero or several messages, such as 3, the string "3" fills the
        // messageCountFormat resource.
        if (isSingleMessage()) {
            MessageIndexInfo indexInfo = (MessageIndexInfo) messageIndexInfo.get(0);
            return DisplayUtils.buildHighlightText(indexInfo.getKey(), indexInfo.getMatchPlace());
        } else {
            return ResourceUtils.getFormattedString(R.string.messageCountFormat, "" + getMessageSize());
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isSingleMessage() {
        return getMessageSize() == 1;
    }

    public void setMessageIndexInfo(List<MessageIndexInfo> messageIndexInfo) {
        this.messageIndexInfo = messageIndexInfo;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
