/*
 * Models one row of the conversation list: session id, title, last sender and message, unread
 * count, draft, sticky and operation times, and the styled text the row shows. setContent and
 * setDraft build SpannableStringBuilder previews, capped at 100 characters and parsed by
 * SpannableStringParser. getText chooses among the draft, a muted unread tip, a highlighted
 * reference tag and the plain preview. compareTo puts sticky rows first, then orders by the newest
 * effective time from getOperationTime. Because setContent reads senderName, the sender must be
 * set before the content, which the constructor and both reset methods do.
 */
package im.xinda.youdu.sdk.item;

import im.xinda.youdu.R;

import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.Pair;

import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.utils.SpannableStringParser;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;

public class UISessionInfo implements Comparable {

    private boolean isAt; // 是否被@
    /**
     * When set, an unread row shows a count tip in getText instead of the message preview.
     */
    private boolean isAvoid;

    private String sessionId; // 会话ID
    private long userId; // 发言人ID

    private int unreadSize;
    private int type;
    /**
     * A value greater than zero marks the session as sticky; the value also competes as a time in
     * getOperationTime.
     */
    private long stickyTime;
    private boolean isReference;
    private int belongDeptId;

    private String title;
    private SpannableStringBuilder text; // 消息内容
    /**
     * Styled draft preview; while it is non-null it overrides every other text in getText.
     */
    private SpannableStringBuilder draftText;
    private String senderName;
    private String content;
    private String draft;
    private long operationTime;
    private long time;
    private boolean isFail;
    private boolean isDeptGroup;

    private long msgId;
    private long lastreadMsgId;

    /**
     * The setters run in this order so that senderName is already in place when setContent builds
     * the preview text.
     */
    public UISessionInfo(String sessionId, long msgId, String title, long userId, String senderName, String content, long time, int unreadSize, boolean isAvoid, boolean isAt, int type, long operationTime, boolean isDeptGroup, int belongDeptId) {
        setSessionId(sessionId);
        setMsgId(msgId);
        setTitle(title);
        setUserId(userId);
        setSenderName(senderName);
        setContent(content);
        setTime(time);
        setUnreadSize(unreadSize);
        setIsAvoid(isAvoid);
        setIsAt(isAt);
        setIsDeptGroup(isDeptGroup);
        setType(type);
        setBelongDeptId(belongDeptId);
        setOperationTime(operationTime);
    }

    /**
     * Clearing both fields lets getText fall back to the message preview.
     */
    public void clearDraft() {
        this.draft = null;
        this.draftText = null;
    }

    @Override
    public int compareTo(Object another) {

        UISessionInfo message = (UISessionInfo) another;

        // Exclusive-or is true only when exactly one side is sticky; that side sorts first, so a
        // sticky row compared with a non-sticky one gives -1.
        if (isSticky() ^ message.isSticky()) {
            return isSticky() ? -1 : 1;
        }

        long anotherTime = message.getOperationTime();

        // A larger effective time sorts earlier, so newer sessions come first; equal times compare
        // as 0.
        if (getOperationTime() > anotherTime) {
            return -1;
        } else if (getOperationTime() == anotherTime) {
            return 0;
        } else {
            return 1;
        }
    }

    public int getBelongDeptId() {
        return belongDeptId;
    }

    public String getContent() {
        return content;
    }

    public String getDeptTitle() {
        // Zero means no owning department and selects the noDeptTitle string.
        return belongDeptId == 0 ? ResourceUtils.getFormattedString(R.string.noDeptTitle) : ResourceUtils.getFormattedString(R.string.deptTitle);
    }

    public String getDraft() {
        return draft;
    }

