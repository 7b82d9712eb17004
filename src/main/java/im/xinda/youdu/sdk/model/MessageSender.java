/*
 * Builds, sends, reposts, deletes and revokes chat messages, and keeps local read, receipt and
 * system-unread state in step with the server. Public send methods queue a task on serialSender
 * that checks size limits, builds a JSON content object and saves an attachment row. The content
 * then goes to sendMessageWithJsonObject, which creates a local MessageInfo, stores it as a
 * pending temporary row and hands it to MessageRetryService. sendMessageWithRetry uploads any file
 * through prepareAndUploadFile, posts with postMessageToServer and reports the outcome back to
 * MessageRetryService. Incoming pushes go through handleNewMessagePush and synQueryMsg, which fill
 * gaps from the server and record the newest loaded id per session in loadedMessageIds.
 */
package im.xinda.youdu.sdk.model;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LongSparseArray;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import app.data.AttachmentDownloadApi;
import im.xinda.youdu.R;

import im.xinda.youdu.jgapi.CipherHttp;
import im.xinda.youdu.jgapi.CipherHttpCallback;
import im.xinda.youdu.jgapi.MsgReadInfo;
import im.xinda.youdu.jgapi.PushMsgInfo;
import im.xinda.youdu.jgapi.PushSessionInfo;
import im.xinda.youdu.sdk.analytics.YDAnalytics;
import im.xinda.youdu.sdk.datastructure.retry.ReceiverMessageRetryInfo;
import im.xinda.youdu.sdk.datastructure.retry.RetryCallable;
import im.xinda.youdu.sdk.datastructure.retry.RetryTask;
import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.KVInfo;
import im.xinda.youdu.sdk.datastructure.tables.MessageAttachmentInfo;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.ReceiptInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.NotificationImpl;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.item.CommonConfig;
import im.xinda.youdu.sdk.item.ImmediateEventInfo;
import im.xinda.youdu.sdk.item.PoiInfo;
import im.xinda.youdu.sdk.item.UIAudioInfo;
import im.xinda.youdu.sdk.item.UIFileInfo;
import im.xinda.youdu.sdk.item.UIImageInfo;
import im.xinda.youdu.sdk.item.UIReferenceInfo;
import im.xinda.youdu.sdk.item.UIVideoInfo;
import im.xinda.youdu.sdk.jgapi_impl.ApiClientImpl;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.SerialTaskExecutor;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.PackageUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.loader.AttachmentDownloader;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.segment.MsgSegmentBase;
import im.xinda.youdu.sdk.segment.SegmentInfo;
import im.xinda.youdu.sdk.service.MessageRetryService;
import im.xinda.youdu.sdk.service.NetworkRetryService;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.OperationManager.OperationDispatcher;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.SpannableStringParser;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class MessageSender extends YDMessageModel {
    /**
     * Set by repost(sessionId, msgId, session, type) just before repostMessage runs. repostMessage
     * copies it when it queues its task, so a later repost call does not change a task already
     * queued.
     */
    private boolean isRepost;
    /**
     * Maps a session id to the newest pushed msg id already loaded for it. handleNewMessagePush
     * ignores pushes at or below this value, and clearLoadMessageId forgets a session so its next
     * push is loaded again.
     */
    private final Map loadedMessageIds = new ConcurrentHashMap();
    /**
     * Local row ids of messages currently being sent. loadFailSendMessages shows these as pending
     * instead of failed, and markSendSucceeded and markSendFailed remove an id when its send ends.
     */
    private CopyOnWriteArraySet sendingMsgIds = new CopyOnWriteArraySet();
    private final LinkedBlockingQueue taskQueue = new LinkedBlockingQueue();
    private final ExecutorService sendExecutor = new ThreadPoolExecutor(4, 8, 30L, TimeUnit.SECONDS, taskQueue);
    /**
     * Queue for the send and repost tasks built in this class. Content building, limit checks and
     * attachment saving happen here before a message reaches sendMessage.
     */
    private final SerialTaskExecutor serialSender = new SerialTaskExecutor("Message Sender");
    /**
     * Result codes carried as the Integer in the pairs that prepareAndUploadFile and
     * uploadFileToServer report: 0 ok, 1 fail, 2 reserved, 3 limit exceeded, 4 send error, 5
     * exception. sendMessageWithRetry branches on them.
     */
    int resultOk = 0;
    private int resultFail = 1;
    int resultReserved = 2;
    private int resultLimitExceeded = 3;
    private int resultSendError = 4;
    private int resultException = 5;
    /**
     * Msg ids of system messages known to be unread. Changes to it synchronize on the list itself,
     * and several methods write its size to the PermissionCommon preferences as
     * SystemSessionUnreadNumber.
     */
    private List allUnReadSystemMsgIds = new ArrayList();
    ModelManager modelManager;

    /**
     * Mutable result holder filled by the searchFileOnServer and uploadFileOnServer callbacks.
     * exists and exceedLimit come from the search, errorCode from a failed search, and fileGuid is
     * the id the server keys the file under.
     */
    public static class UploadResult
    {
        boolean exists;
        boolean exceedLimit;
        int errorCode;

        String fileGuid;
    }

    /**
     * Most DAOs, executors and sibling models used in this class are reached through this manager.
     */
    protected MessageSender(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    @Override
    public HashMap getAtMsgList() {
        return modelManager.getDataManager().getMessageDao().loadAtMsgIds();
    }

    /**
     * Fetches receipt changes newer than the stored max receipt event id, on the other executor.
     * The pair's first value is the new event id and its second the receipts. The id advances only
     * when saveReceipts succeeds, so receipts that fail to save are fetched again next time.
     */
    @Override
    public void updateReceiptStatus() {
        modelManager.getDataManager().getOtherExecutor().post(new Task() {
            @Override
            protected void run() {
                long id = modelManager.getDataManager().getAppStateCache().getMaxReceiptEventId();
                Pair update = modelManager.getDataManager().getMessageDao().fetchReceiptUpdates(id);
                if (update == null) {
                    return;
                }
                if (Logger.DEBUG) {
                    Logger.debug("RECEIPT read:" + id + "," + update.first + "," + ((List) update.second).size());
                }
                if (modelManager.getDataManager().saveReceipts((List) update.second)) {
                    modelManager.getDataManager().getAppStateCache().setMaxReceiptEventId((Long) update.first);
                }
            }
        });
    }

    /**
     * Applies a read mark pushed from another device. The last read id only moves forward: a push
     * for msg 50 when 60 is already read does nothing. The session's at-mention ids are cleared
     * before the save. On a successful save, read notifications are posted and any system
     * notification for the session is cancelled.
     */
    @Override
    protected void receiveMsgReadPush(final MsgReadInfo msgReadInfo) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                SessionInfo p = modelManager.getDataManager().getSessionDao().getSession(msgReadInfo.getSessionId(), true);
                if (p == null) {
                    return;
                }
                if (p.getLastReadMsgId() < msgReadInfo.getMsgId()) {
                    p.setLastReadMsgId(msgReadInfo.getMsgId());
                    modelManager.getDataManager().getMessageDao().removeAtMsgIds(p.getSessionId());

                    if (modelManager.getDataManager().saveSessionBlocking(p)) {
                        NotificationCenter.post("kSessionRead", new Object[]{msgReadInfo.getSessionId()});
                        NotificationCenter.post("kSessionBackgroundRead", new Object[]{msgReadInfo.getSessionId(), msgReadInfo.getMsgId()});
                        NotificationImpl impl = YDApiClient.INSTANCE.getNotificationImpl();
                        if (impl != null) {
                            impl.cancel(msgReadInfo.getSessionId());
                        }
                    }

                }
            }
        });
    }

    /**
     * Answers in two steps. The listener first gets the locally stored receipt, which may be null.
     * When the server returns a receipt, it is saved and the listener is called a second time, so
     * listeners must accept two calls.
     */
    @Override
    public void findReceiptInfo(final String sessionId, final long msgId, final TaskCallback listener) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                ReceiptInfo p = modelManager.getDataManager().getMessageDao().findReceipt(sessionId, msgId);
                if (listener != null) {
                    listener.onFinished(p);
                }
                ReceiptInfo update = modelManager.getDataManager().getMessageDao().fetchReceiptStatus(sessionId, msgId);
                if (update != null) {
                    modelManager.getDataManager().saveReceipt(update);
                    if (listener != null) {
                        listener.onFinished(update);
                    }
                }
            }
        });
    }

    /**
     * Sorts messages by state and brings allUnReadSystemMsgIds in line with them. States below 4
     * are not settled yet and are asked of the server. Locally read but unreported ones are pushed
     * through setIsReadAndPushToServer. Unread ones join the set, and read and deleted ones leave
     * it. The server query is synchronous.
     */
    public void updateReadStates(String sessionId, MessageInfo[] infos) {

        if (infos == null) {
            return;
        }

        List<Long> localIds = new ArrayList();
        List<Long> serverIds = new ArrayList<>();

        synchronized (allUnReadSystemMsgIds) {
        for (MessageInfo info : infos) {
            if (info == null) {
                continue;
            }
            long msgId = info.getMsgId();

            // A msg state value below 4 means the read flag must come from the server.
            if (info.getMsgState() < 4) {
                serverIds.add(msgId);
            } else if (info.getMsgState() == MessageInfo.MsgState.MSG_ISREAD_NOT_SERVER.getValue()) {

                localIds.add(msgId);
                if (allUnReadSystemMsgIds.contains(msgId)) {
                    allUnReadSystemMsgIds.remove(Long.valueOf(msgId));
                }

            }
            else if (info.getMsgState() == MessageInfo.MsgState.MSG_UNREAD.getValue() ) {

                if (!allUnReadSystemMsgIds.contains(msgId)) {
                    allUnReadSystemMsgIds.add(Long.valueOf(msgId));
                }

            } else if (info.getMsgState() == MessageInfo.MsgState.MSG_ISREAD.getValue()) {
                if (allUnReadSystemMsgIds.contains(msgId)) {
                    allUnReadSystemMsgIds.remove(Long.valueOf(msgId));
                }

           }
           else if (info.getMsgState() == MessageInfo.MsgState.MSG_DELETED.getValue()) {

                if (allUnReadSystemMsgIds.contains(msgId)) {
                    allUnReadSystemMsgIds.remove(Long.valueOf(msgId));
                }

            }

        }
        }

        // readStates is matched to serverIds by index, so the i-th Boolean is the read flag of
        // serverIds[i]. Each matching info becomes MSG_ISREAD or MSG_UNREAD, and the set is
        // updated to match.
        if (serverIds.size() != 0) {
            List<java.lang.Boolean> readStates = YDApiClient.INSTANCE.getModelManager().getMsgModel().pullMultiMessageStateSync(sessionId, serverIds);

            for (int i = 0; i < readStates.size(); i++) {
                Long msgId = serverIds.get(i);
                for (int j = 0; j < infos.length; j++) {

                    MessageInfo info = infos[j];
                    if (info == null) {
                        continue;
                    }

                    if (info.getMsgId() == msgId.longValue()) {
                        info.setMsgState(readStates.get(i) ? MessageInfo.MsgState.MSG_ISREAD.getValue() : MessageInfo.MsgState.MSG_UNREAD
                            .getValue());

                        synchronized (allUnReadSystemMsgIds) {
                        if (!readStates.get(i)){
                            if (!allUnReadSystemMsgIds.contains(msgId)) {
                                allUnReadSystemMsgIds.add(msgId);
                            }
                        }  else {

                            if (allUnReadSystemMsgIds.contains(msgId)){
                                allUnReadSystemMsgIds.remove(msgId);
                            }


                        }
                        }

                    }
                }
            }
        }

        // Ids read locally but not yet reported go to the server in one batch.
        if (localIds.size() != 0) {
            YDApiClient.INSTANCE.getModelManager().getMsgModel().setIsReadAndPushToServer(sessionId, localIds);
        }
    }

    public void syncReadStates(String sessionId, MessageInfo[] infos) {
        updateReadStates(sessionId, infos);
    }

    /**
     * Refreshes read state on the global executor. NOTIFICATION_VOICE_STATE, carrying the ids and
     * their Boolean states, is posted only when the server returned at least one state.
     */
    @Override
    public void pullMultiMessageState(final String sessionId, final List unreadMsgIds)
    {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                List result = updateMsgReadState(sessionId, unreadMsgIds);
                if (result.size() > 0) {
                    NotificationCenter.post("NOTIFICATION_VOICE_STATE", new Object[]{sessionId, unreadMsgIds, result});
                }
            }
        });
    }

    @Override
    public List pullMultiMessageStateSync(final String sessionId, final List unreadMsgIds)
    {
        return updateMsgReadState(sessionId, unreadMsgIds);
    }

    /**
     * Runs on the caller's thread. It stores 2 when the server reports the message read and 0
     * otherwise, the same mapping updateMsgReadState uses, and returns the server's flag.
     */
    @Override
    public boolean pullSingleMsgState(String sessionId, long unreadMsgId)
    {
        boolean state = modelManager.getDataManager().getMessageDao().fetchMessageRead(sessionId, unreadMsgId);
        modelManager.getDataManager().updateMessageState(sessionId, unreadMsgId, state ? 2 : 0);
        return state;
    }

    /**
     * Sends an announcement as an at-message built by buildAnnouncementContent. Nothing is sent
     * when the session is not known locally.
     */
    @Override
    protected void createAndSendAnnouncement(final String sessionId, final String title, final String content)
    {
        serialSender.post(new Task() {
            @Override
            protected void run() {
                SessionInfo p = modelManager.getSessionModel().findSessionInfo(sessionId);
                if (p == null) {
                    return;
                }
                JSONObject json = buildAnnouncementContent(title, content);
                sendMessageWithJsonObject(sessionId, json);
            }
        });
    }

    /**
     * Type 119 sets the isRepost flag. The flag is kept on the instance and repostMessage reads it
     * when it queues its task.
     */
    @Override
    public void repost(final String sessionId, final long msgId, final String session, int type) {

        if ( type == 119) {
            isRepost = true;
        } else {
            isRepost = false;
        }

        repostMessage(sessionId, msgId, session);
    }

    @Override
    public void repost(final String sessionId, final ArrayList msgIds, final String newSessionId) {
        repostRecords(sessionId, msgIds, newSessionId);
    }

    /**
     * Reposts one message to another session. Tip messages (type 4) are never reposted, and
     * nothing is sent unless every file of the message exists locally. Each resulting content
     * becomes its own local message.
     */
    protected void repostMessage(final String sessionId, final long msgId, final String newSessionId) {
        // The flag is copied before posting, so this task uses the value set for this call even if
        // another repost runs before the task does.
        final boolean repostFlag = isRepost;
        serialSender.post(new Task() {
            @Override
            public void run() {
                SessionInfo sessionInfo = modelManager.getSessionModel().findSessionInfo(sessionId);
                // The stored message is turned back into its content JSON and tagged isRepost=1.
                // prepareAndUploadFile later reads this tag to skip uploading online documents
                // again.
                JSONObject json = UIModel.messageInfoToJSONObject(findMessageInfo(sessionId, msgId));
                int repostType = 1;
                Integer one = 1;
                json.put("isRepost", one);
                ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
                UIModel.setChatMsgInfoContent(chatMsgInfo, json);
                if (chatMsgInfo.getMsgType() == 4) {
                    return;
                }
                if (!checkFilesExist(chatMsgInfo)) {
                    return;
                }
                // repostType is 0 when the target is a file app session, 2 when the source is not
                // an app session, and 1 otherwise. getJsonObjectByRepost uses it to shape each
                // outgoing content.
                if (SessionInfo.isFileApp(newSessionId)) {
                    repostType = 0;
                } else if (!sessionInfo.isAppSession()) {
                    repostType = 2;
                }
                List<String> contents = UIModel.getJsonObjectByRepost(chatMsgInfo, json.toString(), repostType, repostFlag);
                // For type-119 reposts, the first content is wrapped as a msgType 1 message whose
                // text list holds that content and which names the source session. The wrapper
                // then replaces it at the front of the list.
                if (repostFlag && contents != null) {
                    JSONObject first = JSON.parseObject(contents.get(0));
                    JSONObject wrapper = new JSONObject();
                    List textList = new ArrayList();
                    textList.add(first);
                    wrapper.put("msgType", one);
                    wrapper.put("text", textList);
                    wrapper.put("sessionId", sessionId);
                    contents.remove(0);
                    contents.add(0, JSON.toJSONString(wrapper));
                }
                if (contents == null) {
                    return;
                }
                // One empty content cancels the whole repost, so a partial set of messages is
                // never sent.
                for (String content : contents) {
                    if (StringUtils.isEmptyOrNull(content)) {
                        return;
                    }
                }
                // Each content becomes its own local message, and each send is posted separately
                // to the global executor.
                for (String content : contents) {
                    final MessageInfo msg = createLocalMessage(newSessionId, content);
                    TaskManager.getGlobalExecutor().post(new Task() {
                        @Override
                        public void run() {
                            sendMessage(msg);
                        }
                    });
                }
                NotificationCenter.post("NOTIFICATION_REPOST_FINISH", new Object[0]);
            }
        });
    }

    /**
     * Forwards several messages as one chat record. App sessions hand the work to the application
     * session model. Other sessions load each message, build a msgType 12 record titled from the
     * source session and send it to the new session.
     */
    protected void repostRecords(final String sessionId, final ArrayList msgIds, final String newSessionId) {
        serialSender.post(new Task() {
            @Override
            public void run() {
                SessionInfo sessionInfo = modelManager.getSessionModel().findSessionInfo(sessionId);
                if (sessionInfo.isAppSession()) {
                    modelManager.getApplicationSessionModel().repost(sessionId, msgIds, newSessionId);
                    return;
                }
                ArrayList messages = new ArrayList();
                for (int i = 0; i < msgIds.size(); i++) {
                    // Messages are loaded in the order of msgIds, and the record list keeps that
                    // order.
                    messages.add(modelManager.getDataManager().getMessageDao().getMessage(sessionId, ((Long) msgIds.get(i)).longValue()));
                }
                String recordTitle = UIModel.getRecordTitle(sessionInfo, false);
                JSONObject json = buildChatRecordContent(recordTitle, messages);
                if (json == null) {
                    return;
                }
                sendMessageWithJsonObject(newSessionId, json);
                NotificationCenter.post("NOTIFICATION_REPOST_FINISH", new Object[0]);
            }
        });
    }

    /**
     * Deletes on the global executor and then posts DELETE_SINGLE_MESSAGE. deleteMessage returns
     * true in every case, so the notification always follows.
     */
    @Override
    public void deleteMessageInfo(final String sessionId, final long msgId)
    {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                deleteMessage(sessionId, msgId);
                NotificationCenter.post("DELETE_SINGLE_MESSAGE", new Object[]{sessionId, msgId});
            }
        });
    }

    @Override
    public void deleteMessageInfos(final String sessionId, final ArrayList msgIds)
    {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                deleteMessages(sessionId, msgIds);
                NotificationCenter.post("DELETE_MULTI_MESSAGE", new Object[]{sessionId, msgIds});

            }
        });
    }

    private boolean deleteMessage(String sessionId, Long msgId) {
        ArrayList msgIds = new ArrayList();
        msgIds.add(msgId);
        return deleteMessages(sessionId, msgIds);
    }

    /**
     * Removes messages locally. Negative ids are unsent temporary messages and are dropped from
     * the temporary table. Ids below -1000 in the assistant-10000 session also drop their
     * auto-reply record. Positive ids that exist are marked deleted and saved as one batch. Then
     * the local copy of every id is deleted and the search members are updated.
     */
    private boolean deleteMessages(String sessionId, ArrayList msgIds) {
        List deletedInfos = new ArrayList();
        for (Long msgId : (ArrayList<Long>) msgIds) {
            if ("assistant-10000".equals(sessionId) && msgId < -1000L) {
                modelManager.getAssistantModel().deleteAutoReplyInfo(msgId);
            }
            if (msgId < 0L) {
                modelManager.getDataManager().getMessageDao().deleteTmpMessage(sessionId, msgId);
            } else {
                MessageInfo info = modelManager.getDataManager().getMessageDao().getMessage(sessionId, msgId);
                // A positive id with no stored message is skipped for the rest of this loop,
                // attachment removal included, though its local copy is still deleted below.
                if (info == null) {
                    continue;
                }
                info.setDeleted();
                deletedInfos.add(info);
            }
            modelManager.getAttachmentModel().deleteMessageAttachments(sessionId, msgId);
        }
        modelManager.getDataManager().saveMessageList(deletedInfos);
        for (Object id : msgIds) {
            modelManager.getDataManager().getMessageDao().deleteLocalMessage(sessionId, (Long) id);
        }
        // The deleted messages leave the search index, so no search finds them.
        modelManager.getDataManager().updateChatMembers(sessionId, msgIds);
        // The session's show id becomes the newest message left over the range from max(cleared
        // id, first id) to the session's max msg id; -1 (none left) clears the session.
        SessionInfo sessionInfo = modelManager.getSessionModel().findSessionInfo(sessionId);
        // Example: with a native first id of 40 and a session first id of 30, the search for the
        // newest remaining message starts at 40.
        long max = Math.max(modelManager.getDataManager().getSessionDao().getNativeFirstMsgId(sessionId), sessionInfo.getFirstMsgId());
        long cursor = modelManager.getDataManager().getMessageDao().queryMaxMsgId(sessionId, max, sessionInfo.getMaxMsgId());
        modelManager.getDataManager().getSessionDao().setMaxShowMsgId(sessionId, cursor);
        return true;
    }

    /**
     * Clears a session's messages, sets its native first msg id to -1 and posts DELETE_MESSAGE
     * with the success flag. The -1 is written even when clearing failed.
     */
    @Override
    public void clearMessageInfo(final String sessionId)
    {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                boolean success = _clearMessageInfo(sessionId);
                modelManager.getDataManager().getSessionDao().setNativeFirstMsgId(sessionId, -1L);
                NotificationCenter.post("DELETE_MESSAGE", new Object[]{success, sessionId});
            }
        });
    }

    /**
     * Deletes the session's stored messages, then removes its attachments up to its max msg id.
     * The session info is read after the delete, so findSessionInfo must still return it at that
     * point.
     */
    @Override
    protected boolean _clearMessageInfo(String sessionId) {
        boolean success = modelManager.getDataManager().deleteSession(sessionId);
        SessionInfo sessionInfo = modelManager.getSessionModel().findSessionInfo(sessionId);
        modelManager.getAttachmentModel().deleteSessionAttachments(sessionId, sessionInfo.getMaxMsgId());

        return success;
    }

    @Override
    protected void clearLoadMessageId(String sessionId) {
        loadedMessageIds.remove(sessionId);
    }

    /**
     * Asks the server to revoke a message and revokes it locally only when the server answers 0.
     * If the local revoke returns no message, the code becomes -1. notifyRevocation then receives
     * the code with the message, or with null.
     */
    @Override
    public void revocation(final String sessionId,  final long msgId, final boolean delete) {

        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {

                SessionInfo sessionInfo = modelManager.getSessionModel().findSessionInfo(sessionId);

                Integer errCode = modelManager.getDataManager().getMessageDao().revokeMessage(sessionInfo.isInter(),sessionId, msgId);
                MessageInfo info = null;

                if (errCode.intValue() == 0) {
                    info = revokeMessage(sessionId, msgId, delete);
                    if (info == null) {
                        errCode = -1;
                    }
                }
                notifyRevocation(errCode, info);
            }
        });
    }

    /**
     * Applies a revoke announced by the server. No server call is made, and the notification is
     * posted only when a local message was found and marked.
     */
    @Override
    public void revocationByNetwork(final String sessionId,  final long msgId, final boolean delete)
    {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                MessageInfo info = revokeMessage(sessionId, msgId, delete);
                if (info != null) {
                    notifyRevocation(0, info);
                }
            }
        });
    }

    @Override
    protected void receiveNewMessagePush(final PushMsgInfo pushInfo)
    {
        handleNewMessagePush(pushInfo);
    }

    @Override
    public void sendImage(String sessionId, String path, boolean isOriginalImg)
    {
        sendImageMessage(sessionId, path, isOriginalImg);
    }

    @Override
    public void sendImages(String sessionId, List paths, boolean isOriginalImg)
    {
        sendImageBatch(sessionId, paths, isOriginalImg);
    }

    /**
     * Returns the part after the last slash: "/sdcard/a/b.jpg" gives "b.jpg". A path with no
     * slash, or a null or empty path, gives "".
     */
    public static String getFileNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int index = path.lastIndexOf("/");
        if (index != -1) {
            return path.substring(index + 1);
        }
        return "";
    }

    /**
     * Builds a msgType 21 notice that a file was received, with simplified, traditional and
     * English texts for the other side. The "others" entry carries this account's gid, its own
     * texts and unDisplay=true. notifyNewMessage and markSendSucceeded skip this account's type 21
     * messages when UIModel.unDisplay reports true.
     */
    public static JSONObject buildOfflineFileRecvContent(Attachment file) {

        JSONObject json = new JSONObject();
        json.put("msgType", Integer.valueOf(21));

        {
            JSONArray simplifiedArray = new JSONArray();

            JSONArray traditionalArray = new JSONArray();

            JSONArray englishArray = new JSONArray();

            {

                JSONObject obj = new JSONObject();
                // Each text holds the file's name followed by its size text. The size is read from
                // the file on disk when the content is built.
                obj.put("txt", String.format("对方已接收离线文件\"%s\"(%s)", file.getName(), FileUtils.getFileSizeText(FileUtils.getFileLength(file.getFilePath()))));
                simplifiedArray.add(obj);

                obj = new JSONObject();
                obj.put("txt", String.format("對方已下載離線檔案\"%s\"(%s)", file.getName(), FileUtils.getFileSizeText(FileUtils.getFileLength(file.getFilePath()))));
                traditionalArray.add(obj);

                obj = new JSONObject();
                obj.put("txt", String.format("File \"%s\"(%s)", file.getName(), FileUtils.getFileSizeText(FileUtils.getFileLength(file.getFilePath()))));
                englishArray.add(obj);
            }

            json.put("simplified", simplifiedArray);
            json.put("traditional", traditionalArray);
            json.put("english", englishArray);
        }

        {
            JSONArray otherArray = new JSONArray();
            JSONObject otherObj = new JSONObject();

            JSONArray othersgidsArray = new JSONArray();
            othersgidsArray.add(Long.valueOf(AppSessionManager.getAccountModel().getAccountInfo().getGid()));
            otherObj.put("gids",othersgidsArray);

            JSONArray simplifiedArray = new JSONArray();

            JSONArray traditionalArray = new JSONArray();

            JSONArray englishArray = new JSONArray();

            {

                JSONObject obj = new JSONObject();
                obj.put("txt", String.format("你已接收离线文件\"%s\"(%s)", file.getName(), FileUtils.getFileSizeText(FileUtils.getFileLength(file.getFilePath()))));
                simplifiedArray.add(obj);

                obj = new JSONObject();
                obj.put("txt", String.format("你已下載離線檔案\"%s\"(%s)", file.getName(), FileUtils.getFileSizeText(FileUtils.getFileLength(file.getFilePath()))));
                traditionalArray.add(obj);

                obj = new JSONObject();
                obj.put("txt", String.format("你已下載離線檔案\"%s\"(%s)", file.getName(), FileUtils.getFileSizeText(FileUtils.getFileLength(file.getFilePath()))));
                englishArray.add(obj);
            }

            otherObj.put("simplified", simplifiedArray);
            otherObj.put("traditional", traditionalArray);
            otherObj.put("english", englishArray);

            otherObj.put("unDisplay", java.lang.Boolean.TRUE);

            otherArray.add(otherObj);
            json.put("others", otherArray);
        }

        return json;
    }

    /**
     * Builds msgType 7 content holding the display string and the parsed text. sendSmsMessages
     * adds the mobiles list afterwards.
     */
    public static JSONObject buildSmsContent(String displayReceivers, String content) {
        JSONObject json = new JSONObject();
        JSONArray textArray = parseTextSegments(content);

        json.put("msgType", Integer.valueOf(7));
        json.put("displayReceivers", displayReceivers);
        json.put("text", textArray);
        return json;
    }

    public static JSONObject buildTextContent(String content, Pair... infos)
    {
        return buildTextContentWithRef(content,null,infos);
    }

    public static JSONObject buildTextContentWithRef(String content,UIReferenceInfo uiReferenceInfo,Pair... infos)
    {
        JSONObject json = new JSONObject();
        JSONArray textArray = parseTextSegments(content);

        int msgType;

        if (infos.length <= 0 && uiReferenceInfo == null) {
            msgType = 0;
        } else {
            msgType = 10;
        }

        json.put("msgType", Integer.valueOf(msgType));
        json.put("text", textArray);

        if (msgType == 10) {
            List atUser = new ArrayList();
            List atList = new ArrayList();

            // Each pair carries the gid first and the display text second.
            Pair[] newInfos = (Pair[]) infos.clone();

            for (int i = 0; i < infos.length; i++) {
                atUser.add((Long) newInfos[i].first);
                atList.add((String) newInfos[i].second);
            }

            json.put("atUser",atUser);

            {
                JSONObject obj = new JSONObject();
                obj.put("atList", atList);
                textArray.add(0, obj);
            }

            // A reference without at-targets still produces type 10, with empty atUser and atList,
            // an "@name" text, and a reference object. That object holds the quoted message's id,
            // sender, time, session and parsed text.
            if (uiReferenceInfo != null){
                {
                    JSONObject obj = new JSONObject();
                    obj.put("txt", "@" + uiReferenceInfo.getName());
                    textArray.add(1, obj);
                }

                {
                    JSONObject objref = new JSONObject();

                    objref.put("msgId", Long.valueOf(uiReferenceInfo.getMsgId()));
                    objref.put("senderName", uiReferenceInfo.getName());
                    objref.put("sender", Long.valueOf(uiReferenceInfo.getGid()));
                    objref.put("time", Long.valueOf(uiReferenceInfo.getTime()));
                    objref.put("sessionId", uiReferenceInfo.getSessionId());

                    JSONArray referenceTextArray = parseTextSegments(uiReferenceInfo.getContent());
                    objref.put("text", referenceTextArray);

                    json.put("reference", objref);

                }
            }

        }

        return json;
    }

    /**
     * Builds msgType 26 content. Its fileId is the map image's file id, and its location object
     * holds latitude, longitude and zoom. Null is returned when the point is missing, the map
     * image file is absent, or the image's decoded width or height is not positive.
     */
    private JSONObject buildLocationContent(PoiInfo info, int mapZoom, String mapImgPath)
    {
        if (info == null) {
            Logger.error("send a location but poiInfo is null");
            return null;
        }

        File file = new File(mapImgPath);
        if (!file.exists()) {
            Logger.error("send a location but map path is not exist " + mapImgPath);
            return null;
        }

        Point p = ImagePresenter.getImageWidthAndHeight(mapImgPath);
        if ((p.x <= 0) || (p.y <= 0)) {
            Logger.error("wrong map image size" + JSON.toJSONString(p));
            return null;
        }

        JSONObject json = new JSONObject();
        json.put("msgType", Integer.valueOf(26));
        json.put("fileId", CipherHttp.FileId(mapImgPath));
        json.put("title", info.getTitle());
        json.put("address", info.getContent());

        {
            JSONObject obj = new JSONObject();
            obj.put("lat", Double.valueOf(info.getLatLng().latitude));
            obj.put("lng", Double.valueOf(info.getLatLng().longitude));
            obj.put("zoom", Integer.valueOf(mapZoom));
            json.put("location", obj);

        }
        return json;
    }

    /**
     * Builds msgType 4 content keyed by the recording's file id, with its duration, name and byte
     * length. Returns null when the file is gone.
     */
    private JSONObject buildVoiceContent(String path, int duration)
    {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        JSONObject json = new JSONObject();
        json.put("id", CipherHttp.FileId(path));
        json.put("time", Integer.valueOf(duration));
        json.put("name", file.getName());
        json.put("size", Long.valueOf(file.length()));
        json.put("msgType", Integer.valueOf(4));
        return json;
    }

    /**
     * Builds msgType 13 content. Returns null when the file is missing or ImagePresenter cannot
     * read its frame size and duration. The name joins a generated timestamp name to the file's
     * own name, so "/v/clip.mp4" becomes "<timestamp>.clip.mp4". A path with no slash gets
     * "<timestamp>.mp4".
     */
    private JSONObject buildVideoContent(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        Pair p = ImagePresenter.getVideoParams(path);
        if (p == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        json.put("id", CipherHttp.FileId(path));

        String pathName = getFileNameFromPath(path);
        if (pathName != "") {
            json.put("name", DateUtils.generateTimestampName() + "." + pathName);
        } else {
            json.put("name", DateUtils.generateTimestampName() + ".mp4");
        }

        json.put("size", Long.valueOf(file.length()));
        json.put("width", Integer.valueOf(((Point) p.first).x));
        json.put("height", Integer.valueOf(((Point) p.first).y));
        json.put("time", p.second);
        json.put("msgType", Integer.valueOf(13));
        return json;
    }

    /**
     * Builds content for an ordinary file: msgType 11 when the upload API is the Qiniu type,
     * otherwise 3. prepareAndUploadFile later uses this type to choose between the Qiniu upload
     * and the server upload.
     */
    private JSONObject buildFileContent(String path)
    {
        File file = new File(path);
        if (!file.exists()) {
            Logger.error("send a file is not exist " + path);
            return null;
        }

        JSONObject json = new JSONObject();
        json.put("id", CipherHttp.FileId(path));
        json.put("name", file.getName());
        json.put("size", Long.valueOf(file.length()));

        if (modelManager.getUploadModel().uploadApiType() == YDUploadModel.UPLOAD_API_TYPE.QINIU){
            json.put("msgType", Integer.valueOf(11));
        }else {
          json.put("msgType", Integer.valueOf(3));
        }

        return json;
    }

    /**
     * Re-sends an existing attachment using its stored id, name and length. Returns null when no
     * attachment row exists for the file id. The msgType follows the same Qiniu rule as
     * buildFileContent.
     */
    private JSONObject buildAttachmentContent(MessageAttachmentInfo info)
    {
        Attachment attachment = modelManager.getDataManager().getAttachmentDb().loadAttachment(info.getFileId());
        if (attachment == null) {
            return null;
        }

        JSONObject json = new JSONObject();

        json.put("id", info.getFileId());
        json.put("size", Long.valueOf(info.getFileLength()));
        json.put("name", info.getDisplayName());

        if (modelManager.getUploadModel().uploadApiType() == YDUploadModel.UPLOAD_API_TYPE.QINIU){
            json.put("msgType", Integer.valueOf(11));
        }else {
            json.put("msgType", Integer.valueOf(3));
        }


        return json;
    }

    /**
     * Decides whether an image may be sent. A null config accepts, and a disabled config rejects.
     * Otherwise the configured value is compared with FileUtils.getFileLength(path). If the image
     * is too large and not an original, a compressed copy is made and tested. That copy is deleted
     * only when it is still too large.
     */
    public static boolean checkFileSizeLimit(CommonConfig limitConfig, String path, boolean isOriginal) {
        if (limitConfig == null) {
            return true;
        }
        if (!limitConfig.isEnable()) {
            return false;
        }
        if (limitConfig.getValueByMB() >= FileUtils.getFileLength(path)) {
            return true;
        }
        if (!isOriginal) {
            String newPath = ImagePresenter.reduceBitmapSize(path);
            if (limitConfig.getValueByMB() >= FileUtils.getFileLength(newPath)) {
                return true;
            }
            FileUtils.deleteFile(newPath);
        }
        return false;
    }

    /**
     * Same rule without compression: a null config accepts, a disabled config rejects, and
     * otherwise the file length must not exceed the configured value.
     */
    public static boolean isSizeWithinLimit(CommonConfig limitConfig, String path) {
        return (limitConfig == null) || (limitConfig.isEnable() && limitConfig.getValueByMB() >= FileUtils.getFileLength(path));
    }

    /**
     * Posts NOTIFICATION_FILE_TOO_LARGE on the main executor one second later.
     */
    public static void notifyFileTooLarge(final String sessionId, final CommonConfig limitConfig) {
        TaskManager.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() {
                NotificationCenter.post("NOTIFICATION_FILE_TOO_LARGE", new Object[]{sessionId, limitConfig});
            }
        }, 1000L);
    }

    // type: 0 image, 1 file, 2 audio, 3 video, 4 file of an inter session
    private boolean checkSendLimit(String sessionId, int type, String path, boolean... isOriginal)
    {
        // An unknown session rejects. Inter sessions use the RCA file config whatever the type, so
        // an image sent in one is checked without compression.
        SessionInfo pi = modelManager.getSessionModel().findSessionInfo(sessionId);
        if (pi == null) {
            return false;
        }

        if (pi.isInter()) {
            type = 4;
        }

        CommonConfig limitConfig;
        switch (type) {
            case 0:
                limitConfig = modelManager.getDataManager().getMemoDao().getImageUploadConfig();
                break;
            case 1:
                limitConfig = modelManager.getDataManager().getMemoDao().getFileUploadConfig();
                break;
            case 2:
                limitConfig = modelManager.getDataManager().getMemoDao().getAudioConfig();
                break;
            case 3:
                limitConfig = modelManager.getDataManager().getMemoDao().getVideoUploadConfig();
                break;
            case 4:
                limitConfig = modelManager.getDataManager().getMemoDao().getRcaFileConfig();
                break;
            default:
                return true;
        }
        // Only images (type 0) go through checkFileSizeLimit. The optional isOriginal flag counts
        // as false when omitted. Any rejection posts the too-large notice.
        boolean isAccept;
        if (type == 0) {
            isAccept = checkFileSizeLimit(limitConfig, path, (isOriginal.length > 0) && isOriginal[0]);
        } else {
            isAccept = isSizeWithinLimit(limitConfig, path);
        }

        if (!isAccept) {
            notifyFileTooLarge(sessionId, limitConfig);
        }

        return isAccept;
    }

    /**
     * Guards reposts. Messages with negative ids are local and pass without a check. For stored
     * messages, the first file not present locally posts
     * NOTIFICATION_FILE_NOT_DOWNLOADED_NOR_EXIST with an image, video, audio or file text, and the
     * repost is refused.
     */
    private boolean checkFilesExist(ChatMsgInfo chatMsgInfo) {
        if (chatMsgInfo.getMsgId() < 0L) {
            return true;
        }
        for (UIFileInfo fileInfo : chatMsgInfo.getAllFile()) {
            if (!fileInfo.isFileExist()) {
                if (fileInfo instanceof UIImageInfo) {
                    NotificationCenter.post("NOTIFICATION_FILE_NOT_DOWNLOADED_NOR_EXIST",
                            new Object[]{ResourceUtils.getFormattedString(R.string.imageNotDownloaded)});
                } else if (fileInfo instanceof UIVideoInfo) {
                    NotificationCenter.post("NOTIFICATION_FILE_NOT_DOWNLOADED_NOR_EXIST",
                            new Object[]{ResourceUtils.getFormattedString(R.string.videoNotDownloaded)});
                } else if (fileInfo instanceof UIAudioInfo) {
                    NotificationCenter.post("NOTIFICATION_FILE_NOT_DOWNLOADED_NOR_EXIST",
                            new Object[]{ResourceUtils.getFormattedString(R.string.audioNotDownloaded)});
                } else {
                    NotificationCenter.post("NOTIFICATION_FILE_NOT_DOWNLOADED_NOR_EXIST",
                            new Object[]{ResourceUtils.getFormattedString(R.string.fileNotDownloaded)});
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public void sendFile(final String sessionId, final String path, final int type)
    {
        sendFileMessage(sessionId, path, type);
    }

    /**
     * Records a local file under a file id in READY state, so later upload and display code can
     * map the id back to the path. GIF files are flagged. Callers stop sending when the attachment
     * model's save fails.
     */
    private boolean saveAttachment(String fileId, String path, int type, int size)
    {
        Attachment attachment = new Attachment();
        attachment.setFilePath(path);
        attachment.setFileId(fileId);
        attachment.setSizeType(size);
        attachment.setAttachmenType(type);
        attachment.setFileState(Attachment.AttachmentState.READY.getValue());

        if (FileUtils.isGif(path)) {
            attachment.setisGIF(true);
        }

        return modelManager.getAttachmentModel().saveAttachment(attachment);
    }

    @Override
    public void sendAudio(final String sessionId,  final String path, final int duration)
    {
        sendAudioMessage(sessionId, path, duration);
    }

    @Override
    public void sendFileWithMessageAttachmentId(final String sessionId, final long id)
    {
        sendFileByAttachmentId(sessionId, id);

    }

    @Override
    public void sendNetDiskFile(final String sessionId, final HashMap map)
    {
        sendNetDiskFileMessage(sessionId, map);
    }

    @Override
    public void sendOnlineDocFile(final String sessionId, final HashMap map)
    {
        sendOnlineDocMessage(sessionId, map);
    }

    /**
     * Posts itemType and itemId to the net disk info endpoint and answers with a map of string
     * values. On a failed request, the canDownload and exist keys are present with null values.
     * The listener runs on the global executor thread.
     */
    @Override
    public void fetchYDNetdiskDirfileInfo(final String itemType, final String itemId,final TaskCallback listener) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                params.put("itemType", itemType);
                params.put("itemId", itemId);

                JSONObject dirfileInfo =  (JSONObject)HttpRequester.post(YDURL.NetDisk.DIRFILEINFO, params.toJSONString(), new YDHttpCallback<JSONObject>() {
                    @Override
                    public JSONObject onFailure(YDHttpResponse response) {
                        return null;
                    }

                    @Override
                    public JSONObject onSuccess(YDHttpResponse response) {
                        return response.getJson();
                    }
                });

                HashMap dirFileMap = new HashMap();
                dirFileMap.put("dird", null);
                dirFileMap.put("canDownload", null);
                dirFileMap.put("exist", null);
                if (dirfileInfo != null)
                {
                    dirFileMap.put("dirId", dirfileInfo.getString("dirId"));
                    dirFileMap.put("canDownload", dirfileInfo.getString("canDownload"));
                    dirFileMap.put("exist", dirfileInfo.getString("exist"));
                }

                listener.onFinished(dirFileMap);
            }
        });
    }

    /**
     * Answers with the folder URL from the net disk endpoint, or null on failure. gotoDirId is
     * sent only when given.
     */
    @Override
    public void fetchYDNetdiskDirfileFolderUrl(final String appId, final String gotoDirId,final TaskCallback listener) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                body.put("appId", appId);
                if (gotoDirId != null) {
                    body.put("gotoDirId" , gotoDirId);
                }

                JSONObject json = (JSONObject)HttpRequester.post(YDURL.NetDisk.DIRFILEURL, body.toJSONString(), new YDHttpCallback<JSONObject>() {
                    @Override
                    public JSONObject onFailure(YDHttpResponse response) {
                        return null;
                    }

                    @Override
                    public JSONObject onSuccess(YDHttpResponse response) {
                        return response.getJson();
                    }
                });
                String folderURL = null;
                if (json != null)
                {
                    folderURL = json.getString("url");
                }
                listener.onFinished(folderURL);
            }
        });
    }

    /**
     * Replaces the $TOKEN$ placeholder in url with the identify token and fetches the text. When
     * code is 0 the listener gets the msg field; a parse failure or any other code gives null.
     */
    @Override
    public void sendYDOnlineDocStateAgreeToReject(final String url,final TaskCallback listener) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {

                String ydurl = url;
                String token = YDApiClient.INSTANCE.getModelManager().getOtherModel().getIdentifyToken();
                ydurl = ydurl.replace("$TOKEN$", token);
                String result = HttpRequester.fetchText(ydurl);
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(result);
                } catch (JSONException e) {
                    Logger.error(e);
                }

                int error_code = jsonObject != null ? jsonObject.getIntValue("code") : -1;

                if (error_code == 0) {
                    String msg = jsonObject.getString("msg");
                    listener.onFinished(msg);

                } else {
                    listener.onFinished(null);
                }

            }
        });
    }

    /**
     * Sends a stored sticker from the account's sticker directory. The limit check passes
     * isOriginal=true, so no compressed copy is made. buildImageContent is called with
     * isBackground=true, which adds isSticker=1, and keeps the caller's isGif as preserveGif.
     * Assistant sessions send the Base64 of the content JSON through the assistant model instead
     * of the normal send path.
     */
    @Override
    public void sendSticker(final String sessionId,  final String name, final boolean isGif)
    {
        serialSender.post(new Task() {
            @Override
            public void run() {
                String path = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Sticker);

                String stickerPath = path + "/" + name;
                Logger.info(stickerPath + " :Sticker/sendSticker/path");

                if (!FileUtils.isFileExists(stickerPath)) {
                    return;
                }

                if (!checkSendLimit(sessionId, 0, stickerPath, true)) {
                    return;
                }


                SessionInfo p = modelManager.getSessionModel().findSessionInfo(sessionId);
                if (p == null) {
                    return;
                }

                Pair imageMsg;
                String fileId;

                if (p.isAppSession()) {
                    imageMsg = FileAppSessionModel.buildImageContent(stickerPath, true, isGif);

                } else {
                    imageMsg = buildImageContent(stickerPath, true, true, isGif);
                }


                if (imageMsg == null) {
                    return;
                }

                // The file id from the img object keys the sticker's attachment row.
                fileId = ((JSONObject) imageMsg.second).getString("id");

                if (!saveAttachment(fileId, stickerPath, MsgSegmentBase.ContentType.IMAGE.getValue(), 2)) {
                    return;
                }

                if (p.isAssistant()) {
                    // NO_WRAP keeps the Base64 text on one line.
                    String assistMsg = Base64.encodeToString(JSON.toJSONString(imageMsg.first).getBytes(),Base64.NO_WRAP );
                    modelManager.getAssistantModel().sendMessage(assistMsg, p.getSessionId());
                    return;
                }
                Logger.info(imageMsg + " :Sticker/sendSticker/pair");
                sendMessageWithJsonObject(sessionId, (JSONObject) imageMsg.first);
            }
        });
    }

    @Override
    public void sendVideo(final String sessionId, final String path)
    {
        sendVideoMessage(sessionId, path);
    }

    @Override
    public void sendLocation(final String sessionId,  final PoiInfo info, final int mapZoom, final String mapImgPath)
    {
        sendLocationMessage(sessionId, info, mapZoom, mapImgPath);
    }

    @Override
    public void sendText(String sessionId, String content)
    {
        sendText(sessionId, content, new Pair[0]);
    }

    @Override
    public void sendText(String sessionId, String content, Pair... infos) {
        sendText(sessionId, content,null,infos);
    }

    @Override
    public void sendText(String sessionId, String content, UIReferenceInfo uiReferenceInfo,Pair... infos)
    {
        sendTextMessage(sessionId, content, uiReferenceInfo,infos);
    }

    @Override
    public void sendSms(final String sessionId, final List mobiles, final String displayReceivers,  final String content,  final TaskCallback listener)
    {
        sendSmsMessages(sessionId, mobiles, displayReceivers, content, listener);
    }

    /**
     * Sends one image. After the limit check the content is built. For a non-original image, a
     * compressed copy is made and its file id replaces the content id. The attachment row links
     * that id to the original path before the message is sent.
     */
    private void sendImageMessage(final String sessionId, final String path, final boolean isOriginalImg)
    {
        serialSender.post(new Task() {
            @Override
            public void run() {
                if (!checkSendLimit(sessionId, 0, path, isOriginalImg)) {
                    return;
                }

                SessionInfo p = modelManager.getSessionModel().findSessionInfo(sessionId);
                if (p == null) {
                    return;
                }

                Pair imageMsg;

                boolean isGif = FileUtils.isGif(path);

                if (p.isAppSession()) {
                    imageMsg = FileAppSessionModel.buildImageContent(path, isOriginalImg,isGif);

                } else {
                    imageMsg = buildImageContent(path, isOriginalImg, false, isGif);
                }

                if (imageMsg == null) {
                    return;
                }
                JSONObject imgObj = (JSONObject) imageMsg.second;

                // isOrig is true for originals and GIFs, as set by buildImageContent.
                boolean isOrig = imgObj.getBooleanValue("isOrig");
                String fileId = imgObj.getString("id");
                if (!isOrig) {
                    String newPath = ImagePresenter.reduceBitmapSize(path);
                    if (!StringUtils.isEmptyOrNull(newPath)) {
                        fileId = CipherHttp.FileId(newPath);
                        imgObj.put("id", fileId);
                    }
                }

                if (!saveAttachment(fileId, path, MsgSegmentBase.ContentType.IMAGE.getValue(), 2)) {
                    return;
                }
                sendMessageWithJsonObject(sessionId, (JSONObject) imageMsg.first);
            }
        });
    }

    private void sendImageBatch(final String sessionId, final List paths, final boolean isOriginalImg)
    {
    }

    /**
     * Looks up a stored message attachment by its row id and re-sends it as file content. A
     * missing row or attachment stops without sending.
     */
    private void sendFileByAttachmentId(final String sessionId, final long id)
    {
        serialSender.post(new Task() {
            @Override
            public void run() {
                MessageAttachmentInfo fileData = modelManager.getDataManager().getAttachmentDb().findById2(id);

                if (fileData == null) {
                    return;
                }

                JSONObject json = buildAttachmentContent(fileData);

                if (json == null) {
                    return;
                }

                sendMessageWithJsonObject(sessionId, json);
            }
        });
    }

    /**
     * Sends a recording. An unencrypted file is encrypted into the account's audio directory as
     * <fileId>.amr, and the plain source is deleted even when encryption fails. The type 4
     * attachment then points at the encrypted copy.
     */
    private void sendAudioMessage(final String sessionId,  final String path, final int duration)
    {
        serialSender.post(new Task() {
            @Override
            public void run() {
                if (!new File(path).exists()) {
                    return;
                }

                if (!checkSendLimit(sessionId, 2, path)) {
                    return;
                }

                JSONObject json = buildVoiceContent(path, duration);
                if (json == null) {
                    return;
                }
                String fileId = json.getString("id");
                String encryptPath = path;
                if (!FileUtils.isEncryptionFile(encryptPath)) {
                    encryptPath = FileUtils.encryptFile(encryptPath, modelManager.getDataManager().getAccountPath(FileUtils.PathType.Audio), fileId + ".amr");

                    FileUtils.deleteFile(path);

                    if ((encryptPath == null) || !new File(encryptPath).exists()) {
                        return;
                    }
                }

                if (!saveAttachment(fileId, encryptPath, 4, 2)) {
                    return;
                }
                sendMessageWithJsonObject(sessionId, json);
            }
        });
    }

    /**
     * Sends a video only when a frame can be read from it. The video id and its preview id each
     * get an attachment row pointing at the video path. The frame is encrypted into the preview
     * directory and the bitmap is recycled before sending.
     */
    private void sendVideoMessage(final String sessionId, final String path)
    {
        serialSender.post(new Task() {
            @Override
            public void run() {

                if (!new File(path).exists()) {
                    return;
                }

                if (!checkSendLimit(sessionId, 3, path)) {
                    return;
                }

                JSONObject json = buildVideoContent(path);
                if (json == null) {
                    return;
                }

                Bitmap bitmap = ImagePresenter.getVideoFrame(path);

                if (bitmap != null) {
                    String fileId = json.getString("id");
                    if (!saveAttachment(fileId, path, MsgSegmentBase.ContentType.VIDEO.getValue(), 2)) {
                        return;
                    }

                    ImagePresenter.encryptAndSaveImage(bitmap, modelManager.getDataManager().getAccountPath(FileUtils.PathType.Tmp), modelManager
                        .getDataManager().getAccountPath(FileUtils.PathType.VideoPreview), fileId, false);

                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    // The preview is registered under the preview id that AttachmentDownloadApi
                    // derives from the video id.
                    String previewId = AttachmentDownloadApi.toPreviewFileId(fileId);

                    if (!saveAttachment(previewId, path, MsgSegmentBase.ContentType.VIDEO_PREVIEW.getValue(), 2)) {
                        return;
                    }
                    sendMessageWithJsonObject(sessionId, json);
                }
            }
        });
    }

    /**
     * Sends a location with its map snapshot. App sessions mark the content clientType 3. The map
     * image is encrypted into the file directory under its file id, and the original snapshot is
     * deleted whether or not encryption worked.
     */
    private void sendLocationMessage(final String sessionId, final PoiInfo info, final int mapZoom, final String mapImgPath)
    {
        serialSender.post(new Task() {
            @Override
            protected void run() {
                SessionInfo p = modelManager.getSessionModel().findSessionInfo(sessionId);
                if (p == null) {
                    return;
                }

                JSONObject json = buildLocationContent(info, mapZoom, mapImgPath);
                if (json == null) {
                    return;
                }

                if (p.isAppSession()) {
                    json.put("clientType", Integer.valueOf(3));
                }

                String fileId = json.getString("fileId");

                String encryptPath = FileUtils.encryptFile(mapImgPath, modelManager.getFileDirectory(FileUtils.PathType.File), fileId);

                FileUtils.deleteFile(mapImgPath);

                if (encryptPath == null) {
                    return;
                }

                if (!saveAttachment(fileId, encryptPath, MsgSegmentBase.ContentType.FILE.getValue(), 2)) {
                    return;
                }
                sendMessageWithJsonObject(sessionId, json);
            }
        });
    }

    // type 1 sends the file as an online document
    private void sendFileMessage(final String sessionId, final String path, final int type)
    {
        serialSender.post(new Task() {
            @Override
            public void run() {
                if (StringUtils.isEmptyOrNull(path)) {
                    return;
                }

                if (!checkSendLimit(sessionId, 1, path)) {
                    return;
                }

                // The path returned here is the one stored in the attachment row; null stops the
                // send.
                String localPath = DisplayUtils.encryptLogFile(path);
                if (localPath == null) {
                    return;
                }

                SessionInfo p = modelManager.getSessionModel().findSessionInfo(sessionId);
                if (p == null) {
                    return;
                }

                String tmpPath;

                // An encrypted local file is decrypted into the temp directory, so the content's
                // file id, name and size come from the plain bytes. The temp copy is deleted once
                // the content is built.
                if (FileUtils.isEncryptionFile(localPath)) {
                    tmpPath = FileUtils.decryptFile(localPath, modelManager.getDataManager().getAccountPath(FileUtils.PathType.Tmp), FileUtils.getName(localPath));
                    if (tmpPath == null) {
                        return;
                    }
                } else {
                    tmpPath = null;
                }

                JSONObject json;
                String fileId;

                if (p.isAppSession()) {
                    if (type == 1) {
                        json = FileAppSessionModel.buildDocContent(null, tmpPath != null ? tmpPath : localPath);

                        JSONArray textArray = json.getJSONArray("text");
                        JSONObject obj = textArray.getJSONObject(0);
                        fileId = obj.getString("fileId");
                    } else {
                        json = FileAppSessionModel.buildFileContent(tmpPath != null ? tmpPath : localPath);
                        fileId = json.getJSONObject("file").getString("id");
                    }

                    if (tmpPath != null) {
                        FileUtils.deleteFile(tmpPath);
                    }
                } else {
                    if (type == 1) {
                        json = buildOnlineDocContent(null, tmpPath != null ? tmpPath : localPath);

                        JSONArray textArray = json.getJSONArray("text");
                        JSONObject obj = textArray.getJSONObject(0);
                        fileId = obj.getString("fileId");
                    } else {
                        json = buildFileContent(tmpPath != null ? tmpPath : localPath);
                        fileId = json.getString("id");
                    }

                    if (tmpPath != null) {
                        FileUtils.deleteFile(tmpPath);
                    }
                }

                // Attachment type 30 marks an online document and 3 a plain file. The id comes
                // from the content just built.
                if (!saveAttachment(fileId, localPath, type == 1 ? 30 : 3, 2)) {
                    return;
                }
                sendMessageWithJsonObject(sessionId, json);
            }
        });
    }

    /**
     * App sessions send the text as notice content from FileAppSessionModel. Other sessions build
     * text content with the optional at-targets and reference.
     */
    private void sendTextMessage(final String sessionId, final String content, final UIReferenceInfo uiReferenceInfo,final Pair... infos)
    {
        serialSender.post(new Task() {
            @Override
            public void run() {
                SessionInfo p = modelManager.getSessionModel().findSessionInfo(sessionId);
                if (p == null) {
                    return;
                }
                JSONObject json;
                if (p.isAppSession()) {
                    json = FileAppSessionModel.buildNoticeContent(content);
                } else {
                    json = buildTextContentWithRef(content,uiReferenceInfo,infos);
                }

                if (json == null) {
                    return;
                }

                sendMessageWithJsonObject(sessionId, json);
            }
        });
    }

    /**
     * For net disk items, app sessions use FileAppSessionModel's item content and others use
     * buildNetDiskContent. The latter needs numeric itemType and itemSize strings in the map.
     */
    private void sendNetDiskFileMessage(final String sessionId, final HashMap map)
    {
        serialSender.post(new Task() {
            @Override
            public void run() {
                SessionInfo p = modelManager.getSessionModel().findSessionInfo(sessionId);
                if (p == null) {
                    return;
                }

                JSONObject json;

                if (p.isAppSession()) {
                    json = FileAppSessionModel.buildItemContent(map);
                } else {
                    json = buildNetDiskContent(map);
                }

                if (json == null) {
                    return;
                }

                sendMessageWithJsonObject(sessionId, json);
            }
        });
    }

    /**
     * Sends an SMS record synchronously on serialSender. The local message is created but not
     * saved as pending first. sendSmsRecord posts it and marks success, and the listener gets the
     * result pair on the main executor.
     */
    private void sendSmsMessages(final String sessionId, final List mobiles, final String displayReceivers, final String content, final TaskCallback listener) {
        serialSender.post(new Task() {
            @Override
            public void run() {
                JSONObject json = buildSmsContent(displayReceivers, content);
                if (json == null) {
                    return;
                }

                json.put("mobiles", mobiles);

                MessageInfo msg = createLocalMessage(sessionId, JSON.toJSONString(json));

                final Pair r = sendSmsRecord(msg, mobiles);
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        listener.onFinished(r);
                    }
                });
            }
        });
    }

    /**
     * Shares an online document given by map. The map branch sets operationType 1 and keeps the
     * docUrl, so prepareAndUploadFile uploads nothing for it.
     */
    private void sendOnlineDocMessage(final String sessionId, final HashMap map)
    {
        serialSender.post(new Task() {
            @Override
            public void run() {
                SessionInfo sessionInfo = modelManager.getSessionModel().findSessionInfo(sessionId);
                if (sessionInfo == null) {
                    return;
                }

                JSONObject json;

                if (sessionInfo.isAppSession()) {
                    json = FileAppSessionModel.buildDocContent(map, null);

                } else {
                    json = buildOnlineDocContent(map, null);
                }

                if (json == null) {
                    return;
                }
                sendMessageWithJsonObject(sessionId, json);
            }
        });
    }

    @Override
    protected void sendMessageWithJsonObject(String sessionId, JSONObject json)
    {
        sendMessage(createLocalMessage(sessionId, JSON.toJSONString(json)));
    }

    /**
     * Entry point for new messages and for resends without a request id. Content with no readable
     * msgType is dropped. The message is saved as a temporary row first, and nothing is sent if
     * that save fails.
     */
    @Override
    protected void sendMessage(final MessageInfo msg)
    {
        if (getMsgType(UIModel.messageInfoToJSONObject(msg)) == -1) {
            return;
        }
        if (!savePendingMessage(msg)) {
            return;
        }
        // A new random request id per call lets the retry service track this send apart from
        // earlier ones. The callback passes its Boolean to handleResult, which marks the message
        // failed.
        MessageRetryService.sendMessage(UUID.randomUUID().toString(), msg.getSessionId(), msg.getMsgId(), new TaskCallback() {
            public void handleResult(java.lang.Boolean result) {
                markSendFailed(msg);
            }

            @Override
            public void onFinished(Object result) {
                handleResult((java.lang.Boolean) result);
            }
        });
    }

    /**
     * Stores the message as MSG_FAIL, so the stored row reads as failed unless sendingMsgIds says
     * otherwise. It then switches the in-memory copy to MSG_PENDING, records its id in
     * sendingMsgIds and notifies listeners. loadFailSendMessages shows the stored row as pending
     * while the id is in sendingMsgIds.
     */
    private boolean savePendingMessage(MessageInfo msg) {
        msg.setMsgState(MessageInfo.MsgState.MSG_FAIL.getValue());
        boolean saved = modelManager.getDataManager().saveTmpMessageBlocking(msg);
        msg.setMsgState(MessageInfo.MsgState.MSG_PENDING.getValue());
        sendingMsgIds.add(msg.getId());
        notifyNewMessage(msg);
        return saved;
    }

    /**
     * Creates a new message from this account, stamped with the current time and state MSG_FAIL.
     * Sessions with read receipts turned on get type 1000. No msg id is set here;
     * postMessageToServer fills it in on success.
     */
    private MessageInfo createLocalMessage(String sessionId, String content)
    {
        YDAccountInfo ydAccountInfo = modelManager.getYdAccountInfo();

        MessageInfo msg = new MessageInfo();
        msg.setSendTime(System.currentTimeMillis());
        msg.setSender(ydAccountInfo.getGid());
        msg.setSessionId(sessionId);
        msg.setContent(content);
        msg.setMsgState(MessageInfo.MsgState.MSG_FAIL.getValue());

        if (modelManager.getSettingModel().isReceiptSession(sessionId)) {
            msg.setType(1000);
        }
        return msg;
    }

    /**
     * Builds msgType 28 content with one type 1 operation holding the item. itemType and itemSize
     * are parsed with Integer.parseInt and Long.parseLong, so non-numeric strings throw
     * NumberFormatException. Example: itemType "2" and itemSize "1024" become 2 and 1024L.
     */
    public JSONObject buildNetDiskContent(HashMap map)
    {
        JSONObject json = new JSONObject();
        json.put("msgType", Integer.valueOf(28));

        JSONObject file = new JSONObject();

        String type = (String)map.get("itemType");
        String size = (String)map.get("itemSize");

        file.put("itemType", Integer.valueOf(Integer.parseInt(type)));
        file.put("itemSize", Long.valueOf(Long.parseLong(size)));
        file.put("itemName", map.get("itemName"));
        file.put("itemId", map.get("itemId"));


        JSONObject operationInfo = new JSONObject();
        operationInfo.put("operationInfo", file);
        operationInfo.put("operationType", Integer.valueOf(1));


        JSONArray array = new JSONArray();
        array.add(operationInfo);

        json.put("text", array);
        return json;
    }

    /**
     * Builds msgType 30 content with one document entry. With a path, it builds a local document:
     * operationType 0, an empty docUrl, the file's id, name and size, and the path itself; null if
     * the file is missing. Without a path, the map gives fileId, owner and URL, with operationType
     * 1 and size 0.
     */
    public JSONObject buildOnlineDocContent(HashMap map, String path) {
        JSONObject json = new JSONObject();
        json.put("msgType", Integer.valueOf(30));


        JSONObject docFile = new JSONObject();
        Integer zero = 0;

        if (path != null) {
            File file = new File(path);
            if (!file.exists()) {
                Logger.error("send a file is not exist " + path);
                return null;
            }

            String userName = modelManager.getDataManager().getAccountInfo().getUserName();

            docFile.put("fileId", CipherHttp.FileId(path));
            docFile.put("docOwnerName", userName + "创建");
            docFile.put("docUrlName", file.getName());
            docFile.put("fileSize", Long.valueOf(file.length()));

            docFile.put("docOwner", "");
            docFile.put("docUrl", "");
            docFile.put("operationType", zero);
            docFile.put("path", path);

        } else {
            docFile.put("fileId", map.get("fileId"));
            docFile.put("docOwnerName", "");
            docFile.put("fileSize", zero);

            docFile.put("docOwner", map.get("docOwner"));
            docFile.put("docUrl", map.get("docUrl"));
            docFile.put("docUrlName", map.get("docUrlName"));
            docFile.put("operationType", Integer.valueOf(1));
        }

        JSONArray docArray = new JSONArray();
        docArray.add(docFile);

        json.put("text", docArray);
        return json;
    }

    /**
     * Builds a msgType 12 record. Each entry holds the sender gid, display name, send time and the
     * Base64 of the message content. Messages whose content comes back empty are left out, so the
     * list can be shorter than messages.
     */
    private JSONObject buildChatRecordContent(String titleName, ArrayList messages)
    {
        JSONObject json = new JSONObject();
        json.put("msgType", Integer.valueOf(12));
        json.put("title", titleName);
        ArrayList mArray = new ArrayList();
        for (int i = 0; i < messages.size(); i++) {

            {
                JSONObject obj = new JSONObject();
                obj.put("sender", Long.valueOf(((MessageInfo)messages.get(i)).getSender()));
                obj.put("senderName", UIModel.getOrgDisplayName(((MessageInfo)messages.get(i)).getSender()));
                obj.put("sendTime", Long.valueOf(((MessageInfo)messages.get(i)).getSendTime()));

                String content = buildBase64Content((MessageInfo)messages.get(i));

                if (StringUtils.isEmptyOrNull(content)) {
                    continue;
                }

                obj.put("content", content);
                mArray.add(obj);
            }
        }

        json.put("list", mArray);
        return json;
    }

    /**
     * Prepares one message for a chat record. At-messages lose their at flag, and each txt segment
     * is replaced by the second value of UIModel.getFilterText. The JSON is then Base64-encoded
     * without line breaks.
     */
    private String buildBase64Content(MessageInfo msg) {
        JSONObject json = UIModel.messageInfoToJSONObject(msg);
        if (json.getIntValue("msgType") == 10) {
            UIModel.clearAtFlag(json);
        }
        JSONArray textArray = json.getJSONArray("text");
        if (textArray != null) {
            for (int i = 0; i < textArray.size(); i++) {
                String filtered = (String) UIModel.getFilterText(textArray.getJSONObject(i).getString("txt")).second;
                textArray.getJSONObject(i).put("txt", filtered);
            }
        }
        return Base64.encodeToString(JSON.toJSONString(json).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Builds an at-message marked isAnnouncement. The text array ends with five entries: the
     * atList object inserted first, a fixed prefix, the title with a newline, the content, and a
     * newline plus "@" and the atAllName string. atUser holds the single id 1.
     */
    public static JSONObject buildAnnouncementContent(String title, String content)
    {
        JSONObject json = new JSONObject();


        JSONArray mArray = new JSONArray();
        int atAllName = R.string.atAllName;
        {

            JSONObject txtObj = new JSONObject();
            txtObj.put("txt", "[公告] ");
            mArray.add(txtObj);
            txtObj = new JSONObject();
            txtObj.put("txt", title + "\n");
            mArray.add(txtObj);
            txtObj = new JSONObject();
            txtObj.put("txt", content);


            mArray.add(txtObj);
            JSONObject txtNameObj = new JSONObject();
            txtNameObj.put("txt", "\n@" + ResourceUtils.getFormattedString(atAllName));
            mArray.add(txtNameObj);
        }

        json.put("msgType", Integer.valueOf(10));
        json.put("text", mArray);
        json.put("isAnnouncement", java.lang.Boolean.TRUE);

        List atUser = new ArrayList();

        List atList = new ArrayList();
        atUser.add(Long.valueOf(1L));
        atList.add("@" + ResourceUtils.getFormattedString(atAllName));
        json.put("atUser", atUser);



        {
            JSONObject obj = new JSONObject();
            obj.put("atList", atList);
            mArray.add(0, obj);
        }


        return json;
    }

    /**
     * Uploads through uploadFileWithCallback with the net disk content type, passing clientId as
     * the task's client id.
     */
    @Override
    public void uploadFileToNetDisk(String filePath, String clientId, TaskCallback listener)
    {
        uploadFileWithCallback(filePath, clientId, MsgSegmentBase.ContentType.NET_DISK_FILE, listener);
    }

    @Override
    public void uploadFileToSessionSpace(String filePath, String sessionId, TaskCallback listener)
    {
        uploadFileWithCallback(filePath, sessionId, MsgSegmentBase.ContentType.SESSION_SPACE_FILE, listener);
    }

    /**
     * Uploads an image without sending a message. Non-original images are compressed first, and
     * uploadFileToServer runs with no session. The (fileGuid, result code) pair reaches the
     * listener on the main executor.
     */
    @Override
    public void uploadImageOnly(final String path, final boolean isOriginal, final TaskCallback listener)
    {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                String uploadPath = !isOriginal ? ImagePresenter.reduceBitmapSize(path) : path;
                final Pair result = uploadFileToServer(null, uploadPath, MsgSegmentBase.ContentType.FILE);
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        listener.onFinished(result);
                    }
                });
            }
        });
    }

    /**
     * Uploads a message's file and returns the upload callback's Boolean. Progress is reported for
     * every type except audio. On success the server's fileId replaces the old id in the
     * attachment row, which is marked READY, and is stored in uploadResult.fileGuid. A 1002 status
     * code posts SERVER_EXCEED_LIMIT.
     */
    public boolean uploadFileOnServer(final MessageInfo msg, final boolean isInter, final String fileId, final MsgSegmentBase.ContentType type, String path, final UploadResult uploadResult)
    {
        YDURL.ID urlId = new YDURL.ID() {
            @Override
            public String getUrl() {
                return DisplayUtils.getUploadUrl(isInter, type);
            }
        };

        CipherHttpCallback progressListener;
        if (!MsgSegmentBase.ContentType.AUDIO.equals(type)) {
            progressListener = new CipherHttpCallback() {
                @Override
                public void OnProgress(double current, double total, double used, double totalUsed) {
                    // Only used and totalUsed reach the UPLOAD_ATTACHMENT_PROGRESS notification.
                    notifyUploadProgress(msg, fileId, current, total, used, totalUsed);
                }
            };
        } else {
            progressListener = null;
        }


        YDHttpCallback<java.lang.Boolean> listener = new YDHttpCallback<java.lang.Boolean>(){
            @Override
            public java.lang.Boolean onFailure(YDHttpResponse response) {
                if (response.getJsonStatusCodeFromResponse() == 1002) {
                    NotificationCenter.post("SERVER_EXCEED_LIMIT", new Object[0]);
                }
                return java.lang.Boolean.FALSE;
            }

            @Override
            public java.lang.Boolean onSuccess(YDHttpResponse response) {
                if ((response == null) || (response.getJson() == null)) {
                    return java.lang.Boolean.FALSE;
                }

                String newFileId = response.getJson().getString("fileId");
                // The attachment row was saved under the old file id, so it is loaded by that id
                // and re-keyed to newFileId.
                Attachment attachment = modelManager.getDataManager().getAttachmentDb().loadAttachment(fileId);
                attachment.setFileState(Attachment.AttachmentState.READY.getValue());
                attachment.setFileId(newFileId);

                uploadResult.fileGuid = newFileId;

                if (!AppSessionManager.getAccountModel().getAttachmentModel().saveAttachment(attachment)) {
                    Logger.error("upload File failed on saving attachment");
                    return java.lang.Boolean.FALSE;
                }
                return java.lang.Boolean.TRUE;
            }
        };

        MsgSegmentBase.ContentType videoType = MsgSegmentBase.ContentType.VIDEO;
        // Videos upload together with a preview image. The preview path is in the preview
        // directory for an encrypted source and in the temp directory otherwise. A missing preview
        // is generated from a frame of the video. An unencrypted preview file is deleted after the
        // upload.
        if (type.equals(videoType)) {
            String tmpPath;
            if (FileUtils.isEncryptionFile(path)) {
                tmpPath = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.VideoPreview) + "/" + fileId;
            } else {
                tmpPath = modelManager.getDataManager().getAccountPath(FileUtils.PathType.Tmp) + "/" + fileId;
            }

            if (!new File(tmpPath).exists()) {
                Bitmap bitmap = ImagePresenter.getVideoFrame(path);

                if (bitmap != null) {
                    if (!saveAttachment(fileId, path, videoType.getValue(), 2)) {
                        return false;
                    }

                    ImagePresenter.encryptAndSaveImage(bitmap, modelManager.getDataManager().getAccountPath(FileUtils.PathType.Tmp), modelManager
                            .getDataManager().getAccountPath(FileUtils.PathType.VideoPreview), fileId, false);

                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }

            boolean result = ((java.lang.Boolean)HttpRequester.uploadVideo(urlId, path, tmpPath, listener, progressListener)).booleanValue();
            if (!FileUtils.isEncryptionFile(tmpPath)) {
                FileUtils.deleteFile(tmpPath);
            }
            return result;
        }

        return ((java.lang.Boolean)HttpRequester.uploadFile(urlId, path, msg.getSessionId(), listener, progressListener)).booleanValue();
    }

    /**
     * Recomputes the system unread figure. Read states are synced first, and sessions that are
     * neither broadcast nor system stop there with null. The count is the set size minus each
     * returned id found in the set, floored at 0. Example: set {5,6,7} and ids [6,9] give 3 − 1 =
     * 2. The ids are then stored as read (2), the count is saved and
     * NOTIFICATION_SYSTEM_UNREAD_FINISH is posted.
     */
    private List updateSystemUnreadCount(final String sessionId, long from, long to, MessageInfo[] infos) {
        SharedPreferences share = YDApiClient.INSTANCE.getContext().getSharedPreferences("PermissionCommon", 0);
        syncReadStates(sessionId,infos);

        if (!SessionInfo.isBroadcast(sessionId) && !SessionInfo.isSystem(sessionId)) {
            return null;
        }

        List msgIdList = modelManager.getDataManager().getMessageDao().updateSessionState(sessionId, true);

        int unNumber;
        synchronized (allUnReadSystemMsgIds) {
        unNumber = (int) (long)allUnReadSystemMsgIds.size();

        Logger.info("unReadMessageMsgIds unNumber:" +  unNumber + " 。。unReadMessageMsgIds" + allUnReadSystemMsgIds + "。。" + "msgIdList" + msgIdList);

        if (msgIdList != null) {
            for (int i = 0; i < msgIdList.size(); i++) {
                long msgIds = (Long) msgIdList.get(i);

                for (int j = 0; j < allUnReadSystemMsgIds.size(); j++){
                    if (msgIds == ((Long) allUnReadSystemMsgIds.get(j)).longValue()) unNumber--;
                }
            }
        }
        }

        if (unNumber < 0) {
            unNumber = 0;
        }

        if (msgIdList != null) {
            for (int i = 0; i < msgIdList.size(); i++) {
                modelManager.getDataManager().updateMessageStates(sessionId, msgIdList, 2);
            }
        }

        SharedPreferences.Editor editor = share.edit();

        editor.putInt("SystemSessionUnreadNumber", unNumber);
        editor.apply();

        NotificationCenter.post("NOTIFICATION_SYSTEM_UNREAD_FINISH", new Object[0]);

        return msgIdList;
    }

    /**
     * Fetches read flags for the ids and stores 2 for read and 0 for unread. Flags are matched to
     * ids by position, so the DAO must return them in the same order and no more flags than ids.
     */
    private List updateMsgReadState(final String sessionId, final List unreadMsgIds) {
        List readStates = modelManager.getDataManager().getMessageDao().fetchMessageStates(sessionId, unreadMsgIds);

        for (int i = 0; i < readStates.size(); i++) {
            modelManager.getDataManager().updateMessageState(sessionId, (Long) unreadMsgIds.get(i), ((java.lang.Boolean) readStates.get(i)).booleanValue() ? 2 : 0);
        }
        return readStates;
    }

    /**
     * Empties the unread system set and stores 0 as the system unread count.
     */
    @Override
    public void cleanAllUnReadSystemMsgId(){

        synchronized (allUnReadSystemMsgIds) {
            allUnReadSystemMsgIds.clear();
        }
        SharedPreferences share = YDApiClient.INSTANCE.getContext().getSharedPreferences("PermissionCommon", 0);
        int unNumber = allUnReadSystemMsgIds.size();

        SharedPreferences.Editor editor = share.edit();

        editor.putInt("SystemSessionUnreadNumber", unNumber);
        editor.apply();
        NotificationCenter.post("NOTIFICATION_SYSTEM_UNREAD_FINISH", new Object[0]);
    }

    /**
     * Returns the shared list itself, not a copy, so the caller sees later changes to it.
     */
    @Override
    public ArrayList getAllUnReadSystemMsgId(){
        return (ArrayList)allUnReadSystemMsgIds;
    }

    /**
     * Drops one id from the unread set under the list's lock, then stores the new size and posts
     * NOTIFICATION_SYSTEM_UNREAD_FINISH.
     */
    @Override
    public void deleteSystemMessageState(final String sessionId, final long msgId) {
        synchronized (allUnReadSystemMsgIds) {
            if (allUnReadSystemMsgIds.contains(msgId)) {
                allUnReadSystemMsgIds.remove(Long.valueOf(msgId));
            }
        }

        SharedPreferences share = YDApiClient.INSTANCE.getContext().getSharedPreferences("PermissionCommon", 0);
        int unNumber = allUnReadSystemMsgIds.size();

        SharedPreferences.Editor editor = share.edit();

        editor.putInt("SystemSessionUnreadNumber", unNumber);
        editor.apply();
        NotificationCenter.post("NOTIFICATION_SYSTEM_UNREAD_FINISH", new Object[0]);
    }

    /**
     * Batch form of deleteSystemMessageState. Each id is removed under the list's lock, and the
     * count is stored once at the end.
     */
    @Override
    public void deleteSystemMessagesState(String sessionId,  ArrayList msgids) {
        synchronized (allUnReadSystemMsgIds) {
        for (int i = 0; i < msgids.size(); i++) {
            Long msgId = (Long) msgids.get(i);

            if (allUnReadSystemMsgIds.contains(msgId)) {
                allUnReadSystemMsgIds.remove(msgId);
            }
        }
        }

        SharedPreferences share = YDApiClient.INSTANCE.getContext().getSharedPreferences("PermissionCommon", 0);
        int unNumber = allUnReadSystemMsgIds.size();

        SharedPreferences.Editor editor = share.edit();

        editor.putInt("SystemSessionUnreadNumber", unNumber);
        editor.apply();
        NotificationCenter.post("NOTIFICATION_SYSTEM_UNREAD_FINISH", new Object[0]);
    }

    /**
     * Counts incoming messages toward recent contacts. A message adds to its sender's
     * recent-contact entry and message count only when the sender is another user and the session
     * is found locally and is not broadcast, group or isSession.
     */
    @Override
    public void setHotContact( final List messages) {

        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {

                for (MessageInfo msg : (List<MessageInfo>) messages) {
                    long sender = msg.getSender();
                    SessionInfo sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(msg.getSessionId());
                    if (sessionInfo != null && sender != modelManager.getYdAccountInfo().getGid() && !sessionInfo.isBroadcast()
                            && !sessionInfo.isGroup() && !sessionInfo.isSession()) {
                        modelManager.getDataManager().getAppStateCache().addRecentContact(sender);
                        modelManager.getDataManager().getAppStateCache().increaseMsgCount(sender);
                    }
                }
            }
        });
    }

    /**
     * Adds one reader to a message's receipt JSON, creating the receipt if needed; the key is the
     * reader's gid as a string. After a successful save, the receipt event id advances and
     * NOTIFICATION_READ_RECEIPT carries the number of members still unread. Example:
     * {"7":false,"9":false} with gid 7 becomes {"7":true,"9":false}.
     */
    @Override
    public void onReceiveReadReceipt(final long id, final String sessionId, final long msgId, final long gid)
    {
        modelManager.getDataManager().getOtherExecutor().post(new Task() {
            @Override
            protected void run() {
                ReceiptInfo r = modelManager.getDataManager().getMessageDao().findReceipt(sessionId, msgId);

                if (r == null) {
                    r = new ReceiptInfo();
                    r.setSessionId(sessionId);
                    r.setMsgId(msgId);
                }

                JSONObject json = JSON.parseObject(r.getReceipt());
                if (json == null) {
                    json = new JSONObject();
                }
                json.put(""+gid, java.lang.Boolean.TRUE);
                r.setReceipt(json.toJSONString());

                if (modelManager.getDataManager().saveReceipt(r)) {
                    modelManager.getDataManager().getAppStateCache().setMaxReceiptEventId(id);
                    Pair unReads = UIModel.splitToUnreadForReceipt(json);
                    NotificationCenter.post("NOTIFICATION_READ_RECEIPT", new Object[]{sessionId, msgId, ((List) unReads.second).size()});
                }
            }
        });
    }

    /**
     * Marks ids read on the server and stores state 2 locally when the server accepted the change,
     * or 1 when it did not. For sessions whose id contains "system-", the ids also leave the
     * unread set and the new count is stored.
     */
    @Override
    public void setIsReadAndPushToServer(final String sessionId, final List msgIdList)
    {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {

                boolean ret = modelManager.getDataManager().getMessageDao().setMessageStates(sessionId, msgIdList, true);
                modelManager.getDataManager().updateMessageStates(sessionId, msgIdList, ret ? 2 : 1);

                /*增加这个判断是用来减少系统消息未读条数*/
                if (sessionId.contains("system-")) {
                    SharedPreferences share = YDApiClient.INSTANCE.getContext().getSharedPreferences("PermissionCommon", 0);
                    share.getInt("SystemSessionUnreadNumber", 0);
                    synchronized (allUnReadSystemMsgIds) {
                    if (allUnReadSystemMsgIds.size() > 0) {
                        for (int i = 0; i < msgIdList.size(); i++){
                            Long msgId = (Long) msgIdList.get(i);

                            if (allUnReadSystemMsgIds.contains(msgId)){
                                allUnReadSystemMsgIds.remove(msgId);
                            }
                        }
                    }
                    }

                    int unNumber = allUnReadSystemMsgIds.size();

                    SharedPreferences.Editor editor = share.edit();

                    editor.putInt("SystemSessionUnreadNumber", unNumber);
                    editor.apply();
                    NotificationCenter.post("NOTIFICATION_SYSTEM_UNREAD_FINISH", new Object[0]);
                }
            }
        });
    }

    /**
     * Sends the offline-file-received notice, in single sessions only. The message is marked
     * deleted before it is sent.
     */
    @Override
    public void sendFileRecvDoneMsg(final String sessionId, final Attachment attachment) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                SessionInfo sessionInfo = modelManager.getSessionModel().findSessionInfo(sessionId);

                if (!sessionInfo.isSingleSession()) {
                    return;
                }

                String base64Content = JSON.toJSONString(buildOfflineFileRecvContent(attachment));
                MessageInfo msg = createLocalMessage(sessionId, base64Content);
                msg.setDeleted();
                sendMessage(msg);
            }
        });
    }

    /**
     * Blocking query for (from, to]. An empty or reversed range is widened to the last message:
     * from=20, to=20 becomes from=19. Auto-downloads run in the background, and sessions whose id
     * contains "system-" also recompute their unread count.
     */
    @Override
    public MessageInfo[] synQueryMsg(String sessionId, long from, long to) {
        if (from >= to) {
            from = to - 1;
        }
        MessageInfo[] infos = synQueryMsg(sessionId, from, to, null);
        handleAutoDownloads(sessionId, infos);

        // system sessions keep their own unread count
        if (sessionId.contains("system-")){
            updateSystemUnreadCount(sessionId,from,to,infos);
        }

        return infos;
    }

    /**
     * Background pass over loaded messages. A voice file that is on the server but not local is
     * downloaded on any network; images and video previews are downloaded only on Wi-Fi. Voice
     * messages and types 5 and 6 below state 4 have their read state refreshed.
     */
    private void handleAutoDownloads(final String sessionId, final MessageInfo[] infos)
    {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                List msgIds = new ArrayList();
                for (int i = 0; i < infos.length; i++) {
                    MessageInfo vinfo = infos[i];
                    if (vinfo != null) {
                        JSONObject json = UIModel.messageInfoToJSONObject(vinfo);
                        if (json == null) {
                            continue;
                        }
                        try {
                            int msgType = json.getIntValue("msgType");

                            switch (msgType) {
                                // There is no break here: voice messages fall through into the
                                // type 5/6 case, so they are also collected for the read-state
                                // refresh.
                                case 4: {
                                    ChatMsgInfo info = new ChatMsgInfo();
                                    UIModel.setChatMsgInfoContent(info, json);
                                    UIFileInfo ai = info.getUiAudioInfo();
                                    if ((!StringUtils.isEmptyOrNull(ai.getId())) && (ai.getState() != UIFileInfo.State.NOT_IN_SERVER) && (ai
                                        .getState() != UIFileInfo.State.EXITS)) {
                                        AttachmentDownloader.downloadVoice(ai.getId());

                                    }
                                }
                                case 5:
                                case 6:
                                    if (infos[i].getMsgState() < 4) {
                                        msgIds.add(Long.valueOf(infos[i].getMsgId()));
                                    }
                            }

                            if (!DisplayUtils.isWifiActive(YDApiClient.INSTANCE.getContext())) {
                                continue;
                            }

                            if ((msgType == 1) || (msgType == 13)) {
                                ChatMsgInfo info = new ChatMsgInfo();
                                UIModel.setChatMsgInfoContent(info, json);

                                if (msgType == 1) {
                                    if (!StringUtils.isEmptyOrNull(info.getUiImageInfo().getId())) {
                                        if ((info.getUiImageInfo().getState() != UIFileInfo.State.NOT_IN_SERVER) && (info.getUiImageInfo()
                                            .getState() != UIFileInfo.State.EXITS)) {
                                            // Images no larger than the auto-download size setting
                                            // are fetched with mode 2, larger ones with mode 1.
                                            int mode = 1;

                                            if (info.getUiImageInfo().getSize() <= modelManager.getSettingModel().getAutoDownloadImgSize()) {
                                                mode = 2;
                                            }
                                            AttachmentDownloader.downloadImage(info.getUiImageInfo().getId(), mode);
                                        }
                                    }
                                }
                                else if ((!StringUtils.isEmptyOrNull(info.getUiVideoInfo().getId())) && (info.getUiVideoInfo()
                                    .getState() != UIFileInfo.State.NOT_IN_SERVER) && (info.getUiVideoInfo()
                                    .getState() != UIFileInfo.State.EXITS)) {
                                    AttachmentDownloader.downloadVideoPreview(info.getUiVideoInfo().getId(), false);
                                }
                            }
                        }
                        catch (JSONException e) {
                            Logger.error(e);
                        }
                    }
                }

                if (msgIds.size() > 0) {
                    updateMsgReadState(sessionId, msgIds);
                }
            }
        });
    }

    /**
     * Loads (from, to] locally, reports it, then fills holes from the server. Old local messages
     * are merged in for the listener. If holes exist, one request covers them: new messages are
     * stored, and a failed request is queued on NetworkRetryService. The listener then gets a
     * report with TRUE. The method returns the merged array when old local messages exist.
     */
    @Override
    public MessageInfo[] synQueryMsg(final String sessionId, final long from, long to, TaskCallback listener)
    {
        long oldFrom = from;

        // Returns one slot per id in [from + 1, to], null where the message is not stored locally,
        // so a message's index is msgId − from − 1.
        MessageInfo[] infos = modelManager.getDataManager().getMessageDao().getMessages(sessionId, from + 1, to);

        MessageInfo[] oldInfos = modelManager.getDataManager().getMessageDao().getOldLocalMessages(sessionId, from + 1, to + 1);

        if (oldInfos.length > 0) {
            MessageInfo[] mergeInfos = mergeMessageArrays(infos, oldInfos);

            if (listener != null) {
                fillReceiptJson(mergeInfos);
                listener.onFinished(new Pair(java.lang.Boolean.FALSE, mergeInfos));
            }
        } else if (listener != null) {
            fillReceiptJson(infos);
            listener.onFinished(new Pair(java.lang.Boolean.FALSE, infos));
        }

        // exist tracks the last present id. Each run of missing ids becomes a pair (last present
        // id, last missing id).
        long exist = oldFrom;

        List pairs = new ArrayList();
        // Example: from=10 and to=15 with only 11 and 14 present give the pairs (11,13) and
        // (14,15).
        for (long i = from + 1; i <= to; i += 1) {
            int index = (int) (i - from - 1);

            if (infos[index] != null) {
                long end = i - 1;
                if (exist < end) {
                    pairs.add(new Pair(Long.valueOf(exist), Long.valueOf(end)));
                }
                exist = i;
            }
        }

        if (exist != to) {
            pairs.add(new Pair(Long.valueOf(exist), Long.valueOf(to)));
        }

        // to shrinks to the smallest pair start and oldFrom grows to the largest pair end, so
        // pairs (11,13) and (14,15) give a request from 12 to 15. Ids already present in that span
        // are skipped later by filterMissingMessages.
        for (int i = 0; i < pairs.size(); i++) {
            long miss = ((Long)((Pair)pairs.get(i)).first).longValue();
            long exists = ((Long)((Pair)pairs.get(i)).second).longValue();
            to = Math.min(miss, to);
            oldFrom = Math.max(exists, oldFrom);
        }

        if (pairs.size() > 0) {
            long requestFrom = to + 1;
            YDHttpResponse response = modelManager.getDataManager().getMessageDao().fetchMessagesResponse(sessionId, requestFrom, oldFrom);
            int errorCode = response.getErrorCode();
            int statusCode = response.getHttpStatusCode();
            List msgList = new ArrayList();
            if (response.getJson() != null) {
                msgList = modelManager.getDataManager().getMessageDao().parseHotContactMessages(response.getJson());
            }

            // Error code 1007 leaves msgList null, which skips both storing and the retry.
            if (response.getErrorCode() == 1007) {
                msgList = null;
            }


            if ((msgList != null) && (msgList.size() > 0)) {
                // filterMissingMessages writes the fetched messages into infos, so the arrays
                // returned and reported below include them.
                List truncedInfos = filterMissingMessages(msgList, from, infos);
                modelManager.getDataManager().saveMessageList(truncedInfos);
            } else if ((msgList != null) && (errorCode != 0)) {

                // A retry is queued only when the response carried no messages and reported a
                // non-zero error.
                ReceiverMessageRetryInfo info = new ReceiverMessageRetryInfo().setSessionId(sessionId).setFrom(requestFrom).setTo(oldFrom).setRetryTimes(0L).setStatusCode(statusCode);

                NetworkRetryService.addTask(new RetryTask<>(new RetryCallable(info)
                {
                    // Each retry fetches the saved range again after a 50 ms pause. It ends when
                    // messages arrive or the error code is 0. The first non-zero HTTP status is
                    // recorded and resets the count. With a status, it stops once the count read
                    // at the start reaches 3; without one, at 60. Each attempt that gets no
                    // messages adds one to the count.
                    @Override
                    public java.lang.Boolean call()
                    {
                        try
                        {
                            Thread.sleep(50L);
                        }
                        catch (Exception e) {}
                        ReceiverMessageRetryInfo bean = (ReceiverMessageRetryInfo) getInfo();
                        YDHttpResponse response = modelManager.getDataManager().getMessageDao().fetchMessagesResponse(bean.getSessionId(), bean.getFrom(), bean.getTo());

                        int errorCode = response.getErrorCode();
                        int statusCode = response.getHttpStatusCode();
                        List msgList = new ArrayList();
                        if(response.getJson() != null){
                            msgList = modelManager.getDataManager().getMessageDao().parseHotContactMessages(response.getJson());
                        }
                        if (response.getErrorCode() == 1007) {
                            msgList = null;
                        }

                        boolean handleFinished = (msgList != null) && (msgList.size() > 0);

                        long temp = bean.getRetryTimes();
                        Logger.info("pullMessage:" + msgList + "getRetryTimes:" + temp);
                        if (handleFinished) {
                            MessageInfo[] infos = modelManager.getDataManager().getMessageDao().getMessages(sessionId, bean.getFrom(), bean.getTo());

                            // infos here starts at bean.getFrom(), so from − 1 is passed as the
                            // base to keep the index at msgId − base − 1.
                            List truncedInfos = filterMissingMessages(msgList, bean.getFrom() - 1, infos);
                            modelManager.getDataManager().saveMessageList(truncedInfos);

                            NotificationCenter.post("NOTIFICATION_RETRY_MESSAGE_FROM_TO", new Object[]{bean.getSessionId(), Long.valueOf(bean.getFrom()), Long.valueOf(bean.getTo())});
                        } else {
                            bean.setRetryTimes(temp + 1);

                        }

                        if (errorCode == 0) {
                            handleFinished = true;
                        }

                        if ((bean.getStatusCode() == 0) && (statusCode != 0)) {
                            bean.setStatusCode(statusCode);
                            bean.setRetryTimes(0L);
                        }

                        if ((temp == 3L) && (bean.getStatusCode() != 0)) {
                            handleFinished = true;
                        }
                        if ((temp == 60L) && (bean.getStatusCode() == 0)) {
                            handleFinished = true;
                        }

                        return handleFinished;
                    }
                }));
            }
            // The listener hears the merged array again with FALSE, then infos with TRUE after the
            // server pass.
            if (oldInfos.length > 0) {
                MessageInfo[] mergeInfos = mergeMessageArrays(infos, oldInfos);
                if (listener != null) {
                    listener.onFinished(new Pair(java.lang.Boolean.FALSE, mergeInfos));
                }
            }
            if (listener != null) {
                listener.onFinished(new Pair(java.lang.Boolean.TRUE, infos));
            }
        }

        if (oldInfos.length > 0) {
            return mergeMessageArrays(infos, oldInfos);
        }

        return infos;
    }

    /**
     * Interleaves old local messages into the indexed array. An old message goes before the first
     * present message whose msgId is greater than its oldLocalMsgId. Null slots stay null, and
     * leftover old messages are appended. Example: [m11, null, m13] with one old message of
     * oldLocalMsgId 12 gives [m11, null, old, m13].
     */
    private MessageInfo[] mergeMessageArrays(MessageInfo[] infos, MessageInfo[] oldInfos) {
        MessageInfo[] mergeInfos = new MessageInfo[infos.length + oldInfos.length];

        int offset = 0;
        for (int i = 0; i < mergeInfos.length; i++) {
            int pos = i - offset;
            if (pos >= infos.length) {
                mergeInfos[i] = oldInfos[offset];
                offset++;
            } else {
                MessageInfo info = infos[pos];
                MessageInfo oldInfo = offset < oldInfos.length ? oldInfos[offset] : null;
                if (info == null) {
                    continue;
                }

                if ((oldInfo != null) && (oldInfo.getOldLocalMsgId() < info.getMsgId())) {
                    mergeInfos[i] = oldInfos[offset];
                    offset++;
                }
                else {
                    mergeInfos[i] = info;
                }
            }
        }
        return mergeInfos;
    }

    /**
     * Puts fetched messages into empty slots of truncedInfos at index msgId − fromMsgId − 1 and
     * returns only those it placed. Ids outside the array, or already present, are skipped.
     * Example: with fromMsgId 10, a fetched msg 12 fills index 1 if that slot is null.
     */
    private List filterMissingMessages(List infos, long fromMsgId, MessageInfo[] truncedInfos) {
        List missedInfos = new ArrayList();

        for (int i = 0; i < infos.size(); i++) {
            int pos = (int) (((MessageInfo) infos.get(i)).getMsgId() - fromMsgId - 1);

            if ((pos >= truncedInfos.length) || (pos < 0)) {
                continue;
            }

            if (truncedInfos[pos] == null) {
                missedInfos.add((MessageInfo) infos.get(i));
                truncedInfos[pos] = (MessageInfo) infos.get(i);
            }
        }
        return missedInfos;
    }

    /**
     * Attaches stored receipt JSON to receipt messages using one batch query. The session id of
     * the last receipt message is used, so the array must hold a single session's messages.
     */
    private void fillReceiptJson(MessageInfo[] infos) {
        if (infos == null) {
            return;
        }

        List ids = null;

        String sessionId = null;
        for (int i = 0; i < infos.length; i++) {
            MessageInfo info = infos[i];
            if ((info != null) && (info.isReceipt())) {
                if (ids == null) {
                    ids = new ArrayList();
                }
                ids.add(Long.valueOf(info.getMsgId()));
                sessionId = info.getSessionId();
            }
        }

        if (ids == null) {
            return;
        }

        List infoList = modelManager.getDataManager().getMessageDao().findReceipts(sessionId, ids);
        if (infoList == null) {
            return;
        }

        LongSparseArray receipts = new LongSparseArray(infoList.size());
        for (ReceiptInfo ri : (List<ReceiptInfo>) infoList) {
            receipts.put(ri.getMsgId(), ri.getReceipt());
        }

        for (int i = 0; i < infos.length; i++) {
            MessageInfo info = infos[i];
            if ((info != null) && (info.isReceipt())) {
                info.setReceiptJson(JSON.parseObject((String) receipts.get(info.getMsgId())));
            }
        }
    }

    /**
     * Starts an upload as a named operation task. The random name lets OperationDispatcher track
     * this upload apart from others.
     */
    public void uploadFileWithCallback(String path, String clientId, final MsgSegmentBase.ContentType type, final TaskCallback listener)
    {
        String uploadSessionId = UUID.randomUUID().toString();
        OperationTask task = new OperationTask(new FileUploadTask(this, clientId, path, type, uploadSessionId, listener));
        OperationDispatcher.addNamedTask(uploadSessionId, task);
    }

    /**
     * Synchronous upload that returns (fileGuid or fileId, result code). A missing file gives
     * (null, fail). The server search runs first: any error code gives fail, even one that also
     * set exists; an existing file gives ok with its guid; a full quota gives limit exceeded.
     * Otherwise the file is uploaded, and the response's fileGuid is used when present.
     */
    final Pair uploadFileToServer(final String sessionId,  final String filePath, final MsgSegmentBase.ContentType type, CipherHttpCallback... callbacks)
    {
        if (!FileUtils.isFileExists(filePath)) {
            return new Pair(null, Integer.valueOf(resultFail));
        }
        final String fileId = CipherHttp.FileId(filePath);

        String fileName = FileUtils.getFileName(filePath);

        UploadResult result = new UploadResult();
        searchFileOnServer(false, fileId, sessionId, fileName, type, result);

        if (result.errorCode != 0) {
            return new Pair(result.fileGuid, Integer.valueOf(resultFail));
        }

        if (result.exists) {
            return new Pair(result.fileGuid, Integer.valueOf(resultOk));
        }

        if (result.exceedLimit) {
            return new Pair(result.fileGuid, Integer.valueOf(resultLimitExceeded));
        }

        final YDURL.ID urlId = new YDURL.ID() {
            @Override
            public String getUrl() {
                return DisplayUtils.getUploadUrl(false, type);
            }
        };

        YDHttpCallback<Pair> httpCallback = new YDHttpCallback<Pair>() {
            @Override
            public Pair onSuccess(YDHttpResponse response) {
                if (response != null && response.getJson() != null) {
                    if (response.getJson().containsKey("fileGuid")) {

                        String fileGuid = response.getJson().getString("fileGuid");

                        return new Pair(fileGuid, Integer.valueOf(resultOk));
                    }

                    return new Pair(fileId, Integer.valueOf(resultOk));
                }
                return new Pair(fileId, Integer.valueOf(resultFail));
            }

            @Override
            public Pair onFailure(YDHttpResponse response) {
                Logger.info(urlId.getUrl() + " errorCode:" + response.getJsonStatusCodeFromResponse());

                return new Pair(fileId, Integer.valueOf(resultFail));
            }
        };

        return (Pair)HttpRequester.uploadFile(urlId, filePath, sessionId, httpCallback, callbacks);
    }

    /**
     * Reports progress to the listener on the main executor as JSON. progress is a percentage and
     * updateTime is in seconds. Example: progress 512 of total 2048 gives 25.0.
     */
    final void postUploadProgress(final String fileGuid, final String clientGuid, final String path, final String fileId, final String fileName, final long totalLength, final double progress, final double total, final int state, final TaskCallback listener)
    {
        final JSONObject json = new JSONObject();
        json.put("fileGuid", fileGuid);
        json.put("clientGuid", clientGuid);

        json.put("fileId", fileId);

        json.put("fileName", fileName);
        json.put("fileSize", Long.valueOf(totalLength));
        json.put("progress", Double.valueOf(progress * 100.0D / total));
        json.put("updateTime", Long.valueOf(System.currentTimeMillis() / 1000L));

        json.put("state", Integer.valueOf(state));

        TaskManager.getMainExecutor().post(new Task() {
            @Override
            protected void run() {
                listener.onFinished(json);
            }
        });
    }

    private void notifyUploadProgress(MessageInfo msg, String fileId, double current, double total, double used, double totalUsed)
    {
        NotificationCenter.post("UPLOAD_ATTACHMENT_PROGRESS", new Object[]{msg, fileId, Double.valueOf(used), Double.valueOf(totalUsed)});
    }

    /**
     * Key of a message's operation task: session "s1" and msg 42 give
     * "MsgTask:SessionId:s1MessageId:42". resendMessage refuses to resend while a task with this
     * key is registered.
     */
    public static String buildMsgTaskKey(String sessionId, long msgId)
    {
        return String.format("MsgTask:SessionId:%sMessageId:%d", sessionId, Long.valueOf(msgId));
    }

    /**
     * One send attempt for a stored message. It uploads any file, posts the content, then reports
     * to MessageRetryService and to analytics. Success is marked only when the upload result is ok
     * and the post succeeds.
     */
    protected void sendMessageWithRetry(final MessageInfo msg, final String requestId)
    {
        final JSONObject json = UIModel.messageInfoToJSONObject(msg);
        final int type = getMsgType(json);
        if (type == -1) {
            return;
        }

        final String sessionEvent = YDAnalytics.getInstance().startEvent();

        prepareAndUploadFile(msg, json, new TaskCallback() {
            public void handleResult(Pair p) {
                // The pair from prepareAndUploadFile holds the result code first and the file
                // info, possibly null, second.
                int errorCode = ((Integer)p.first).intValue();
                UIFileInfo fileInfo = (UIFileInfo)p.second;

                boolean isSend;

                if (errorCode == resultOk && postMessageToServer(msg, type, requestId)) {
                    markSendSucceeded(msg);
                    MessageRetryService.onRetryResult(requestId, true);
                    isSend = true;
                } else {
                    isSend = false;
                    // An ordinary failure (fail, or an ok upload with a failed post) that has a
                    // request id is reported as false, and the message is marked failed only if
                    // onRetryResult returns false. Limit, send-error and exception results, or a
                    // missing request id, mark the message failed at once and report true.
                    if ((requestId != null) && ((errorCode == resultFail) || (errorCode == resultOk))) {
                        if (!MessageRetryService.onRetryResult(requestId, false)) {
                            markSendFailed(msg);
                        }
                    } else {
                        markSendFailed(msg);
                        MessageRetryService.onRetryResult(requestId, true);
                    }
                }

                // The analytics content type follows msgType; unlisted types count as plain text.
                SessionInfo sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(msg.getSessionId());
                YDAnalytics.EventContentType eventContentType = YDAnalytics.EventContentType.PLAIN_TEXT;
                switch (type) {
                    case 1:
                        eventContentType = YDAnalytics.EventContentType.IMG_TEXT;
                        break;
                    case 3:
                        eventContentType = YDAnalytics.EventContentType.FILE;
                        break;
                    case 22:
                        eventContentType = YDAnalytics.EventContentType.VOTE;
                        break;
                    case 20:
                        eventContentType = YDAnalytics.EventContentType.REVOCATION;
                        break;
                    case 26:
                        eventContentType = YDAnalytics.EventContentType.LOCATION;
                        break;
                    case 7:
                        eventContentType = YDAnalytics.EventContentType.SMS;
                        break;
                    case 10:
                        eventContentType = YDAnalytics.EventContentType.AT;
                        break;
                    case 4:
                        eventContentType = YDAnalytics.EventContentType.VOICE;
                        break;
                    case 12:
                        eventContentType = YDAnalytics.EventContentType.COMPOUND_MESSAGES;
                        break;
                    case 18:
                        eventContentType = YDAnalytics.EventContentType.APP_FILE;
                        break;
                    case 15:
                        eventContentType = YDAnalytics.EventContentType.APP_TEXT;
                        break;
                    case 16:
                        eventContentType = YDAnalytics.EventContentType.APP_IMG;
                }


                YDAnalytics.MsgEventInfo eventInfo = new YDAnalytics.MsgEventInfo();
                eventInfo.setErr_co(errorCode);
                eventInfo.setIs_receipt(msg.isReceipt());
                eventInfo.setIs_success(isSend);
                eventInfo.setNumber(sessionInfo.getMemberSize());
                eventInfo.setSize(getMsgSize(json));
                eventInfo.setSubtype("");
                eventInfo.setUse_time(getMsgDuration(json));
                eventInfo.setEventType(YDAnalytics.EventType.MESSAGE);
                eventInfo.setContentType(eventContentType);
                YDAnalytics.getInstance().recordEvent(sessionEvent, eventInfo);
            }

            @Override
            public void onFinished(Object result)
            {
                handleResult((Pair) result);
            }
        });
    }

    /**
     * Size for analytics. File-like types 3, 4, 11, 13 and 18 use the size field. Text (type 0)
     * sums the lengths of its em and txt segments, so [{txt:"hello"},{em:"abc"}] gives 8. Other
     * types give 0, and null or a parse error gives -1.
     */
    private int getMsgSize(JSONObject json) {
        if (json == null) {
            return -1;
        }
        try {
            int msgType = json.getIntValue("msgType");
            int length = 0;
            switch (msgType) {
                case 3:
                case 4:
                case 11:
                case 13:
                case 18:
                    length = json.getIntValue("size");
                    break;
                case 0:
                    JSONArray jsonArray = json.getJSONArray("text");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if (obj.containsKey("em")) {
                            length += obj.getString("em").length();
                        }
                        if (obj.containsKey("txt")) {
                            length += obj.getString("txt").length();
                        }
                    }
                    break;
            }
            return length;
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * Duration for voice (4) and video (13); 0 for other types, and -1 on null or an error.
     */
    private int getMsgDuration(JSONObject json)
    {
        if (json == null) {
            return -1;
        }
        try {
            int type = json.getIntValue("msgType");
            if ((type == 4) || (type == 13)) {
                return json.getIntValue("time");
            }
            return 0;
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * -1 marks content that cannot be sent; sendMessage, sendMessageWithRetry and sendSmsRecord
     * stop on it.
     */
    private int getMsgType(JSONObject obj)
    {
        if (obj == null) {
            return -1;
        }
        try {
            return obj.getIntValue("msgType");
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * Types a chat record can show; findChatRecord rewrites any other type to 6.
     */
    private boolean isSupportedRecordType(int msgType) {
        int[] types = {0, 1, 2, 5, 6, 7, 9};
        for (int i = 0; i < 7; i++) {
            if (types[i] == msgType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns (file id, local path) for content that carries a file, or null for other types or on
     * error. For type 1, the last img segment in the text array is used.
     */
    protected static Pair getFileIdAndPath(JSONObject json) {
        try {
            int msgType = json.getIntValue("msgType");
            UIFileInfo fileInfo;
            switch (msgType) {
                case 1: {
                    JSONArray textArray = json.getJSONArray("text");
                    fileInfo = null;
                    for (int i = 0; i < textArray.size(); i++) {
                        JSONObject obj = textArray.getJSONObject(i);
                        if (obj.containsKey("img")) {
                            UIImageInfo imageInfo = new UIImageInfo();
                            UIModel.setUIImageInfo(imageInfo, obj.getJSONObject("img"));
                            fileInfo = imageInfo;
                        }
                    }
                    break;
                }
                case 3:
                case 11:
                    fileInfo = new UIFileInfo();
                    UIModel.setUIFileInfo(fileInfo, json);
                    break;
                case 4: {
                    UIAudioInfo audioInfo = new UIAudioInfo();
                    fileInfo = audioInfo;
                    UIModel.setUIAudioInfo(audioInfo, json);
                    break;
                }
                case 13: {
                    UIVideoInfo videoInfo = new UIVideoInfo();
                    fileInfo = videoInfo;
                    UIModel.setUIVideoInfo(videoInfo, json);
                    break;
                }
                case 16: {
                    UIImageInfo imageInfo = new UIImageInfo();
                    fileInfo = imageInfo;
                    UIModel.setUIImageInfo(imageInfo, json.getJSONObject("img"));
                    break;
                }
                case 18:
                    fileInfo = new UIFileInfo();
                    UIModel.setUIFileInfo(fileInfo, json.getJSONObject("file"));
                    break;
                default:
                    fileInfo = null;
            }
            if (fileInfo == null) {
                return null;
            }
            return new Pair(fileInfo.getId(), fileInfo.getPath());
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Uploads a message's file before the message is posted and reports (result code, file info).
     * Types without a file report ok at once. Qiniu files use an upload token. Others search the
     * server first (except voice and online documents), check the send limit and upload, rewriting
     * the content when the server returns a new id. Any exception reports resultException with
     * null info.
     */
    private void prepareAndUploadFile(final MessageInfo msg, final JSONObject json, final TaskCallback finishTaskCallback)
    {
        try
        {
            final UploadResult result = new UploadResult();
            int msgType = json.getIntValue("msgType");

            // msgType 11 is the Qiniu file type set by buildFileContent.
            boolean isQinuFile = msgType == 11;

            MsgSegmentBase.ContentType contentType = null;
            UIFileInfo fileInfo = null;
            // type is the checkSendLimit category: 0 image, 1 file, 2 audio, 3 video.
            int type = 0;
            boolean isOriginal = false;

            switch (msgType) {
                case 4: {
                    contentType = MsgSegmentBase.ContentType.AUDIO;
                    UIAudioInfo ai = new UIAudioInfo();
                    UIModel.setUIAudioInfo(ai, json);
                    fileInfo = ai;
                    type = 2;
                    break;
                }
                case 13: {
                    contentType = MsgSegmentBase.ContentType.VIDEO;
                    UIVideoInfo vi = new UIVideoInfo();
                    UIModel.setUIVideoInfo(vi, json);
                    fileInfo = vi;
                    type = 3;
                    break;
                }
                case 3: {
                    contentType = MsgSegmentBase.ContentType.FILE;
                    UIFileInfo fi = new UIFileInfo();
                    UIModel.setUIFileInfo(fi, json);
                    fileInfo = fi;
                    type = 1;
                    break;
                }
                case 30: {
                    int isRepost = json.getIntValue("isRepost");
                    JSONArray textArray = json.getJSONArray("text");
                    JSONObject obj = textArray.getJSONObject(0);
                    String docId = obj.getString("docUrl");

                    if (docId == null) {
                        docId = "";
                    }

                    // A repost, or an entry that already has a docUrl, leaves fileInfo null, so it
                    // reports ok without an upload.
                    if ((isRepost == 1) || (docId.length() > 0)) {
                        break;
                    }
                    contentType = MsgSegmentBase.ContentType.ONLINEDOC;
                    fileInfo = new UIFileInfo();
                    UIModel.setUIFileInfoWithOnLineDocInfo(fileInfo, json);
                    type = 1;
                    break;
                }
                case 1: {
                    contentType = MsgSegmentBase.ContentType.IMAGE;
                    JSONArray textArray_Img = json.getJSONArray("text");
                    for (int i = 0; i < textArray_Img.size(); i++) {
                        JSONObject obj_Img = textArray_Img.getJSONObject(i);
                        if (obj_Img.containsKey("img")) {
                            JSONObject img = obj_Img.getJSONObject("img");

                            UIImageInfo info = new UIImageInfo();
                            UIModel.setUIImageInfo(info, img);
                            boolean isGif = (img.containsKey("isGif")) && (img.getIntValue("isGif") == 1);

                            // isOrig is removed from the content once read, so the posted content
                            // does not carry it.
                            if (img.containsKey("isOrig")) {
                                isOriginal = img.getBoolean("isOrig");
                                img.remove("isOrig");
                            }
                            // non-GIF images that are not sent as originals are uploaded compressed
                            if ((!isGif ) && (!isOriginal)) {
                                String newPath = ImagePresenter.reduceBitmapSize(info.getPath());
                                if (!StringUtils.isEmptyOrNull(newPath)) {
                                    String oldPath = info.getPath();
                                    info.setPath(newPath);
                                    info.setId(CipherHttp.FileId(newPath));

                                    setFileIdInContent(msg, json, info.getId(), oldPath);
                                }
                            }
                            fileInfo = info;
                            // Only the first img segment is prepared.
                            break;
                        }
                    }
                    type = 0;
                    break;
                }
                case 11: {
                    contentType = MsgSegmentBase.ContentType.QINIUFILE;
                    UIFileInfo qince = new UIFileInfo();
                    UIModel.setUIFileInfo(qince, json);
                    fileInfo = qince;
                    type = 1;
                    break;
                }
                case 26: {
                    contentType = MsgSegmentBase.ContentType.FILE;
                    UIFileInfo fi_net = new UIFileInfo();
                    fi_net.setId(json.getString("fileId"));

                    UIModel.setFileState(fi_net);

                    // When no regular file exists at the resolved map path, the location is
                    // reported ok and sent without an upload.
                    if (!new File(fi_net.getPath()).isFile()) {
                        finishTaskCallback.onFinished(new Pair(Integer.valueOf(resultOk), fi_net));

                        return;
                    }
                    fileInfo = fi_net;
                    type = 0;
                    break;
                }
                case 18: {
                    contentType = MsgSegmentBase.ContentType.APP_FILE;
                    UIFileInfo finfo = new UIFileInfo();
                    UIModel.setUIFileInfo(finfo, json.getJSONObject("file"));
                    fileInfo = finfo;
                    type = 1;
                    break;
                }
                case 16: {
                    contentType = MsgSegmentBase.ContentType.APP_IMG;
                    UIImageInfo finfo_img = new UIImageInfo();
                    JSONObject img = json.getJSONObject("img");
                    UIModel.setUIImageInfo(finfo_img, img);

                    if (img.containsKey("isOrig")) {
                        isOriginal = img.getBoolean("isOrig");
                        img.remove("isOrig");
                    }


                    if (!isOriginal) {
                        String newPath = ImagePresenter.reduceBitmapSize(finfo_img.getPath());
                        if (!StringUtils.isEmptyOrNull(newPath)) {
                            String oldPath = finfo_img.getPath();
                            finfo_img.setPath(newPath);
                            finfo_img.setId(CipherHttp.FileId(newPath));

                            setFileIdInContent(msg, json, finfo_img.getId(), oldPath);
                        }
                    }
                    fileInfo = finfo_img;
                    type = 0;
                    break;
                }
            }


            if (fileInfo != null) {
                final String oldId = fileInfo.getId();
                final String oldPath = fileInfo.getPath();

                // A missing local file posts LOCAL_FILE_IS_NOT_EXIST and ends with
                // resultException.
                if (!FileUtils.isFileExists(oldPath)) {
                    NotificationCenter.post("LOCAL_FILE_IS_NOT_EXIST", new Object[0]);
                    finishTaskCallback.onFinished(new Pair(Integer.valueOf(resultException), fileInfo));
                    return;
                }

                // For Qiniu, the token response's first value says whether an upload is needed;
                // when it is false, the file counts as already uploaded. Its second value is a
                // (domain, token) pair.
                if (isQinuFile) {
                    Pair response = modelManager.getUploadModel().getUploadToken(oldId);

                    if (response == null) {
                        finishTaskCallback.onFinished(new Pair(Integer.valueOf(resultFail), fileInfo));
                    } else {
                        if (((java.lang.Boolean)response.first).booleanValue()) {
                            if (!checkSendLimit(msg.getSessionId(), type, oldPath, isOriginal)) {
                                finishTaskCallback.onFinished(new Pair(Integer.valueOf(resultLimitExceeded), fileInfo));
                                return;
                            }
                            Pair tokenP = (Pair)response.second;

                            uploadEncryptedFile(msg, (String)tokenP.first, (String)tokenP.second, oldId, oldPath, finishTaskCallback);
                            return;
                        }
                        finishTaskCallback.onFinished(new Pair(Integer.valueOf(resultOk), fileInfo));
                    }
                    return;
                }

                SessionInfo sessionInfo = modelManager.getSessionModel().findSessionInfo(msg.getSessionId());

                // Voice and online documents go straight to the limit check and upload, without a
                // server search.
                if ((msgType != 4) && (msgType != 30)) {
                    searchFileOnServer(sessionInfo.isInter(),oldId, sessionInfo.getSessionId(), FileUtils.getFileName(oldPath), contentType, result);

                    if (result.exists) {
                        finishTaskCallback.onFinished(new Pair(Integer.valueOf(resultOk), fileInfo));
                        return;
                    }
                    if (result.exceedLimit) {
                        NotificationCenter.post("SERVER_EXCEED_LIMIT", new Object[0]);
                        finishTaskCallback.onFinished(new Pair(Integer.valueOf(resultLimitExceeded), fileInfo));
                        return;
                    }
                }
                if (!checkSendLimit(msg.getSessionId(), type, oldPath, isOriginal)) {
                    finishTaskCallback.onFinished(new Pair(Integer.valueOf(resultLimitExceeded), fileInfo));
                    return;
                }
                if (!uploadFileOnServer(msg, sessionInfo.isInter(), oldId, contentType, oldPath, result)) {
                    finishTaskCallback.onFinished(new Pair(Integer.valueOf(resultSendError), fileInfo));
                    return;
                }
                // The server may key the file under a new guid. The case-insensitive comparison
                // avoids rewriting the content for ids that differ only in case.
                if (!StringUtils.isEqualCaseInsensitive(oldId, result.fileGuid)) {
                    fileInfo.setId(result.fileGuid);
                    setFileIdInContent(msg, json, result.fileGuid, oldPath);
                }
            }
            finishTaskCallback.onFinished(new Pair(Integer.valueOf(resultOk), fileInfo));

        }
        catch (Exception e)
        {
            Logger.error(e.toString());
            finishTaskCallback.onFinished(new Pair(Integer.valueOf(resultException), null));
        }
    }

    /**
     * Writes a new file id into the nested object for the content type, records an attachment row
     * mapping it to path, and serializes the whole content back into the message. Image content
     * (1) uses the img of the first text element. Online documents (30) use the first text
     * element's fileId key. Other types change nothing.
     */
    private void setFileIdInContent(MessageInfo msg, JSONObject json, String fileId, String path) {
        try
        {
            JSONObject newJSON;
            int type = json.getIntValue("msgType");

            switch (type) {
                case 1:
                    saveAttachment(fileId, path, MsgSegmentBase.ContentType.IMAGE.getValue(), 2);
                    newJSON = json.getJSONArray("text").getJSONObject(0).getJSONObject("img");
                    break;
                case 3:
                    saveAttachment(fileId, path, MsgSegmentBase.ContentType.FILE.getValue(), 2);
                    newJSON = json;
                    break;
                case 16:
                    saveAttachment(fileId, path, MsgSegmentBase.ContentType.IMAGE.getValue(), 2);
                    newJSON = json.getJSONObject("img");
                    break;
                case 18:
                    newJSON = json.getJSONObject("file");
                    saveAttachment(fileId, path, MsgSegmentBase.ContentType.FILE.getValue(), 2);
                    break;
                case 30:
                    newJSON = json.getJSONArray("text").getJSONObject(0);
                    saveAttachment(fileId, path, MsgSegmentBase.ContentType.ONLINEDOC.getValue(), 2);
                    break;
                default:
                    newJSON = null;
            }

            if (newJSON != null) {
                if (type == 30) {
                    newJSON.put("fileId", fileId);
                } else {
                    newJSON.put("id", fileId);
                }
                msg.setContent(json.toJSONString());
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Splits text into message segments with SpannableStringParser. Emoji ranges become em
     * objects; HTML, plain and image-text ranges become txt objects; other segment types are
     * dropped. Segments keep the parser's order and are cut from content by their start and end
     * offsets.
     */
    public static JSONArray parseTextSegments(String content)
    {
        JSONArray textArray = new JSONArray();
        for (SegmentInfo info : (List<SegmentInfo>) new SpannableStringParser().parse(YDApiClient.INSTANCE.getContext(), content)) {
            switch (info.getType()) {
                case EMOJI: {
                    JSONObject obj = new JSONObject();
                    obj.put("em", content.substring(info.getStart(), info.getEnd()));
                    textArray.add(obj);
                    break;
                }
                case HTML:
                case PLAIN_TEXT:
                case IMG_TEXT: {
                    JSONObject obj2 = new JSONObject();
                    obj2.put("txt", content.substring(info.getStart(), info.getEnd()));
                    textArray.add(obj2);
                    break;
                }
                default:
                    break;
            }
        }
        return textArray;
    }

    /**
     * Loads the messages a push points to through a NetworkRetryService task; the task returns
     * FALSE to be retried. A push at or below the id already loaded for the session is ignored.
     * The task makes sure the session is known, queries a small range, marks unread and at-mention
     * state, updates the session, and posts RECEIVE_NEW_MSG and the notification callbacks.
     */
    private void handleNewMessagePush(final PushMsgInfo pushInfo)
    {
        Long lastMsgId = (Long) loadedMessageIds.get(pushInfo.getSessionId());
        if (lastMsgId != null && lastMsgId >= pushInfo.getMsgId()) {
            return;
        }
        // Example: a first push for msg 100 gives fromMsgId 80; once msg 100 is loaded, a push for
        // 105 gives 100.
        final long fromMsgId = lastMsgId == null ? pushInfo.getMsgId() - 20L : lastMsgId.longValue();

        ReceiverMessageRetryInfo info = new ReceiverMessageRetryInfo().setSessionId(pushInfo.getSessionId()).setTo(pushInfo.getMsgId()).setVersion(pushInfo.getSessionVer());

        NetworkRetryService.addTask(new RetryTask<>(new RetryCallable(info) {
            @Override
            public java.lang.Boolean call() {
                ReceiverMessageRetryInfo bean = (ReceiverMessageRetryInfo) getInfo();

                String sessionId = bean.getSessionId();
                long to = bean.getTo();
                long newVersion = bean.getVersion();

                // An unknown session is fetched and saved first.
                // kSessionAdminChangeNotifyCheckMute is posted when this account is one of its
                // admins.
                SessionInfo pi = modelManager.getSessionModel().findSessionInfo(sessionId);
                if (pi == null) {
                    pi = modelManager.getDataManager().getSessionDao().fetchSession(sessionId);
                    if (pi.isAdmin(modelManager.getAccountInfo().getGid())) {
                        NotificationCenter.post("kSessionAdminChangeNotifyCheckMute", new Object[]{sessionId});
                    }

                    modelManager.getDataManager().saveSessionBlocking(pi);
                }

                // An app session whose app info cannot be found fails the attempt, so it is
                // retried.
                if (pi.isAppSession() && modelManager.getDataManager().getAppStateCache().findAppInfo(pi.getAppId(), true) == null) {
                    return java.lang.Boolean.FALSE;
                }

                long maxId = Math.max(modelManager.getDataManager().getSessionDao().getNativeFirstMsgId(sessionId), pi.getFirstMsgId());

                MessageInfo[] infos;
                // In the background only (to−2, to] is queried. In the foreground, the start is
                // the largest of the session's first ids, fromMsgId and to−20. Example: first ids
                // 0 and 50, fromMsgId 80 and to 100 give a query of (80, 100].
                if(!DisplayUtils.isAppOnForeground()){
                    infos = YDApiClient.INSTANCE.getModelManager().getMsgModel().synQueryMsg(sessionId, to - 2, to);
                } else{
                    infos = YDApiClient.INSTANCE.getModelManager().getMsgModel().synQueryMsg(sessionId, Math.max(maxId, Math.max(fromMsgId, to-20)), to);
                }

                MessageInfo targetInfo = null;

                boolean needNotifyAt = false;

                boolean self = false;
                boolean refGid = false;

                List at_list = new ArrayList();
                List at_reply_list = new ArrayList();

                for (int i = 0; i < infos.length; i++) {
                    if (infos[i] == null) {
                        continue;
                    }
                    String sid = infos[i].getSessionId();
                    ChatMsgInfo chatInfo = UIModel.toChatMsgInfo(infos[i]);

                    // In the background only the pushed message matters: it triggers the
                    // background unread notification and the loop stops.
                    if(!DisplayUtils.isAppOnForeground()){
                        if (chatInfo.getMsgId() == to) {
                            targetInfo = infos[i];
                            NotificationCenter.post("kSessionBackgroundUnRead", new Object[]{pi, to, targetInfo});
                            NotificationImpl notificationImpl = YDApiClient.INSTANCE.getNotificationImpl();
                            if (notificationImpl != null) {
                                notificationImpl.onAPPOnBackgroundPMessageInfo(infos[i]);
                            }
                            break;
                        }
                    } else{
                        // Broadcast, system and file (type 3) messages still below state 4 are
                        // shown as unread.
                        if (((SessionInfo.isBroadcast(sid)) || (SessionInfo.isSystem(sid)) || (chatInfo.getMsgType() == 3)) && (infos[i].getMsgState() < 4)) {
                            infos[i].setMsgState(MessageInfo.MsgState.MSG_UNREAD.getValue());
                        }

                        modelManager.getOrgModel().findUserInfo(infos[i].getSender(), true);

                        if (chatInfo.getMsgId() == to) {
                            targetInfo = infos[i];
                        }

                        // At-mentions of this account newer than the last read id are collected.
                        // Mentions whose reference points to this account are also collected as
                        // replies. Only a mention in the pushed message itself sets self, which
                        // later raises an immediate at or reply event.
                        if ((chatInfo.getAtList() != null) && (chatInfo.getMsgId() > pi.getLastReadMsgId())) {
                            List<Long> atList = chatInfo.getAtList();

                            long gid = modelManager.getYdAccountInfo().getGid();

                            for (int j = 0; j < atList.size(); j++) {
                                if (atList.get(j).longValue() == gid) {
                                    at_list.add(Long.valueOf(chatInfo.getMsgId()));

                                    if (chatInfo.getUIReferenceInfo().getGid() == gid) {
                                        at_reply_list.add(Long.valueOf(chatInfo.getMsgId()));
                                    }

                                    if (chatInfo.getMsgId() == to) {
                                        needNotifyAt = true;

                                        if (chatInfo.getUIReferenceInfo().getGid() == gid) {
                                            refGid = true;
                                        }

                                        self = true;

                                        break;
                                    }

                                    needNotifyAt = true;

                                    break;
                                }

                            }

                        }

                    }

                }



                // A background push that found its message finishes here, before the at-list and
                // session updates below.
                if ((targetInfo != null) && (!DisplayUtils.isAppOnForeground())) {
                    Logger.info("message is null for push");
                    return java.lang.Boolean.TRUE;
                }

                if (needNotifyAt) {
                    modelManager.getDataManager().getMessageDao().addAtMsgIds(sessionId, at_list, at_reply_list);

                    modelManager.getSessionModel().handleEventList();
                }

                // A foreground push that did not load the pushed message fails, so the task is
                // retried.
                if (targetInfo == null) {
                    Logger.info("message is null for push");
                    return java.lang.Boolean.FALSE;
                }

                // Recorded before the session update, so later pushes at or below this id are
                // skipped.
                loadedMessageIds.put(sessionId, Long.valueOf(to));

                // The native first id is reset to 0 once a pushed message is loaded;
                // clearMessageInfo sets it to -1.
                modelManager.getDataManager().getSessionDao().setNativeFirstMsgId(targetInfo.getSessionId(), 0L);

                // An unknown session version means the session changed, so it is fetched again and
                // saved. Otherwise only the max msg id and time move, marked read when this
                // account sent the message.
                if (!modelManager.getDataManager().getSessionDao().hasVersion(sessionId, newVersion)) {
                    long gid = modelManager.getYdAccountInfo().getGid();
                    SessionInfo sessionInfo = modelManager.getDataManager().getSessionDao().fetchSession(sessionId);
                    if (sessionInfo.isAdmin(gid) || pi.isAdmin(gid)) {
                        NotificationCenter.post("kSessionAdminChangeNotifyCheckMute", new Object[]{sessionId});
                    }
                    modelManager.getDataManager().saveSessionBlocking(sessionInfo);
                } else {
                    boolean isRead = modelManager.getYdAccountInfo().getGid() == targetInfo.getSender();
                    modelManager.getDataManager().updateSessionMaxMsgId(sessionId, to, targetInfo.getSendTime(), isRead);
                }

                for (int i = 0; i < infos.length; i++) {
                    if (infos[i] == null) {
                        continue;
                    }
                    if(infos[i].getMsgId() == pushInfo.getMsgId()){
                        NotificationCenter.post("RECEIVE_NEW_MSG", new Object[]{infos[i], java.lang.Boolean.TRUE});
                    }
                }

                NotificationCenter.post("FetchMessageNotification", new Object[]{targetInfo});

                // The immediate event uses the reply text when the pushed mention's reference is
                // this account, and the at-me text otherwise, with the sender's display name.
                if (self) {
                    String name = UIModel.getOrgDisplayName(targetInfo.getSender());

                    ImmediateEventInfo eventInfo = new ImmediateEventInfo();
                    eventInfo.setContent(!refGid ? ResourceUtils.getFormattedString(R.string.atMeNotice, name) : ResourceUtils.getFormattedString(R.string.replyMeNotice, name));
                    eventInfo.setMsgId(to);
                    eventInfo.setSessionId(sessionId);
                    eventInfo.setType(ImmediateEventInfo.Type.At);

                    NotificationImpl notificationImpl = YDApiClient.INSTANCE.getNotificationImpl();
                    if (notificationImpl != null) {
                        notificationImpl.onImmediateEvent(eventInfo);
                    }
                }

                Logger.info("receiver a notification of message info");

                NotificationImpl notificationImpl = YDApiClient.INSTANCE.getNotificationImpl();
                if (notificationImpl != null) {
                    notificationImpl.onMessageInfo(targetInfo);
                }

                return java.lang.Boolean.TRUE;
            }
        }));
    }

    /**
     * Moves a sent message from the temporary table to the message table. The state becomes
     * MSG_SUCC, the local id is cleared, the temporary row under the old msg id is deleted, the
     * message is saved and the session's last message is updated. The msg id and time were set by
     * postMessageToServer earlier. This account's hidden type 21 notices stop before the
     * new-message notifications.
     */
    private void markSendSucceeded(MessageInfo msg)
    {
        sendingMsgIds.remove(msg.getId());

        msg.setMsgState(MessageInfo.MsgState.MSG_SUCC.getValue());
        msg.setId(0L);

        deleteOldMessage(msg);

        modelManager.getDataManager().saveMessageBlocking(msg);
        modelManager.getSessionModel().updateSessionWithLastMessageInfo(msg);

        modelManager.getDataManager().getSessionDao().setNativeFirstMsgId(msg.getSessionId(), 0L);

        JSONObject json = UIModel.messageInfoToJSONObject(msg);
        int msgType = UIModel.getMsgType(json);

        if ((msg.getSender() == AppSessionManager.getAccountModel().getAccountInfo().getGid()) && (msgType == 21) && (UIModel.unDisplay(json))) {
            return;
        }
        notifyNewMessage(msg);

        NotificationCenter.post("FetchMessageNotification", new Object[]{msg});
    }

    /**
     * Uses getOldMsgId, so the temporary row's id must have been copied there first; resendMessage
     * does this.
     */
    private void deleteOldMessage(MessageInfo msg) {
        modelManager.getDataManager().getMessageDao().deleteTmpMessage(msg.getSessionId(), msg.getOldMsgId());
    }

    /**
     * Posts a clone, so listeners hold a snapshot that later state changes to msg do not alter; a
     * failed clone posts null. This account's type 21 notices that UIModel.unDisplay reports are
     * not posted.
     */
    private void notifyNewMessage(MessageInfo msg) {
        JSONObject json = UIModel.messageInfoToJSONObject(msg);

        int msgType = UIModel.getMsgType(json);

        if ((msg.getSender() == AppSessionManager.getAccountModel().getAccountInfo().getGid()) && (msgType == 21) && (UIModel.unDisplay(json))) {
            return;
        }

        MessageInfo newMsg;
        try {
            newMsg = (MessageInfo)msg.clone();
        } catch (CloneNotSupportedException e) {
            Logger.error(e);
            newMsg = null;
        }

        NotificationCenter.post("RECEIVE_NEW_MSG", new Object[]{newMsg, java.lang.Boolean.FALSE});
    }

    /**
     * The failed state is set only in memory here; the stored temporary row already reads
     * MSG_FAIL.
     */
    private void markSendFailed(MessageInfo msg) {
        sendingMsgIds.remove(msg.getId());
        msg.setMsgState(MessageInfo.MsgState.MSG_FAIL.getValue());
        notifyNewMessage(msg);
    }

    private boolean isPendingMsg(long id) {
        return sendingMsgIds.contains(id);
    }

    /**
     * Posts the Base64 content with the device id under a request id and returns whether the
     * server accepted it. Receipt messages also carry an unread map of members. At-messages (10)
     * use SendAt, app types 15, 16 and 18 use SendApp, inter sessions use the RCA send URL, and
     * the rest use Send.
     */
    private boolean postMessageToServer(final MessageInfo msg, final int type, final String requestId)
    {
        JSONObject json = new JSONObject();
        json.put("sessionId", msg.getSessionId());
        json.put("content", msg.getBase64Content());
        if (msg.isReceipt()) {
            SessionInfo p = modelManager.getSessionModel().findSessionInfo(msg.getSessionId());
            // If the session is not found locally, there are no members, so no receipt map is sent
            // and an error is logged.
            JSONObject obj = buildUnreadReceiptJson(p != null ? p.getMember() : null);

            if (obj != null) {
                // The map is stored on msg as well as sent, so the local copy starts with each
                // listed member unread.
                msg.setReceiptJson(obj);
                json.put("receipt", msg.getReceiptJson());
            } else {
                Logger.error("send receipt msg, but receiptJson is null");
            }
        }

        JSONObject params = new JSONObject();
        params.put("req", json);
        params.put("deviceId", new ApiClientImpl().DeviceId());

        YDURL.ID urlId;
        if (type == 10) {
            urlId = YDURL.Message.SendAt;
        } else if (type == 15 || type == 16 || type == 18) {
            urlId = YDURL.Message.SendApp;
        } else {
            SessionInfo pi = modelManager.getSessionModel().findSessionInfo(msg.getSessionId());
            if (pi.isInter()) {
                urlId = YDURL.RCA.MessageSend;
            } else {
                urlId = YDURL.Message.Send;
            }
        }

        YDHttpCallback<java.lang.Boolean> callback = new YDHttpCallback<java.lang.Boolean>() {
            @Override
            public java.lang.Boolean onFailure(YDHttpResponse response) {
                if (Logger.DEBUG) {
                    Logger.error("send msg failure:" + JSON.toJSONString(response));
                }

                if (YDHttpResponse.HttpError.StatusCodeError.getErrorString().equals(response.getErrorString())) {
                    int statusCode = response.getErrorCode();
                    // Error 1007 renews the session. A mute error fails the message at once,
                    // reports a final result and tells the UI.
                    if (statusCode == 1007) {
                        modelManager.getSessionModel().renew(msg.getSessionId());
                    } else if (statusCode == ERROR_CODE_SESSION_MUTE) {
                        markSendFailed(msg);
                        MessageRetryService.onRetryResult(requestId, true);

                        NotificationCenter.post("NOTIFICATION_SEND_MSG_FAILED_DUE_TO_MUTE", new Object[]{msg.getSessionId()});
                    }
                }

                return java.lang.Boolean.FALSE;
            }

            @Override
            public java.lang.Boolean onSuccess(YDHttpResponse response) {
                // The server's time and msg id are written into msg, and a version in the reply is
                // applied as a session-changed push. A malformed reply is logged and still counts
                // as success.
                try
                {
                    JSONObject resultJson = response.getJson().getJSONObject("result");
                    msg.setSendTime(resultJson.getLong("timex"));

                    msg.setMsgId(resultJson.getLong("msgId"));
                    if (resultJson.containsKey("version")) {
                        int version = resultJson.getInteger("version").intValue();
                        PushSessionInfo info = new PushSessionInfo(msg.getSessionId(), version);
                        modelManager.getSessionModel().receiveSessionChangedPush(info);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
                return java.lang.Boolean.TRUE;
            }
        };
        return ((java.lang.Boolean)HttpRequester.postWithRequestId(urlId, params.toJSONString(), requestId, callback)).booleanValue();
    }

    /**
     * Sends an SMS record with a fresh request id, and code 0 marks the message sent. Unreadable
     * content gives (-1, null).
     */
    protected Pair sendSmsRecord(MessageInfo msg, List mobiles)
    {
        JSONObject json = UIModel.messageInfoToJSONObject(msg);
        if (getMsgType(json) == -1) {
            return new Pair(Integer.valueOf(-1), null);
        }

        Pair p = postSmsRequest(msg, json, UUID.randomUUID().toString(), mobiles);
        if (((Integer)p.first).intValue() == 0) {
            markSendSucceeded(msg);
        }
        return p;
    }

    /**
     * Returns (code, detail). A failure gives the status error code, or -1. Success gives 0 with
     * (successful mobiles, failed mobiles), or 0 with null when the reply cannot be parsed.
     */
    private Pair postSmsRequest(final MessageInfo msg, JSONObject json, String requestId, List mobiles) {
        JSONObject req = new JSONObject();
        req.put("content", msg.getBase64Content());

        JSONObject params = new JSONObject();
        params.put("req", req);
        YDURL.Message urlId = YDURL.Message.SendSms;

        req.put("mobiles", mobiles);
        YDHttpCallback<Pair> callback = new YDHttpCallback<Pair>() {
            @Override
            public Pair onFailure(YDHttpResponse response) {
                if (Logger.DEBUG) {
                    Logger.error("send sms failure:" + JSON.toJSONString(response));
                }
                int errorCode = YDHttpResponse.HttpError.StatusCodeError.getErrorString().equals(response.getErrorString()) ? response.getErrorCode()
                        : -1;
                return new Pair(Integer.valueOf(errorCode), null);
            }

            @Override
            public Pair onSuccess(YDHttpResponse response) {
                try {
                    JSONObject resultJson = response.getJson().getJSONObject("result");

                    msg.setSendTime(resultJson.getLong("timex"));
                    msg.setMsgId(resultJson.getLong("msgId"));

                    List successMobiles = parseMobiles(resultJson.getJSONObject("success"));
                    List failedMobiles = parseMobiles(resultJson.getJSONObject("fail"));
                    return new Pair(Integer.valueOf(0), new Pair(successMobiles, failedMobiles));
                } catch (Exception e) {
                    Logger.error(e);
                    return new Pair(Integer.valueOf(0), null);
                }
            }
        };
        return (Pair)HttpRequester.postWithRequestId(urlId, params.toJSONString(), requestId, callback);
    }

    /**
     * Reads the mobiles array from a success or fail object; null input or a missing array gives
     * an empty list.
     */
    private List parseMobiles(JSONObject json) {
        List mobiles = new ArrayList();
        if (json != null) {
            JSONArray mobilesArray = json.getJSONArray("mobiles");
            if (mobilesArray != null) {
                mobiles = mobilesArray.toJavaList(String.class);
            }
        }
        return mobiles;
    }

    /**
     * Builds the receipt map for a new receipt message: each member gid except this account and
     * deleted users maps to false. Example: members [1, 2, 3], this account 1 and user 3 deleted
     * give {"2":false}. Null or empty members give null.
     */
    private JSONObject buildUnreadReceiptJson(List infos)
    {
        if ((infos == null) || (infos.size() == 0)) {
            return null;
        }

        List<UserInfo> userInfos = modelManager.getOrgModel().findUserInfo(infos);

        JSONObject json = new JSONObject();
        for (Iterator gidIterator = infos.iterator(); gidIterator.hasNext();) { long gid = ((Long)gidIterator.next()).longValue();
            if (gid == modelManager.getYdAccountInfo().getGid())
            {
                continue;
            }

            boolean clean = false;
            for (Iterator userIterator = userInfos.iterator(); userIterator.hasNext();) { UserInfo ui = (UserInfo)userIterator.next();
                if ((gid != ui.getGid()) || (!ui.isDeleted()))
                {
                    continue;
                }

                clean = true;
                break;
            }

            if (!clean) {
                json.put(""+gid, java.lang.Boolean.FALSE);
            }
        }
        return json;
    }

    /**
     * Removes the message's attachments and local copy, then marks it revoked through the message
     * operation manager. The calling thread blocks on the task for the resulting message, which
     * may be null.
     */
    private MessageInfo revokeMessage(final String sessionId,  final long msgId, final boolean delete)
    {
        modelManager.getAttachmentModel().deleteMessageAttachments(sessionId, msgId);

        modelManager.getDataManager().getMessageDao().deleteLocalMessage(sessionId, msgId);

        OperationTask task = new OperationTask(new YDCallable() {
            @Override
            public MessageInfo call() {
                return modelManager.getDataManager().getMessageDao().markMessageRevoked(sessionId, msgId, delete);
            }
        });
        modelManager.getDataManager().getMessageOperationManager().submit(task);
        return (MessageInfo)task.get();
    }

    private void notifyRevocation(int errCode, MessageInfo msgInfo)
    {
        NotificationCenter.post("NONOTIFICATION_REVOCATION_MESSAGE", new Object[]{errCode, msgInfo});
    }

    /**
     * Temporary messages whose ids are still in sendingMsgIds are shown as pending instead of the
     * stored failed state.
     */
    private List loadFailSendMessages(String sessionId) {
        List infos = modelManager.getDataManager().getMessageDao().listTmpMessages(sessionId);
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                MessageInfo info = (MessageInfo)infos.get(i);
                if (isPendingMsg(info.getId())) {
                    info.setMsgState(MessageInfo.MsgState.MSG_PENDING.getValue());
                }
            }
        }
        return infos;
    }

    /**
     * Returns the cached text at once, possibly null. When there is none, or dayDifference between
     * now and its saved time is above 0, a refresh for this app version runs in the background.
     * Its result arrives through NOTIFICATION_UNSUPPORT_TEXT_GET.
     */
    @Override
    public JSONObject getUnsupportMessageTypeText()
    {
        JSONObject obj = modelManager.getDataManager().getAppStateCache().getUnsupportedText();

        if ((obj == null) || (DateUtils.dayDifference(System.currentTimeMillis(), obj.getLongValue("time")) > 0)) {
            TaskManager.getGlobalExecutor().post(new Task() {
                @Override
                public void run() {
                    JSONObject params = new JSONObject();

                    params.put("type","android");
                    params.put("version",""+ PackageUtils.getVersionCode(YDApiClient.INSTANCE.getContext()));
                    JSONObject json = (JSONObject)HttpRequester.post(YDURL.Message.TipsLower,params.toJSONString(), new YDHttpCallback<JSONObject>() {

                        @Override
                        public JSONObject onFailure(YDHttpResponse response) {
                            return null;
                        }

                        @Override
                        public JSONObject onSuccess(YDHttpResponse response) {
                            return response.getJson();
                        }
                    });


                    if (json != null) {
                        modelManager.getDataManager().getAppStateCache().saveUnsupportedText(json);
                        NotificationCenter.post("NOTIFICATION_UNSUPPORT_TEXT_GET", new Object[]{json});
                    }
                }

            });
        }
        return obj;
    }

    /**
     * Deletes a stored receipt_req entry once its request has been pushed.
     */
    private void queueReceiptRequest(final String id)
    {
        modelManager.getDataManager().getOtherExecutor().post(new Task() {
            @Override
            protected void run() {
                modelManager.getDataManager().getAttachmentDatabase().deleteByNameAndKey("receipt_req", id);
            }
        });
    }

    /**
     * Stores a read-receipt request as a receipt_req key-value entry, so
     * pushReadReceiptToServerIfNeed can push it again if the first push does not succeed.
     */
    private void saveReceiptRequest(String id, String content)
    {
        final KVInfo kvInfo = new KVInfo();
        kvInfo.setName("receipt_req");
        kvInfo.setKey(id);
        kvInfo.setValue(content);

        modelManager.getDataManager().getOtherExecutor().post(new Task() {
            @Override
            protected void run() {
                modelManager.getDataManager().getAttachmentDatabase().save(kvInfo);
            }
        });
    }

    /**
     * Pushes one stored request; the stored entry is removed only when the server accepts it.
     */
    private void pushReceiptRequest(String requestId, String content)
    {
        if (modelManager.getDataManager().getMessageDao().setReceiptsMulti(content)) {
            queueReceiptRequest(requestId);
        }
    }

    /**
     * Replays each stored receipt_req entry on the session executor.
     */
    @Override
    protected void pushReadReceiptToServerIfNeed()
    {
        modelManager.getDataManager().getSessionExecutor().post(new Task() {
            @Override
            protected void run() {
                List requestList = modelManager.getDataManager().getAttachmentDatabase().findAllByName("receipt_req");
                if (requestList == null) {
                    return;
                }
                for (KVInfo r : (List<KVInfo>) requestList) {
                    pushReceiptRequest(r.getKey(), r.getValue());
                }
            }
        });
    }

    /**
     * Marks receipt messages as read by this account. The request is stored first, local receipts
     * are overwritten with {ownGid: true}, the listener hears TRUE on the main executor, and then
     * the request is pushed. Nothing happens when no receipts are found locally.
     */
    @Override
    public void readReceiptMessages(final String sessionId, final List msgIdList, final TaskCallback listener)
    {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                List receipts = modelManager.getDataManager().getMessageDao().findReceipts(sessionId, msgIdList);

                if (receipts == null) {
                    return;
                }

                String requestId = UUID.randomUUID().toString();
                JSONObject json = new JSONObject();
                json.put("sessionId", sessionId);
                json.put("msgIds", msgIdList);

                String content = json.toJSONString();


                // Saved before the push, so an unfinished push can be replayed later.
                saveReceiptRequest(requestId, content);

                json = new JSONObject();
                json.put(""+modelManager.getYdAccountInfo().getGid(), java.lang.Boolean.TRUE);

                String jsonStr = json.toJSONString();
                for (ReceiptInfo r : (List<ReceiptInfo>) receipts) {
                    r.setReceipt(jsonStr);
                }


                modelManager.getDataManager().saveReceipts(receipts);


                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        if (listener != null) {
                            listener.onFinished(java.lang.Boolean.TRUE);
                        }
                    }
                });


                pushReceiptRequest(requestId, content);
            }
        });
    }

    /**
     * Asks whether the server already has a file and fills uploadResult. On a reply, exist and
     * exceed set the flags, fileGuid falls back to fileId, and an existing file's attachment is
     * marked READY. On failure, codes 1104 and 1105 set exists, 1101 sets exceedLimit, the code is
     * stored and NOTIFICATION_UPLOAD_FAIL is posted. Inter sessions use the RCA search URL.
     */
    private boolean searchFileOnServer(boolean isInter,final String fileId, final String sessionId, final String fileName, final MsgSegmentBase.ContentType contentType, final UploadResult uploadResult)
    {
        JSONObject params = new JSONObject();
        params.put("fileId", fileId);
        if (!StringUtils.isEmptyOrNull(sessionId)) {
            params.put("bucketId", sessionId);
        }
        if (!StringUtils.isEmptyOrNull(fileName)) {
            params.put("fileName", fileName);
        }

        YDHttpCallback<java.lang.Boolean> listener = new YDHttpCallback<java.lang.Boolean>() {
            @Override
            public java.lang.Boolean onFailure(YDHttpResponse response) {
                if (response.getErrorCode() != 0) {
                    Logger.error("Search space file encounter error，error code:" + response.getErrorCode());
                }

                if ((response.getErrorCode() == 1105) || (response.getErrorCode() == 1104)) {
                    uploadResult.exists = true;
                }

                if (response.getErrorCode() == 1101) {
                    uploadResult.exceedLimit = true;
                }

                uploadResult.errorCode = response.getErrorCode();

                NotificationCenter.post("NOTIFICATION_UPLOAD_FAIL", new Object[]{uploadResult.errorCode});
                return java.lang.Boolean.FALSE;
            }

            @Override
            public java.lang.Boolean onSuccess(YDHttpResponse response) {
                boolean result = response.getJson().getBooleanValue("exist");
                uploadResult.exceedLimit = response.getJson().getBooleanValue("exceed");
                uploadResult.exists = result;

                if (response.getJson().containsKey("fileGuid")) {

                    uploadResult.fileGuid = response.getJson().getString("fileGuid");
                } else {
                    uploadResult.fileGuid = fileId;
                }

                if (result) {
                    Attachment attachment = modelManager.getDataManager().getAttachmentDb().loadAttachment(uploadResult.fileGuid);
                    attachment.setFileState(Attachment.AttachmentState.READY.getValue());
                    if (!AppSessionManager.getAccountModel().getAttachmentModel().saveAttachment(attachment)) {
                        Logger.error("searchFile encounter error :saveOrUpdate attachment failed");
                        return java.lang.Boolean.FALSE;
                    }
                }
                return java.lang.Boolean.TRUE;
            }
        };

        return ((java.lang.Boolean) HttpRequester.post(isInter ? YDURL.RCA.File.Search : DisplayUtils.getSearchUrl(contentType), params.toJSONString(), listener)).booleanValue();
    }

    /**
     * Qiniu upload. The file is decrypted to a temp copy when needed, zipped and encrypted with a
     * fresh key into a unique temp path, and the plain temp copy is deleted. On success the upload
     * is recorded with the key. The listener gets the result code with a file info describing the
     * zip, which is deleted after the completion callback.
     */
    private void uploadEncryptedFile(final MessageInfo msg, final String domain, final String token, final String fileId, final String filePath, final TaskCallback listener) {
        final String fileName = FileUtils.getFileName(filePath);
        String tmpPath = FileUtils.decryptFileIfNeeded(filePath, fileId);

        // decryptFileIfNeeded returns a directory, and the decrypted file inside it is named by
        // fileId.
        String srcPath = tmpPath != null ? tmpPath + "/" + fileId : filePath;

        String tmpDir = modelManager.getDataManager().getAccountPath(FileUtils.PathType.Tmp);

        FileUtils.mkdirs(tmpDir);

        final String zipPath = DisplayUtils.getUniqueFilePath(tmpDir, fileId, 0);

        final String encryptKey = CipherHttp.EncryptKey();

        boolean zipped = CipherHttp.ZipAndEncryptFile(srcPath, encryptKey, zipPath);

        if (tmpPath != null) {
            FileUtils.deleteFile(tmpPath);
        }

        if (!zipped) {
            listener.onFinished(new Pair(Integer.valueOf(resultException), null));
            return;
        }

        modelManager.getUploadModel().uploadFile(zipPath, domain, token, new UpCompletionHandler()
        {
            @Override
            public void complete(String key, ResponseInfo info, org.json.JSONObject response)
            {
                long fileLength = FileUtils.getFileLength(zipPath);

                UIFileInfo uiFileInfo = new UIFileInfo();
                uiFileInfo.setSize((int)fileLength);
                uiFileInfo.setName(fileName);
                uiFileInfo.setId(fileId);
                uiFileInfo.setPath(zipPath);
                uiFileInfo.setQiniuFile(true);

                if (info.isOK()) {
                    boolean ret = modelManager.getUploadModel().qiniuUploadRecord(fileId, fileLength, fileName, encryptKey);

                    listener.onFinished(new Pair(Integer.valueOf(ret ? resultOk : resultFail), uiFileInfo));
                } else {
                    listener.onFinished(new Pair(Integer.valueOf(resultSendError), uiFileInfo));
                }

                FileUtils.deleteFile(zipPath);
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler()
        {
            @Override
            public void progress(String key, double percent)
            {
                // The notification gets percent / 100 as its last value and 100 for the others.
                notifyUploadProgress(msg,fileId, 100.0D, 100.0D, 100.0D, percent / 100.0D);
            }
        }, null));
    }

    @Override
    protected void resendUnDone() {
    }

    /**
     * Resends on the global executor without a request id.
     */
    @Override
    public void resend(final String sessionId, final long msgId)
    {
        resendAsync(sessionId, msgId);
    }

    @Override
    public void resendWithRequestId(final String requestId,final String sessionId,final long msgId) {
        resendMessage(requestId,sessionId,msgId);
    }

    private void resendAsync (final String sessionId,
                              final long msgId)
    {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                resendMessage(null,sessionId,msgId);
            }
        });
    }

    /**
     * Finds the first temporary copy and records its msg id as the old id, so markSendSucceeded
     * deletes that row. The send time is refreshed before sending. A resend is refused while an
     * operation task with the message's key is registered. Without a request id, sendMessage saves
     * and queues it again; with one, sendMessageWithRetry makes a single attempt.
     */
    private void resendMessage(String requestId,String sessionId,long msgId) {
        MessageInfo info = modelManager.getDataManager().getMessageDao().findFirstTmpMessage(sessionId, msgId);

        if ((info == null) || (info.getContent() == null)) {
            return;
        }

        info.setOldMsgId(info.getMsgId());

        String msgTaskKey = buildMsgTaskKey(info.getSessionId(), info.getMsgId());
        if (OperationDispatcher.containsTask(msgTaskKey)) {
            Logger.info("failed to resend " + msgTaskKey);
            return;
        }
        info.setSendTime(System.currentTimeMillis());


        if (requestId == null) {
            sendMessage(info);
        } else {
            sendMessageWithRetry(info,requestId);
        }
    }

    /**
     * Positive ids are looked up in the message table; other ids in the temporary table of unsent
     * messages.
     */
    @Override
    public MessageInfo findMessageInfo(String sessionId, long msgId)
    {
        if (msgId > 0L) {
            return modelManager.getDataManager().getMessageDao().getMessage(sessionId, msgId);
        }
        return modelManager.getDataManager().getMessageDao().findTmpMessage(sessionId, msgId);
    }

    /**
     * Expands a chat record message into its entries, turning entries of types a record cannot
     * show into type 6. The listener is called on the main executor.
     */
    @Override
    public void findChatRecord(final String sessionId, final long msgId, final TaskCallback listener)
    {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                final List records = UIModel.toChatMsgInfos(findMessageInfo(sessionId, msgId));
                for (int i = 0; i < records.size(); i++) {
                    if (!isSupportedRecordType(((ChatMsgInfo) records.get(i)).getMsgType())) {
                        ((ChatMsgInfo) records.get(i)).setMsgType(6);
                    }
                }
                if (listener != null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            listener.onFinished(records);
                        }
                    });
                }
            }
        });
    }

    @Override
    public List findFailSendMessageInfos(final String sessionId)
    {
        return loadFailSendMessages(sessionId);
    }

    @Override
    public void findMessageInfos(String sessionId,  long fromMsgId, long toMsgId, final TaskCallback listener)
    {
        queryMessagesRange(sessionId, fromMsgId, toMsgId, listener);
    }

    @Override
    public void findMessageInfos(String sessionId, long fromMsgId, long toMsgId, int count, TaskCallback listener)
    {
        queryMessagesPaged(sessionId, fromMsgId, toMsgId, count, listener);
    }

    /**
     * Loads up to count messages next to an anchor. With toMsgId 0 and a non-zero fromMsgId, it
     * loads those after fromMsgId in DAO order. Otherwise it loads those before toMsgId, reversed
     * when toMsgId is non-zero. A null list gives null.
     */
    private void queryMessagesPaged(final String sessionId, final long fromMsgId, final long toMsgId, final int count,final TaskCallback listener)
    {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                if (Logger.DEBUG) {
                    Logger.debug("query msg to:" + toMsgId + ",count:" + count);
                }
                List list = (toMsgId == 0L) && (fromMsgId != 0L) ? modelManager.getDataManager().getMessageDao().queryMessagesAfter(sessionId, fromMsgId, count) : modelManager
                    .getDataManager().getMessageDao().queryMessagesBefore(sessionId, toMsgId, count);

                MessageInfo[] infos = null;

                if (list != null) {
                    infos = new MessageInfo[list.size()];
                    int j = 0;
                    if (toMsgId != 0L) {
                        for (int i = list.size() - 1; i >= 0; j++) {
                            infos[j] = ((MessageInfo)list.get(i));

                            i--;
                        }

                    }
                    else {
                        for (int i = 0; i < list.size(); i++) {
                            infos[i] = ((MessageInfo)list.get(i));
                        }
                    }
                }

                if (listener != null) {
                    listener.onFinished(infos);
                }
            }
        });
    }

    /**
     * Rejects empty or reversed ranges with (FALSE, null), logging only reversed ones. Other
     * ranges run the blocking synQueryMsg, so the listener hears each stage.
     */
    private void queryMessagesRange(final String sessionId, final long fromMsgId, final long toMsgId, final TaskCallback listener)
    {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                if (Logger.DEBUG) {
                    Logger.debug("query msg:" + sessionId + "," + fromMsgId + "," + toMsgId);
                }
                if (fromMsgId >= toMsgId) {
                    if (fromMsgId > toMsgId) {
                        Logger.error("from > to " + "(" + fromMsgId + "," + toMsgId + "] " + sessionId);
                    }
                    listener.onFinished(new Pair(java.lang.Boolean.FALSE, null));
                    return;
                }
                synQueryMsg(sessionId, fromMsgId, toMsgId, listener);
            }
        });
    }

    /**
     * Builds msgType 1 image content and returns (content, img object), so callers can change the
     * img fields in place. Encrypted files are decrypted for measuring and force isOriginal. An
     * image with a non-positive size gives null. preserveGif forces GIF handling. isOrig is true
     * for originals and GIFs, and isBackground adds isSticker=1.
     */
    public static Pair buildImageContent(String path, boolean isOriginal, boolean isBackground, boolean preserveGif) {
        File file = new File(path);
        if (!file.exists()) {
            Logger.error("send a image is not exist " + path);
            return null;
        }

        // decryptFileIfNeeded returns the directory of a decrypted copy, or null for a plain file.
        String decryptDir = FileUtils.decryptFileIfNeeded(path, file.getName());

        String newPath = path;

        if (decryptDir != null) {
            newPath = decryptDir + "/" + file.getName();
            isOriginal = true;
        }

        Point p = ImagePresenter.getImageWidthAndHeight(newPath);
        if ((p.x <= 0) || (p.y <= 0)) {
            Logger.error("wrong image size" + JSON.toJSONString(p));
            return null;
        }

        boolean isGif = FileUtils.isGif(newPath);

        if (preserveGif && !isGif) {
            isGif = true;
        }

        JSONObject json = new JSONObject();

        JSONArray mArray = new JSONArray();

        JSONObject formatObj = new JSONObject();
        JSONObject imgObj = new JSONObject();
        // The id is computed from the decrypted copy when one was made.
        imgObj.put("id", CipherHttp.FileId(newPath));

        String pathName = getFileNameFromPath(newPath);

        // GIFs get a timestamp name ending in .gif; other images append the file's own name.
        if (isGif) {
            imgObj.put("name", DateUtils.generateTimestampName() + ".gif");
        }
        else if (pathName != "") {
            imgObj.put("name", DateUtils.generateTimestampName() + "." + pathName);

        } else {
            imgObj.put("name", DateUtils.generateTimestampName());
        }

        imgObj.put("width", Integer.valueOf(p.x));
        imgObj.put("height", Integer.valueOf(p.y));
        imgObj.put("size", Long.valueOf(file.length()));
        imgObj.put("isGif", Integer.valueOf(isGif ? 1 : 0));

        imgObj.put("isOrig", java.lang.Boolean.valueOf((isOriginal) || (isGif)));


        if (isBackground) {
            imgObj.put("isSticker", Integer.valueOf(1));
        }

        formatObj.put("img", imgObj);
        mArray.add(formatObj);
        json.put("msgType", Integer.valueOf(1));
        json.put("text", mArray);
        Logger.info(imgObj + " :Sticker/makeImageContent/imgContent");
        return new Pair(json, imgObj);
    }

}
