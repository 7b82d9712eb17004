/*
 * Represents one row of the messages table and builds it from either a raw Android Cursor or an
 * xutils DbModel. Both factories copy the same ten persisted columns through the setters and leave
 * any absent column at its Java default. Fields marked Transient (oldMsgId, isJson, oldLocalMsgId,
 * receiptJson) live only in memory. setContent is the only place isJson is derived and
 * getBase64Content depends on it, so content must be assigned through that setter. The state is a
 * raw int that isRead and isDeleted test against MsgState values.
 */
package im.xinda.youdu.sdk.datastructure.tables;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import android.database.Cursor;

import im.xinda.youdu.sdk.item.UIFileInfo;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Transient;
import im.xinda.youdu.sdk.lib.xutils.db.table.DbModel;
import im.xinda.youdu.sdk.model.UIModel;

import java.io.Serializable;
import java.util.List;

@Table(name = "messages")
public class MessageInfo implements Cloneable, Serializable {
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

    @Column(column = "msgId")
    private long msgId;

    /**
     * Memory only; neither factory sets it, so it stays 0 unless a caller sets it.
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
     * True when content is null or contains a "{" character; it is false until setContent is first
     * called.
     */
    @Transient
    private boolean isJson;

    /**
     * Filled from the oldlocalmsgId column when OldLocalMessageInfo's factories read a row; it has
     * no column in messages.
     */
    @Transient
    private double oldLocalMsgId;

    @Transient
    private JSONObject receiptJson;

    /**
     * isRead and isDeleted compare msgState with getValue(), not with ordinal(), so the numbers
     * given here are what the stored ints mean.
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

    /**
     * Walks every column of the cursor's current row and matches on its name, so a query may
     * select any subset of columns in any order. Unknown names are skipped and missing columns
     * keep their defaults. A null cursor yields an empty MessageInfo with id 0 and null content.
     * The cursor must already be positioned on a row.
     */
    public static MessageInfo createByCursor(Cursor cursor) {
        MessageInfo messageInfo = new MessageInfo();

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
                    // Uses setContent so that isJson matches the loaded text.
                    messageInfo.setContent(cursor.getString(i));
                } else if ("msgId".equals(columnName)) {
                    messageInfo.setMsgId(cursor.getLong(i));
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
     * Same mapping as createByCursor but from a DbModel. Each column is copied only when isEmpty
     * reports a value, so a null column leaves the field at its default instead of being
     * converted. A null model throws NullPointerException at the first isEmpty call.
     */
    public static MessageInfo createByDbModel(DbModel model) {
        MessageInfo messageInfo = new MessageInfo();

        if (!model.isEmpty("id")) messageInfo.setId(model.getLong("id"));
        if (!model.isEmpty("buin")) messageInfo.setBuin(model.getInt("buin"));
        if (!model.isEmpty("sessionId")) messageInfo.setSessionId(model.getString("sessionId"));
        if (!model.isEmpty("sender")) messageInfo.setSender(model.getLong("sender"));
        if (!model.isEmpty("content")) messageInfo.setContent(model.getString("content"));
        if (!model.isEmpty("msgId")) messageInfo.setMsgId(model.getLong("msgId"));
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
     * Null content gives null, and text with isJson false comes back unchanged, so "hi" stays
     * "hi". Content flagged as JSON is Base64-encoded from its platform-default-charset bytes with
     * no line breaks, so "{}" comes back encoded.
     */
    public String getBase64Content() {
        if (content == null) {
            return null;
        }
        return isJson ? Base64.encodeToString(content.getBytes(), Base64.NO_WRAP) : content;
    }

    public void setContent(String content) {
        // Null content also counts as JSON, but getBase64Content returns null before it reads the
        // flag.
        isJson = content == null || content.contains("{");
        this.content = content;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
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
        MessageInfo.this.msgState = MsgState.MSG_DELETED.getValue();
    }

    /**
     * State 6 (MSG_ISREAD) and state 5 (MSG_ISREAD_NOT_SERVER) both count as read; state 4 and
     * every other state do not.
     */
    public boolean isRead() {
        return msgState == MsgState.MSG_ISREAD.getValue() || msgState == MsgState.MSG_ISREAD_NOT_SERVER.getValue();
    }

    public boolean isJson() {
        return isJson;
    }


    public double getOldLocalMsgId() {
        return oldLocalMsgId;
    }

    public void setOldLocalMsgId(double oldLocalMsgId) {
        this.oldLocalMsgId = oldLocalMsgId;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Converts this message through UIModel.toChatMsgInfo on each call and returns that result's
     * files; nothing is cached here.
     */
    public List<UIFileInfo> getUIFileInfos() {
        return UIModel.toChatMsgInfo(this).getAllFile();
    }

}