    public long getLastreadMsgId() {
        return lastreadMsgId;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getOperationTime() {
        // The latest of the three times is used. For example, operationTime 100, stickyTime 300
        // and time 200 give 300, so pinning a session also moves it by that time.
        return Math.max(operationTime, Math.max(stickyTime, time));
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SpannableStringBuilder getText() {

        if (draftText != null) {
            return draftText;
        }

        // These variants apply only while messages are unread; a read session shows the plain
        // preview.
        if (!isRead()) {

            if (isAvoid) {
                // The count is passed into the format resource as a string.
                String text = ResourceUtils.getFormattedString(R.string.avoidUnreadTip, getUnreadSize() + "");
                return new SpannableStringBuilder(text);
            }
            if (isReference) {

                // Prefixes a bracketed reference tag to the preview, highlighted orange (ARGB 255,
                // 255, 119, 0) over its full length.
                String formatString = "[%s] ";
                String key = ResourceUtils.getFormattedString(R.string.referenceTag);
                String text = String.format(formatString, key);
                Integer start = 0;
                Integer end = text.length();
                return DisplayUtils.ellipsizeWithHighlight(text, new Pair<>(start, end), 100, Color.argb(255, 255, 119, 0)).append(this.text);
            }
        }
        return this.text;
    }

    public long getTime() {
        // Falls back to operationTime when no message time has been set (zero).
        return time == 0 ? operationTime : time;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getUnreadSize() {
        return unreadSize;
    }

    public String getUnreadText() {

        // A count of zero or less gives an empty badge, and 1 to 99 show the number. Above 99, the
        // badge becomes "99+" when Build.MANUFACTURER is vivo (case-insensitive) and "..."
        // elsewhere, so 150 shows "..." on most devices.
        if (unreadSize > 0) {

            if (unreadSize > 99) {
                if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
                    return "99+";
                }
                return "...";
            }

            return unreadSize + "";
        }
        return "";
    }

    public long getUserId() {
        return userId;
    }

    public boolean isAt() {
        // An @ mention only counts while the session still has unread messages.
        return isAt && !isRead();
    }

    public boolean isAvoid() {
        return isAvoid;
    }

    public boolean isDeptGroup() {
        return isDeptGroup;
    }

    public boolean isFailSend() {
        return isFail;
    }

    public boolean isRead() {
        // Only exactly zero counts as read; any other count, even a negative one, is unread.
        return unreadSize == 0;
    }

    public boolean isReference() {
        return isReference;
    }

    public boolean isSticky() {
        return stickyTime > 0;
    }

    public void setBelongDeptId(int belongDeptId) {
        this.belongDeptId = belongDeptId;
    }

    public void setContent(String str) {
        this.content = str;
        // Adds a "name: " prefix when a sender is known, so sender "Ann" and content "hi" give
        // "Ann: hi". A null content becomes the word "null" through string concatenation.
        String text = (getSenderName() != null ? getSenderName() + ": " : "") + getContent();

        // The text is cut to 100 characters before styling, so the parser works on the same text
        // that is stored.
        if (text.length() > 100) {
            text = text.substring(0, 100);
        }

        this.text = new SpannableStringBuilder(text);
        // Adds spans to this.text from the plain text; this needs YDApiClient's context to be
        // available.
        new SpannableStringParser().parse(YDApiClient.INSTANCE.getContext(), text, this.text);
    }

    public void setDraft(String draft) {

        this.draft = draft;
        // The prefix plus its trailing space is the range that ellipsizeWithHighlight colours red
        // (ARGB 255, 239, 68, 80).
        String resultText = ResourceUtils.getFormattedString(R.string.draftPrefix) + " ";
        String text = resultText + draft;

        // The 100-character cap counts the prefix too, so a long draft keeps 100 minus the prefix
        // length of its own characters.
        if (text.length() > 100) {
            text = text.substring(0, 100);
        }

        draftText = DisplayUtils.ellipsizeWithHighlight(text, new Pair<>(0, resultText.length()), 100, Color.argb(255, 239, 68, 80));
        new SpannableStringParser().parse(YDApiClient.INSTANCE.getContext(), text, draftText);
    }

    /**
     * Only sets the flag; within this class, setNoneContent is what clears it.
     */
    public void setFailSend() {
        isFail = true;
    }

    public void setFailSendMsg(String text) {
        setFailSend();
        setContent(text);
    }

    public void setIsAt(boolean isAt) {
        this.isAt = isAt;
    }

    public void setIsAvoid(boolean isAvoid) {
        this.isAvoid = isAvoid;
    }

    public void setIsDeptGroup(boolean isDeptGroup) {
        this.isDeptGroup = isDeptGroup;
    }

    public void setLastreadMsgId(long lastreadMsgId) {
        this.lastreadMsgId = lastreadMsgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    /**
     * Resets the preview for a newly created session: broadcast and system sessions get their
     * fixed text, and every other session gets empty content.
     */
    public void setNewSessionContent() {
        setSenderName(null);
        if (SessionInfo.isBroadcast(this.sessionId)) {
            setContent(ResourceUtils.getFormattedString(R.string.broadcastSessionContent));
        } else if (SessionInfo.isSystem(this.sessionId)) {
            setContent(ResourceUtils.getFormattedString(R.string.systemSessionContent));
        } else {
            if (type == 6) {
                setContent("");
            } else {
                setContent("");
            }
        }
    }

    /**
     * Used for a session with no message. It also clears the failed flag and picks the text by
     * session kind, checking broadcast, then system, then app sessions by type.
     */
    public void setNoneContent() {

        setSenderName(null);
        isFail = false;
        if (SessionInfo.isBroadcast(this.sessionId)) {
            setContent(ResourceUtils.getFormattedString(R.string.broadcastSessionContent));
        } else if (SessionInfo.isSystem(sessionId)) {
            setContent(ResourceUtils.getFormattedString(R.string.systemSessionContent));
        } else if (SessionInfo.isAppSession(type)) {
            setContent(ResourceUtils.getFormattedString(R.string.appSessionEmptyContent));
        } else {
            setContent(ResourceUtils.getFormattedString(R.string.sessionEmptyContent));
        }
    }

    public void setOperationTime(long operationTime) {
        this.operationTime = operationTime;
    }

    /**
     * Only replaces the content; unlike setFailSendMsg, it leaves the failed flag unchanged.
     */
    public void setPenddingMsg(String text) {
        setContent(text);
    }

    public void setReference(boolean isReference) {
        this.isReference = isReference;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStickyTime(long stickyTime) {
        this.stickyTime = stickyTime;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnreadSize(int unreadSize) {
        this.unreadSize = unreadSize;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVoiceContent() {
        // Assigns content directly instead of through setContent, so this text is neither cut to
        // 100 characters nor parsed.
        content = ResourceUtils.getFormattedString(R.string.voiceContent);

        String text = (getSenderName() != null ? getSenderName() + ": " : "") + getContent();

        // The highlight covers the last content.length() characters, which is the voice label
        // after any "name: " prefix.
        this.text = DisplayUtils.ellipsizeWithHighlight(text, new Pair<>(text.length() - content.length(), text.length()), 100,
                Color.argb(255, 239, 68, 80));
    }
}
