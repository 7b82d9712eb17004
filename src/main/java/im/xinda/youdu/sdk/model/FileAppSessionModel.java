/*
 * Session model for file-app and assistant conversations. Its static builders turn text, files,
 * images, items, documents and notices into JSON message bodies. For a file-app session it stores
 * an introduction message once, guarded by one flag in the preference store. Send, resend, fetch
 * and read calls go to the assistant model when SessionInfo.isAssistant is true, and to the
 * message model otherwise. Button menus come either from fixed JSON for the assistant session or
 * from the app menu manager. Menu refreshes and click handling run on the global executor and
 * report back through NotificationCenter or callbacks.
 */
package im.xinda.youdu.sdk.model;

import android.graphics.Point;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.CipherHttp;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.AppInfo;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.CommonConfigResult;
import im.xinda.youdu.sdk.utils.FileCache;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import im.xinda.youdu.R;

/**
 * 文件应用，客服的消息逻辑管理
 */
public class FileAppSessionModel extends YDApplicationSessionModel {

    /**
     * Source of the session, message, collection, assistant and data models that every method here
     * reaches through.
     */
    private ModelManager modelManager;
    /**
     * Preference store holding the "kAddFileAppFirstMessageInfo" flag. The key is not tied to a
     * session, so once one first message is saved, no other session gets one.
     */
    private FileCache settings;

    protected FileAppSessionModel(ModelManager modelManager) {
        this.modelManager = modelManager;
        if (settings == null)
            settings = modelManager.getDataManager().getPrefStore();
    }

    /**
     * True only when the stored value is exactly "1". A missing key or any other value counts as
     * not sent.
     */
    private boolean hasSentFirstMessage() {
        return "1".equals(settings.getString("kAddFileAppFirstMessageInfo"));
    }

    /**
     * For content "hi" this builds an object with msgType 0 and a "text" array holding one entry
     * {"txt":"hi"}, then serialises it to a string.
     */
    static public String buildTextContent(String content) {

        JSONObject contentObject = new JSONObject();
        JSONArray contentArray = new JSONArray();
        JSONObject textObject = new JSONObject();
        textObject.put("txt", content);
        contentArray.add(textObject);
        contentObject.put("text", contentArray);
        contentObject.put("msgType", 0);
        return JSON.toJSONString(contentObject);
    }

    /**
     * Builds an introduction message from the app's introduction text, placed at the session's
     * first message id, sent by 0 and already marked MSG_SUCC. It returns null when the collection
     * model has no AppInfo for the session's app id.
     */
    private MessageInfo buildFirstMessageInfo(SessionInfo sessionInfo) {
        AppInfo appInfo = modelManager.getCollectionModel().findAppInfo(sessionInfo.getAppId(), false);
        if (appInfo == null)
            return null;

        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setSessionId(sessionInfo.getSessionId());
        messageInfo.setMsgId(sessionInfo.getFirstMsgId());
        // When the first id equals the max id, the intro is the only message so far, so it is
        // stamped with now or the session's active time, whichever is later.
        if (sessionInfo.getFirstMsgId() == sessionInfo.getMaxMsgId()) {
            messageInfo.setSendTime(Math.max(System.currentTimeMillis(), sessionInfo.getActiveTime()));
        } else {
            // Otherwise the time is derived from the first id: id 5 gives 5000. Math.max keeps a
            // negative product at 0.
            messageInfo.setSendTime(Math.max(0, sessionInfo.getFirstMsgId() * 1000));
        }
        messageInfo.setSender(0);
        messageInfo.setContent(buildTextContent(appInfo.getIntroduction()));
        messageInfo.setMsgState(MessageInfo.MsgState.MSG_SUCC.getValue());
        return messageInfo;
    }

    /**
     * Returns null, after logging, when the file does not exist. Otherwise it returns a msgType 18
     * body whose "file" object carries the CipherHttp file id, the file name and the byte length.
     */
    @SuppressWarnings("unchecked")
    static public JSONObject buildFileContent(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            Logger.error("send a file is not exist " + filePath);
            return null;
        }

        JSONObject contentObject = new JSONObject();
        JSONObject fileObject = new JSONObject();

