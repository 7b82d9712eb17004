/*
 * Runs the client side of the assistant chat session "assistant-10000". It talks to the helper
 * service over redirected HTTP, posting JSON bodies wrapped in a "req" object keyed by a Base64
 * session key. It keeps the local session row and message database in step with the server's msgId
 * range and posts NotificationCenter events for the UI. Outgoing messages pass through
 * buildFailedMessage and dispatchSend, which chains save, attachment upload and send tasks; a
 * successful send can also trigger a log upload and a locally stored auto reply. Session state is
 * refreshed on demand or by a polling loop, and both paths feed updateSession, which then pushes
 * any new messages.
 */
package im.xinda.youdu.sdk.model;

import android.util.Base64;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.data.MessageDatabase;

import im.xinda.youdu.R;

import statistics.ApiStatisticsReporter;

import im.xinda.youdu.jgapi.CipherHttp;
import im.xinda.youdu.jgapi.HttpResp;
import im.xinda.youdu.jgapi.RedirectHttp;
import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.LocalMessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.NotificationImpl;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.ConcurrentTaskExecutor;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.segment.FileSegment;
import im.xinda.youdu.sdk.segment.ImageSegment;
import im.xinda.youdu.sdk.segment.MsgSegmentBase;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.FileCache;
import im.xinda.youdu.sdk.utils.OperationManager.OperationDispatcher;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;
import im.xinda.youdu.sdk.utils.PreferenceStore;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Instance state such as poll timing, lastPushedMsgId, the pending log-upload ids and the sequence
 * counter is read and written from global-executor tasks, the polling loop and HTTP callbacks;
 * only uploadLog and updateSession are synchronized.
 */
public class AssistantModelImpl extends YDAssistantModel {

    /**
     * Loaded from string resources by the static initializer and again by initConstants;
     * createSession uses it as the session title.
     */
    public static String sessionTitle;
    /**
     * Used as the link title inside the FAQ message content.
     */
    public static String faqTitle;

    /**
     * Wall-clock milliseconds when the polling loop last sent a session-info request.
     */
    private long lastPollTime;
    /**
     * Previous and current poll intervals in seconds; adjustPollDelay adds the two to grow the
     * interval like a Fibonacci sequence.
     */
    private long prevPollDelay;
    /**
     * Zero after initPollData, so the first loop check normally finds a fetch due at once.
     */
    private long pollDelay;

    private final static int POLL_OK = 0;
    private final static int POLL_NO_UPDATE = 1;
    private final static int POLL_ERR = 2;
    /**
     * Result of the latest session-info fetch; adjustPollDelay reads it before the next fetch to
     * choose the next interval.
     */
    private int pollState = POLL_OK;

    /**
     * Highest msgId already posted by pushNewMessages; it is used as a lower bound so the same
     * messages are not posted twice.
     */
    private long lastPushedMsgId;

    /**
     * Source of the session model, data manager, attachment model and account info used
     * throughout.
     */
    private final ModelManager manager;

    /**
     * Holds the oldMsgId of messages whose own content is a log upload (msgType 3);
     * sendTextRequest skips the automatic uploadLog for them and drops the id once the send
     * request returns.
     */
    private HashSet logUploadMsgIds = new HashSet();

    /**
     * Bumped by every start and stop of polling; a running loop keeps the value it saw at start
     * and exits at its next check once the counter has moved.
     */
    private AtomicInteger pollGeneration = new AtomicInteger();

    /**
     * the last two digits of the negative msgId given to helper messages built on the client
     */
    private int msgSeq = 0;

    /**
     * Keeps only the manager; all data access goes through it.
     */
    protected AssistantModelImpl(ModelManager manager) {
        this.manager = manager;
    }

    /**
     * Pre-increments and then takes the remainder, so successive calls return 1, 2, ..., 99, 0, 1,
     * ... while msgSeq itself keeps growing.
     */
    private int nextMsgSeq() {
        return ++msgSeq % 100;
    }

    static {
        // Fills the titles when the class loads; initConstants is public so they can be reloaded
        // from resources later.
        initConstants();
    }

    public static void initConstants() {
        sessionTitle = ResourceUtils.getFormattedString(R.string.assistant_title);
        faqTitle = ResourceUtils.getFormattedString(R.string.assistant_faq_link);
    }

    /**
     * Sender 0 marks the assistant side, matching parseMessage; the success state makes it display
     * as delivered. createSession places it at beginMsgId + 1.
     */
    private MessageInfo buildWelcomeMessage(long msgId, long time) {

        MessageInfo msg = new MessageInfo();
        msg.setSessionId("assistant-10000");
        msg.setMsgId(msgId);
        msg.setSendTime(time);
        msg.setSender(0);
        msg.setContent(welcomeContent());
        msg.setMsgState(MessageInfo.MsgState.MSG_SUCC.getValue());
        return msg;
    }

    /**
     * Same shape as the welcome message but with FAQ content; createSession places it at
     * beginMsgId + 2.
     */
    private MessageInfo buildFaqMessage(long msgId, long time) {

        MessageInfo msg = new MessageInfo();
        msg.setSessionId("assistant-10000");
        msg.setMsgId(msgId);
        msg.setSendTime(time);
        msg.setSender(0);
        msg.setContent(faqContent());
        msg.setMsgState(MessageInfo.MsgState.MSG_SUCC.getValue());
        return msg;
    }

    private LocalMessageInfo buildAutoReplyMessage(long msgId, long time, JSONObject json) {
        MessageInfo msg = new MessageInfo();
        msg.setSessionId("assistant-10000");
        msg.setMsgId(-msgId);
        // Takes the negated msgId of the sent message it answers, so a reply to message 57 is
        // stored as -57.
        msg.setSendTime(time);
        msg.setSender(0);
        msg.setContent(encodeContent(json));

        return new LocalMessageInfo(msg);
    }

    /**
     * Builds {"text":[{"txt":welcome}],"msgType":0} and returns the Base64 form of its JSON text,
     * the same encoding used for all content this class builds.
     */
    public static String welcomeContent() {
        JSONObject json = new JSONObject();
        JSONArray text = new JSONArray();

        JSONObject txt = new JSONObject();
        String welcomeString = ResourceUtils.getFormattedString(R.string.assistant_welcome);
        txt.put("txt", welcomeString);
        text.add(txt);
        json.put("text", text);
        json.put("msgType", 0);

        return base64Encode(JSON.toJSONString(json));
    }

    /**
     * Text array has three parts in order: intro text, a link object holding faqTitle and the FAQ
     * page URL, then closing text.
     */
    public static String faqContent() {
        JSONObject json = new JSONObject();
        JSONArray text = new JSONArray();

        JSONObject txt = new JSONObject();
        String txtString = ResourceUtils.getFormattedString(R.string.assistant_faq_intro);
        txt.put("txt", txtString);
        text.add(txt);

        // The link part nests title and url under a "link" key, unlike the plain "txt" parts.
        JSONObject linkValue = new JSONObject();
        linkValue.put("title", faqTitle);
        linkValue.put("url", YDURL.Html.FaqIndex.getUrl());

        JSONObject link = new JSONObject();
        link.put("link", linkValue);
        text.add(link);

        JSONObject endTxt = new JSONObject();
        String endTxtString = ResourceUtils.getFormattedString(R.string.assistant_faq_end);
        endTxt.put("txt", endTxtString);
        text.add(endTxt);

        json.put("text", text);
        json.put("msgType", 0);

        return base64Encode(JSON.toJSONString(json));
    }

    /**
     * Serializes to JSON text and Base64-encodes it without line breaks.
     */
    private String encodeContent(JSONObject json) {
        return base64Encode(JSON.toJSONString(json));
    }

    /**
     * A null argument leaves whatever auto-reply content is already cached.
     */
    private void saveAutoReplyContent(JSONObject json) {
        if (json == null) {
            return;
        }

        // Stored as plain JSON text; loadAutoReplyContent parses it back.
        getPreferences().putString("KEY_ASSISTANT_AUTO_REPLY_CONTENT", json.toJSONString());
    }

    /**
     * Returns the parsed cached object, or null when parsing throws; a failed parse also
     * overwrites the cache with "{}", so a later call gets an empty object instead of null.
     */
    private JSONObject loadAutoReplyContent() {
        JSONObject json = null;
        try {
            String content = getPreferences().getString("KEY_ASSISTANT_AUTO_REPLY_CONTENT");
            json = JSONObject.parseObject(content);
        } catch (Exception e) {
            // Resets the unreadable value so the next read parses cleanly.
            getPreferences().putString("KEY_ASSISTANT_AUTO_REPLY_CONTENT", "{}");
            Logger.error(e);
        }

        return json;
    }

