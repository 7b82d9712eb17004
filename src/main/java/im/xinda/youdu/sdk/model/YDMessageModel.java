/*
 * Declares the abstract contract of the messaging model: notification keys for message events,
 * plus operations to send content of many kinds, resend, delete, repost, revoke, query stored
 * messages, and track read receipts. Sending goes through per-type public methods such as
 * sendText, sendImage and sendFile, while subclasses also implement protected hooks like
 * sendMessage and sendMessageWithJsonObject. Push handling and resend recovery enter through
 * protected methods, so they can be invoked only by subclasses or by classes in the same package.
 * Queries come in two styles: asynchronous forms that report through a TaskCallback, and
 * synchronous forms that return arrays, lists or booleans directly.
 */
package im.xinda.youdu.sdk.model;

import android.util.Pair;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.MsgReadInfo;
import im.xinda.youdu.jgapi.PushMsgInfo;
import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.ReceiptInfo;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.item.PoiInfo;
import im.xinda.youdu.sdk.item.UIReferenceInfo;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base for the message model. Notification keys here are plain strings whose value equals the
 * constant name.
 */
public abstract class YDMessageModel {
    /**
     * 收到新消息，<code> RECEIVE_NEW_MSG </code>
     */
    public static final String RECEIVE_NEW_MSG = "RECEIVE_NEW_MSG";
    /**
     * 收到@消息通知
     */
    public static final String RECEIVE_AT_MSG = "RECEIVE_AT_MSG";
    /**
     * 收到后台多条新消息，<code> RECEIVE_BACKGROUND_NEW_MSG </code>
     */
    public static final String RECEIVE_BACKGROUND_NEW_MSG = "RECEIVE_BACKGROUND_NEW_MSG";

    /**
     * 从服务器拉取消息成功,需要SDK应用更新界面
     */
    public static final String FetchMessageNotification = "FetchMessageNotification";
    /**
     * 会话需要更新
     */
    public static final String NOTIFICATION_UPDATE_SESSION = "NOTIFICATION_UPDATE_SESSION";

    /**
     * 语音读取状态改变
     */
    public static final String NOTIFICATION_VOICE_STATE = "NOTIFICATION_VOICE_STATE";

    /**
     * 语音是否已读通知
     */
    public static final String NOTIFICATION_VOICE_IS_READ = "NOTIFICATION_VOICE_IS_READ";

    /**
     * 删除消息状态
     */
    public static final String DELETE_MESSAGE = "DELETE_MESSAGE";

    /**
     * A key separate from DELETE_MESSAGE and from DELETE_MULTI_MESSAGE below; a subscriber to one
     * of the three receives nothing posted under the others.
     */
    public static final String DELETE_SINGLE_MESSAGE = "DELETE_SINGLE_MESSAGE";

    public static final String DELETE_MULTI_MESSAGE = "DELETE_MULTI_MESSAGE";

    /**
     * 清除会话消息
     */
    public static final String SESSION_DELETE = "SESSION_DELETE";

    /**
     * 上传附件进度
     */
    public static final String UPLOAD_ATTACHMENT_PROGRESS = "UPLOAD_ATTACHMENT_PROGRESS";

    /***
     * 在线打开文件成功的通知
     */
    public static final String YD_OPEN_CHATFILE_SUCCESS = "YD_OPEN_CHATFILE_SUCCESS";

    /***
     * 在线打开文件失败的通知
     */
    public static final String YD_OPEN_CHATFILE_FAIL = "YD_OPEN_CHATFILE_FAIL";

    public static final String NOTIFICATION_FILE_LENGTH_LIMITED = "NOTIFICATION_FILE_LENGTH_LIMITED";

    /**
     * 分享到指定会话的通知
     */
    public static final String NOTIFICATION_REPOST_FINISH = "NOTIFICATION_REPOST_FINISH";
    public static final String NOTIFICATION_REPOST_BY_ONE = "NOTIFICATION_REPOST_BY_ONE";
    public static final String NOTIFICATION_SYSTEM_UNREAD_FINISH = "NOTIFICATION_SYSTEM_UNREAD_FINISH";
    /**
     * A separate key from NOTIFICATION_SYSTEM_UNREAD_FINISH. A subscriber to one does not
     * receive posts made under the other.
     */
    public static final String NOTIFICATION_REPOST_SENDTYPE_FINISH = "NOTIFICATION_REPOST_SENDTYPE_FINISH";

    public static final String NOTIFICATION_REPOST_NETDISK_FINISH = "NOTIFICATION_REPOST_NETDISK_FINISH";

    /**
     * 下载文件提示
     */
    public static final String NOTIFICATION_FILE_TOO_LARGE = "NOTIFICATION_FILE_TOO_LARGE";
    public static final String NOTIFICATION_FILE_NOT_DOWNLOADED_NOR_EXIST = "NOTIFICATION_FILE_NOT_DOWNLOADED_NOR_EXIST";

    public static final String NOTIFICATION_READ_RECEIPT = "NOTIFICATION_READ_RECEIPT";


