package im.xinda.youdu.sdk.item;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * The message a reply quotes: its sender (name and gid), session, msgId, time and quoted text.
 */
public class UIReferenceInfo implements Serializable {

    private String name;
    private long gid;
    private String sessionId;
    private long msgId;
    private long time;
    private String content;

    public UIReferenceInfo() {
    }

    /**
     * Read back from the form toJSONObject writes.
     */
    public UIReferenceInfo(JSONObject json) {
        name = json.getString("name");
        gid = json.getLongValue("gid");
        sessionId = json.getString("sessionId");
        msgId = json.getLongValue("msgId");
        time = json.getLongValue("time");
        content = json.getString("content");
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("gid", gid);
        json.put("sessionId", sessionId);
        json.put("msgId", msgId);
        json.put("time", time);
        json.put("content", content);
        return json;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
