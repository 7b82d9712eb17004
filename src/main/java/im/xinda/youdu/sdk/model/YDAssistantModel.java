/*
 * Abstract contract for the assistant session, whose session id is fixed by ASSISTANT_SESSIONID.
 * It covers polling its session info, reading auto-reply and help messages, sending text, images
 * and files, and resending and reposting. Messages are paged from the server or local store
 * through TaskCallback.
 */
package im.xinda.youdu.sdk.model;

import android.util.Pair;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.List;

public abstract class YDAssistantModel {

    public static final String kNewLoginQuestion = "kNewLoginQuestion";

    public static final String NOTIFICATION_RECEIVER_REPLY_MESSAGE = "NOTIFICATION_RECEIVER_REPLY_MESSAGE";

    public static final String OPEN_MOBILE = "youdu://open_mobile";

    public static final String ASSISTANT_SESSIONID = "assistant-10000";//群助手sessionId

    public abstract void initPollData();

    public abstract void updateSessionInfoIfNeeded(boolean isStart);

    public abstract List<MessageInfo> getAutoReplyMessages();

    public abstract MessageInfo getHelpMessage(boolean isFromPoll);

    /**
     * Protected, so only subclasses send a message together with a click key.
     */
    protected abstract void sendMessage(String text, String clickKey);

    protected abstract void deleteAutoReplyInfo(long deletedId);

    public abstract void resend(long messageId);

    /**
     * pollSessionInfo and stopPollSessionInfo are declared as a start and stop pair. initPollData
     * takes no parameters, so any poll state lives in the implementation.
     */
    public abstract void pollSessionInfo();

    public abstract void findMessageInfos(long offset, long count, TaskCallback<Pair<Boolean, MessageInfo[]>> cb);

    /**
     * 本地查询方法
     */
    public abstract void findNativeMessageInfos(long offset, int count, TaskCallback<MessageInfo[]> cb);

    public abstract void setIsRead();

    public abstract void stopPollSessionInfo();

    public abstract String getPathAndDownload(String fileId, String ext);

    public abstract void sendText(String text);

    public abstract void sendImage(String imageUrl, boolean needCompress);

    public abstract void sendFile(String fileUrl);

    public abstract void repost(long messageId, String autoReplyId);

}
