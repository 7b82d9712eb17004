/*
 * Database row for one chat message whose content column holds Base64 of UTF-8 JSON.
 * getAndConvertToContentList decodes that text into segment objects, picking the class from the
 * JSON msgType. For images it takes the file path from the attachment table. It then caches the
 * list in contentList, so later calls return it unchanged. The state is stored as the int of a
 * MessageInfo$MsgState.
 */
package im.xinda.youdu.datastructure.tables;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.lib.xutils.db.annotation.Column;
import im.xinda.youdu.lib.xutils.db.annotation.Id;
import im.xinda.youdu.lib.xutils.db.annotation.Table;
import im.xinda.youdu.lib.xutils.db.annotation.Transient;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.segment.AudioSegment;
import im.xinda.youdu.segment.FileSegment;
import im.xinda.youdu.segment.ImageSegment;
import im.xinda.youdu.segment.MsgSegmentBase$ContentType;
import im.xinda.youdu.segment.VideoSegment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

@Table(name = "messages")
public class MessageInfo implements Cloneable {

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
    @Column(column = "sendTime")
    private long sendTime;
    @Column(column = "type")
    private int type;
    @Column(column = "offTime")
    private int offTime;
    @Column(column = "msgState")
    private int msgState;

    /**
     * Cache of parsed segments, filled by getAndConvertToContentList or setContentList; null means
     * not parsed yet, and setContent alone does not clear it.
     */
    private List contentList;

    /**
     * Set from the JSON msgType during parsing; it stays 0 until content has been parsed.
     */
    @Transient
    private int segmentType;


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

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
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

    public void setContent(String content) {
        this.content = content;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getOffTime() {
        return offTime;
    }

    public void setOffTime(int offTime) {
        this.offTime = offTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSegmenType() {
        return this.segmentType;
    }

    public void setSegmenType(int type) {
        this.segmentType = type;
    }

    public boolean isDeleted() {
        return msgState == MessageInfo$MsgState.MSG_DELETED.getValue();
    }

    public void setDeleted() {
        msgState = MessageInfo$MsgState.MSG_DELETED.getValue();
    }

    /**
     * Both MSG_ISREAD (6) and MSG_ISREAD_NOT_SERVER (5) count as read; MSG_UNREAD (4) and every
     * other state do not.
     */
    public boolean isRead() {
        return msgState == MessageInfo$MsgState.MSG_ISREAD.getValue()
                || msgState == MessageInfo$MsgState.MSG_ISREAD_NOT_SERVER.getValue();
    }

    public void setContentList(List content) {
        contentList = content;
    }

    public List getContentList() {
        return contentList;
    }

    /**
     * A null content, or one that fails to decode, returns a new empty list without caching it, so
     * the next call tries again. Once decoding succeeds, the cache exists. After that, a JSON
     * error, a null object or an unknown msgType leaves an empty list cached for good.
     */
    public List getAndConvertToContentList() {
        if (contentList != null) {
            return contentList;
        }

        String baseContent;
        if (getContent() == null) {
            return new ArrayList();
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which the general
            // catch below turns into an empty result.
            baseContent = new String(Base64.decode(getContent(), Base64.NO_WRAP), "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error(e);
            return new ArrayList();
        } catch (Exception e) {
            Logger.error(e);
            return new ArrayList();
        }

        contentList = new ArrayList();

        JSONObject jsonObject;
        try {
            jsonObject = JSON.parseObject(baseContent);
        } catch (Exception e) {
            Logger.error("errorContent Base64" + content);
            Logger.error(e);
            return contentList;
        }

        if (null == jsonObject) {
            return contentList;

        }


        // getIntValue gives 0 when msgType is missing, which reaches the default case and leaves
        // the list empty.
        segmentType = jsonObject.getIntValue("msgType");


        switch (segmentType) {
            // Type 1 carries a "text" array in which only entries holding an "img" object become
            // ImageSegments. For example, a two-entry array in which only the second has img
            // yields one segment.
            case 1:

                JSONArray contents = jsonObject.getJSONArray("text");

                for (int i = 0; i < contents.size(); i++) {
                    JSONObject contentObject = contents.getJSONObject(i);
                    JSONObject image = contentObject.getJSONObject("img");
                    if (null == image) {
                        continue;
                    }

                    ImageSegment imageSegment = new ImageSegment();
                    // The segment's file path comes from the stored attachment row found by the
                    // image id, not from the JSON.
                    Attachment attachment = ModelLocator.getModelMgr().getDataManager().getAttachmentSqliteManager().getAttachmentByFileId(image.getString("id"));

                    imageSegment.setId(image.getString("id"));
                    imageSegment.setName(image.getString("name"));
                    imageSegment.setWidth(image.getIntValue("width"));
                    imageSegment.setHeight(image.getInteger("height"));
                    imageSegment.setSize(image.getInteger("size"));
                    imageSegment.setName(image.getString("name"));
                    // isGif may arrive as a JSON boolean or as a number; for numbers only 1 means
                    // true, so 0, 2 or a missing key give false.
                    Object isGif = image.get("isGif");
                    if (isGif instanceof Boolean) {
                        imageSegment.setGif((Boolean) isGif);
                    } else {
                        imageSegment.setGif(image.getIntValue("isGif") == 1);
                    }

                    imageSegment.setIsOrig(image.getBooleanValue("isOrig"));
                    imageSegment.setFilePath(attachment.getFilePath());
                    contentList.add(imageSegment);
                }
                break;
            case 3:
                // Types 3, 4 and 13 map the whole JSON object onto the segment class by field
                // name, through a second parse of its string form.
                FileSegment fileSegment = JSON.parseObject(jsonObject.toString(), FileSegment.class);
                contentList.add(fileSegment);
                break;
            case 4:
                AudioSegment audioSegment = JSON.parseObject(jsonObject.toString(), AudioSegment.class);

                contentList.add(audioSegment);
                break;
            case 11:
                fileSegment = JSON.parseObject(jsonObject.toString(), FileSegment.class);
                // Type 11 parses like type 3 but marks the segment as QINIUFILE content.
                fileSegment.setContentType(MsgSegmentBase$ContentType.QINIUFILE);
                contentList.add(fileSegment);
                break;
            case 13:
                VideoSegment videoSegment = JSON.parseObject(jsonObject.toString(), VideoSegment.class);
                contentList.add(videoSegment);
                break;
            default:
                break;
        }

        return contentList;
    }


    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares contentList and its segments with the
     * original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
