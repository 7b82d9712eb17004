/*
 * A search result that pairs one message index entry with a user. getFirstTime and getMessageTip
 * both read the entry directly, so it must be set before either is called.
 */
package im.xinda.youdu.sdk.datastructure.searchresult;

import android.text.SpannableStringBuilder;

import im.xinda.youdu.sdk.datastructure.tables.MessageIndexInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;

public class SearchUserMessageItem extends SearchItem {
    private MessageIndexInfo messageIndexInfo;
    private UserInfo userInfo;

    public long getFirstTime() {
        return messageIndexInfo.getTime();
    }

    public MessageIndexInfo getMessageIndexInfo() {
        return messageIndexInfo;
    }

    public CharSequence getMessageTip() {
        // The key text is wrapped in a SpannableStringBuilder with no highlighting, unlike the
        // single-message tip in SearchMessageItem.
        return new SpannableStringBuilder(messageIndexInfo.getKey());
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setMessageIndexInfo(MessageIndexInfo messageIndexInfo) {
        this.messageIndexInfo = messageIndexInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
