/*
 * A database row in t_local_msg for a message kept locally. It is built from a MessageInfo and
 * turned back into one by toMessageInfo. The session id and message id are packed into one string
 * id, session + "://" + msgId, and getSessionId and getMsgId split it again at the first "://".
 * Content, type, send time and sender are copied unchanged in both directions.
 */
package im.xinda.youdu.sdk.datastructure.tables;

import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "t_local_msg")
public class LocalMessageInfo implements Serializable {

    public static final String separator = "://";
    public static final String separator_up = ":/}";

    @Id(column = "id")
    private String             id;
    @Column(column = "content")
    private String             content;
    @Column(column = "type")
    private int                type;
    @Column(column = "sendTime")
    private long               sendTime;
    @Column(column = "sender")
    private long               sender;

    /**
     * Copies the four plain fields, then packs the session and message ids into the row id through
     * toLocalId.
     */
    public LocalMessageInfo(MessageInfo messageInfo) {
        this.setContent(messageInfo.getContent());
        this.setSender(messageInfo.getSender());
        this.setSendTime(messageInfo.getSendTime());
        this.setType(messageInfo.getType());
        this.setId(messageInfo.getSessionId(), messageInfo.getMsgId());
    }

    public static String toLocalId(String sessionId, long msgId) {
        return sessionId + separator + msgId;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public Long getMsgId() {
        int pos = this.id.indexOf(separator);
        if (pos == -1) {
            return null;
        }
        try {
            String msgId = this.id.substring(pos + separator.length());
            return Long.parseLong(msgId);
        } catch (Exception e) {
            return null;
        }
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getSender() {
        return sender;
    }

    public String getSessionId() {
        int pos = this.id.indexOf(separator);
        if (pos == -1) {
            return null;
        }
        return this.id.substring(0, pos);
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId(String sessionId, long msgId) {
        this.setId(toLocalId(sessionId, msgId));
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Rebuilds a MessageInfo from the packed id. The message id read back is also set as the
     * MessageInfo's own id, so both carry the same number.
     */
    public MessageInfo toMessageInfo() {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setContent(this.content);
        messageInfo.setType(this.type);
        messageInfo.setSessionId(this.getSessionId());
        messageInfo.setMsgId(this.getMsgId());
        messageInfo.setSendTime(this.sendTime);
        messageInfo.setSender(this.sender);
        messageInfo.setId(messageInfo.getMsgId());
        return messageInfo;
    }
}
