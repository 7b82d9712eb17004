/*
 * Carries one chat image from a message to wherever it is passed, along with its session, message
 * id and send time. valueOf fills it from a ChatMsgInfo, and the Parcelable methods nest the
 * UIImageInfo first, followed by the plain fields.
 */
package im.xinda.youdu.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatImageInfo implements Parcelable {
    private UIImageInfo uiImageInfo;
    private String sessionId;
    private long msgId;
    private long time;
    private int type;
    private int fileType;


    public static ChatImageInfo valueOf(ChatMsgInfo chatMsgInfo, int fileType) {
        // The fileType argument only chooses which image info is taken from the message; the type
        // and fileType fields are left at 0.
        ChatImageInfo chatImageInfo = new ChatImageInfo();
        chatImageInfo.setSessionId(chatMsgInfo.getSessionId());
        chatImageInfo.setMsgId(chatMsgInfo.getMsgId());
        chatImageInfo.setTime(chatMsgInfo.getSendTime());
        chatImageInfo.setUiImageInfo(chatMsgInfo.getUiImageInfo(fileType));
        return chatImageInfo;
    }

    public int getFileType() {
        return fileType;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public UIImageInfo getUiImageInfo() {
        return uiImageInfo;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUiImageInfo(UIImageInfo uiImageInfo) {
        this.uiImageInfo = uiImageInfo;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested image info is written first with its own writeToParcel, so it must be
        // non-null here. CREATOR reads it back first before the remaining fields.
        uiImageInfo.writeToParcel(dest,flags);
        dest.writeString(sessionId);
        dest.writeLong(msgId);
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeInt(fileType);
    }



    public static final Parcelable.Creator<ChatImageInfo> CREATOR = new Parcelable.Creator<ChatImageInfo>() {
        @Override
        public ChatImageInfo createFromParcel(Parcel in) {
            // The image info comes first, and the rest is read in the same order that
            // writeToParcel writes it.
            UIImageInfo uiImageInfo = UIImageInfo.CREATOR.createFromParcel(in);
            ChatImageInfo chatImageInfo = new ChatImageInfo();
            chatImageInfo.setUiImageInfo(uiImageInfo);
            chatImageInfo.setSessionId(in.readString());
            chatImageInfo.setMsgId(in.readLong());
            chatImageInfo.setTime(in.readLong());
            chatImageInfo.setType(in.readInt());
            chatImageInfo.setFileType(in.readInt());

            return chatImageInfo;
        }

        @Override
        public ChatImageInfo[] newArray(int size) {
            return new ChatImageInfo[size];
        }
    };
}
