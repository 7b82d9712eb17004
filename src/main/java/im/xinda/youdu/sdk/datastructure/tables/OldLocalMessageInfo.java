/*
 * Describes a row of t_old_local_msg, which holds the same message columns as messages plus
 * oldlocalmsgId, with msgId stored as a double. Its two static factories do not build
 * OldLocalMessageInfo objects. They read a row into a MessageInfo, put oldlocalmsgId into that
 * class's in-memory oldLocalMsgId and read msgId as a long. The instance members follow
 * MessageInfo: setContent derives isJson for getBase64Content, and msgState is a raw int checked
 * against this class's MsgState.
 */
package im.xinda.youdu.sdk.datastructure.tables;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import android.database.Cursor;

import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Transient;
import im.xinda.youdu.sdk.lib.xutils.db.table.DbModel;

import java.io.Serializable;

@Table(name = "t_old_local_msg")
public class OldLocalMessageInfo implements Cloneable, Serializable {
    public static final String IMAGE_ID = "id";
    public static final String MSGTYPE = "msgType";
    public static final String ADMIN_REVOKE = "adminRevoke";//消息撤回

    /**
     * isReceipt compares type against this value.
     */
    public static final int TYPE_RECEIPT = 1000;

    @Id(column = "id")
    private long id;

    @Column(column = "buin")
    private int buin;

    @Column(column = "sessionId")
    private String sessionId;

    @Column(column = "sender")
    private long sender;

    @Column(column = "content")
    private String content;

    /**
     * Persisted as a double here, but both factories read this column with a long getter into
     * MessageInfo.msgId.
     */
    @Column(column = "msgId")
    private double msgId;

    /**
     * Memory only; no factory or column fills it, so it stays 0 unless set by a caller.
     */
    @Transient
    private long oldMsgId;

    @Column(column = "sendTime")
    private long sendTime;

    @Column(column = "type")
    private int type;

    @Column(column = "offTime")
    private int offTime;

    @Column(column = "msgState")
    private int msgState;

    /**
     * Recomputed by every setContent call: true for null content or any text containing "{", false
     * before the first call.
     */
    @Transient
    private boolean isJson;

    /**
     * Persisted column. The factories pass its value to MessageInfo.setOldLocalMsgId, and that
     * field has no column in messages.
     */
    @Column(column = "oldlocalmsgId")
    private double oldlocalmsgId;

    @Transient
    private JSONObject receiptJson;

    /**
     * Holds the same codes as MessageInfo.MsgState. isRead, isDeleted and setDeleted here compare
     * with or store getValue() of this enum.
     */
    public enum MsgState {
        MSG_SUCC(0),
        MSG_PENDING(1),
        MSG_FAIL(2),
        MSG_CREATE_SESSION(3),
        MSG_UNREAD(4),
        MSG_ISREAD_NOT_SERVER(5),
        MSG_ISREAD(6),
        MSG_DELETED(7);

        private int value;

        MsgState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    // Rows of this table are read back as MessageInfo.
    public static MessageInfo createByCursor(Cursor cursor) {
        MessageInfo messageInfo = new MessageInfo();

        // A null cursor gives an empty MessageInfo. Otherwise each column of the current row is
        // matched by name, unmatched names are skipped and absent columns keep their defaults.
        if (cursor != null) {
            int columnCount = cursor.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                String columnName = cursor.getColumnName(i);
                if ("id".equals(columnName)) {
                    messageInfo.setId(cursor.getLong(i));
                } else if ("buin".equals(columnName)) {
                    messageInfo.setBuin(cursor.getInt(i));
                } else if ("sessionId".equals(columnName)) {
                    messageInfo.setSessionId(cursor.getString(i));
                } else if ("sender".equals(columnName)) {
                    messageInfo.setSender(cursor.getLong(i));
                } else if ("content".equals(columnName)) {
                    messageInfo.setContent(cursor.getString(i));
                } else if ("msgId".equals(columnName)) {
                    messageInfo.setMsgId(cursor.getLong(i));
                } else if ("oldlocalmsgId".equals(columnName)) {
                    // Read as a double because both this column and MessageInfo's oldLocalMsgId
                    // hold doubles.
                    messageInfo.setOldLocalMsgId(cursor.getDouble(i));
                } else if ("sendTime".equals(columnName)) {
                    messageInfo.setSendTime(cursor.getLong(i));
                } else if ("type".equals(columnName)) {
                    messageInfo.setType(cursor.getInt(i));
                } else if ("offTime".equals(columnName)) {
                    messageInfo.setOffTime(cursor.getInt(i));
                } else if ("msgState".equals(columnName)) {
                    messageInfo.setMsgState(cursor.getInt(i));
                }
            }
        }
        return messageInfo;
    }