    // stores the sign-in result as the helper message and its articles as the auto reply content
    private JSONObject saveHelperMessage(JSONObject json) {
        // A failed sign-in passes null here, so nothing is stored and null is returned.
        if (json == null) {
            return null;
        }

        // The session row must exist; its active time and max msgId seed the helper message.
        SessionInfo sessionInfo = manager.getSessionModel().findSessionInfo("assistant-10000");
        // The helper message is never dated before the session's last activity.
        long time = Math.max(sessionInfo.getActiveTime(), System.currentTimeMillis());
        // Negative id scaled by 100: with maxMsgId 57 and sequence value 3 the id is -5703, so up
        // to 100 helper messages per maxMsgId get distinct ids.
        long msgId = -sessionInfo.getMaxMsgId() * 100 + -nextMsgSeq();

        JSONObject helperJson = new JSONObject();
        helperJson.put("time", time);
        helperJson.put("msgId", msgId);
        helperJson.put("content", json);
        // helperJson already holds this same object, so the added msgType 100 still appears in the
        // stored text.
        json.put("msgType", 100);

        JSONObject autoReplyJson = new JSONObject();
        // The server's article array becomes the cached auto-reply content, marked msgType 101,
        // which sendAutoReply later turns into a message.
        autoReplyJson.put("content", json.getJSONArray("article"));
        autoReplyJson.put("msgType", 101);
        saveAutoReplyContent(autoReplyJson);

        // Stored as JSON text with time, msgId and content; parseHelpMessage reads these fields
        // back.
        getPreferences().putString("KEY_ASSISTANT_HELPER_MESSAGE", helperJson.toJSONString());
        return helperJson;
    }

    /**
     * Same parse-or-reset behaviour as loadAutoReplyContent, applied to the cached helper message.
     */
    private JSONObject loadHelperMessage() {
        JSONObject json = null;
        try {
            String content = getPreferences().getString("KEY_ASSISTANT_HELPER_MESSAGE");
            json = JSONObject.parseObject(content);
        } catch (Exception e) {
            getPreferences().putString("KEY_ASSISTANT_HELPER_MESSAGE", "{}");
            Logger.error(e);
        }

        return json;
    }

    /**
     * Both cached JSON strings live in this store.
     */
    private FileCache getPreferences() {
        return manager.getDataManager().getPrefStore();
    }

    /**
     * Returns the "rsp" object from the session-info endpoint, or null on failure; callers read
     * lastReadMsgId, maxMsgId, firstMsgId and activeTime (seconds) from it.
     */
    public JSONObject fetchSessionInfo() {
        JSONObject reqJson = new JSONObject();
        reqJson.put("sessId", getSessionKey());
        JSONObject postJson = new JSONObject();
        postJson.put("req", reqJson);

        // fetchByType hands back whatever the matching callback returns, hence the casts on this
        // and the other request helpers.
        return (JSONObject) YDRedirectHttp.fetchByType(YDRedirectHttp.Type.Helper,
                YDURL.Assistant.SessionInfo, postJson.toJSONString(), new YDHttpCallback() {
                    @Override
                    public JSONObject onFailure(YDHttpResponse response) {
                        return null;
                    }

                    @Override
                    public JSONObject onSuccess(YDHttpResponse response) {
                        JSONObject json = response.getJson();
                        return json.getJSONObject("rsp");
                    }
                });
    }

    /**
     * Requests count messages starting at fromMsgId and returns them parsed with parseMessage; a
     * failed request yields an empty list rather than null.
     */
    public List fetchMessageList(long fromMsgId, long count) {
        JSONObject reqJson = new JSONObject();
        reqJson.put("from", fromMsgId);
        reqJson.put("count", count);
        reqJson.put("sessId", getSessionKey());
        JSONObject postJson = new JSONObject();
        postJson.put("req", reqJson);

        return (List) YDRedirectHttp.fetchByType(YDRedirectHttp.Type.Helper,
                YDURL.Assistant.MessageList, postJson.toJSONString(), new YDHttpCallback() {
                    @Override
                    public List onFailure(YDHttpResponse response) {
                        // Empty list keeps fetchMessages' size check simple on failure.
                        return new ArrayList<>();
                    }

                    @Override
                    public List onSuccess(YDHttpResponse response) {
                        List messages = new ArrayList<>();
                        JSONObject json = response.getJson();
                        // Each array element becomes one MessageInfo in server order.
                        JSONArray array = json.getJSONArray("rsp");
                        for (int i = 0; i < array.size(); i++) {
                            messages.add(parseMessage(array.getJSONObject(i)));
                        }
                        return messages;
                    }
                });
    }

    /**
     * The response passes straight to saveHelperMessage, so a successful sign-in refreshes both
     * cached helper and auto-reply content before returning the helper JSON.
     */
    public JSONObject signIn() {
        JSONObject reqJson = new JSONObject();
        reqJson.put("sessId", getSessionKey());
        JSONObject postJson = new JSONObject();
        postJson.put("req", reqJson);

        // saveHelperMessage returns null for a null response, so a failed sign-in returns null.
        return saveHelperMessage((JSONObject) YDRedirectHttp.fetchByType(YDRedirectHttp.Type.Helper,
                YDURL.Assistant.SignIn, postJson.toJSONString(), new YDHttpCallback() {
                    @Override
                    public JSONObject onFailure(YDHttpResponse response) {
                        return null;
                    }

                    @Override
                    public JSONObject onSuccess(YDHttpResponse response) {
                        JSONObject json = response.getJson();
                        return json.getJSONObject("rsp");
                    }
                }));
    }

    /**
     * Returns true only when the success callback runs.
     */
    public boolean markHasRead(long msgId) {
        JSONObject reqJson = new JSONObject();
        reqJson.put("msgId", msgId);
        reqJson.put("sessId", getSessionKey());
        JSONObject postJson = new JSONObject();
        postJson.put("req", reqJson);

        // Only the success path matters; the response body is ignored.
        return (Boolean) YDRedirectHttp.fetchByType(YDRedirectHttp.Type.Helper,
                YDURL.Assistant.HasRead, postJson.toJSONString(), new YDHttpCallback() {
                    @Override
                    public Boolean onFailure(YDHttpResponse response) {
                        return false;
                    }

                    @Override
                    public Boolean onSuccess(YDHttpResponse response) {
                        return true;
                    }
                });
    }

    /**
     * Attaches extra content to an already sent message; uploadLog uses it to link an uploaded log
     * file to that message.
     */
    private boolean sendExtend(long msgId, String content) {
        JSONObject reqJson = new JSONObject();
        reqJson.put("sessId", getSessionKey());
        reqJson.put("msgId", msgId);
        reqJson.put("content", content);
        JSONObject postJson = new JSONObject();
        postJson.put("req", reqJson);

        // Returns false on any failure callback, true otherwise.
        return (Boolean) YDRedirectHttp.fetchByType(YDRedirectHttp.Type.Helper,
                YDURL.Assistant.SendExtend, postJson.toJSONString(), new YDHttpCallback() {
                    @Override
                    public Boolean onFailure(YDHttpResponse response) {
                        return false;
                    }

                    @Override
                    public Boolean onSuccess(YDHttpResponse response) {
                        return true;
                    }
                });
    }


