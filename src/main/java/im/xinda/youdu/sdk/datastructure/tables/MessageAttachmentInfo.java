package im.xinda.youdu.sdk.datastructure.tables;

import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * One attachment (image, video, audio or file) of a message in t_msg_attachment, unique by
 * (sessionId, msgId) with fileId; fileType is the segment ContentType value. A video's length
 * is kept in voiceDuration, as an audio's is.
 */
@Table(name = "t_msg_attachment")
public class MessageAttachmentInfo implements Serializable {

    @Id(column = "id")
    private long id;

    @Column(column = "sessionId")
    private String sessionId;

    @Column(column = "msgId")
    private long msgId;

    @Column(column = "senderId")
    private long senderId;

    @Column(column = "msgTime")
    private long msgTime;

    @Column(column = "fileId")
    private String fileId;

    @Column(column = "fileType")
    private int fileType;

    @Column(column = "displayName")
    private String displayName;

    @Column(column = "fileLength")
    private long fileLength;

    @Column(column = "width")
    private int width;

    @Column(column = "height")
    private int height;

    @Column(column = "voiceDuration")
    private int voiceDuration;

    @Column(column = "isGif")
    private boolean isGif;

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

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(int voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }
}