    /**
     * Use the name as spelled, with its doubled prefix; the value repeats that spelling, so a
     * literal with a single NOTIFICATION prefix would not match.
     */
    public static final String NONOTIFICATION_REVOCATION_MESSAGE = "NONOTIFICATION_REVOCATION_MESSAGE";

    public static final String NOTIFICATION_REEDIT_MESSAGE = "NOTIFICATION_REEDIT_MESSAGE";

    /**
     * 上传失败
     */
    public static final String NOTIFICATION_UPLOAD_FAIL = "NOTIFICATION_UPLOAD_FAIL";

    public static final String NOTIFICATION_SEND_MSG_FAILED_DUE_TO_MUTE = "NOTIFICATION_SEND_MSG_FAILED_DUE_TO_MUTE";


    public static final int ERROR_CODE_SESSION_MUTE = 1001705;

    public static final String NOTIFICATION_UNSUPPORT_TEXT_GET = "NOTIFICATION_UNSUPPORT_TEXT_GET";

    public static final String NOTIFICATION_RETRY_MESSAGE_FROM_TO = "NOTIFICATION_RETRY_MESSAGE_FROM_TO";

    public static final String MSG_NOT_IN_SERVER = "MSG_NOT_IN_SERVER";

    /**
     * Identifies the message by session id and message id, while resendWithRequestId below
     * identifies it by a pair of ids and a request id instead.
     */
    public abstract void resend(String sessionId, long msgId);

    public abstract void resendWithRequestId(
            String                  aStrSendFromDistaId,
            String                  aStrSendToGroupId,
            long                    alRequestId);

    public abstract void deleteMessageInfo(String distaId, long timestamp);

    /**
     * The list type is ArrayList rather than List, so a caller holding another List implementation
     * must copy it into an ArrayList first.
     */
    public abstract void deleteMessageInfos(String distaId,
                                            ArrayList<Long> timestamps);

    public abstract void clearMessageInfo(String distaId);

    /**
     * 发送表情
     *
     * @param distaId
     * @param sticker
     * @param isGif
     */
    public abstract void sendSticker(String distaId, String sticker,
                                     boolean isGif);

    /**
     * 发送语音
     *
     * @param distaId
     * @param path
     * @param second
     */
    public abstract void sendAudio(String distaId, String path, int second);

    /**
     * 发送图片
     *
     * @param distaId
     * @param imgPath
     */
    public abstract void sendImage(String distaId, String imgPath,
                                   boolean sendOriginal);

    /**
     * One sendOriginal flag covers every path in the list; mixing original and compressed images
     * requires separate calls.
     */
    public abstract void sendImages(String distaId,
                                    List<String> imgPaths, boolean sendOriginal);

    /**
     * 发送文件
     *
     * @param distaId
     * @param filePath
     * @param localFileId
     */
    public abstract void sendFile(String distaId, String filePath,
                                  int localFileId);

    /**
     * 发送位置
     *
     * @param distaId
     * @param poi
     */
    public abstract void sendLocation(String distaId, PoiInfo poi,
                                      int rcvGroupId, String attachment);

    /**
     * The outcome arrives only through the callback, as an Integer paired with two lists of
     * strings.
     */
    public abstract void sendSms(String distaId,
                                 List<String> phoneNumList,
                                 String pName,
                                 String pMessage,
                                 TaskCallback<Pair<Integer, Pair<List<String>, List<String>>>> callback);

    /**
     * 发送文本消息
     *
     * @param distaId
     * @param text
     */
    public abstract void sendText(String distaId, String text);

    /**
     * Java tries fixed-arity overloads before varargs ones, so sendText(id, text) with exactly two
     * arguments resolves to the plain form above and not to this one with an empty atAttr array.
     */
    public abstract void sendText(String distaId, String text,
                                  Pair<Long, String>... atAttr);

    /**
     * Passing a UIReferenceInfo as the third argument selects this form; because atAttr is a
     * generic varargs, call sites that pass pairs get an unchecked generic array creation warning.
     */
    public abstract void sendText(String distaId, String text,
                                  UIReferenceInfo reference,
                                  Pair<Long, String>... atAttr);

    /**
     * The two repost overloads differ in arity and types: this one takes a single message id with
     * a pass number and expiry, the other an ArrayList of ids with one extra string.
     */
    public abstract void repost(String rcvGroupID, long msgId, String passNum,
                                int expTime);

    public abstract void repost(String rcvGroupId,
                                ArrayList<Long> arrMsgID, String strOtherInfo);

    public abstract void pullMultiMessageState(String distaId,
                                               List<Long> timestamps);

    /**
     * Unlike pullMultiMessageState, this form returns its result directly as one List of Boolean
     * for the whole batch instead of returning void.
     */
    public abstract List<Boolean> pullMultiMessageStateSync(String distaId,
                                                         List<Long> timestamps);

    public abstract boolean pullSingleMsgState(String distaId,
                                               long timestamp);

    public abstract void deleteSystemMessageState(String distaID, long timestamp);

    public abstract void deleteSystemMessagesState(String distaID,
                                                   ArrayList<Long> alTimestamp);