        fileObject.put("id", CipherHttp.FileId(filePath));
        fileObject.put("name", file.getName());
        fileObject.put("size", file.length());
        contentObject.put("msgType", 18);
        contentObject.put("file", fileObject);
        if (Logger.DEBUG)
            Logger.debug("content is" + contentObject.toJSONString());

        // clientType is added after the debug log, so the logged content does not show it.
        contentObject.put("clientType", 3);//客户端类型
        return contentObject;
    }

    /**
     * Returns a Pair of the outer msgType 16 body and its inner "img" object, or null if the file
     * is missing or its dimensions are not positive.
     */
    @SuppressWarnings("unchecked")
    static public Pair buildImageContent(String imagePath, boolean isOrig, boolean useGif) {

        File file = new File(imagePath);
        if (!file.exists()) {
            Logger.error("send a file is not exist " + imagePath);
            return null;
        }

        // When a decrypted copy is produced, the path switches to that copy and isOrig is forced
        // true. The id and dimensions then come from the copy, while name and size still come from
        // the original File object.
        String decryptedFolder = FileUtils.decryptFileIfNeeded(imagePath, file.getName());
        if (decryptedFolder != null) {
            imagePath = decryptedFolder + "/" + file.getName();
            isOrig = true;
        }

        Point point = ImagePresenter.getImageWidthAndHeight(imagePath);
        if (point.x <= 0 || point.y <= 0) {
            Logger.error("wrong image size" + JSON.toJSONString(point));
            return null;
        }

        JSONObject imageObject = new JSONObject();
        imageObject.put("id", CipherHttp.FileId(imagePath));
        imageObject.put("name", file.getName());
        imageObject.put("width", point.x);
        imageObject.put("height", point.y);
        imageObject.put("size", file.length());
        // A GIF is always marked original. isGif is 1 when useGif is set or the file is a GIF:
        // with useGif false and a PNG file it is 0.
        imageObject.put("isOrig", isOrig || FileUtils.isGif(imagePath));
        imageObject.put("isGif", useGif || FileUtils.isGif(imagePath) ? 1 : 0);

        //构建最外层的结构
        JSONObject contentObject = new JSONObject();
        contentObject.put("msgType", 16);
        contentObject.put("img", imageObject);

        //客户端类型
        contentObject.put("clientType", 3);
        if (Logger.DEBUG)
            Logger.debug("content is" + contentObject.toJSONString());

        return new Pair<>(contentObject, imageObject);
    }

    /**
     * Builds a msgType 28 body with a one-entry "text" array. That entry wraps operationInfo and
     * has operationType 1.
     */
    static public JSONObject buildItemContent(HashMap analysisData) {
        JSONObject contentObject = new JSONObject();
        contentObject.put("msgType", 28);

        JSONObject operationInfoObject = new JSONObject();
        // itemType and itemSize must be numeric Strings. A missing or non-numeric value makes the
        // parse throw NumberFormatException, and a non-String value throws ClassCastException.
        String item_type_str = (String) analysisData.get("itemType");
        String item_size_str = (String) analysisData.get("itemSize");
        operationInfoObject.put("itemType", Integer.parseInt(item_type_str));
        operationInfoObject.put("itemSize", Long.parseLong(item_size_str));
        operationInfoObject.put("itemName", analysisData.get("itemName"));
        operationInfoObject.put("itemId", analysisData.get("itemId"));

        //构建文件操作
        JSONObject fileOperationObject = new JSONObject();
        fileOperationObject.put("operationInfo", operationInfoObject);
        fileOperationObject.put("operationType", 1);

        JSONArray textArray = new JSONArray();
        textArray.add(fileOperationObject);

        contentObject.put("text", textArray);
        //客户端类型
        contentObject.put("clientType", 3);
        return contentObject;
    }

    /**
     * Builds a msgType 30 body in one of two modes. With a path, it describes a local file the
     * current user created, using operationType 0. With a null path, it copies an existing
     * document's fields from analysisData, using operationType 1 and fileSize 0.
     */
    static public JSONObject buildDocContent(HashMap analysisData, String path) {
        JSONObject contentObject = new JSONObject();
        contentObject.put("msgType", 30);
        //构建文档操作信息
        JSONObject docInfoObject = new JSONObject();
        // In this branch analysisData is never read, so it may be null. The method returns null if
        // the file is missing.
        if (path != null) {
            File file = new File(path);
            if (!file.exists()) {
                Logger.error("send a file is not exist " + path);
                return null;
            }
            String fileName = file.getName();
            String userName = YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getUserName();
            docInfoObject.put("fileId", CipherHttp.FileId(path));
            // The owner name is the account's user name followed by "创建". docOwner and docUrl stay
            // empty.
            docInfoObject.put("docOwnerName", userName + "创建");
            docInfoObject.put("docUrlName", fileName);
            docInfoObject.put("fileSize", file.length());
            docInfoObject.put("docOwner","");
            docInfoObject.put("docUrl","");
            docInfoObject.put("operationType", 0);
        } else {
            docInfoObject.put("fileId", analysisData.get("fileId"));
            docInfoObject.put("docOwnerName","");
            docInfoObject.put("fileSize", 0);
            docInfoObject.put("docOwner", analysisData.get("docOwner"));
            docInfoObject.put("docUrl", analysisData.get("docUrl"));
            docInfoObject.put("docUrlName", analysisData.get("docUrlName"));
            docInfoObject.put("operationType", 1);
        }

        //构建doc操作
        JSONArray textArray = new JSONArray();
        textArray.add(docInfoObject);

        contentObject.put("text", textArray);
        //客户端类型
        contentObject.put("clientType", 3);
        return contentObject;
    }

    //创建提醒信息
    static public JSONObject buildNoticeContent(String article) {
        //构建最外层的信息
        JSONObject contentObject = new JSONObject();
        // Unlike the other builders, "text" here is a single object holding the article under
        // "content", not an array.
        contentObject.put("msgType", 15);

        JSONObject mNoticeArticleObject = new JSONObject();
        mNoticeArticleObject.put("content", article);
        contentObject.put("text", mNoticeArticleObject);
        //客户端类型
        contentObject.put("clientType", 3);
        return contentObject;
    }

    private void markFirstMessageInfoSent() {
        settings.putString("kAddFileAppFirstMessageInfo", "1");
    }

    /**
     * Adds the introduction only for a file-app session with no stored message at its first id,
     * and only while the global flag is unset. If findSessionInfo returns null, the isFileApp call
     * throws NullPointerException.
     */
    @Override
    public MessageInfo addFirstMessageInfoByAppDetailIfNeeded(String sessionId) {
        SessionInfo sessionInfo = modelManager.getSessionModel().findSessionInfo(sessionId);
        if (sessionInfo.isFileApp()
                && null == modelManager.getDataManager().getMessageDao().getMessage(sessionId, sessionInfo.getFirstMsgId())
                && !hasSentFirstMessage()) {
            MessageInfo messageInfo = buildFirstMessageInfo(sessionInfo);
            // The flag is set only after a successful blocking save. A missing app or a failed
            // save leaves the flag unset, so a later call tries again.
            if (messageInfo != null && modelManager.getDataManager().saveMessageBlocking(messageInfo)) {
                markFirstMessageInfoSent();
                return messageInfo;
            }
        }
        return null;
    }

    /**
     * Returns the button bar JSON for a session, or null if there is none or it fails to parse.
     */
    @Override
    public JSONObject findCustomButtonJsonObject(String sessionId) {
        String customAppInfoKey = null;
        // The assistant session gets fixed buttons. An authed account gets one "view" button
        // opening the FAQ page. Otherwise it gets two "click" buttons whose keys are handled in
        // requestMessageForClickKey.
        if ("assistant-10000".equals(sessionId)) {
            if (ApiWrapper.getInstance().getLastAccountInfo().IsAuthed()) {
                customAppInfoKey = "{\n" +
                        "     \"button\":[\n" +
                        "     {  \n" +
                        "          \"type\":\"view\",\n" +
                        "          \"name\":\"" + ResourceUtils.getFormattedString(R.string.faqButtonName) + "\",\n" +
                        "          \"url\":\"" + YDURL.Html.FaqIndex.getUrl() + "\"\n" +
                        "      }]\n" +
                        " }";
            } else {
                customAppInfoKey = "{\n" +
                        "    \"button\": [\n" +
                        "        {\n" +
                        "            \"type\": \"click\",\n" +
                        "            \"name\": \"" + ResourceUtils.getFormattedString(R.string.problemListButtonName) + "\",\n" +
                        "            \"key\": \"youdu://acquire_problem_list\"\n" +
                        "        },\n" +
                        "        {\n" +
                        "            \"type\": \"click\",\n" +
                        "            \"name\": \"" + ResourceUtils.getFormattedString(R.string.openMobileButtonName) + "\",\n" +
                        "            \"key\": \"youdu://open_mobile\"\n" +
                        "        }\n" +
                        "    ]\n" +
                        "}";
            }
        } else {
            // Other sessions use only the locally stored menu. Any result other than NATIVE_OK
            // means no buttons.
            CommonConfigResult result = modelManager.getDataManager().getAppMenuManager().getMenu(sessionId);
            if (result.result == CommonConfigResult.KeyCommonResult.NATIVE_OK)
                customAppInfoKey = result.key;
        }
        if (customAppInfoKey == null)
            return null;
        try {
            return JSON.parseObject(customAppInfoKey);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return null;
    }

    /**
     * Assistant sessions read from the assistant model, which takes no session id. All others go
     * to the message model with the same id range.
     */
    @Override
    public void findMessageInfos(String sessionId, long minMsgId, long maxMsgId, TaskCallback<Pair<Boolean, MessageInfo[]>> taskCallback) {
        if (SessionInfo.isAssistant(sessionId)) {
            modelManager.getAssistantModel().findMessageInfos(minMsgId, maxMsgId, taskCallback);
        } else {
            modelManager.getMsgModel().findMessageInfos(sessionId, minMsgId, maxMsgId, taskCallback);
        }
    }

    /**
     * For regular sessions the message model receives 0 as the lower id, beginMsgId as the upper
     * id, and offset.
     */
    @Override
    public void findNativeMessageInfos(String sessionId, long beginMsgId, int offset, TaskCallback<MessageInfo[]> callback) {

        if (SessionInfo.isAssistant(sessionId)) {
            modelManager.getAssistantModel().findNativeMessageInfos(beginMsgId, offset, callback);
        } else {
            modelManager.getMsgModel().findMessageInfos(sessionId, 0, beginMsgId, offset, callback);
        }
    }

    @Override
    public void pushHasRead(String appId) {
        // The id passed in is tested as a session id. An assistant id marks the assistant model
        // read, and any other id goes to the session model.
        if (SessionInfo.isAssistant(appId)) {
            modelManager.getAssistantModel().setIsRead();
        } else {
            modelManager.getSessionModel().pushHasRead(appId);
        }
    }

    @Override
    protected void repost(String currentSessionId, ArrayList mutilChooseMsgInfo, String targetSessionId) {

    }

    /**
     * Resolves a button key on the global executor, then reports on the main executor whether it
     * was handled. A null keyValue makes the string switch throw NullPointerException.
     */
    @Override
    public void requestMessageForClickKey(String sessionId, String keyValue, TaskCallback<Boolean> callback) {

        TaskManager.getGlobalExecutor().post(new Task() {

            @Override
            public void run() {
                // Timing starts when the task runs, so time spent waiting in the executor queue is
                // not counted toward the 500 ms.
                final long startTime = System.currentTimeMillis();
                boolean handled = true;
                switch (keyValue) {
                    case "youdu://open_mobile":
                        NotificationCenter.post("kAssistantHelperOpenMobileView");
                        break;
                    case "youdu://acquire_problem_list":
                        // The problem list counts as handled only when the assistant model returns
                        // a help message, which is then posted for the UI.
                        MessageInfo glmi = modelManager.getAssistantModel().getHelpMessage(true);
                        handled = glmi != null;
                        if (glmi != null)
                            NotificationCenter.post("kAssistantHelperMessage", glmi);
                        break;
                    default:
                        // Any other key is checked against the app menu of the app id derived from
                        // the session id.
                        handled = modelManager.getDataManager().getAppMenuManager().checkAppMenu(SessionInfo.getAppId(sessionId), keyValue);
                }
                // A final copy is needed so the inner task can capture the result.
                final boolean handle = handled;
                Task task = new Task() {
                    @Override
                    public void run() {
                        callback.onFinished(handle);
                    }
                };
                // answer no sooner than 500 ms after the click
                TaskManager.getMainExecutor().postDelayed(task, Math.max(500 - (System.currentTimeMillis() - startTime), 0));
            }
        });
    }

    @Override
    public void resend(String sessionId, long msgId) {
        if (SessionInfo.isAssistant(sessionId)) {
            modelManager.getAssistantModel().resend(msgId);
        } else {
            modelManager.getMsgModel().resend(sessionId, msgId);
        }
    }

    @Override
    public void sendFile(String sessionId, String path, int clearMode) {
        // The assistant model receives only the path, so clearMode is dropped for assistant
        // sessions.
        if (SessionInfo.isAssistant(sessionId)) {
            modelManager.getAssistantModel().sendFile(path);
        } else {
            modelManager.getMsgModel().sendFile(sessionId, path, clearMode);
        }
    }

    @Override
    public void sendImage(String sessionId, String path, boolean isOrig) {
        if (SessionInfo.isAssistant(sessionId)) {
            modelManager.getAssistantModel().sendImage(path, isOrig);
        } else {
            modelManager.getMsgModel().sendImage(sessionId, path, isOrig);
        }
    }

    @Override
    public void sendText(String sessionId, String content) {
        if (SessionInfo.isAssistant(sessionId)) {
            modelManager.getAssistantModel().sendText(content);
        } else {
            modelManager.getMsgModel().sendText(sessionId, content);
        }
    }

    @Override
    public void updateCustomJsonIfNeeded(final String appId) {

        // Runs off the caller's thread. It uses the cached menu if it is fresh, otherwise it
        // fetches from the server and posts "kAppCustomButtonBarUpdated" with the new config.
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                try {
                    long appVersion = 0;
                    boolean needHttpRequest = true;
                    CommonConfigResult result = modelManager.getDataManager().getAppMenuManager().getMenu(appId);
                    // A cached menu supplies its version, and it skips the request only if it was
                    // updated within the last 10 s. With updateTime 4000 ms ago no request is
                    // made. At 15000 ms ago, or with updateTime in the future after a clock
                    // change, it refreshes.
                    if (result.result == CommonConfigResult.KeyCommonResult.NATIVE_OK) {
                        long queryTime = result.updateTime;
                        appVersion = result.version;
                        long now = System.currentTimeMillis();
                        if (now - queryTime > 10 * 1000 || now < queryTime) {
                            needHttpRequest = true;
                        } else {
                            needHttpRequest = false;
                        }
                    }
                    if (needHttpRequest) {
                        // Without a usable cache the version sent is 0. Any result other than
                        // HTTP_OK ends the task without a notification.
                        result = modelManager.getDataManager().getAppMenuManager().getMenuAndRefresh(appId, appVersion);
                        if (result.result != CommonConfigResult.KeyCommonResult.HTTP_OK) {
                            return;
                        }
                        try {
                            JSONObject config = JSON.parseObject(result.key);
                            NotificationCenter.post("kAppCustomButtonBarUpdated", config);
                        } catch (Exception e) {
                            Logger.error(e.toString());
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e.toString());
                }
            }
        });
    }

    /**
     * Forwards one stored message to jid on the global executor, always through the message model.
     */
    @Override
    protected void repost(final String sessionId, final long msgId, final String jid) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                MessageInfo messageInfo = modelManager.getDataManager().getMessageDao().getMessage(sessionId, msgId);
                // A message that is no longer stored ends the task without posting the finish
                // notification.
                if (messageInfo == null) {
                    return;
                }
                ChatMsgInfo mutilChooseMsgInfo = UIModel.toChatMsgInfo(messageInfo);
                // Type 0 resends the text, type 1 the image as non-original, and type 2 the file
                // with clearMode 0. Other types send nothing but still post
                // NOTIFICATION_REPOST_FINISH.
                switch (mutilChooseMsgInfo.getMsgType()) {
                    case 0:
                        modelManager.getMsgModel().sendText(jid, mutilChooseMsgInfo.getUiTextInfo().getContent());
                        break;
                    case 1:
                        modelManager.getMsgModel().sendImage(jid, mutilChooseMsgInfo.getUiImageInfo().getPath(), false);
                        break;
                    case 2: {
                        modelManager.getMsgModel().sendFile(jid, mutilChooseMsgInfo.getUIFileInfo().getPath(), 0);
                        break;
                    }
                }
                NotificationCenter.post("NOTIFICATION_REPOST_FINISH");
            }
        });
    }
}