    /**
     * Slot k of the returned array holds msgId from + 1 + k, so the range excludes from and
     * includes to. The callback first receives the DB result, then, only if gaps existed, the same
     * array object after fetched messages are filled in.
     */
    public MessageInfo[] fetchMessages(final long from, long to, final TaskCallback callback) {
        final MessageDatabase usdb = manager.getDataManager().getMessageDao();
        final String sessionId = "assistant-10000";
        final MessageInfo[] messages = usdb.getMessages(sessionId,
                from + 1,
                to);
        if (callback != null) {
            // first notify with db
            callback.onFinished(new Pair(false, messages));
        }

        // Each gap is stored as (last present id or from, id before the next present one).
        // Example: from 10, to 15, ids 12 and 14 present gives (10,11), (12,13), then (14,15) from
        // the trailing check.
        List<Pair<Long, Long>> uninsertRanges = new ArrayList<>();
        long beg = from;
        for (long i = from + 1; i <= to; ++i) {
            // Index shifts the id back to a zero-based slot: id from + 1 maps to 0.
            if (messages[(int) (i - from - 1)] != null) {
                // Adjacent present ids leave no gap, so nothing is recorded.
                if (beg < i - 1) {
                    uninsertRanges.add(new Pair(beg, i - 1));
                }
                beg = i;
            }
        }

        // Records the trailing gap when the last slot or slots are empty.
        if (beg != to) {
            uninsertRanges.add(new Pair(beg, to));
        }

        // One request spans from the first gap to the end of the last gap; ids already present in
        // between are fetched again but skipped below.
        long minUninsertRangeBeg = to;
        long maxUninsertRangeEnd = from;
        for (int i = 0; i < uninsertRanges.size(); ++i) {
            long uninsert_beg = uninsertRanges.get(i).first;
            long uninsert_end = uninsertRanges.get(i).second;
            minUninsertRangeBeg = Math.min(uninsert_beg, minUninsertRangeBeg);
            maxUninsertRangeEnd = Math.max(uninsert_end, maxUninsertRangeEnd);
        }

        // When every slot is filled, no request is made and the callback fires only once.
        if (uninsertRanges.size() > 0) {
            // The gap start is a present id or from, so pulling begins one past it; in the 10..15
            // example this pulls 5 messages from 11.
            long pull_beg = minUninsertRangeBeg + 1;
            long count = maxUninsertRangeEnd - minUninsertRangeBeg;

            // A failed fetch returns an empty list, leaving the array and DB unchanged.
            List<MessageInfo> toInsert = fetchMessageList(pull_beg, count);
            if (toInsert != null && toInsert.size() > 0) {
                List<MessageInfo> messageInfoList = new ArrayList<>();
                for (int i = 0; i < toInsert.size(); ++i) {
                    // Maps the returned msgId to its slot; ids outside the window are logged and
                    // dropped.
                    int j = (int) (toInsert.get(i).getMsgId() - from - 1);
                    if (j >= messages.length || j < 0) {
                        String log = "pull message from " + pull_beg + " to " + maxUninsertRangeEnd + ", but requested msgId is " + toInsert.get(i).getMsgId();
                        Logger.error(log);
                        continue;
                    }
                    // A message already in the DB keeps its slot; only new ones are stored and
                    // merged.
                    if (messages[j] == null) {
                        messageInfoList.add(toInsert.get(i));
                        messages[j] = toInsert.get(i);
                    }
                }
                // New messages are saved in one batch, which can be empty when all fetched ids
                // were already present.
                manager.getDataManager().saveMessageList(messageInfoList);
            }
            if (callback != null) {
                // notify again with the fetched messages merged in
                callback.onFinished(new Pair(true, messages));
            }
        }
        return messages;
    }

