package im.xinda.youdu.sdk.datastructure.tables;

import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;

/**
 * A message not yet sent, kept in t_temp_msg under a negative msgId until the server takes it.
 */
@Table(name = "t_temp_msg")
public class TmpMessageInfo {

    @Id(column = "id")
    private long id;

    @Column(column = "sessionId")
    private String sessionId;

    @Column(column = "sender")
    private long sender;

    @Column(column = "content")
    private String content;

    @Column(column = "msgId")
    private long msgId;

    @Column(column = "type")
    private int type;

    @Column(column = "sendTime")
    private long sendTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