    public abstract void updateReceiptStatus();

    public abstract void readReceiptMessages(String distaId, List<Long> timestamps,
                                             TaskCallback<Boolean> callback);

    public abstract void revocationByNetwork(String distaId, long timeStamp, boolean revoked);

    public abstract void revocation(String distaId, long timeStamp, boolean revoked);

    //read回执
    public abstract void setIsReadAndPushToServer(String distaId,
                                                  List<Long> timestampList);

    public abstract void uploadFileToNetDisk(String dirFolderId, String path, TaskCallback<JSONObject> callback);

    public abstract void uploadFileToSessionSpace(String sessionID, String path, TaskCallback<JSONObject> callback);

    /**
     * The overload with pageSize reports a plain MessageInfo array, and the one without it reports
     * a Boolean paired with the array, so the two callback types are not interchangeable.
     */
    public abstract void findMessageInfos(String distaId, long from, long to,
                                          int pageSize, TaskCallback<MessageInfo[]> callback);

    public abstract void findMessageInfos(String distaId, long from, long to,
                                          TaskCallback<Pair<Boolean, MessageInfo[]>> callback);

    /**
     * Returns an array and also takes a callback; the overload after it keeps only the direct
     * return value.
     */
    public abstract MessageInfo[] synQueryMsg(String distaId,
                                              long from,
                                              long to,
                                              TaskCallback<Pair<Boolean, MessageInfo[]>> callback);

    public abstract MessageInfo[] synQueryMsg(String distaId,
                                              long from,
                                              long to);

    public abstract void fetchYDNetdiskDirfileFolderUrl(String sessionId, String dirId, TaskCallback<String> callback);

    public abstract void fetchYDNetdiskDirfileInfo(String sessionId, String dirId, TaskCallback<HashMap<String, String>> callback);

    public abstract MessageInfo findMessageInfo(String distaId, long timestamp);

    public abstract void findReceiptInfo(String distaId, long timestamp,
                                         TaskCallback<ReceiptInfo> callback);

    public abstract void findChatRecord(
            String distaId,
            long timestamp,
            TaskCallback<List<ChatMsgInfo>> callback);

    public abstract void sendFileWithMessageAttachmentId(String distaId,
                                                         long msgId);

    public abstract void sendFileRecvDoneMsg(String sessionId, Attachment attachment);

    public abstract void setHotContact(List<MessageInfo> messageInfoList);

    /**
     * 发送视频
     *
     * @param distaId
     * @param message
     */
    public abstract void sendVideo(String distaId, String message);

    /**
     * 发送在线文档
     *
     * @param distaId
     * @param data
     */
    public abstract void sendOnlineDocFile(String distaId, HashMap<String, String> data);

    public abstract void sendNetDiskFile(String distaId, HashMap<String, String> data);

    /**
     * Protected hooks from here on are callable only by subclasses and by classes in this package,
     * which keeps clearing, raw sending and announcement creation out of the public API.
     */
    protected abstract void clearLoadMessageId(String distaId);

    /**
     * Returns a boolean, whereas the public clearMessageInfo returns void.
     */
    protected abstract boolean _clearMessageInfo(String sessionId);

    protected abstract void sendMessage(MessageInfo messageInfo);

    protected abstract void sendMessageWithJsonObject(String distaId, JSONObject jsonObject);

    protected abstract void createAndSendAnnouncement(
            String distaId,
            String txt,
            String sessionId);

    protected abstract void pushReadReceiptToServerIfNeed();

    public abstract void cleanAllUnReadSystemMsgId();

    public abstract ArrayList<Long> getAllUnReadSystemMsgId();

    /**
     * Takes the group id, session id, and two longs (the receipt target and its timestamp) as
     * separate arguments rather than a receipt object.
     */
    public abstract void onReceiveReadReceipt(
            long in_uiGID,
            String in_strSessionId,
            long in_lReceiptTo,
            long in_lReceiptTimestamp);

    public abstract List<MessageInfo> findFailSendMessageInfos(String sessionId);

    /**
     * Both push entry points are protected, so push dispatch must come from a subclass or from a
     * class in this package.
     */
    protected abstract void receiveMsgReadPush(MsgReadInfo info);

    protected abstract void receiveNewMessagePush(PushMsgInfo pushMsgInfo);

    protected abstract void resendUnDone();

    /**
     * Returns a JSONObject rather than a string; NOTIFICATION_UNSUPPORT_TEXT_GET is a separate key
     * defined in this class.
     */
    public abstract JSONObject getUnsupportMessageTypeText();

    /***
     * 仅上传图片
     *
     * @param imgPath
     * @param sendOriginal
     */
    public abstract void uploadImageOnly(String imgPath, boolean sendOriginal,
                                         TaskCallback<Pair<String, Integer>> callback);

    /**
     * Maps each string key to a pair of Long lists.
     */
    public abstract HashMap<String, Pair<List<Long>, List<Long>>> getAtMsgList();

    public abstract void sendYDOnlineDocStateAgreeToReject(String msgContent, TaskCallback<String> strSessionIDCallback);
}