    /**
     * Uses String.getBytes with the platform charset; uploadAttachmentMessage decodes the result
     * as UTF-8.
     */
    public static String base64Encode(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Delegates to the message model for the assistant session with type 7.
     */
    @Override
    public void repost(final long msgId, String content) {
        manager.getMsgModel().repost("assistant-10000", msgId, content, 7);
    }

    /**
     * The message starts in the failed state and dispatchSend moves it through saving, uploading
     * and sending.
     */
    @Override
    protected void sendMessage(final String content, final String sessId) {

        // sessId is passed through unchanged; the callers here always use the assistant session
        // id.
        MessageInfo msg = buildFailedMessage(content, sessId);
        dispatchSend(msg);
    }

    @Override
    public void sendImage(final String filePath, final boolean isOriginPhoto) {
        // Image work runs on the global executor, off the caller's thread.
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                String orgFilePath = filePath;
                // Unless the original is requested, a reduced copy is sent instead of the given
                // file.
                if (!isOriginPhoto) {
                    orgFilePath = ImagePresenter.reduceBitmapSize(orgFilePath);
                }
                // first is the message content to send and second holds the file "id" that the
                // attachment row stores; null aborts the send.
                Pair<JSONObject, JSONObject> contentPair = MessageSender.buildImageContent(orgFilePath, isOriginPhoto, false, false);
                if (contentPair == null) {
                    return;
                }

                // The attachment row is saved before the message so the file is registered under
                // its id; if saving fails nothing is sent.
                Attachment attachment = new Attachment();
                attachment.setFilePath(orgFilePath);
                attachment.setAttachmenType(MsgSegmentBase.ContentType.IMAGE.getValue());
                attachment.setSizeType(2);
                attachment.setFileId(contentPair.second.getString("id"));
                attachment.setFileState(Attachment.AttachmentState.READY.getValue());
                boolean ret = manager.getAttachmentModel().saveAttachment(attachment);
                if (!ret) {
                    Logger.error("send Image failed on saving attachment");
                    return;
                }
                // The content is Base64-encoded before it enters the send pipeline.
                sendMessage(encodeContent(contentPair.first), "assistant-10000");
            }
        });
    }

    /**
     * A null text content from MessageSender aborts the send; otherwise it is encoded and sent
     * from the global executor.
     */
    @Override
    public void sendText(final String content) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                JSONObject reqJson = MessageSender.buildTextContent(content);
                if (reqJson == null) {
                    return;
                }

                sendMessage(encodeContent(reqJson), "assistant-10000");
            }
        });
    }

    @Override
    public void sendFile(final String filePath) {

        // Empty or null paths are ignored; each later failure also returns without sending.
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                if (StringUtils.isEmptyOrNull(filePath)) {
                    return;
                }

                // Keeps the original file name for display, since the path used below can have a
                // different name.
                String fileName = FileUtils.getFileName(filePath);
                // DisplayUtils.encryptLogFile supplies the path that the attachment will point to;
                // null aborts.
                String srcFilePath = DisplayUtils.encryptLogFile(filePath);
                if (srcFilePath == null) {
                    return;
                }

                String tempFilePath = srcFilePath;
                // For an encrypted file the segment is built from a decrypted temp copy, while the
                // attachment keeps the encrypted path.
                if (FileUtils.isEncryptionFile(srcFilePath)) {
                    // The decrypted copy goes into the account's temporary directory.
                    String outputDir = manager.getDataManager().getAccountPath(FileUtils.PathType.Tmp);
                    tempFilePath = FileUtils.decryptFile(srcFilePath, outputDir, FileUtils.getName(srcFilePath));
                    if (tempFilePath == null) {
                        return;
                    }
                }

                // Size and id are computed from the decrypted copy when there is one.
                FileSegment fileSegment = buildFileSegment(tempFilePath);
                fileSegment.setName(fileName);

                // An empty or null encoded content aborts before any attachment is saved.
                String content = segmentToContent(fileSegment);
                if (StringUtils.isEmptyOrNull(content)) {
                    return;
                }

                Attachment attachment = new Attachment();
                // The attachment points at the path from encryptLogFile, not the temporary copy.
                attachment.setFilePath(srcFilePath);
                attachment.setFileId(fileSegment.getId());
                attachment.setAttachmenType(MsgSegmentBase.ContentType.FILE.getValue());
                attachment.setFileState(Attachment.AttachmentState.READY.getValue());
                boolean ret = manager.getAttachmentModel().saveAttachment(attachment);
                if (!ret) {
                    Logger.error("send file failed on saving attachment");
                    return;
                }

                sendMessage(content, "assistant-10000");
            }
        });
    }

    /**
     * Converts the segment bean to a JSONObject via a JSON round trip, then Base64-encodes it; a
     * null segment gives null.
     */
    private String segmentToContent(FileSegment segment) {
        if (segment == null) {
            return null;
        }

        JSONObject json = JSONObject.parseObject(JSON.toJSONString(segment));
        return encodeContent(json);
    }

    /**
     * Sender is the signed-in user's gid, send time is now, and the state starts as failed so an
     * unfinished send is not shown as delivered.
     */
    private MessageInfo buildFailedMessage(String content, String sessionId) {
        YDAccountInfo accountInfo = manager.getYdAccountInfo();
        final MessageInfo msg = new MessageInfo();

        msg.setSendTime(System.currentTimeMillis());
        msg.setSender(accountInfo.getGid());
        msg.setSessionId(sessionId);
        msg.setContent(content);
        msg.setMsgState(MessageInfo.MsgState.MSG_FAIL.getValue());
        return msg;
    }

    /**
     * Chains three tasks: save, then upload, then send. Each checks its predecessor's result with
     * get(), and a null or false result takes the failure path. The send task is registered under
     * a key built from session id and msgId, which resend checks to avoid a second concurrent
     * send.
     */
    private void dispatchSend(final MessageInfo info) {
        final OperationTask saveTask = new OperationTask(new YDCallable() {
            @Override
            public Boolean call() {
                // The stored copy is saved in the failed state while the UI is told the message is
                // pending.
                info.setMsgState(MessageInfo.MsgState.MSG_FAIL.getValue());
                boolean ret = manager.getDataManager().saveMessageBlocking(info);
                // The state changes after the save, so only listeners see the pending state.
                info.setMsgState(MessageInfo.MsgState.MSG_PENDING.getValue());
                postReceiveNewMessage(info);
                return ret;
            }
        });

        // Runs only after saveTask and is skipped when the save failed.
        final OperationTask uploadTask = new OperationTask(new YDCallable() {
            @Override
            public Boolean call() {
                // A null result is treated like a failed save.
                if (saveTask.get() == null || !(Boolean) saveTask.get()) {
                    return false;
                }

                return uploadAttachmentMessage(info);
            }
        });

        // Depends on the upload result; any failure marks the message failed instead of sending
        // it.
        final OperationTask sendTask = new OperationTask(
                new YDCallable() {
                    @Override
                    public Void call() {
                        // A failed upload or a failed save both end here as markSendFailed.
                        if (uploadTask.get() == null || !(Boolean) uploadTask.get()) {
                            markSendFailed(info);
                        } else {
                            sendTextRequest(info);
                        }
                        return null;
                    }
                });

        // Dependencies set the order save, upload, send; the ordering is enforced by these links,
        // not by the submission order.
        uploadTask.addDependency(saveTask);
        sendTask.addDependency(uploadTask);

        OperationDispatcher.submit(saveTask);
        OperationDispatcher.submit(uploadTask);
        // Registered by name rather than submitted directly, so resend's containsTask can see it.
        OperationDispatcher.addNamedTask(MessageSender.buildMsgTaskKey(info.getSessionId(), info.getMsgId()), sendTask);
    }

    /**
     * Decodes the message content to find its type. msgType 3 uploads to the log endpoint, msgType
     * 1 to the image endpoint, and any other type needs no upload and returns true. Unreadable or
     * empty content returns false.
     */
    private boolean uploadAttachmentMessage(MessageInfo info) {
        String content = null;
        try {
            // Content was Base64-encoded from JSON text, so it is decoded back as UTF-8.
            content = new String(Base64.decode(info.getContent(), Base64.NO_WRAP), Charset.forName("UTF-8"));
        } catch (Exception e) {
            Logger.error(e);
        }
        if (StringUtils.isEmptyOrNull(content)) {
            return false;
        }

        JSONObject json = JSON.parseObject(content);
        if (json == null) {
            return false;
        }

        YDURL.ID url;
        int msgType = json.getIntValue("msgType");
        // Log-type messages are recorded so sendTextRequest skips the separate automatic log
        // upload for them.
        if (msgType == 3) {
            url = YDURL.Assistant.UploadLog;
            logUploadMsgIds.add(info.getOldMsgId());
        } else if (msgType == 1) {
            url = YDURL.Assistant.UploadImage;
        } else {
            // Plain text and other types go straight to sending.
            return true;
        }

        // Takes the file id and local path from the content; null aborts with false.
        Pair<String, String> fileInfo = MessageSender.getFileIdAndPath(json);
        if (fileInfo == null) {
            return false;
        }

        String fileId = fileInfo.first;
        String filePath = fileInfo.second;

        String tmpPath = null;
        // Encrypted files are decrypted into the temporary directory and that copy is uploaded.
        if (FileUtils.isEncryptionFile(filePath)) {
            tmpPath = manager.getDataManager().getAccountPath(FileUtils.PathType.Tmp);
            tmpPath = FileUtils.decryptFile(filePath, tmpPath, FileUtils.getName(filePath));
        } else {
            tmpPath = filePath;
        }

        // Success depends on uploadFile's response checks.
        return uploadFile(url.getUrl(), fileId, tmpPath);
    }

    /**
     * Sets the failed state and notifies listeners with a copy.
     */
    private void markSendFailed(MessageInfo msg) {
        msg.setMsgState(MessageInfo.MsgState.MSG_FAIL.getValue());
        postReceiveNewMessage(msg);
    }

    /**
     * Posts the encoded content to the send endpoint. On success the server's time (seconds,
     * converted to ms) and msgId replace the local ones, while oldMsgId keeps the local id so the
     * temporary row can be found. Returns the callback's result.
     */
    private boolean sendTextRequest(final MessageInfo info) {
        JSONObject reqJson = new JSONObject();
        reqJson.put("content", info.getContent());
        reqJson.put("sessId", getSessionKey());
        JSONObject postJson = new JSONObject();
        postJson.put("req", reqJson);

        // The callbacks do the follow-up work, so this call blocks until the request completes.
        Boolean ret = (Boolean) YDRedirectHttp.fetchByType(YDRedirectHttp.Type.Helper,
                YDURL.Assistant.Send, postJson.toJSONString(), new YDHttpCallback() {
                    @Override
                    public Boolean onFailure(YDHttpResponse response) {
                        // A failed request marks the message failed here, not in sendTask.
                        markSendFailed(info);
                        return false;
                    }

                    @Override
                    public Boolean onSuccess(YDHttpResponse response) {
                        try {
                            JSONObject json = response.getJson();
                            JSONObject obj = json.getJSONObject("rsp");
                            // A missing field is logged and the local values stay as they were.
                            info.setSendTime(obj.getLong("time") * 1000);
                            info.setMsgId(obj.getLong("msgId"));
                        } catch (Exception e) {
                            Logger.error(e);
                        }

                        SessionInfo sessInfo = manager.getSessionModel().findSessionInfo("assistant-10000");
                        // A server id more than one past the stored max means other messages
                        // arrived in between: with max 40 and new id 43, ids 41 and 42 are fetched
                        // and pushed.
                        if (info.getMsgId() > sessInfo.getMaxMsgId() + 1) {
                            pushNewMessages(info.getMsgId(), false);
                        }

                        // Automatic log upload follows ordinary messages only, not messages that
                        // already carried a log.
                        if (!logUploadMsgIds.contains(info.getOldMsgId())) {
                            uploadLog(info.getMsgId());
                        }

                        onMessageSent(info);
                        // updateSessionInfoIfNeeded pulls more often within 40 minutes of this
                        // time.
                        saveSendTime();

                        // The auto reply is never dated before the server's send time.
                        sendAutoReply(info.getMsgId(), Math.max(System.currentTimeMillis(), info.getSendTime()));
                        return true;
                    }
                });

        // Runs after either callback, so the id is dropped whether the send succeeded or failed.
        logUploadMsgIds.remove(info.getOldMsgId());
        return ret;
    }

    /**
     * Replaces the temporary row, found by oldMsgId, with a stored message under the server msgId,
     * then updates the session's last message, marks the session read and notifies both
     * new-message listeners and fetch listeners.
     */
    private void onMessageSent(MessageInfo info) {
        // Must run before the insert, which uses the new msgId.
        manager.getDataManager().getMessageDao().deleteTmpMessage(info.getSessionId(), info.getOldMsgId());
        info.setMsgState(MessageInfo.MsgState.MSG_SUCC.getValue());

        // Saved in the success state set just above.
        insertMessage(info);
        manager.getSessionModel().updateSessionWithLastMessageInfo(info);
        manager.getDataManager().markSessionRead(info.getSessionId());
        postReceiveNewMessage(info);
        NotificationCenter.post("FetchMessageNotification", new Object[]{info});
    }

    /**
     * Posts a clone so listeners do not see later state changes made to the same object by the
     * send tasks; if cloning throws, the event carries null.
     */
    private void postReceiveNewMessage(MessageInfo msg) {
        MessageInfo info = null;
        try {
            info = (MessageInfo) msg.clone();
        } catch (CloneNotSupportedException e) {
            Logger.error(e);
        }
        // The false flag differs from pushNewMessages, which posts fetched messages with true.
        NotificationCenter.post("RECEIVE_NEW_MSG", new Object[]{info, false});
    }

    /**
     * Clears the row id carried over from the temporary row before saving.
     */
    private void insertMessage(MessageInfo info) {
        info.setId(0);
        manager.getDataManager().saveMessage(info);
    }

    /**
     * Base64 of "buin-userName" from the account info; it is sent as sessId in every request and
     * also as the upload token.
     */
    public String getSessionKey() {
        return base64Encode(manager.getYdAccountInfo().getBuin() + "-" + manager.getYdAccountInfo().getUserName());
    }

    /**
     * Each getter and setter here opens the PreferenceStore named "AssistantModel" plus
     * buin_userName, so values are kept per account; getters default to 0 and setters store the
     * current time in ms.
     */
    public long getSendLogTime() {
        String key = manager.getYdAccountInfo().getBuin() + "_" + manager.getYdAccountInfo().getUserName();
        PreferenceStore store = new PreferenceStore(YDApiClient.INSTANCE.getContext(), "AssistantModel" + key);
        return store.getLong("autoSendLogTime", 0);
    }

    /**
     * uploadLog reads this value to allow at most one log upload per minute.
     */
    public void saveSendLogTime() {
        String key = manager.getYdAccountInfo().getBuin() + "_" + manager.getYdAccountInfo().getUserName();
        PreferenceStore store = new PreferenceStore(YDApiClient.INSTANCE.getContext(), "AssistantModel" + key);
        store.putLong("autoSendLogTime", System.currentTimeMillis());
    }

    /**
     * Stored under "autoAutoReplyTTime"; sendAutoReply reads it for its 30-minute window.
     */
    public long getAutoReplyTime() {
        String key = manager.getYdAccountInfo().getBuin() + "_" + manager.getYdAccountInfo().getUserName();
        PreferenceStore store = new PreferenceStore(YDApiClient.INSTANCE.getContext(), "AssistantModel" + key);
        return store.getLong("autoAutoReplyTTime", 0);
    }

    /**
     * Written only when auto-reply content was found.
     */
    public void saveAutoReplyTime() {
        String key = manager.getYdAccountInfo().getBuin() + "_" + manager.getYdAccountInfo().getUserName();
        PreferenceStore store = new PreferenceStore(YDApiClient.INSTANCE.getContext(), "AssistantModel" + key);
        store.putLong("autoAutoReplyTTime", System.currentTimeMillis());
    }

    /**
     * Time of the last successful session-info pull by updateSessionInfoIfNeeded.
     */
    public long getPullTime() {
        String key = manager.getYdAccountInfo().getBuin() + "_" + manager.getYdAccountInfo().getUserName();
        PreferenceStore store = new PreferenceStore(YDApiClient.INSTANCE.getContext(), "AssistantModel" + key);
        return store.getLong("pullTime", 0);
    }

    /**
     * Written only after a session-info response arrived.
     */
    public void savePullTime() {
        String key = manager.getYdAccountInfo().getBuin() + "_" + manager.getYdAccountInfo().getUserName();
        PreferenceStore store = new PreferenceStore(YDApiClient.INSTANCE.getContext(), "AssistantModel" + key);
        store.putLong("pullTime", System.currentTimeMillis());
    }

    /**
     * Time of the last successful send, read for the 40-minute pull window.
     */
    public long getLastSendTime() {
        String key = manager.getYdAccountInfo().getBuin() + "_" + manager.getYdAccountInfo().getUserName();
        PreferenceStore store = new PreferenceStore(YDApiClient.INSTANCE.getContext(), "AssistantModel" + key);
        return store.getLong("sendTime", 0);
    }

    /**
     * Written from the send success callback.
     */
    public void saveSendTime() {
        String key = manager.getYdAccountInfo().getBuin() + "_" + manager.getYdAccountInfo().getUserName();
        PreferenceStore store = new PreferenceStore(YDApiClient.INSTANCE.getContext(), "AssistantModel" + key);
        store.putLong("sendTime", System.currentTimeMillis());
    }

    /**
     * Stores a local auto reply after a send, only when getBuin() is 0. It is skipped when the
     * last reply fell within the past 30 minutes; with the last reply at 10:00, a send at 10:20
     * gets none and one at 10:31 gets one.
     */
    private void sendAutoReply(long msgId, long sendTime) {
        // Non-zero buin accounts never get auto replies.
        if (manager.getYdAccountInfo().getBuin() != 0) {
            return;
        }

        // Thirty minutes in milliseconds.
        long timeDelta = 1000 * 60 * 30;
        long now = System.currentTimeMillis();
        long last = getAutoReplyTime();

        // A stored time later than now does not suppress the reply, because of the now > last
        // check.
        if (now - timeDelta < last && now > last) {
            return;
        }

        boolean hasCache = true;
        JSONObject json = loadAutoReplyContent();
        // With no cached content, signing in fills the cache as a side effect, and the cache is
        // then read again.
        if (json == null) {
            hasCache = false;
            signIn();
            json = loadAutoReplyContent();
        }
        if (json == null) {
            return;
        } else {
            // The reply time is recorded only when content exists, so a failed sign-in does not
            // start the 30-minute window.
            saveAutoReplyTime();
        }

        // Stored as a local message rather than a server message, with the negated msgId.
        LocalMessageInfo info = buildAutoReplyMessage(msgId, sendTime, json);
        manager.getDataManager().getMessageDao().saveLocalMessage(info);

        // Blocks the calling thread for a second before the reply is posted.
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }

        NotificationCenter.post("NOTIFICATION_RECEIVER_REPLY_MESSAGE", new Object[]{info.toMessageInfo()});
        // When the sign-in above was needed, the fresh helper message is also posted half a second
        // later; getHelpMessage(false) reads it from the cache first.
        if (!hasCache) {
            MessageInfo helperMsg = getHelpMessage(false);
            if (helperMsg != null) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                NotificationCenter.post("kAssistantHelperMessage", new Object[]{helperMsg});
            }
        }
    }

    /**
     * Synchronized only while posting; the throttle checks and upload run later on the global
     * executor. It uploads today's log file and links it to msgId through sendExtend, only for
     * accounts whose getBuin() is 0.
     */
    private synchronized void uploadLog(final long msgId) {
        if (manager.getYdAccountInfo().getBuin() != 0) {
            return;
        }

        // The upload runs off the calling thread.
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                long lastTime = getSendLogTime();
                long currentTime = System.currentTimeMillis();
                long duration = 60 * 1000;
                // At most one upload per minute; a stored time in the future does not block it.
                if (currentTime - duration < lastTime && currentTime > lastTime) {
                    return;
                }

                String fileSource = null;
                String dir = FileUtils.LOG_ROOT;
                // Today's log file is LOG_ROOT/yyyy-MM-dd.log.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String date = dateFormat.format(currentTime);

                fileSource = FileUtils.combineFilePath(dir, date + ".log");
                // Off Wi-Fi, the upload happens only when the file exists and is at most 1 MiB.
                if (!DisplayUtils.isWifiActive(YDApiClient.INSTANCE.getContext())) {
                    File file = new File(fileSource);
                    long size = 1024 * 1024;
                    // 1024 * 1024 bytes is the size limit off Wi-Fi.
                    if (!file.exists() || file.length() > size) {
                        return;
                    }
                }

                if (StringUtils.isEmptyOrNull(fileSource)) {
                    return;
                }
                String fileName = FileUtils.getFileName(fileSource);
                String filePath = DisplayUtils.encryptLogFile(fileSource);
                if (filePath == null) {
                    return;
                }

                FileSegment fileSegment = buildFileSegment(filePath);
                fileSegment.setName(fileName);

                String content = segmentToContent(fileSegment);
                if (StringUtils.isEmptyOrNull(content)) {
                    return;
                }

                // The time is recorded before uploading, so a failed upload still counts toward
                // the one-minute limit.
                saveSendLogTime();
                // The extend request follows only a successful upload, and its content is the
                // segment built from the encrypted path.
                if (uploadFile(YDURL.Assistant.UploadLog.getUrl(), fileSegment.getId(), fileSource)) {
                    sendExtend(msgId, content);
                }
            }
        });
    }

    /**
     * Returns null when the file is missing; otherwise fills the name, path, size and id from the
     * file on disk.
     */
    private FileSegment buildFileSegment(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        FileSegment segment = new FileSegment();
        segment.setContentType(MsgSegmentBase.ContentType.FILE);
        segment.setName(file.getName());
        segment.setFilePath(filePath);
        segment.setSize(new File(filePath).length());
        // The id comes from CipherHttp.FileId for this path and is the fileId used in uploads and
        // attachments.
        segment.setId(CipherHttp.FileId(filePath));
        return segment;
    }

    /**
     * Multipart POST of one file to the given helper URL. Success needs a non-null response, HTTP
     * OK, a zero curl code and a zero error code; only then is the transfer reported to
     * statistics.
     */
    private boolean uploadFile(String url, String fileId, String filePath) {
        RedirectHttp http = ApiWrapper.getInstance().createHelperRedirectHttp(url);
        // The session key is sent both as token and as sessId.
        http.AddMultiTextPart("token", getSessionKey());
        http.AddMultiTextPart("sessId", getSessionKey());
        http.AddMultiTextPart("fileId", fileId);
        http.AddMultiFilePart("file", filePath);
        HttpResp resp = http.PostFile("");

        // Any failed check returns false without reporting.
        if (resp == null
                || !resp.IsHttpOk()
                || resp.CUrlCode() != 0
                || resp.ErrorCode() != 0) {
            return false;
        } else {
            // Reported with the uploaded file's File object.
            ApiStatisticsReporter.getInstance().reportFileTransfer(null, new File(filePath), 1);
            return true;
        }
    }

    /**
     * Returns the attachment's path when it is usable. Otherwise it downloads the file to a path
     * derived from an image segment built from id and name, and returns that path whether or not
     * the download succeeded.
     */
    @Override
    public String getPathAndDownload(String id, String name) {
        Attachment attachment = manager.getAttachmentModel().requestFile(id);
        String filePath = attachment.getFilePath();
        // A usable stored path skips the download entirely.
        if (!FileUtils.pathIsOK(filePath)) {
            ImageSegment segment = new ImageSegment();
            segment.setContentType(MsgSegmentBase.ContentType.IMAGE);
            segment.setId(id);
            segment.setName(name);

            // The target path comes from the account directories and the segment's id and name.
            filePath = DisplayUtils.getSegmentFilePath(manager.getDataManager().getAccountDirectories(), segment);

            RedirectHttp http = ApiWrapper.getInstance().createHelperRedirectHttp(YDURL.Assistant.Download.getUrl());
            http.AddMultiTextPart("sessId", getSessionKey());
            // Downloads with the current file key, passing the session key as sessId.
            HttpResp httpResp = http.DownFile(id, filePath, FileUtils.getCurrentKey());

            YDHttpResponse response = new YDHttpResponse(YDURL.Assistant.Download.getUrl());
            response.handleResponse(httpResp);

            // A successful raw response marks the attachment ready at the new path; otherwise it
            // is marked failed.
            if (response.isRawResponseOk()) {
                attachment.setFilePath(filePath);
                attachment.setFileState(Attachment.AttachmentState.READY.getValue());
            } else {
                attachment.setFileState(Attachment.AttachmentState.FAILED.getValue());
            }
            // After the branch above the state is READY or FAILED, so only a successful download
            // is saved here.
            if (attachment.getFileState() == Attachment.AttachmentState.READY.getValue()
                    || attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
                manager.getDataManager().getAttachmentDb().saveAttachment(attachment);
                manager.getDataManager().getAttachmentDb().saveAttachment(attachment);
            }
        }

        return filePath;
    }

    /**
     * Fetches and announces messages up to msgId on the global executor. The lower bound is the
     * largest of the DB's min first id, the session's firstMsgId, lastPushedMsgId and msgId - 20,
     * so one push covers at most 20 messages. With msgId 50, lastPushedMsgId 45 and small first
     * ids, ids 46 to 50 are fetched.
     */
    private void pushNewMessages(final long msgId, final boolean first) {
        Task task = new Task() {
            @Override
            public void run() {
                SessionInfo sessInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo("assistant-10000");
                if (sessInfo == null) {
                    return;
                }

                // The window starts from the stored first id and is then raised by each further
                // bound.
                long start = manager.getDataManager().getSessionDao().getMinFirstMsgId("assistant-10000");
                start = Math.max(start, sessInfo.getFirstMsgId());
                start = Math.max(lastPushedMsgId, start);
                // Caps the window at the 20 ids before msgId.
                start = Math.max(msgId - 20, start);

                // Nothing newer than what was already pushed means nothing to do.
                if (start >= msgId) {
                    return;
                }

                // No callback is passed; the merged array is used directly.
                MessageInfo[] msgs = fetchMessages(start, msgId, null);
                MessageInfo msg = null;
                for (int i = 0; i < msgs.length; ++i) {
                    if (msgs[i] == null) {
                        continue;
                    }
                    // Matches on the msgId after conversion by UIModel.toChatMsgInfo.
                    if (UIModel.toChatMsgInfo(msgs[i]).getMsgId() == msgId) {
                        msg = msgs[i];
                    }
                }

                // Without the target message nothing is posted and lastPushedMsgId stays
                // unchanged, so a later push retries the same range.
                if (msg == null) {
                    if (Logger.DEBUG) {
                        Logger.debug("assistant message is null for push");
                    }
                    return;
                }
                // Here start is below msgId, so this always stores msgId.
                lastPushedMsgId = Math.max(start, msgId);
                manager.getDataManager().markSessionRead(msg.getSessionId());
                for (int i = 0; i < msgs.length; ++i) {
                    if (msgs[i] == null) {
                        continue;
                    }
                    // Every fetched message is announced with the true flag, including ones that
                    // were already in the DB.
                    NotificationCenter.post("RECEIVE_NEW_MSG", new Object[]{msgs[i], true});
                }

                final MessageInfo toFetch = msg;
                long delay = 0;
                // Only a new session's first push waits 3 seconds before the follow-up
                // notification.
                if (first) {
                    delay = 3 * 1000;
                }
                if (delay != 0) {
                    // Waits on the main executor, then moves the work back to the global executor.
                    TaskManager.getMainExecutor().postDelayed(new Task() {
                        @Override
                        public void run() {
                            // Accounts with buin > 0 get a fetch notification and a system
                            // notification; others get a new-login-question event.
                            TaskManager.getGlobalExecutor().post(new Task() {
                                @Override
                                public void run() {
                                    if (manager.getYdAccountInfo().getBuin() > 0) {
                                        NotificationCenter.post("FetchMessageNotification", new Object[]{toFetch});
                                        NotificationImpl impl = YDApiClient.INSTANCE.getNotificationImpl();
                                        if (impl != null) {
                                            impl.onMessageInfo(toFetch);
                                        }
                                    } else {
                                        // The delayed case also requires more than two ids past
                                        // firstMsgId, so the welcome and FAQ slots alone do not
                                        // count as unread.
                                        boolean hasUnread = sessInfo.getMaxMsgId() > sessInfo.getLastReadMsgId();
                                        // Reads the session object as it is when the delayed task
                                        // runs.
                                        hasUnread = hasUnread && sessInfo.getMaxMsgId() - sessInfo.getFirstMsgId() > 2;
                                        NotificationCenter.post("kNewLoginQuestion", new Object[]{hasUnread});
                                    }
                                }
                            });
                        }
                    }, delay);
                } else {
                    // Same follow-up as the delayed path, without the delay.
                    if (manager.getYdAccountInfo().getBuin() > 0) {
                        NotificationCenter.post("FetchMessageNotification", new Object[]{toFetch});
                        NotificationImpl impl = YDApiClient.INSTANCE.getNotificationImpl();
                        if (impl != null) {
                            impl.onMessageInfo(toFetch);
                        }
                    } else {
                        // Here only max versus last-read decides hasUnread.
                        boolean hasUnread = sessInfo.getMaxMsgId() > sessInfo.getLastReadMsgId();
                        NotificationCenter.post("kNewLoginQuestion", new Object[]{hasUnread});
                    }
                }
            }
        };

        // The whole push runs on the global executor.
        TaskManager.getGlobalExecutor().post(task);
    }

    /**
     * Creates the session row plus welcome and FAQ messages at beginMsgId + 1 and + 2. Returns
     * null without changes when the session already exists.
     */
    public SessionInfo createSession(long beginMsgId, long lastReadMsgId, long maxMsgId, long activeTime) {
        SessionInfo sessionInfo = manager.getSessionModel().findSessionInfo("assistant-10000");
        // An existing session is left untouched, so callers treat null as "not created".
        if (sessionInfo != null) {
            return null;
        }
        // A zero activeTime falls back to now.
        if (activeTime == 0) {
            activeTime = System.currentTimeMillis();
        }

        sessionInfo = new SessionInfo();
        sessionInfo.setSessionId("assistant-10000");
        sessionInfo.setMaxMsgId(0);
        sessionInfo.setFirstMsgId(beginMsgId);
        sessionInfo.setLastReadMsgId(lastReadMsgId);
        sessionInfo.setMaxMsgId(maxMsgId);
        sessionInfo.setActiveTime(activeTime);
        sessionInfo.setTitle(sessionTitle);
        // Session type 100.
        sessionInfo.setType(100);

        manager.getDataManager().saveSession(sessionInfo);

        // Both client-built messages share the session's active time.
        MessageInfo welcomeMessage = buildWelcomeMessage(beginMsgId + 1, activeTime);
        manager.getDataManager().saveMessage(welcomeMessage);

        // The FAQ takes the slot right after the welcome message.
        MessageInfo faqMessage = buildFaqMessage(beginMsgId + 2, activeTime);
        manager.getDataManager().saveMessage(faqMessage);
        return sessionInfo;
    }

    /**
     * Server ids are shifted: the local firstMsgId is the server's minMsgId - 2, leaving room for
     * the welcome and FAQ. Example for a new session with min 10, max 15, last read 10: last read
     * drops to 8, the session is created at 8, the welcome gets 9 and the FAQ 10, then messages up
     * to 15 are pushed. Returns whether new messages were found.
     */
    public synchronized boolean updateSession(long minMsgId, long lastReadMsgId, long maxMsgId, long activeTime) {
        SessionInfo sessionInfo = manager.getSessionModel().findSessionInfo("assistant-10000");
        boolean isNewSession = sessionInfo == null;
        if (isNewSession) {
            // Nothing read past the server start: last read is moved down by 2 so it sits at the
            // new firstMsgId, below the welcome and FAQ ids, and activeTime is raised to at least
            // now.
            if (minMsgId == lastReadMsgId) {
                activeTime = Math.max(System.currentTimeMillis(), activeTime);
                lastReadMsgId = lastReadMsgId - 2;
            }
            // Null means another caller created the session first; with the method synchronized,
            // that creation happened outside this method.
            sessionInfo = createSession(minMsgId - 2, lastReadMsgId, maxMsgId, activeTime);
            if (sessionInfo == null) {
                return false;
            }

            // A new session with no server messages beyond its start returns false before anything
            // is pushed.
            if (maxMsgId == minMsgId) {
                return false;
            }
        } else if (sessionInfo.getFirstMsgId() + 2 == minMsgId && minMsgId == lastReadMsgId) {
            // Same shift for an existing session still at its starting position.
            lastReadMsgId = lastReadMsgId - 2;
        }

        // A new session or a higher server max means there is something to push.
        boolean haveNewMessage = isNewSession || sessionInfo.getMaxMsgId() < maxMsgId;

        sessionInfo.setActiveTime(activeTime);
        // The local first id is kept two below the server's.
        sessionInfo.setFirstMsgId(minMsgId - 2);
        // The last-read id never moves backwards.
        sessionInfo.setLastReadMsgId(Math.max(sessionInfo.getLastReadMsgId(), lastReadMsgId));
        sessionInfo.setMaxMsgId(maxMsgId);

        manager.getDataManager().saveSession(sessionInfo);

        // New sessions pass first = true, which delays the follow-up notification.
        if (haveNewMessage) {
            pushNewMessages(maxMsgId, isNewSession);
        }
        return haveNewMessage;
    }

    /**
     * Converts one server message; the sender becomes the user's gid when the server's sender
     * equals the account userName, otherwise 0. On a parse error the partly filled object is still
     * returned, never null.
     */
    public MessageInfo parseMessage(JSONObject json) {
        MessageInfo info = new MessageInfo();
        try {
            String userName = manager.getYdAccountInfo().getUserName();
            info.setSessionId("assistant-10000");

            // Comparing against the account name tells the user's own messages from assistant
            // messages.
            if (userName.equals(json.getString("sender"))) {
                info.setSender(manager.getYdAccountInfo().getGid());
            } else {
                info.setSender(0);
            }
            info.setContent(json.getString("content"));
            info.setMsgId(json.getLong("msgId"));
            // Server time is in seconds and is stored in milliseconds.
            info.setSendTime(json.getLong("time") * 1000);
            info.setMsgState(MessageInfo.MsgState.MSG_SUCC.getValue());
        } catch (Exception e) {
            // Only the exception text is logged.
            Logger.error(e.toString());
        }
        return info;
    }

    /**
     * Builds the displayable helper message from cached helper JSON; msgId and time come as
     * stored, and content is Base64-encoded again.
     */
    public MessageInfo parseHelpMessage(JSONObject json) {
        MessageInfo message = new MessageInfo();
        // A fixed row id of -100 is given to every helper message built here.
        message.setId(-100);
        message.setSessionId("assistant-10000");
        message.setMsgId(json.getLongValue("msgId"));
        // Already in milliseconds when saveHelperMessage stored it.
        message.setSendTime(json.getLongValue("time"));
        message.setSender(0);
        // Content holds the sign-in response object, including its msgType 100.
        message.setContent(encodeContent(json.getJSONObject("content")));
        message.setMsgState(MessageInfo.MsgState.MSG_SUCC.getValue());

        return message;
    }

    /**
     * With download true it signs in first and falls back to the cache; with download false it
     * reads the cache first and signs in only when the cache yields null. Returns null when both
     * fail.
     */
    @Override
    public MessageInfo getHelpMessage(boolean download) {
        JSONObject json = null;
        // A successful sign-in also refreshes the cache.
        if (download) {
            json = signIn();
        }
        // Either path reaches here with no helper JSON yet.
        if (json == null) {
            json = loadHelperMessage();
            // No second sign-in when one was already tried.
            if (json == null && !download) {
                json = signIn();
            }
        }

        if (json != null) {
            return parseHelpMessage(json);
        }

        return null;
    }

    /**
     * Returns the stored local auto replies as MessageInfo, or null rather than an empty list when
     * there are none.
     */
    @Override
    public List getAutoReplyMessages() {
        List<LocalMessageInfo> infoList = manager.getDataManager().getMessageDao().queryLocalMessages("assistant-10000");
        // Null covers both a null query result and an empty list.
        if (infoList == null || infoList.size() == 0) {
            return null;
        }

        List<MessageInfo> messageInfos = new ArrayList<>();
        for (LocalMessageInfo info : infoList) {
            messageInfos.add(info.toMessageInfo());
        }

        return messageInfos;
    }

    /**
     * Resends a stored temporary message by msgId on the global executor.
     */
    @Override
    public void resend(final long msgId) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                // Only a temporary row with content can be resent.
                MessageInfo info = manager.getDataManager().getMessageDao().findFirstTmpMessage("assistant-10000", msgId);
                if (info == null || info.getContent() == null) {
                    return;
                }

                // The current id becomes oldMsgId so onMessageSent removes this temporary row
                // after success.
                info.setOldMsgId(info.getMsgId());
                String key = MessageSender.buildMsgTaskKey(info.getSessionId(), info.getMsgId());
                // A send already registered under the same key blocks a duplicate resend.
                if (OperationDispatcher.containsTask(key)) {
                    Logger.info("failed to resend " + key);
                    return;
                }

                // The retry gets a fresh send time before re-entering the pipeline.
                info.setSendTime(System.currentTimeMillis());
                dispatchSend(info);
            }
        });
    }

    /**
     * Removes one stored auto reply by its id.
     */
    @Override
    protected void deleteAutoReplyInfo(long id) {
        manager.getDataManager().getMessageDao().deleteLocalMessage("assistant-10000", id);
    }

    /**
     * Pulls session info when forced, when never pulled before, or between 10:00 and 17:59 when
     * either more than 10 minutes have passed since the last pull and a send happened in the last
     * 40 minutes, or the day of month changed. Example: at 14:00 with a pull at 13:45 and a send
     * at 13:30, it pulls.
     */
    @Override
    public void updateSessionInfoIfNeeded(final boolean force) {
        // Nothing is fetched when config hides the assistant.
        if (UIModel.isHideAssistantInConfig()) {
            return;
        }
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                // Set to true by force or by any of the time rules below.
                boolean shouldPullMsg = false;
                if (force) {
                    shouldPullMsg = true;
                }
                int curTime = DateUtils.getCurrentHourOfDay();
                long lastTime = getPullTime();

                // Parsed as lastTime == 0 || (hour in 10..17): a first pull skips the hour window.
                if (lastTime == 0 || curTime >= 10 && curTime < 18) {
                    long sendTime = getLastSendTime();
                    // Ten minutes since the last pull and forty since the last send, both in ms.
                    if (lastTime + 1000 * 60 * 10 < System.currentTimeMillis()
                            && sendTime + 1000 * 60 * 40 > System.currentTimeMillis()) {
                        shouldPullMsg = true;
                    }

                    // The first pull of a new day of month is always made within the window.
                    if (DateUtils.getCurrentDayOfMonth() != DateUtils.getDayOfMonth(lastTime)) {
                        shouldPullMsg = true;
                    }
                }

                // The result sets pollState, which the polling loop reads when choosing its next
                // interval.
                if (shouldPullMsg) {
                    JSONObject rspJson = fetchSessionInfo();
                    if (rspJson != null) {
                        long lastReadMsgId = rspJson.getLongValue("lastReadMsgId");
                        long maxMsgId = rspJson.getLongValue("maxMsgId");
                        long minMsgId = rspJson.getLongValue("firstMsgId");
                        long activeTime = rspJson.getLongValue("activeTime") * 1000;
                        // True from updateSession means new messages were found.
                        if (updateSession(minMsgId, lastReadMsgId, maxMsgId, activeTime)) {
                            pollState = POLL_OK;
                        } else {
                            pollState = POLL_NO_UPDATE;
                        }
                        // The pull time is saved only when a response arrived.
                        savePullTime();
                    } else {
                        // A failed request leaves the pull time unchanged, so the next call checks
                        // again.
                        pollState = POLL_ERR;
                    }
                }
            }
        });
    }

    /**
     * Starts a polling loop on the global executor. Each run bumps the generation first, so any
     * earlier loop exits at its next check. Every 2 seconds the loop checks whether pollDelay
     * seconds have passed since lastPollTime, then adjusts the delay and fetches.
     */
    @Override
    public void pollSessionInfo() {
        // Invalidates any running loop before the new one starts.
        pollGeneration.incrementAndGet();

        // Resets the interval so the first check normally fetches at once.
        initPollData();
        ((ConcurrentTaskExecutor) TaskManager.getGlobalExecutor()).post(new Task() {
            @Override
            public void run() throws InterruptedException {
                // Generation captured when the task starts; stopPollSessionInfo or another start
                // changes the counter and ends this loop.
                int mygeneration = pollGeneration.get();
                // Exits only between iterations; a fetch in progress completes first.
                while (mygeneration == pollGeneration.get()) {
                    long current = System.currentTimeMillis();
                    // pollDelay is in seconds, lastPollTime in milliseconds.
                    if (lastPollTime + pollDelay * 1000 < current) {
                        lastPollTime = System.currentTimeMillis();
                        // Uses the previous fetch's state, so the interval set now governs the
                        // wait after this fetch.
                        adjustPollDelay();
                        JSONObject rspJson = fetchSessionInfo();
                        if (rspJson != null) {
                            long lastReadMsgId = rspJson.getLongValue("lastReadMsgId");
                            long maxMsgId = rspJson.getLongValue("maxMsgId");
                            long minMsgId = rspJson.getLongValue("firstMsgId");
                            long activeTime = rspJson.getLongValue("activeTime") * 1000;
                            if (updateSession(minMsgId, lastReadMsgId, maxMsgId, activeTime)) {
                                pollState = POLL_OK;
                            } else {
                                pollState = POLL_NO_UPDATE;
                            }
                        } else {
                            pollState = POLL_ERR;
                        }
                    }
                    // Checks every 2 seconds; stopping can take up to that long to take effect.
                    Thread.sleep(1000 * 2);
                }
            }
        }, true);
    }

    /**
     * Sets prev 10, delay 0 and state OK, so the first adjustPollDelay gives prev 6 and delay 10.
     */
    @Override
    public void initPollData() {
        prevPollDelay = 10;
        pollDelay = 0;
        pollState = POLL_OK;
    }

    /**
     * OK resets to 10 s. NO_UPDATE grows the interval by adding the two delays: (6,10) becomes
     * (10,16), then (16,26), then (26,42). The cap is 7200 s, or 300 s while the assistant chat is
     * open. An error only ensures at least 10 s.
     */
    public void adjustPollDelay() {
        if (pollState == POLL_OK) {
            prevPollDelay = 6;
            pollDelay = 10;
        } else if (pollState == POLL_NO_UPDATE) {
            // The next interval is the sum of the last two.
            long sum = prevPollDelay + pollDelay;
            // Two hours in seconds.
            long maxInterval = 60 * 60 * 2;
            NotificationImpl notificationImpl = YDApiClient.INSTANCE.getNotificationImpl();
            // Opening the assistant chat lowers the cap, so a grown delay of 1000 s drops to 300 s
            // at the next adjustment.
            if (notificationImpl != null && notificationImpl.nowChatSessionId() != null) {
                if (SessionInfo.isAssistant(notificationImpl.nowChatSessionId())) {
                    maxInterval = 300;
                }
            }

            // Below the cap the pair shifts forward; at or above it the delay is pinned to the cap
            // and prev stays.
            if (sum < maxInterval) {
                prevPollDelay = pollDelay;
                pollDelay = sum;
            } else {
                // prev is left unchanged at the cap.
                pollDelay = maxInterval;
            }
        } else {
            // After an error an interval already 10 s or longer is kept as it is.
            if (pollDelay < 10) {
                prevPollDelay = 6;
                pollDelay = 10;
            }
        }
    }

    /**
     * Marks everything read locally, notifies listeners, then tells the server; the server call's
     * result is not used.
     */
    @Override
    public void setIsRead() {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                SessionInfo sessInfo = manager.getSessionModel().findSessionInfo("assistant-10000");
                if (sessInfo == null) {
                    return;
                }
                // The session's max id becomes the read mark.
                long lastReadMsgId = sessInfo.getMaxMsgId();

                sessInfo.setLastReadMsgId(lastReadMsgId);
                manager.getDataManager().saveSession(sessInfo);
                NotificationCenter.post("kSessionRead", new Object[]{"assistant-10000"});
                // Runs after the local update and notification, so the UI does not wait for the
                // server.
                markHasRead(lastReadMsgId);
            }
        });
    }

    /**
     * Bumps the generation so the running loop ends at its next 2-second check.
     */
    @Override
    public void stopPollSessionInfo() {
        pollGeneration.incrementAndGet();
    }

    /**
     * For start >= end it calls back with (false, null) and logs only when start > end. Otherwise
     * it delegates to fetchMessages, which excludes minMsgId and may call back twice.
     */
    @Override
    public void findMessageInfos(final long minMsgId, final long maxMsgId, final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                long start = minMsgId;
                long end = maxMsgId;
                // An equal pair is an empty range, not an error.
                if (start >= end) {
                    if (start > end) {
                        Logger.error("from > to");
                    }

                    if (callback != null) {
                        // The Pair shape matches the first fetchMessages callback.
                        callback.onFinished(new Pair<>(false, null));
                    }
                    return;
                }

                // Runs on the executor thread, so both callbacks happen there.
                fetchMessages(start, end, callback);
            }
        });
    }

    /**
     * Reads up to limit messages before beforeId from the DB only, reverses their order into an
     * array and passes it to the callback directly rather than in a Pair.
     */
    @Override
    public void findNativeMessageInfos(final long beforeId, final int limit, final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                // No network access; only stored messages are returned.
                List<MessageInfo> messageInfos = manager.getDataManager().getMessageDao().queryMessagesBefore("assistant-10000", beforeId, limit);
                MessageInfo[] descMessages = null;
                if (messageInfos != null) {
                    descMessages = new MessageInfo[messageInfos.size()];
                    // i walks the list from its end while j fills the array from 0, reversing the
                    // order.
                    for (int i = messageInfos.size() - 1, j = 0; i >= 0; --i, ++j) {
                        descMessages[j] = messageInfos.get(i);
                    }
                }

                if (callback != null) {
                    // The callback gets null when the query returned null.
                    callback.onFinished(descMessages);
                }
            }
        });
    }
}
