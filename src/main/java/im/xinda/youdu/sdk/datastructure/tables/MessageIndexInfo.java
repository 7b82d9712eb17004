package im.xinda.youdu.sdk.datastructure.tables;

import android.util.Pair;

import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * A message's searchable text in msgindex, one row per (sessionId, msgId); collectTime is 0 for a
 * message that is not collected.
 */
@Table(name = "msgindex")
public class MessageIndexInfo implements Serializable {

    @Id(column = "id")
    private long id;

    @Column(column = "sessionId")
    private String sessionId;

    @Column(column = "msgId")
    private long msgId;

    @Column(column = "sender")
    private long sender;

    @Column(column = "time")
    private long time;

    @Column(column = "key")
    private String key;

    @Column(column = "collectTime")
    private long collectTime;

    /**
     * Start and end of the search match in key, set for display only.
     */
    @Transient
    private transient Pair<Integer, Integer> matchPlace;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public Pair<Integer, Integer> getMatchPlace() {
        return matchPlace;
    }

    public void setMatchPlace(Pair<Integer, Integer> matchPlace) {
        this.matchPlace = matchPlace;
    }
}