    /**
     * DbModel counterpart of createByCursor that also reads the oldlocalmsgId column. A value is
     * copied only when isEmpty reports one, and a null model throws NullPointerException at the
     * first isEmpty call.
     */
    public static MessageInfo createByDbModel(DbModel model) {
        MessageInfo messageInfo = new MessageInfo();

        if (!model.isEmpty("id")) messageInfo.setId(model.getLong("id"));
        if (!model.isEmpty("buin")) messageInfo.setBuin(model.getInt("buin"));
        if (!model.isEmpty("sessionId")) messageInfo.setSessionId(model.getString("sessionId"));
        if (!model.isEmpty("sender")) messageInfo.setSender(model.getLong("sender"));
        if (!model.isEmpty("content")) messageInfo.setContent(model.getString("content"));
        if (!model.isEmpty("msgId")) messageInfo.setMsgId(model.getLong("msgId"));
        if (!model.isEmpty("oldlocalmsgId")) messageInfo.setOldLocalMsgId(model.getDouble("oldlocalmsgId"));
        if (!model.isEmpty("sendTime")) messageInfo.setSendTime(model.getLong("sendTime"));
        if (!model.isEmpty("type")) messageInfo.setType(model.getInt("type"));
        if (!model.isEmpty("offTime")) messageInfo.setOffTime(model.getInt("offTime"));
        if (!model.isEmpty("msgState")) messageInfo.setMsgState(model.getInt("msgState"));

        return messageInfo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getBuin() {
        return buin;
    }

    public void setBuin(int buin) {
        this.buin = buin;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String ssid) {
        this.sessionId = ssid;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public String getContent() {
        return content;
    }

    /**
     * Null content gives null. Content flagged as JSON is Base64-encoded from its default-charset
     * bytes without line wrapping, and plain text comes back unchanged, so "ok" stays "ok".
     */
    public String getBase64Content() {
        if (content == null) {
            return null;
        }
        return isJson ? Base64.encodeToString(content.getBytes(), Base64.NO_WRAP) : content;
    }

    public void setContent(String content) {
        // Keeps isJson in step with content; this is the only place the flag changes.
        isJson = content == null || content.contains("{");
        this.content = content;
    }

    public double getMsgId() {
        return msgId;
    }

    public void setMsgId(double msgId) {
        this.msgId = msgId;
    }

    public long getOldMsgId() {
        return oldMsgId;
    }

    public void setOldMsgId(long oldMsgId) {
        this.oldMsgId = oldMsgId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isReceipt() {
        return this.type == TYPE_RECEIPT;
    }

    public int getOffTime() {
        return offTime;
    }

    public void setOffTime(int offTime) {
        this.offTime = offTime;
    }

    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public JSONObject getReceiptJson() {
        return receiptJson;
    }

    public void setReceiptJson(JSONObject receiptJson) {
        this.receiptJson = receiptJson;
    }

    public boolean isDeleted() {
        return msgState == MsgState.MSG_DELETED.getValue();
    }

    public void setDeleted() {
        // Stores 7, so isDeleted becomes true and isRead becomes false.
        OldLocalMessageInfo.this.msgState = OldLocalMessageInfo.MsgState.MSG_DELETED.getValue();
    }

    public boolean isRead() {
        // Only states 5 and 6 count as read.
        return msgState == MsgState.MSG_ISREAD.getValue() || msgState == MsgState.MSG_ISREAD_NOT_SERVER.getValue();
    }

    public boolean isJson() {
        return isJson;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    /**
     * The names follow the lower-case field and column spelling oldlocalmsgId, unlike
     * MessageInfo's getOldLocalMsgId.
     */
    public double getOldlocalmsgId() {
        return oldlocalmsgId;
    }

    public void setOldlocalmsgId(double oldlocalmsgId) {
        this.oldlocalmsgId = oldlocalmsgId;
    }

}
