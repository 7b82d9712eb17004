/*
 * Turns stored chat messages, whose content is JSON kept either as raw text or as Base64, into
 * display objects and text for the UI: chat bubbles (ChatMsgInfo), one-line preview tips,
 * notification title and text pairs, session list rows and system message items. Most paths start
 * at messageInfoToJSONObject, branch on the integer msgType field, and fill UI info objects
 * through the set* helpers. The file helpers among them call setFileState, which reads the
 * attachment model to decide whether a file is local, pending or gone from the server. The same
 * JSON is also rewritten for reposting between session kinds, with file ids recounted from local
 * files. Other helpers build session titles, display names by name mode, search highlights, app
 * notice counts and sorted department trees, all reading account state through AppSessionManager
 * and YDApiClient, since the class holds only constants.
 */
package im.xinda.youdu.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.UserState;
import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.MessageAttachmentInfo;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.TmpMessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.ConfigHelper;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.AppInfo;
import im.xinda.youdu.sdk.item.AppNotice;
import im.xinda.youdu.sdk.item.ChatImageInfo;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.item.ConferenceInfo;
import im.xinda.youdu.sdk.item.MatchResultInfo;
import im.xinda.youdu.sdk.item.SearchInfo;
import im.xinda.youdu.sdk.item.StickerInfo;
import im.xinda.youdu.sdk.item.UIAppLinkInfo;
import im.xinda.youdu.sdk.item.UIAppUrlInfo;
import im.xinda.youdu.sdk.item.UIAudioInfo;
import im.xinda.youdu.sdk.item.UIDepartmentInfo;
import im.xinda.youdu.sdk.item.UIEmailInfo;
import im.xinda.youdu.sdk.item.UIFileInfo;
import im.xinda.youdu.sdk.item.UIHelperInfo;
import im.xinda.youdu.sdk.item.UIImageInfo;
import im.xinda.youdu.sdk.item.UILinkInfo;
import im.xinda.youdu.sdk.item.UILocationInfo;
import im.xinda.youdu.sdk.item.UINetdiskOperationInfo;
import im.xinda.youdu.sdk.item.UIOnLineDocInfo;
import im.xinda.youdu.sdk.item.UIPeopleInfo;
import im.xinda.youdu.sdk.item.UIRecordInfo;
import im.xinda.youdu.sdk.item.UIReferenceInfo;
import im.xinda.youdu.sdk.item.UISessionInfo;
import im.xinda.youdu.sdk.item.UISimpleUserInfo;
import im.xinda.youdu.sdk.item.UISystemMsgInfo;
import im.xinda.youdu.sdk.item.UITipInfo;
import im.xinda.youdu.sdk.item.UIVideoInfo;
import im.xinda.youdu.sdk.item.UIVoteInfo;
import im.xinda.youdu.sdk.item.VoipInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.ClickableLinkSpan;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.ExpressionUtils;
import im.xinda.youdu.sdk.utils.HttpRequestHelper;
import im.xinda.youdu.sdk.utils.LanguageUtil;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.SimpleUser;
import im.xinda.youdu.sdk.utils.SpannableStringParser;
import im.xinda.youdu.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import static im.xinda.youdu.sdk.model.AppSessionManager.getAccountModel;

public class UIModel {
    /**
     * Name modes read by getOrgDisplayName. With a name N and an account a, NAME_PREFERRED gives
     * N(a), ACCOUNT_PREFERRED gives a(N), and the two ONLY modes give just N or just a. Each mode
     * falls back to getUserName when its leading part is empty.
     */
    public final static int NAME_PREFERRED = 0;
    public final static int ACCOUNT_PREFERRED = 1;
    public final static int NAMEONLY_PREFERRED = 2;
    public final static int ACCOUNTONLY_PREFERRED = 3;

    /**
     * JSON keys read from message content. TEXT is the array of parts in text and image messages;
     * each part is an object keyed by TXT, EM, IMG, LINK or atList, and setChatMsgInfoContent,
     * getMessageTips and getCompatMessageTips all branch on those keys.
     */
    public final static String TEXT = "text";
    private final static String IMG = "img";
    private final static String LINK = "link";
    private final static String LIST = "list";
    private final static String SIZE = "size";
    private final static String DEADLINE = "deadLine";
    private final static String TITLE = "title";
    private final static String NAME = "name";
    private final static String TIME = "time";
    /**
     * ID and FILE_ID are the same key; FILE_ID is used only for audio content.
     */
    private final static String ID = "id";
    private final static String FILE_ID = "id";
    private final static String IS_STICKER = "isSticker";
    private final static String OPEN_MODEL = "openmodel";
    private final static String APP_ACTION = "appaction";
    private final static String ACTION = "action";
    private final static String URL = "url";
    private final static String VOTEID = "voteId";
    private final static String MSG_TYPE = "msgType";
    /**
     * Present only on replies. Its senderName is what the reply text starts with after an @, and
     * several methods strip that prefix.
     */
    private final static String REFERENCE = "reference";
    private final static String DOC_OWNER = "docOwner";
    private final static String DOC_NAME= "docUrlName";
    private final static String DOC_URL = "docUrl";
    private final static String DOC_fileId = "fileId";
    private final static String DOC_fileSize = "fileSize";
    private final static String DOC_docOwnerName = "docOwnerName";
    private final static String DISPLAY_RECEIVERS = "displayReceivers";
    private final static String LINKTEXT = "linkText";
    private final static String LINKTCONTENT = "content";

    private static final String ITEM_SIZE = "itemSize";
    private static final String ITEM_NAME = "itemName";
    private static final String ITEM_ID = "itemId";
    private static final String ITEM_TYPE = "itemType";
    /**
     * Array of gids on type 10 messages. A gid of 1 is treated as matching the current user.
     */
    private static final String AT_USER = "atUser";

    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String EMOJI = "emoji";
    private static final String HTML = "html";

    public static final String TXT = "txt";
    private static final String EM = "em";
    /**
     * A link whose action equals this value gets an underlined span in getSystemText.
     */
    private static final int ACTION_SSO = 1;


    /**
     * Recounts the file id and size of an attachment from its local file and writes them into
     * object under id and size. An encrypted file is first decrypted into the account's Tmp/repost
     * folder and its id counted there. Returns false, leaving object untouched, when decryption,
     * id counting or the existence check fails, so callers treat false as "cannot repost this
     * file".
     */
    private static boolean initFileIdIfUpdated(JSONObject object, String fileId) {
        Attachment attachment = AppSessionManager.getAccountModel().getAttachmentModel().requestFile(fileId);

        String path = attachment.getFilePath();

        if (FileUtils.isEncryptionFile(path)) {
            String dir = AppSessionManager.getAccountModel().getDataManager()
                    .getAccountPath(FileUtils.PathType.Tmp) + "/repost";
            String decryptFilePath = FileUtils.getName(path);
            path = FileUtils.decryptFile(path, dir, decryptFilePath);
            if (path == null) {
                return false;
            }
        }

        // The id is counted from the decrypted copy when there is one, so the new id follows the
        // plain file contents.
        String newFileId = FileUtils.countFileId(path);
        if (newFileId == null) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        object.put(ID, newFileId);
        object.put(SIZE, file.length());

        // The test reads the attachment's stored path again because path now points at the
        // decrypted copy. Only that temporary copy is deleted; the attachment's own file stays.
        if (FileUtils.isEncryptionFile(attachment.getFilePath())) {
            FileUtils.deleteFile(path);
        }
        return true;
    }

    /**
     * Whitelist of stored msgType values that getJsonObjectByRepost accepts when target is 0; any
     * other value returns false and the repost is refused.
     */
    public static boolean canRepostToFileApp(int msgType) {
        int[] types = {0, 1, 3, 11, 10, 15, 16, 18, 26};
        for (int i = 0; i < types.length; i++) {
            if (msgType == types[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the stored message, parses it and checks its msgType against the whitelist. Gives
     * false when the message is missing, its content cannot be parsed, or it carries no msgType.
     */
    public static boolean canRepostToFileApp(String sessionId, long msgId) {
        JSONObject jsonObject = messageInfoToJSONObject(
                getAccountModel().getDataManager().getMessageDao().getMessage(sessionId, msgId));
        if (jsonObject == null) {
            return false;
        }
        try {
            if (jsonObject.containsKey(MSG_TYPE)) {
                return canRepostToFileApp(jsonObject.getIntValue(MSG_TYPE));
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return false;
    }

    /**
     * Strips @ data from a type 10 message in place. With a reference the atUser array is only
     * emptied and msgType stays 10. Without one, the atUser key and every text part that carries
     * an atList are removed, and msgType is rewritten to 1 when any remaining part holds an img,
     * else to 0.
     */
    public static void clearAtFlag(JSONObject jsonObject) {
        if (jsonObject.getJSONObject(REFERENCE) != null) {
            jsonObject.getJSONArray(AT_USER).clear();
        } else {
            jsonObject.remove(AT_USER);
            JSONArray contents = jsonObject.getJSONArray(TEXT);
            int msgType = 0;
            for (int i = 0; i < contents.size(); i++) {
                if (contents.getJSONObject(i).getJSONArray("atList") != null) {
                    // Removing shifts the next part into index i, so i is stepped back to read
                    // that part on the next pass.
                    contents.remove(i);
                    i--;
                } else if (msgType == 0 && contents.getJSONObject(i).getJSONObject(IMG) != null) {
                    msgType = 1;
                }
            }
            jsonObject.put(MSG_TYPE, msgType);
        }
    }

    /**
     * Rewrites a message's JSON for reposting and returns one or more serialized messages, or null
     * when the message cannot be reposted. target 0 builds type 18 files, type 16 images and
     * clientType 3; target 1 turns those shapes back into types 3/11 and 1; target 2 keeps the
     * stored form. Text parts of the ChatMsgInfo may become a separate text message, added to the
     * list ahead of the image.
     */
    public static List<String> getJsonObjectByRepost(ChatMsgInfo chatMsgInfo, String content, int target,
                                                     boolean withText) {
        List<String> result = new ArrayList<>();
        JSONObject jsonObject = JSON.parseObject(content);
        int msgType = jsonObject.getIntValue(MSG_TYPE);
        // Type 10 content loses its @ data first, which can turn it into type 0 or 1. The local
        // msgType is not updated, so the branches below still see 10.
        if (msgType == 10) {
            clearAtFlag(jsonObject);
        }
        if (target == 0) {
            if (!canRepostToFileApp(msgType)) {
                return null;
            }
            // Types 3 and 11 become a type 18 message wrapping a new file entry. A null result,
            // when the file id cannot be recounted, leads to the null return below.
            if (msgType == 3 || msgType == 11) {
                jsonObject = toAppSessionFile(jsonObject);
            } else if (msgType == 18) {
                // Type 18 already nests its file object; that object's id and size are recounted
                // in place.
                JSONObject file = jsonObject.getJSONObject("file");
                if (!initFileIdIfUpdated(file, file.getString(ID))) {
                    jsonObject = null;
                } else {
                    jsonObject.put("clientType", 3);
                }
            } else if (msgType != 0 && msgType != 1 && msgType != 10) {
                // Other whitelisted types pass through unchanged apart from clientType 3.
                jsonObject.put("clientType", 3);
            } else {
                // Types 0, 1 and 10: the first image becomes a standalone type 16 message, and the
                // three text parts of the ChatMsgInfo are joined into a separate text message. A
                // reply's referenced sender comes back as an @name prefix, because the reference
                // object is dropped.
                String senderName = null;
                JSONObject reference;
                if (msgType == 10 && (reference = jsonObject.getJSONObject(REFERENCE)) != null) {
                    jsonObject.remove(REFERENCE);
                    senderName = reference.getString("senderName");
                }
                jsonObject = toAppSessionImageJson(jsonObject);
                String content0 = chatMsgInfo.getUiTextInfo().getContent();
                String content1 = chatMsgInfo.getUiTextInfo(1).getContent();
                String content2 = chatMsgInfo.getUiTextInfo(2).getContent();
                String text = (senderName != null ? "@" + senderName : "") + content0 + content1 + content2;
                // Text is sent when it is non-empty, except when an image exists and the joined
                // text is just the image label, the text setChatMsgInfoContent gives image-only
                // messages. With no image the text message becomes the main result; otherwise it
                // is added first, giving [text, image].
                if (text.length() > 0 && (jsonObject == null ||
                        !text.equals(ResourceUtils.getFormattedString(R.string.imageLabel)))) {
                    JSONObject textObject = AppSessionMessages.createTextMessage(text);
                    if (jsonObject == null) {
                        jsonObject = textObject;
                    } else {
                        result.add(JSON.toJSONString(textObject));
                    }
                }
            }
        } else if (target == 1) {
            // Types 3 and 11 keep their shape with a recounted id and size; type 18 is flattened
            // to a normal file; 26 and 30 pass unchanged; 15 becomes a plain text message; 16
            // becomes a one-image text array; any other type returns null.
            if (msgType == 3 || msgType == 11) {
                if (!initFileIdIfUpdated(jsonObject, jsonObject.getString(ID))) {
                    jsonObject = null;
                }
            } else if (msgType == 18) {
                jsonObject = toNormalFileJson(jsonObject);
            } else if (msgType != 26 && msgType != 30) {
                if (msgType == 15) {
                    String text = chatMsgInfo.getUiTextInfo().getContent();
                    if (!StringUtils.isEmptyOrNull(text)) {
                        getFilterText(text);
                    }
                    // The text message is built from the unfiltered content; if the new message
                    // carries a text array, the filter loop after the branches masks its txt
                    // parts.
                    jsonObject = SessionMessages.createTextMessage(chatMsgInfo.getUiTextInfo().getContent());
                } else if (msgType == 16) {
                    jsonObject = toNormalImageJson(jsonObject);
                } else {
                    return null;
                }
            }
        } else if (target == 2) {
            // Only type 1 with withText is converted here. Types 3 and 11 refresh their file id in
            // place, and every other type passes unchanged.
            if (msgType == 1) {
                if (withText) {
                    jsonObject = toAppSessionImageJson(jsonObject);
                    String text = chatMsgInfo.getUiTextInfo().getContent() + chatMsgInfo.getUiTextInfo(1).getContent()
                            + chatMsgInfo.getUiTextInfo(2).getContent();
                    Log.v("shareForOther content", text);
                    // The text message built here becomes the result only when no image was found.
                    // When an image exists, its object only loses msgType and clientType, and the
                    // text message is not added to the list.
                    if (text.length() > 0 && (jsonObject == null ||
                            !text.equals(ResourceUtils.getFormattedString(R.string.imageLabel)))) {
                        JSONObject textObject = AppSessionMessages.createTextMessage(text);
                        if (jsonObject == null) {
                            jsonObject = textObject;
                        } else {
                            jsonObject.remove(MSG_TYPE);
                            jsonObject.remove("clientType");
                        }
                    }
                }
            } else if ((msgType == 3 || msgType == 11) && !initFileIdIfUpdated(jsonObject, jsonObject.getString(ID))) {
                jsonObject = null;
            }
        }
        if (jsonObject == null) {
            return null;
        }
        // Target 0 output is left unfiltered. For the others each txt part is replaced by
        // getFilterText's second value, which masks taboo words with *** only when the taboo mode
        // is 1.
        if (target != 0) {
            JSONArray contents = jsonObject.getJSONArray(TEXT);
            if (contents != null) {
                for (int i = 0; i < contents.size(); i++) {
                    String filtered = getFilterText(contents.getJSONObject(i).getString(TXT)).second;
                    contents.getJSONObject(i).put(TXT, filtered);
                }
            }
        }
        // setChatMsgInfoContent reads isAnnouncement to choose its announcement layout, so the
        // reposted copy never keeps that flag.
        jsonObject.remove("isAnnouncement");
        result.add(JSON.toJSONString(jsonObject));
        return result;
    }

    /**
     * Builds {file:{id, size, name}, msgType:18, clientType:3} from a type 3/11 message. Returns
     * null when the local file id cannot be recounted.
     */
    public static JSONObject toAppSessionFile(JSONObject jsonObject) {
        JSONObject file = new JSONObject();
        JSONObject result = new JSONObject();
        if (!initFileIdIfUpdated(file, jsonObject.getString(ID))) {
            return null;
        }
        file.put(NAME, jsonObject.getString(NAME));
        result.put("file", file);
        result.put(MSG_TYPE, 18);
        result.put("clientType", 3);
        return result;
    }

    /**
     * Returns a type 16 message that holds the first img found in the text array, or null when
     * there is no text array or no image. All text parts are dropped.
     */
    public static JSONObject toAppSessionImageJson(JSONObject jsonObject) {
        JSONArray contents = jsonObject.getJSONArray(TEXT);
        if (contents == null) {
            return null;
        }
        JSONObject img = null;
        for (int i = 0; i < contents.size() && img == null; i++) {
            img = contents.getJSONObject(i).getJSONObject(IMG);
        }
        if (img == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        result.put(MSG_TYPE, 16);
        result.put(IMG, img);
        result.put("clientType", 3);
        return result;
    }

    /**
     * Flattens a type 18 nested file into id, size and name. msgType becomes 11 when the upload
     * model uses the QINIU API and 3 otherwise, which lines up with the qiniu flag
     * setChatMsgInfoContent sets for 11. Returns null when the id cannot be recounted.
     */
    public static JSONObject toNormalFileJson(JSONObject jsonObject) {
        JSONObject file = jsonObject.getJSONObject("file");
        JSONObject result = new JSONObject();
        if (!initFileIdIfUpdated(result, file.getString(ID))) {
            return null;
        }
        result.put(NAME, file.getString(NAME));
        if (YDApiClient.INSTANCE.getModelManager().getUploadModel().uploadApiType()
                == YDUploadModel.UPLOAD_API_TYPE.QINIU) {
            result.put(MSG_TYPE, 11);
        } else {
            result.put(MSG_TYPE, 3);
        }
        return result;
    }

    /**
     * Wraps the single img of a type 16 message as a type 1 message with a one-part text array,
     * the shape setChatMsgInfoContent shows as an image-only bubble.
     */
    public static JSONObject toNormalImageJson(JSONObject jsonObject) {
        JSONObject img = jsonObject.getJSONObject(IMG);
        JSONObject imgItem = new JSONObject();
        imgItem.put(IMG, img);
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        array.add(imgItem);
        result.put(MSG_TYPE, 1);
        result.put(TEXT, array);
        return result;
    }

    /**
     * Decorates the title with icons: both icons when earphone mode is on and the session is
     * muted, the second icon for earphone mode alone, the first icon for mute alone, and no icon
     * otherwise.
     */
    public static SpannableStringBuilder getChatTitleName(String sessionId, String titleName) {
        boolean isEarPhoneMode = getAccountModel().getSettingModel().isEarphoneMode();
        boolean isMute = getAccountModel().getSettingModel().isSilentSession(sessionId);
        if(isEarPhoneMode && isMute) {
            return ExpressionUtils.createTextWithBothIcons(titleName);
        } else if(isEarPhoneMode) {
            return ExpressionUtils.createTextWithSecondIcon(titleName);
        } else if(isMute) {
            return ExpressionUtils.createTextWithIcon(titleName);
        } else {
            return new SpannableStringBuilder(titleName);
        }
    }

    /**
     * Group sessions use their title, or the default title when it is empty, and non-inter groups
     * also get the member count; for example a five-member group titled T gives T(5). Other
     * sessions take their name from getTitleName.
     */
    public static SpannableStringBuilder getChatTitleName(SessionInfo session) {
        String titleName;
        if(session.isSession()) {
            String name = !StringUtils.isEmptyOrNull(session.getTitle()) ?
                    session.getTitle() :
                    ResourceUtils.getFormattedString(R.string.defaultTitle);
            if(!session.isInterSession()) {
                name += "(" + session.getMemberSize() + ")";
            }
            titleName = name;
        } else {
            titleName = getTitleName(session);
        }
        return getChatTitleName(session.getSessionId(), titleName);
    }

    /**
     * Only the mute icon applies here; earphone mode is not checked, unlike getChatTitleName.
     */
    public static SpannableStringBuilder getSystemAndBoradcastName(SessionInfo session) {
        String titleName = getTitleName(session);
        if (getAccountModel().getSettingModel().isSilentSession(session.getSessionId())) {
            return ExpressionUtils.createTextWithIcon(titleName);
        }
        return new SpannableStringBuilder(titleName);
    }

    /**
     * True only for msgType 4, 5 or 6. A missing or non-integer msgType, or content that cannot be
     * parsed, gives false.
     */
    public static boolean isMessageWithState(MessageInfo msg) {
        JSONObject jsonObject = messageInfoToJSONObject(msg);
        if (jsonObject == null) {
            return false;
        }

        int msgType;

        try {
            Integer msgObject = jsonObject.getInteger(MSG_TYPE);
            if (msgObject == null) {
                return false;
            }
            msgType = msgObject;
        } catch (JSONException e) {
            return false;
        }

        if ((msgType == 4) || (msgType == 5) || (msgType == 6)) {
            return true;
        }

        return false;
    }

    /**
     * True only for msgType 4, the type the tip methods label with audioLabel.
     */
    public static boolean isVoiceMessage(MessageInfo msg) {
        JSONObject jsonObject = UIModel.messageInfoToJSONObject(msg);
        if (jsonObject == null) {
            return false;
        }
        int msgType;

        try {
            Integer msgObject = jsonObject.getInteger(MSG_TYPE);
            if (msgObject == null) {
                return false;
            }
            msgType = msgObject;
        } catch (JSONException e) {
            return false;
        }

        if (msgType == 4) {
            return true;
        }
        return false;
    }

    /**
     * True for a type 10 message whose atUser array holds the current user's gid or 1. A missing
     * atUser array throws inside the try, which is logged and gives false.
     */
    public static boolean isAtMsg(MessageInfo msg) {
        JSONObject jsonObject = messageInfoToJSONObject(msg);
        if (jsonObject == null) {
            return false;
        }
        try {
            if (jsonObject.getIntValue(MSG_TYPE) == 10) {
                JSONArray atUsers = jsonObject.getJSONArray(AT_USER);
                long myId = getAccountModel().getYdAccountInfo().getGid();
                for (int i = 0; i < atUsers.size(); i++) {
                    long gid = atUsers.getLong(i);
                    if (gid == myId || gid == 1) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    public static boolean isClockApp(MessageInfo msg) {
        return SessionInfo.isClockAssistant(msg.getSessionId());
    }

    public static boolean isInter(String sessionId) {
        SessionInfo sessionInfo = getAccountModel().getSessionModel().findSessionInfo(sessionId);
        return sessionInfo != null && sessionInfo.isInter();
    }

    /**
     * Unread count of the notice whose appId is sysHtmlDeskAssistant, or 0 when there is no such
     * notice.
     */
    public static int countHtmlNotice() {
        List<AppNotice> appNoticess = getAccountModel().getCollectionModel().
                getAppNoticeCopy();
        if (appNoticess != null && !appNoticess.isEmpty()) {
            return getAppUnreadSizeBy(appNoticess, "sysHtmlDeskAssistant");
        }
        return 0;
    }

    /**
     * Returns the count of the first notice with a matching appId. A null appId never matches, so
     * it gives 0.
     */
    public static int getAppUnreadSizeBy(List<AppNotice> appNotices, String appId) {
        if (appNotices != null) {
            for (AppNotice notice : appNotices) {
                if (appId != null && appId.equals(notice.getAppId())) {
                    return notice.getCount();
                }
            }
        }
        return 0;
    }

    public static int countAppNotice() {
        List<AppNotice> notices =
                getAccountModel().getCollectionModel().getAppNoticeCopy();
        return countAppNotice(notices);
    }

    /**
     * Adds only positive counts and skips null entries; for example counts 3, -1 and 2 add up to
     * 5.
     */
    public static int countAppNotice(List<AppNotice> appNotices) {
        int count = 0;
        if (appNotices != null && !appNotices.isEmpty()) {
            for (AppNotice notice: appNotices) {
                if (notice != null && notice.getCount() > 0) {
                    count += notice.getCount();
                }
            }
        }
        return count;
    }

    /**
     * The html assistant count wins when it is non-zero; the total over all notices is used only
     * otherwise, so the two are never added together.
     */
    public static int countAppOrHtml() {
        int count = countHtmlNotice();
        if (count != 0) {
            return count;
        }
        return countAppNotice();
    }

    public static boolean hasAppNotice() {
        List<AppNotice> appNoticess = getAccountModel().getCollectionModel().
                getAppNoticeCopy();
        return hasAppNotice(appNoticess);
    }

    /**
     * True as soon as one notice has a positive count. Unlike countAppNotice, a null entry in the
     * list is not skipped.
     */
    public static boolean hasAppNotice(List<AppNotice> appNotices) {
        if (appNotices != null && !appNotices.isEmpty()) {
            for (AppNotice notice: appNotices) {
                if (notice.getCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when a notice with a positive count belongs to an app that is not among the local
     * shortcuts. The first hasAppNotice check avoids loading the shortcuts when nothing is unread.
     */
    public static boolean hasAppNoticeNotInCommon() {
        List<AppNotice> appNotices = getAccountModel().getCollectionModel().
                getAppNoticeCopy();
        boolean has = hasAppNotice(appNotices);
        if (!has) {
            return false;
        }
        List<AppInfo> shortCuts = getAccountModel().getCollectionModel().
                getLocalShortCuts();
        for (AppNotice appNotice: appNotices) {
            if (appNotice.getCount() > 0 && findAppInfo(shortCuts, appNotice.getAppId()) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Colours every occurrence that StringUtils.getIndices reports. Returns null for empty
     * showText, and the text without styling for an empty keyword.
     */
    public static SpannableString highLightKeyWord(Context context,
                                                   String keyword, String showText) {
        // The colour is read before the empty checks; every span uses the highlightColor resource
        // and covers keyword.length() characters.
        int highColor = ResourceUtils.getColor(R.color.highlightColor);
        if (StringUtils.isEmptyOrNull(showText)) {
            return null;
        }
        SpannableString contentText = new SpannableString(showText);
        if (StringUtils.isEmptyOrNull(keyword)) {
            return contentText;
        }

        List<Integer> indecies = StringUtils.getIndices(keyword, showText);
        for (int index: indecies) {
            contentText.setSpan(new ForegroundColorSpan(highColor), index,
                                index + keyword.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return contentText;
    }

    /**
     * Highlights the part of the user's display name that a search matched. Stypes 0 to 2
     * highlight the keyword itself. Stypes 4 and 3 first map the match inside searchInfo's value
     * back to characters of getChsName, then highlight those characters in the display name. An
     * unmatched stype or an empty result falls back to unstyled text.
     */
    public static SpannableString highLightKeyWordForUser(Context context, String keyword,
                                                          SearchInfo searchInfo, UserInfo user) {
        String content = getOrgDisplayName(user);
        StringBuilder builder = new StringBuilder();

        String keyname = user.getChsName();
        SpannableString spannableString = null;
        switch (searchInfo.getStype()) {
            case 0:
                spannableString = highLightKeyWord(context, keyword, content);
                break;
            case 1:
                spannableString = highLightKeyWord(context, keyword, content);
                break;
            case 2:
                 spannableString = highLightKeyWord(context, keyword, content);
                 break;
            case 4:
                String showId = searchInfo.getValue();

                // The match offset in the searched value is reused as a character offset in the
                // name, so the name slice at the same offset and length is highlighted. For
                // example value abc with keyword bc gives offset 1, and characters 1 and 2 of the
                // name are coloured.
                int keywordIndex = showId.indexOf(keyword);
                if (keywordIndex != -1) {
                    builder.append(keyname.substring(keywordIndex,
                                                     keywordIndex + keyword.length()));
                }

                spannableString = highLightKeyWord(context, builder.toString(), content);
                break;
            // map the matched pinyin range back to the characters of the name
            case 3:
                StringBuilder nameBuilder = new StringBuilder();

                int indexOfKeyword = searchInfo.getValue().indexOf(keyword);

                if (indexOfKeyword != -1) {
                    // Pinyin is built up one name character at a time. A character is kept once
                    // the pinyin length passes the match start, and the loop ends once the length
                    // covers the match end. With two characters of pinyin xy and zwv, value xyzwv
                    // and keyword zwv at 2: after the first character the length is 2, not past 2,
                    // so it is skipped; after the second it is 5, which is past 2, so it is kept,
                    // and 5 > 2 + 3 - 1 ends the loop.
                    for (int i = 0; i < keyname.length(); i++) {
                        String name = keyname.substring(i, i + 1);
                        nameBuilder.append(HttpRequestHelper.toPinyin(name));

                        if (nameBuilder.toString().length() > indexOfKeyword) {
                            builder.append(name);
                        }

                        if (nameBuilder.length() > indexOfKeyword + keyword.length() - 1) {
                            break;
                        }
                    }
                }

                spannableString = highLightKeyWord(context, builder.toString(), content);

                break;
        }
        return spannableString == null ? new SpannableString(content) : spannableString;
    }

    /**
     * Stype -100 highlights the mobile, -101 the phone and -102 the email field. Any other stype,
     * or an empty field, gives an empty SpannableString instead of null, so callers never need a
     * null check.
     */
    public static SpannableString highLightUserContentWithKeyWord(Context context,
                                         String keyword, SearchInfo searchInfo, UserInfo user) {
        SpannableString spannableString = null;
        switch (searchInfo.getStype()) {
            case -100:
            spannableString = highLightKeyWord(context, keyword, user.getMobile());
            break;
            case -101:
                spannableString = highLightKeyWord(context, keyword, user.getPhone());
                break;
            case -102:
                spannableString = highLightKeyWord(context, keyword, user.getEmail());
                break;
            default:
                break;
        }
        if (spannableString == null) {
            spannableString = new SpannableString("");
        }
        return spannableString;
    }

    /**
     * Searches for matchResult's content from position onward and colours getMatchLen characters
     * starting getMatchIndex characters into it. For example content found at 4 with match index 1
     * and length 2 colours characters 5 and 6. Without a match the text comes back unstyled.
     */
    public static SpannableString highLightUserNameIfNeed(String text, int position,
                                                          MatchResultInfo matchResult) {
        SpannableString contentText = new SpannableString(text);
        int indexOf = text.indexOf(matchResult.getContent(), position);
        if (indexOf != -1) {
            indexOf += matchResult.getMatchIndex();
            contentText.setSpan(new ForegroundColorSpan(
                                    ResourceUtils.getColor(R.color.highlightColor)),
                                indexOf, indexOf + matchResult.getMatchLen(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return contentText;
    }

    /**
     * Group sessions are looked up by session id, other sessions by the other user's gid.
     */
    public static boolean isFreq(SessionInfo sessionInfo) {
        if (sessionInfo.isSession()) {
            return getAccountModel().
                    getCollectionModel().isFreqSession(sessionInfo.getSessionId());
        } else {
            return getAccountModel().
                    getCollectionModel().isFreqUser(sessionInfo.getOtherGid());
        }
    }

    public static boolean isFreqSession(String sessionId) {
        return getAccountModel().getCollectionModel().isFreqSession(sessionId);
    }

    public static boolean isFreqUser(long gid) {
        return getAccountModel().getCollectionModel().isFreqUser(gid);
    }

    /**
     * gid -1 gives an empty string without a lookup; an unknown gid also ends as an empty string
     * through the null check of the next overload.
     */
    public static String getOrgDisplayName(long gid) {
        if (gid == -1) {
            return "";
        }
        UserInfo userInfo = getAccountModel().getOrgModel().findUserInfo(gid);
        return getOrgDisplayName(userInfo);
    }

    public static String getOrgDisplayName(UserInfo userInfo) {
        int nameMode = getAccountModel().getSettingModel().getOrgNameMode();
        return getOrgDisplayName(userInfo, nameMode);
    }

    /**
     * Formats a user by nameMode, as described at the mode constants. When the preferred part is
     * empty, getUserName is used, which tries getChsName, then the account, then gives an empty
     * string; unknown modes use it directly.
     */
    public static String getOrgDisplayName(UserInfo userInfo, int nameMode) {
        if (userInfo == null) {
            return "";
        }
        switch (nameMode) {

            case NAME_PREFERRED:
                StringBuilder s = new StringBuilder();
                if(!StringUtils.isEmptyOrNull(userInfo.getChsName())) {
                    s.append(userInfo.getChsName());
                    if(!StringUtils.isEmptyOrNull(userInfo.getAccount())){
                        s.append("(").append(userInfo.getAccount()).append(")");
                    }
                    return s.toString();
                } else {
                    return getUserName(userInfo);
                }

            case ACCOUNT_PREFERRED:
                StringBuilder builder = new StringBuilder();
                if (!StringUtils.isEmptyOrNull(userInfo.getAccount())) {
                    builder.append(userInfo.getAccount());
                } else {
                    return getUserName(userInfo);
                }
                if(!StringUtils.isEmptyOrNull(userInfo.getChsName())) {
                    builder.append("(").append(userInfo.getChsName()).append(")");
                }
                return builder.toString();

            case ACCOUNTONLY_PREFERRED:
                if (!StringUtils.isEmptyOrNull(userInfo.getAccount())) {
                    return userInfo.getAccount();
                } else {
                    return getUserName(userInfo);
                }

            case NAMEONLY_PREFERRED:
                if (!StringUtils.isEmptyOrNull(userInfo.getChsName())) {
                    return userInfo.getChsName();
                } else {
                    return getUserName(userInfo);
                }

            default:
                return getUserName(userInfo);
        }
    }

    /**
     * Maps connectState 0 to 3 to the not-connected, connecting, disconnected and reconnecting
     * texts; any other value shows the disconnected text.
     */
    public static String getConnectState() {
        switch (ApiWrapper.getInstance().connectState()) {
            case 0:
                return ResourceUtils.getFormattedString(R.string.notConnectedText);
            case 1:
                return ResourceUtils.getFormattedString(R.string.connectingText);
            case 2:
                return ResourceUtils.getFormattedString(R.string.disconnectedText);
            case 3:
                return ResourceUtils.getFormattedString(R.string.reconnectingText);
        }
        return ResourceUtils.getFormattedString(R.string.disconnectedText);
    }

    /**
     * Same states mapped to session titles: 1 and 2 both show the connecting title, 3 shows the
     * disconnected title, and other values also show the disconnected title.
     */
    public static String getSessionTitleForConnectStateChanged() {
        switch (ApiWrapper.getInstance().connectState()) {
            case 0:
                return ResourceUtils.getFormattedString(R.string.notConnectedText);
            case 1:
                return ResourceUtils.getFormattedString(R.string.connectingTitle);
            case 2:
                return ResourceUtils.getFormattedString(R.string.connectingTitle);
            case 3:
                return ResourceUtils.getFormattedString(R.string.disconnectedTitle);
        }
        return ResourceUtils.getFormattedString(R.string.disconnectedTitle);
    }

    /**
     * Preview with hasEM true, so expression codes that ExpressionUtils recognises stay as codes
     * for later rendering; unreadable content gives the error text.
     */
    public static String messageInfoToString(MessageInfo msg) {
        JSONObject jsonObject = messageInfoToJSONObject(msg);
        if (jsonObject == null) {
            return YDApiClient.INSTANCE.getContext().getString(R.string.errorText);
        }

        return  getMessageTips(jsonObject, msg.getSender());
    }

    /**
     * Preview with hasEM false, so every expression becomes its readable label.
     */
    public static String messageInfoToStringNoEM(MessageInfo msg) {
        JSONObject jsonObject = messageInfoToJSONObject(msg);
        if (jsonObject == null) {
            return YDApiClient.INSTANCE.getContext().getString(R.string.errorText);
        }

        return getMessageTips(jsonObject, false, msg.getSender());
    }

    /**
     * Builds a preview from an already parsed ChatMsgInfo. The switch is on the UI msgType set by
     * setChatMsgInfoContent, not on the stored one. Type 5 joins the three text parts and adds the
     * image label after each of the first two image slots that has an id.
     */
    public static String getChatMsgInfoTip(ChatMsgInfo info) {
        switch (info.getMsgType()) {
            case 1:
                return ResourceUtils.getFormattedString(R.string.imageLabel);
            case 2:
                return ResourceUtils.getFormattedString(R.string.fileLabel) + info.getUIFileInfo().getName();
            case 3:
                return ResourceUtils.getFormattedString(R.string.audioLabel);
            case 5: {
                String tip = info.getUiTextInfo().getContent();
                if (info.getUiImageInfo().getId() != null) {
                    tip = tip + ResourceUtils.getFormattedString(R.string.imageLabel);
                }
                tip = tip + info.getUiTextInfo(1).getContent();
                if (info.getUiImageInfo(1).getId() != null) {
                    tip = tip + ResourceUtils.getFormattedString(R.string.imageLabel);
                }
                return tip + info.getUiTextInfo(2).getContent();
            }
            case 0:
            case 6:
            case 7:
                return info.getUiTextInfo().getContent();
            case 8:
                return ResourceUtils.getFormattedString(R.string.recordLabel);
            case 17:
            case 18:
                // Types 17 and 18 show the title of the first link item.
                return ((UIAppLinkInfo) info.getAppLinkInfos().get(0)).getTitle();
            case 40:
                return ResourceUtils.getFormattedString(R.string.netdiskOperationLabel)
                        + info.getOperationInfo().getItemName();
            case 48:
                return ResourceUtils.getFormattedString(R.string.onlineDocLabel)
                        + info.getOnLineDocInfo().getDocUrlName();
            default:
                return "";
        }
    }

    /**
     * Returns (title, text) for a notification-style tip. The title defaults to the app name and
     * changes to the session's compat title for tips that start with the sender. Errors while
     * reading the JSON give the error text with a null title. Tips that end in the \5 marker
     * become (null, "") unless keepActionTips is set.
     */
    public static Pair<String, String> getCompatMessageTips(MessageInfo msg, boolean keepActionTips) {
        JSONObject jsonObject = messageInfoToJSONObject(msg);
        if (jsonObject == null) {
            return new Pair<>(null, YDApiClient.INSTANCE.getContext().getString(R.string.errorText));
        }
        // getCompatTitleName runs before the try, so an unknown session throws out of this method
        // instead of giving the error text.
        String compatTitleName = getCompatTitleName(msg.getSessionId());
        String title = LanguageUtil.getAppName();
        StringBuilder builder = new StringBuilder();
        try {
            int msgType = jsonObject.getIntValue(MSG_TYPE);
            // tips that begin with the sender's name are titled with the session name
            boolean senderTitle = false;
            switch (msgType) {
                case 0:
                case 1:
                case 10: {
                    boolean atMe = false;
                    boolean hasReference = false;
                    // A type 10 message that @s the current user, or 1, switches to the atMe tip,
                    // using the reply wording when a reference exists; the break then skips the
                    // body text.
                    if (msgType == 10) {
                        JSONArray atUsers = jsonObject.getJSONArray(AT_USER);
                        long myId = getAccountModel().getYdAccountInfo().getGid();
                        for (int i = 0; i < atUsers.size(); i++) {
                            long gid = atUsers.getLong(i);
                            if (gid == myId || gid == 1) {
                                atMe = true;
                                break;
                            }
                        }
                        hasReference = jsonObject.containsKey(REFERENCE);
                    }
                    senderTitle = true;
                    if (atMe) {
                        builder.append(ResourceUtils.getFormattedString(hasReference ?
                                R.string.atMeReplyTip : R.string.atMeTip,
                                getUserName(msg.getSender())));
                        break;
                    }
                    builder.append(getUserName(msg.getSender()));
                    builder.append(": ");
                    JSONArray contents = jsonObject.getJSONArray(TEXT);
                    for (int i = 0; i < contents.size(); i++) {
                        JSONObject obj = contents.getJSONObject(i);
                        // Image parts show the sticker label when isSticker is 1, else the image
                        // label.
                        if (obj.containsKey(IMG)) {
                            JSONObject img = obj.getJSONObject(IMG);
                            if (img.containsKey(IS_STICKER) && img.getIntValue(IS_STICKER) == 1) {
                                builder.append(ResourceUtils.getFormattedString(R.string.stickerLabel));
                            } else {
                                builder.append(ResourceUtils.getFormattedString(R.string.imageLabel));
                            }
                        } else {
                            String text;
                            if (obj.containsKey(TXT)) {
                                text = obj.getString(TXT);
                            } else if (obj.containsKey(EM)) {
                                text = ExpressionUtils.getExpressionLabel(obj.getString(EM));
                            } else if (obj.containsKey(LINK)) {
                                JSONObject link = obj.getJSONObject(LINK);
                                text = link.getString(TITLE);
                                // A link title that is itself serialized JSON carrying title and
                                // linkText is expanded into title + content + linkText; any other
                                // title is used as it is. The same rule recurs in each
                                // text-flattening method below.
                                if (text.contains(TITLE) && text.contains(LINKTEXT)) {
                                    JSONObject str = link.getJSONObject(TITLE);
                                    text = str.getString(TITLE) + str.getString(LINKTCONTENT)
                                            + str.getString(LINKTEXT);
                                }
                            } else {
                                text = "";
                            }
                            builder.append(text);
                        }
                    }
                    break;
                }
                case 2:
                    builder.append(jsonObject.getString(HTML));
                    break;
                case 3:
                case 11:
                case 14:
                    combineString(builder, msg.getSender(),
                            ResourceUtils.getFormattedString(R.string.fileLabel) + " " + jsonObject.getString(NAME));
                    senderTitle = true;
                    break;
                case 4:
                    combineString(builder, msg.getSender(), ResourceUtils.getFormattedString(R.string.audioLabel));
                    senderTitle = true;
                    break;
                case 5:
                    builder.append(ResourceUtils.getFormattedString(R.string.announcementTag));
                    builder.append(" ");
                    builder.append(jsonObject.getString(TITLE));
                    break;
                case 6:
                    builder.append(ResourceUtils.getFormattedString(R.string.systemMessageTag));
                    builder.append(" ");
                    builder.append(jsonObject.getString(TITLE));
                    break;
                case 7:
                    builder.append(ResourceUtils.getFormattedString(R.string.noticeTag));
                    builder.append(" ");
                    builder.append(getSystemText(YDApiClient.INSTANCE.getContext(), jsonObject.getJSONArray(TEXT)));
                    break;
                case 12:
                    combineString(builder, msg.getSender(), ResourceUtils.getFormattedString(R.string.recordLabel));
                    senderTitle = true;
                    break;
                case 13:
                    combineString(builder, msg.getSender(), ResourceUtils.getFormattedString(R.string.videoLabel));
                    senderTitle = true;
                    break;
                case 15: {
                    String content = jsonObject.getJSONObject(TEXT).getString("content");
                    StringBuilder expressionBuilder = new StringBuilder(content);
                    new SpannableStringParser().parseExpressions(content, new SpannableStringParser.OnExpression() {
                        @Override
                        public String onExpression(int start, String expression, int index) {
                            expressionBuilder.replace(start, expression.length() + start,
                                    "[" + ExpressionUtils.getExpressionLabel(expression) + "]");
                            return expressionBuilder.toString();
                        }

                        @Override
                        public void onCustomExpression(int start, String expression, int index) {
                            expressionBuilder.replace(start, expression.length() + start,
                                    "[" + ExpressionUtils.getCustomExpressionLabel(expression, index) + "]");
                        }
                    });
                    builder.append(compatTitleName);
                    builder.append(": ");
                    builder.append(expressionBuilder);
                    break;
                }
                case 16:
                    builder.append(compatTitleName);
                    builder.append(": ");
                    builder.append(ResourceUtils.getFormattedString(R.string.imageLabel));
                    break;
                case 17: {
                    JSONArray news = jsonObject.getJSONArray("mpnews");
                    if (news.size() > 0) {
                        UIAppLinkInfo uiAppLinkInfo = new UIAppLinkInfo();
                        setUIAppLinkInfo(uiAppLinkInfo, news.getJSONObject(0));
                        builder.append(compatTitleName);
                        builder.append(": ");
                        builder.append(uiAppLinkInfo.getTitle());
                    }
                    break;
                }
                case 18:
                    builder.append(compatTitleName);
                    builder.append(": ");
                    builder.append(ResourceUtils.getFormattedString(R.string.fileLabel));
                    builder.append(" ");
                    builder.append(jsonObject.getJSONObject("file").getString(NAME));
                    break;
                case 19: {
                    JSONArray exlinks = jsonObject.getJSONArray("exlink");
                    if (exlinks.size() > 0) {
                        UIAppLinkInfo uiAppLinkInfo = new UIAppLinkInfo();
                        setUIAppLinkInfo(uiAppLinkInfo, exlinks.getJSONObject(0));
                        builder.append(compatTitleName);
                        builder.append(": ");
                        builder.append(uiAppLinkInfo.getTitle());
                    }
                    break;
                }
                case 20:
                    // The sender's display name is quoted and followed by a space, and the
                    // revokedByAdmin wording is used when adminRevoke is true.
                    builder.append(ResourceUtils.getFormattedString(jsonObject.getBooleanValue("adminRevoke") ?
                            R.string.revokedByAdminLabel : R.string.revokedLabel,
                            "\"" + getOrgDisplayName(msg.getSender()) + "\" "));
                    senderTitle = true;
                    break;
                case 21:
                    builder.append(getHintFromJson(null, jsonObject));
                    // \5 marks an action tip; the check after the try drops it unless
                    // keepActionTips is set.
                    builder.append('\5');
                    break;
                case 22:
                    combineString(builder, msg.getSender(), ResourceUtils.getFormattedString(R.string.voteLabel));
                    senderTitle = true;
                    break;
                case 23:
                    builder.append(getUITextInfoForVOIP(jsonObject));
                    builder.append('\5');
                    break;
                case 24:
                    combineString(builder, msg.getSender(), jsonObject.getString(TITLE));
                    senderTitle = true;
                    break;
                case 25:
                    builder.append(compatTitleName);
                    builder.append(": ");
                    builder.append(jsonObject.getString(TITLE));
                    break;
                case 26:
                    builder.append(compatTitleName);
                    builder.append(": ");
                    builder.append(ResourceUtils.getFormattedString(R.string.locationLabel));
                    // The title follows the location label only when it differs from a fixed
                    // placeholder string.
                    if (!"[\u4f4d\u7f6e]".equals(jsonObject.getString(TITLE))) {
                        builder.append(" ");
                        builder.append(jsonObject.getString(TITLE));
                    }
                    break;
                case 28: {
                    JSONObject operationInfo = jsonObject.getJSONArray(TEXT).getJSONObject(0)
                            .getJSONObject("operationInfo");
                    builder.append(compatTitleName);
                    builder.append(": ");
                    builder.append(ResourceUtils.getFormattedString(R.string.netdiskOperationLabel));
                    builder.append(" ");
                    builder.append(operationInfo.getString(ITEM_NAME));
                    break;
                }
                case 30: {
                    JSONObject docInfo = jsonObject.getJSONArray(TEXT).getJSONObject(0);
                    builder.append(compatTitleName);
                    builder.append(": ");
                    builder.append(ResourceUtils.getFormattedString(R.string.onlineDocLabel));
                    builder.append(" ");
                    builder.append(docInfo.getString(DOC_NAME));
                    break;
                }
                default:
                    // Unknown types show the message's typeName, or the server-provided
                    // unsupported text when typeName is empty.
                    builder.append(getUnsupportText(jsonObject.getString("typeName")));
                    break;
            }
            if (senderTitle) {
                title = compatTitleName;
            }
        } catch (Exception e) {
            Logger.error(e.toString());
            builder.append(YDApiClient.INSTANCE.getContext().getString(R.string.errorText));
            title = null;
        }
        // The marker test runs after the catch as well, but the error text never ends in \5.
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\5' && !keepActionTips) {
            return new Pair<>(null, "");
        }
        return new Pair<>(title, builder.toString());
    }

    /**
     * Group sessions give their title or the default title, plus the member count in parentheses
     * unless the first vararg is false; an empty group counts as 1. Other sessions fill the
     * privateChatTitle format with the other user's and then the current user's display names.
     */
    public static String getRecordTitle(SessionInfo sessionInfo, boolean... args) {
        String title;
        if (sessionInfo.isSession()) {
            int memberSize = sessionInfo.getMember().size();
            if (memberSize == 0 && sessionInfo.isGroup()) {
                memberSize = 1;
            }
            // No varargs means the count is included.
            boolean withMemberSize = args.length == 0 ? true : args[0];
            String number = withMemberSize ? String.format("(%s)", memberSize + "") : "";

            title = (!StringUtils.isEmptyOrNull(sessionInfo.getTitle()) ?
                     sessionInfo.getTitle() :
                     ResourceUtils.getFormattedString(R.string.defaultTitle))
                    + number;
        } else {
            long otherId = sessionInfo.getOtherGid();
            String otherName = getOrgDisplayName(getAccountModel().getOrgModel().findUserInfo(otherId, true));
            String yourName = getOrgDisplayName(getAccountModel().getOrgModel().findUserInfo(
                    getAccountModel().getYdAccountInfo().getGid(), true));
            title = ResourceUtils.getFormattedString(R.string.privateChatTitle,
                                                     otherName, yourName);
        }
        return title;
    }

    /**
     * Decodes Base64 with NO_WRAP into UTF-8 text. Gives null for null input, a decode failure, or
     * text longer than 50000 characters.
     */
    public static String base64StringToJsonString(String content) {
        if (content == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(content, Base64.NO_WRAP);

            String msg = new String(bytes, Charset.forName("UTF-8"));
            if (msg.length() > 50000) {
                return null;
            }
            return msg;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same 50000 character cap as the Base64 path; parse errors are swallowed and give null.
     */
    public static JSONObject jsonStringToJSONObject(String msg) {
        if (msg == null || msg.length() > 50000) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(msg);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * Content is raw JSON when isJson is set, otherwise Base64. The sessionId is added to the
     * parsed object, and getMessageTips reads it for type 19. A null parse result makes put throw,
     * which is caught, so callers get null for any unreadable message.
     */
    public static JSONObject messageInfoToJSONObject(MessageInfo msg) {
        if (msg == null) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = jsonStringToJSONObject(msg.isJson() ? msg.getContent() :
                             base64StringToJsonString(msg.getContent()));
            jsonObject.put("sessionId", msg.getSessionId());
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
        return jsonObject;
    }

    /**
     * Appends "name: tip", with the sender's name from getUserName.
     */
    private static void combineString(StringBuilder builder, long sender, String tip) {
        builder.append(getUserName(sender));
        builder.append(": ");
        builder.append(tip);
    }

    /**
     * Picks the text meant for the current user: the first others entry whose gids list holds the
     * user's gid, otherwise the top-level object. Scanning stops at the first entry that has no
     * gids. getVoipText then reads the entry by language.
     */
    public static String getUITextInfoForVOIP(JSONObject jsonObject) throws JSONException {
        long myId = getAccountModel().getYdAccountInfo().getGid();
        JSONObject text = jsonObject;
        if (jsonObject.containsKey("others")) {
            JSONArray others = jsonObject.getJSONArray("others");
            for (int i = 0; i < others.size(); ++i) {
                JSONObject other = others.getJSONObject(i);
                JSONArray gids = other.getJSONArray("gids");
                if (gids == null) {
                    break;
                }
                for (int j = 0; j < gids.size(); ++j) {
                    if (myId == gids.getLong(j)) {
                        text = other;
                        break;
                    }
                }
                if (text != jsonObject) {
                    break;
                }
            }
        }
        return getVoipText(text);
    }

    /**
     * Copies identity, time, sender and state fields, then the enterprise name and receipt counts,
     * and last the content through setChatMsgInfoContent. Unlike the Context overload, it parses
     * no links and reads no link preview.
     */
    public static ChatMsgInfo toChatMsgInfo(MessageInfo msg) {
        long myId = getAccountModel().getYdAccountInfo().getGid();
        ChatMsgInfo info = new ChatMsgInfo();

        info.setMsgType(0);
        info.setMsgId(msg.getMsgId());
        info.setSendId(msg.getId());

        // When there is no local send id, the server msgId doubles as the send id.
        if (info.getSendId() == 0 && info.getMsgId() > 0) {
            info.setSendId(msg.getMsgId());
        }

        info.setSendTime(msg.getSendTime());
        info.setSender(msg.getSender());
        info.setIsMine(myId == msg.getSender());
        info.setMsgState(msg.getMsgState());
        info.setSessionId(msg.getSessionId());
        info.setIsRead(msg.isRead());

        JSONObject obj = messageInfoToJSONObject(msg);

        int entId = UserInfo.getEntId(info.getSender());
        // Only senders whose gid yields a non-zero enterprise id get an enterprise name looked up.
        if (entId != 0) {
            info.setEntName(getAccountModel().getOrgModel().getRcaInfo(entId).getName());
        }

        // Receipt JSON maps gid strings to read flags. The read size counts true entries and the
        // total counts all keys; for messages from others, unreadReceipt is set when the current
        // user's own flag is not true. For example {"7":true,"8":false} gives 1 read of 2. Failed
        // or pending messages with no receipt data get a total of -1.
        if (msg.isReceipt()) {
            if (msg.getReceiptJson() != null) {
                info.setReadReceiptSize(splitToUnreadForReceipt(msg.getReceiptJson()).second.size());
                info.setTotalReceiptSize(msg.getReceiptJson().size());
                if (!info.isMine()) {
                    info.setUnreadReceipt(!msg.getReceiptJson().getBooleanValue(myId + ""));
                }
            } else if (msg.getMsgState() == MessageInfo.MsgState.MSG_FAIL.getValue() ||
                       msg.getMsgState() == MessageInfo.MsgState.MSG_PENDING.getValue()) {
                info.setTotalReceiptSize(-1);
            }
        }

        info.setIsLinkURl(false);
        setChatMsgInfoContent(info, obj);

        return info;
    }

    /**
     * Same steps as toChatMsgInfo(MessageInfo), plus the old local message id and, for UI type 0,
     * link parsing with a cached link preview.
     */
    public static ChatMsgInfo toChatMsgInfo(MessageInfo msg, Context context) {
        long myId = getAccountModel().getYdAccountInfo().getGid();
        ChatMsgInfo info = new ChatMsgInfo();

        info.setMsgType(0);
        info.setMsgId(msg.getMsgId());
        info.setSendId(msg.getId());
        
        if (info.getSendId() == 0 && info.getMsgId() > 0) {
            info.setSendId(msg.getMsgId());
        }

        // Only positive old local ids are copied.
        if (msg.getOldLocalMsgId() != 0 && msg.getOldLocalMsgId() > 0) {
            info.setOldLocalmsgId(msg.getOldLocalMsgId());
        }
        
        info.setSendTime(msg.getSendTime());
        info.setSender(msg.getSender());
        info.setIsMine(myId == msg.getSender());
        info.setMsgState(msg.getMsgState());
        info.setSessionId(msg.getSessionId());
        info.setIsRead(msg.isRead());

        JSONObject obj = messageInfoToJSONObject(msg);

        int entId = UserInfo.getEntId(info.getSender());
        if (entId != 0) {
            info.setEntName(getAccountModel().getOrgModel().getRcaInfo(entId).getName());
        }

        if (msg.isReceipt()) {
            if (msg.getReceiptJson() != null) {
                info.setReadReceiptSize(splitToUnreadForReceipt(msg.getReceiptJson()).second.size());
                info.setTotalReceiptSize(msg.getReceiptJson().size());
                if (!info.isMine()) {
                    info.setUnreadReceipt(!msg.getReceiptJson().getBooleanValue(myId + ""));
                }
            } else if (msg.getMsgState() == MessageInfo.MsgState.MSG_FAIL.getValue() ||
                       msg.getMsgState() == MessageInfo.MsgState.MSG_PENDING.getValue()) {
                info.setTotalReceiptSize(-1);
            }
        }

        setChatMsgInfoContent(info, obj);
        
        if (info.getMsgType() == 0) {
            info.setIsLinkURl(false);
            SpannableStringParser spannableStringParser = new SpannableStringParser();
            spannableStringParser.parseLinks(context, info.getUiTextInfo(), info.getAtUserName());
            if (spannableStringParser.linkSpan != null) {
                info.setEnableSSO(spannableStringParser.linkSpan.underlined);
                // A message whose whole first text part is a single type 1 link is shown as a link
                // card. The card starts as shown, not yet parsed and not saved until cached data
                // says otherwise.
                if (spannableStringParser.linkSpan.type == 1 &&
                    spannableStringParser.linkSpan.content.equals(info.getUiTextInfo().getContent())) {
                    info.setIsLinkURl(true);
                    info.setIsParserShow(true);
                    info.setIsParser(false);
                    info.setUrllink(spannableStringParser.linkSpan.content);
                    info.setIsSaveLocal(false);

                    String lower = info.getUrllink().toLowerCase().replace("/","");
                    SharedPreferences prefs =
                            YDApiClient.INSTANCE.getContext().getSharedPreferences("YD_" + lower, Context.MODE_PRIVATE);
                    boolean SaveLocal = prefs.getBoolean("SaveLocal", false);
                    boolean Parser = prefs.getBoolean("Parser", false);
                    String content = prefs.getString("desc", "");

                    // The cached title, description and icon are used only when both the saved and
                    // parsed flags are set and the description is longer than 4 characters.
                    if (SaveLocal && Parser && content.length() > 4) {
                        info.setIsSaveLocal(SaveLocal);
                        String titleUrllink = prefs.getString("title", "");
                        String iconUrllink = prefs.getString("icon", "");
                        info.setIsParser(Parser);
                        info.setTitleUrllink(titleUrllink);
                        info.setDescUrllink(content);
                        info.setIconUrllink(iconUrllink);
                        info.setIsParserShow(Parser);
                    }
                }
            }
        }

        return info;
    }

    /**
     * Reads the text stored under the app's language code, falling back to the simplified entry;
     * the result can still be null when neither exists.
     */
    private static String getVoipText(JSONObject jsonObject) {
        String language = LanguageUtil.getLanguageCode();
        String jsonText = jsonObject.getString(language);
        if (jsonText == null) {
            jsonText = jsonObject.getString("simplified");
        }
        return jsonText;
    }

    /**
     * Expands a forwarded record's list into one ChatMsgInfo per entry, each entry's content being
     * Base64 JSON. Unreadable content still adds an entry, marked invalid by
     * setChatMsgInfoContent. An exception stops the loop and keeps the entries already added.
     */
    public static List<ChatMsgInfo> toChatMsgInfos(MessageInfo msg) {
        List<ChatMsgInfo> infos = new ArrayList<ChatMsgInfo>();
        JSONObject jsonObject = messageInfoToJSONObject(msg);
        if (jsonObject == null) {
            return infos;
        }
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(LIST);
            for (int i = 0; i < jsonArray.size(); ++i) {
                jsonObject = jsonArray.getJSONObject(i);
                ChatMsgInfo info = new ChatMsgInfo();
                info.setSenderName(jsonObject.getString("senderName"));
                info.setSender(jsonObject.getLong("sender"));
                info.setSendTime(jsonObject.getLong("sendTime"));

                JSONObject includeObj =
                        jsonStringToJSONObject(base64StringToJsonString(jsonObject.getString("content")));
                setChatMsgInfoContent(info, includeObj);
                infos.add(info);
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return infos;
    }

    /**
     * Sets the file fields and state first, then the size in pixels and the gif and sticker flags,
     * each true only for the value 1. Malformed flags are ignored. setFileState runs inside
     * setUIFileInfo before isGif is set here, so it sees the flag's earlier value.
     */
    public static void setUIImageInfo(UIImageInfo uiImageInfo, JSONObject img) throws JSONException {
        setUIFileInfo(uiImageInfo, img);
        uiImageInfo.setWidth(img.getIntValue(WIDTH));
        uiImageInfo.setHeight(img.getIntValue(HEIGHT));

        if(img.containsKey("isGif")) {
            try {
                uiImageInfo.setGif(img.getIntValue("isGif") == 1);
            }catch (Exception ignored) {

            }
        }

        if(img.containsKey(IS_STICKER)) {
            try {
                uiImageInfo.setSticker(img.getIntValue(IS_STICKER) == 1);
            }catch (Exception ignored) {

            }
        }
    }



    /**
     * Audio content stores its file under id and its length under time, then resolves file state
     * like other files.
     */
    public static void setUIAudioInfo(UIAudioInfo uiAudioInfo, JSONObject audio) throws JSONException {
        uiAudioInfo.setId(audio.getString(FILE_ID));
        uiAudioInfo.setLen(audio.getIntValue(TIME));
        setFileState(uiAudioInfo);
    }

    public static void setUIFileInfo(UIFileInfo uiFileInfo, JSONObject file) throws JSONException {
        uiFileInfo.setSize(file.getIntValue(SIZE));
        uiFileInfo.setName(file.getString(NAME));
        uiFileInfo.setId(file.getString(ID));
        setFileState(uiFileInfo);
    }

    /**
     * Builds a hint tip of type 4 from the text array meant for the current user, an others entry
     * whose gids hold the user, or else the top level, in the app's language. txt parts and titles
     * are joined in order. A title with a voteId also registers a vote link.
     */
    public static void setUITipInfoForHint(String sessionId,
                                            UITipInfo uiTipInfo,
                                            JSONObject jsonObject) throws JSONException {
        JSONArray messageArray = null;
        long myId = getAccountModel().getYdAccountInfo().getGid();
        if (jsonObject.containsKey("others")) {
            JSONArray others = jsonObject.getJSONArray("others");
            for (int i = 0; i < others.size(); ++i) {
                JSONObject other = others.getJSONObject(i);
                JSONArray gids = other.getJSONArray("gids");
                if (gids == null) {
                    break;
                }
                for (int j = 0; j < gids.size(); ++j) {
                    if (myId == gids.getLong(j)) {
                        messageArray = getUiTipInfoResult(other);
                        break;
                    }
                }
                if (messageArray != null) {
                    break;
                }
            }
        }
        if (messageArray == null) {
            messageArray = getUiTipInfoResult(jsonObject);
        }

        StringBuilder builder = new StringBuilder();
        if (messageArray != null) {
            for (int i = 0; i < messageArray.size(); ++i) {
                JSONObject obj = messageArray.getJSONObject(i);
                if (obj.containsKey(TXT)) {
                    builder.append(obj.getString(TXT));
                } else if (obj.containsKey(TITLE)) {
                    String text = obj.getString(TITLE);
                    if (obj.containsKey(UIModel.VOTEID)) {
                        long voteId = obj.getLongValue(UIModel.VOTEID);
                        // The offset is taken before the title is appended, so the link starts
                        // exactly where the title begins.
                        uiTipInfo.setUiLinkInfoForVoteId(builder.length(), text,
                                                     voteId, sessionId);
                    }
                    builder.append(text);
                }
            }
        }
        uiTipInfo.setTips(builder.toString());
        uiTipInfo.setType(4);
    }

    /**
     * Tries the app's language code; then, for simplified, traditional and english, the zh-cn,
     * zh-hk and en-us keys; and last the simplified key. Returns null when none exist.
     */
    private static JSONArray getUiTipInfoResult(JSONObject jsonObject) {
        JSONArray result;
        String locale = LanguageUtil.getLanguageCode();
        result = jsonObject.getJSONArray(locale);
        if (result == null) {
            switch (locale) {
                case "simplified":
                    result = jsonObject.getJSONArray("zh-cn");
                    break;
                case "traditional":
                    result = jsonObject.getJSONArray("zh-hk");
                    break;
                case "english":
                    result = jsonObject.getJSONArray("en-us");
                    break;
            }
        }
        if (result == null) {
            result = jsonObject.getJSONArray("simplified");
        }
        return result;
    }

    /**
     * Reads only the first text part's operationInfo. The item id is accepted under either itemId
     * or itemID.
     */
    public static void setUINetdiskOperationInfo(UINetdiskOperationInfo info,
                                                  JSONObject jsonObject) throws JSONException {
        JSONArray array = jsonObject.getJSONArray(TEXT);
        jsonObject = array.getJSONObject(0);
        JSONObject operationInfo = jsonObject.getJSONObject("operationInfo");

        info.setItemSize(operationInfo.getLongValue(ITEM_SIZE));
        info.setItemName(operationInfo.getString(ITEM_NAME));
        String name = operationInfo.getString(ITEM_ID);
        if (name == null) {
            name = operationInfo.getString("itemID");
        }
        info.setItemId(name);
        info.setItemType(operationInfo.getIntValue(ITEM_TYPE));

        setFileState(info);
    }

    /**
     * Reads only the first text part, which holds the document's owner, name, URL, size and file
     * id.
     */
    public static void setUIOnLineDocInfo(UIOnLineDocInfo info,
                                                  JSONObject jsonObject) throws JSONException {
        JSONArray array = jsonObject.getJSONArray(TEXT);
        jsonObject = array.getJSONObject(0);

        info.setDocOwner(jsonObject.getString(DOC_OWNER));
        info.setDocUrlName(jsonObject.getString(DOC_NAME));
        info.setDocUrl(jsonObject.getString(DOC_URL));
        info.setFilesize(jsonObject.getLongValue(DOC_fileSize));
        info.setDocOwnerName(jsonObject.getString(DOC_docOwnerName));
        info.setFileId(jsonObject.getString(DOC_fileId));
    }

    /**
     * Maps an online document's first text part onto a file info: fileSize to size, docUrlName to
     * name, fileId to id, plus path, then resolves its state.
     */
    public static void setUIFileInfoWithOnLineDocInfo(UIFileInfo info,
                                                  JSONObject jsonObject) throws JSONException {
        JSONArray array = jsonObject.getJSONArray(TEXT);
        jsonObject = array.getJSONObject(0);

        info.setSize(jsonObject.getIntValue(DOC_fileSize));
        info.setName(jsonObject.getString(DOC_NAME));
        info.setId(jsonObject.getString(DOC_fileId));
        info.setPath(jsonObject.getString("path"));


        setFileState(info);
    }

    /**
     * Coordinates are optional: with no location object only title, fileId and address are set.
     */
    public static void setUILocationInfo(UILocationInfo uiLocationInfo,
                                          JSONObject locationObj) throws JSONException {
        uiLocationInfo.setTitle(locationObj.getString(TITLE));
        uiLocationInfo.setFileId(locationObj.getString("fileId"));
        uiLocationInfo.setContent(locationObj.getString("address"));
        JSONObject location = locationObj.getJSONObject("location");
        if (location == null) {
            return;
        }
        uiLocationInfo.setLat(location.getDouble("lat"));
        uiLocationInfo.setLng(location.getDouble("lng"));
        uiLocationInfo.setZoom(location.getFloat("zoom"));
    }

    public static void setUIVideoInfo(UIVideoInfo uiVideoInfo, JSONObject video) throws JSONException {
        uiVideoInfo.setSize(video.getIntValue(SIZE));
        uiVideoInfo.setName(video.getString(NAME));
        uiVideoInfo.setId(video.getString(ID));
        uiVideoInfo.setLen(video.getIntValue(TIME));
        uiVideoInfo.setWidth(video.getIntValue(WIDTH));
        uiVideoInfo.setHeight(video.getIntValue(HEIGHT));

        setFileState(uiVideoInfo);
    }

    /**
     * Fills a link card. The summary is the digest, unless the multilingual value mentions all
     * three language keys and is a non-empty object; then the entry for the current language
     * replaces it, and that entry may be null. Optional keys are copied only when present.
     */
    public static void setUIAppLinkInfo(UIAppLinkInfo exlinkInfo, JSONObject exlink) throws JSONException {
        exlinkInfo.setArticleId(exlink.getString("articleId"));
        exlinkInfo.setUrl(exlink.getString("url"));

        String summary = exlink.getString("digest");
        String multilingual = exlink.getString("multilingual");

        if (!StringUtils.isEmptyOrNull(multilingual) &&
            multilingual.contains("simplified") &&
            multilingual.contains("english") &&
            multilingual.contains("traditional")) {
            JSONObject multilingualObject = exlink.getJSONObject("multilingual");
            if (multilingualObject.size() > 0) {
                String locale = LanguageUtil.getLanguageCode();
                summary = multilingualObject.getString(locale);
            }
        }

        exlinkInfo.setSummary(summary);
        exlinkInfo.setTitle(exlink.getString("title"));
        exlinkInfo.setMediaId(exlink.getString("mediaId"));
        // Optional json_html fields fill remark, state, return tips and the button names and urls,
        // kept as two lists of equal length matched by index.
        if (exlink.containsKey("json_html")) {
            JSONObject json_html = exlink.getJSONObject("json_html");

            if (json_html.containsKey("remark")) {
                exlinkInfo.setRemark(json_html.getString("remark"));
            }
            if (json_html.containsKey("state")) {
                exlinkInfo.setOnlineDocState(json_html.getIntValue("state"));
            }
            if (json_html.containsKey("return")) {
                exlinkInfo.setReturnTips(json_html.getString("return"));
            }

            if (json_html.containsKey("btn")) {
                JSONArray btns = json_html.getJSONArray("btn");
                List<String> names = new ArrayList<>();
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < btns.size(); ++i) {
                    JSONObject btn = btns.getJSONObject(i);
                    names.add(btn.getString("name"));
                    urls.add(btn.getString("url"));
                }
                exlinkInfo.setNames(names);
                exlinkInfo.setUrls(urls);
            }
        }
        if (exlink.containsKey("params")) {
            exlinkInfo.setParams(exlink.getString("params"));
        }
        if(exlink.containsKey("tips")){
            exlinkInfo.setTips(exlink.getString("tips"));
        }
        if(exlink.containsKey("subTitle")){
            exlinkInfo.setSubTitle(exlink.getString("subTitle"));
        }
        if(exlink.containsKey("linkType")) {
            exlinkInfo.setLinkType(exlink.getIntValue("linkType"));
        }
    }

    public static void setUIAppUrlInfo(UIAppUrlInfo urlAppInfo, JSONObject urlApp) throws JSONException {
        urlAppInfo.setAction(urlApp.getInteger(ACTION));
        urlAppInfo.setTips(urlApp.getString("tips"));
        urlAppInfo.setAppAction(urlApp.getInteger(APP_ACTION));
        urlAppInfo.setOpenmodel(urlApp.getInteger(OPEN_MODEL));

        urlAppInfo.setTitle(urlApp.getString(TITLE));
        urlAppInfo.setAction(urlApp.getInteger(ACTION));
        urlAppInfo.setUrl(urlApp.getString(URL));
    }

    /**
     * timex is multiplied by 1000 before it is stored as the time; for example 1700000000 becomes
     * 1700000000000.
     */
    public static void setUIEmailInfo(UIEmailInfo emailInfo, JSONObject email) throws JSONException {
        emailInfo.setTitle(email.getString(TITLE));
        emailInfo.setTime(email.getLongValue("timex") * 1000l);
        emailInfo.setSender(email.getString("sender"));
        if (email.containsKey("params")) {
            emailInfo.setParams(email.getString("params"));
        }
    }

    /**
     * Titles and urls are parallel lists built from the list array, one index per entry.
     */
    public static void setUIHelperInfo(UIHelperInfo helperInfo, JSONObject helper) throws JSONException {
        helperInfo.setMobile(helper.getString("mobile"));
        helperInfo.setQq(helper.getString("qq"));

        helperInfo.setMobileTitle(helper.getString("mobile_title"));
        helperInfo.setQqTitle(helper.getString("qq_title"));

        helperInfo.setTitle(helper.getString(TITLE));

        List<String> titles = new ArrayList<>();
        List<String> urls = new ArrayList<>();

        JSONArray array = helper.getJSONArray(LIST);

        for (int i = 0; i < array.size(); ++i) {
            JSONObject obj = array.getJSONObject(i);
            titles.add(obj.getString(TITLE));
            urls.add(obj.getString(URL));
        }
        helperInfo.setTitles(titles);
        helperInfo.setUrls(urls);
    }

    public static void setUIVoteInfo(UIVoteInfo uiVoteInfo, JSONObject jsonObject) throws JSONException {
        uiVoteInfo.setDeadline(jsonObject.getLong(DEADLINE));
        uiVoteInfo.setTitle(jsonObject.getString(TITLE));
        uiVoteInfo.setVoteId(jsonObject.getLong(VOTEID));
    }

    /**
     * Copies the quoted message's sender name, gid, msgId, time and session, and flattens its text
     * array into one string, with links expanded as in the other flatteners.
     */
    public static void setUIReferenceInfo(UIReferenceInfo uiReferenceInfo, JSONObject jsonObject) throws JSONException {
        uiReferenceInfo.setName(jsonObject.getString("senderName"));
        uiReferenceInfo.setGid(jsonObject.getLong("sender"));
        uiReferenceInfo.setMsgId(jsonObject.getLong("msgId"));
        uiReferenceInfo.setTime(jsonObject.getLong("time"));
        uiReferenceInfo.setSessionId(jsonObject.getString("sessionId"));

        JSONArray array = jsonObject.getJSONArray(TEXT);
        String content = "";

        for (int i = 0; i < array.size(); ++i) {
            jsonObject = array.getJSONObject(i);
            String text;

            if (jsonObject.containsKey(TXT)) {
                text = jsonObject.getString(TXT);
            } else if (jsonObject.containsKey(EM)) {
                text = jsonObject.getString(EM);
                // Expression codes that getExpressionIndex recognises stay as codes; only
                // unrecognised ones become labels.
                if (ExpressionUtils.getExpressionIndex(text) == -1) {
                    text = ExpressionUtils.getExpressionLabel(text);
                }
            } else if (jsonObject.containsKey(LINK)) {
                JSONObject link = jsonObject.getJSONObject(LINK);
                text = link.getString(TITLE);
                if(text.contains(TITLE) && text.contains(LINKTEXT)){
                    JSONObject str = link.getJSONObject(TITLE);
                    String titlePart = str.getString(TITLE);
                    String contentPart = str.getString(LINKTCONTENT);
                    String linkTextPart = str.getString(LINKTEXT);
                    text = titlePart + contentPart + linkTextPart;
                }
            } else {
                text = "";
            }

            content += text;
        }
        uiReferenceInfo.setContent(content);
    }

    /**
     * The preview holds at most the first four entries as "name: tip" lines, separated by newlines
     * with none at the end. Each entry's content is Base64 decoded by getMessageTips with
     * expressions turned into labels.
     */
    public static void setUIRecordInfo(UIRecordInfo uiRecordInfo, JSONObject jsonObject) throws JSONException {
        String sessionTitle = jsonObject.getString(TITLE);

        uiRecordInfo.setTitle(ResourceUtils.getFormattedString(R.string.recordTitle, sessionTitle));
        StringBuilder builder = new StringBuilder();
        JSONArray array = jsonObject.getJSONArray(LIST);
        for (int i = 0; i < array.size() && i < 4; ++i) {
            jsonObject = array.getJSONObject(i);
            String name = jsonObject.getString("senderName");
            String content = jsonObject.getString("content");
            content = getMessageTips(content, false);

            builder.append(name).append(": ").append(content);
            if (i != array.size() - 1  && i != 3) {
                builder.append("\n");
            }
        }

        uiRecordInfo.setContent(builder.toString());
    }

    /**
     * getChsName first, then the account, else an empty string; never null for a known user.
     */
    public static String getUserName(UserInfo userInfo) {
        if (userInfo == null) {
            return "";
        }

        String name = userInfo.getChsName();
        if (StringUtils.isEmptyOrNull(name)) {
            name = userInfo.getAccount();
        }
        if (!StringUtils.isEmptyOrNull(name)) {
            return name;
        }
        return "";
    }

    public static String getUserName(long gid) {
        if (gid == -1) {
            return "";
        }
        UserInfo userInfo = getAccountModel().getOrgModel().findUserInfo(gid);
        return getUserName(userInfo);
    }

    /**
     * Reads unDisplay only from the first others entry; a missing key or a parse error gives
     * false.
     */
    public static boolean unDisplay(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        try {
            if (jsonObject.containsKey("others")) {
                JSONArray others = jsonObject.getJSONArray("others");
                JSONObject value = others.getJSONObject(0);
                if (value.containsKey("unDisplay")) {
                    return value.getBooleanValue("unDisplay");
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static String getHintFromJson(String sessionId, JSONObject jsonObject) throws JSONException {
        UITipInfo uiTipInfo = new UITipInfo();
        setUITipInfoForHint(sessionId, uiTipInfo, jsonObject);
        return uiTipInfo.getTips();
    }

    private static String getMessageTips(JSONObject jsonObject, long sender) {
        return getMessageTips(jsonObject, true, sender);
    }

    /**
     * Decodes Base64 content and previews it with sender 0, so type 14 and 20 tips use the
     * other-user wording unless the current gid is 0. The decode runs outside the try. Text over
     * 50000 characters gives the error text.
     */
    public static String getMessageTips(String content, boolean hasEM) {
        byte[] bytes = Base64.decode(content, Base64.NO_WRAP);
        JSONObject jsonObject;
        try {
            String msg = new String(bytes, Charset.forName("UTF-8"));
            if (msg.length() > 50000) {
                return YDApiClient.INSTANCE.getContext().getString(R.string.errorText);
            }
            jsonObject = JSON.parseObject(msg);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.debug(e.toString());
            }
            jsonObject = null;
        }
        return getMessageTips(jsonObject, hasEM, 0L);
    }

    /**
     * One-line preview for message JSON, chosen by the stored msgType. hasEM keeps expression
     * codes that ExpressionUtils recognises. Action tips (types 14, 20, 21 and 23) end with the \5
     * marker that toUISessionInfo and getCompatMessageTips test. Errors give the error text, and
     * at the end every newline becomes a space.
     */
    public static String getMessageTips(JSONObject jsonObject, boolean hasEM, long sender) {
        if (jsonObject == null) {
            return YDApiClient.INSTANCE.getContext().getString(R.string.errorText);
        }
        String tips;
        try {
            int msgType = jsonObject.getIntValue(MSG_TYPE);
            tips = "";

            switch (msgType) {
                case 0:
                case 1:
                case 10: {
                    JSONArray content = jsonObject.getJSONArray(TEXT);
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i < content.size(); i++) {
                        JSONObject obj = content.getJSONObject(i);
                        if (obj.containsKey(IMG)) {
                            JSONObject img = obj.getJSONObject(IMG);
                            if (img.containsKey(IS_STICKER) && 1 == img.getIntValue(IS_STICKER)) {
                                text.append(ResourceUtils.getFormattedString(R.string.stickerLabel));
                            } else {
                                text.append(ResourceUtils.getFormattedString(R.string.imageLabel));
                            }
                        } else {
                            String textStr = "";

                            if (obj.containsKey(TXT)) {
                                textStr = obj.getString(TXT);
                            } else if (obj.containsKey(EM)) {
                                String label = obj.getString(EM);
                                if (ExpressionUtils.getExpressionIndex(label) != -1 && hasEM) {
                                    textStr = label;
                                } else {
                                    textStr = ExpressionUtils.getExpressionLabel(label);
                                }
                            } else if (obj.containsKey(LINK)) {
                                JSONObject link = obj.getJSONObject(LINK);
                                textStr = link.getString(TITLE);
                                if(textStr.contains(TITLE) && textStr.contains(LINKTEXT)){
                                    JSONObject str = link.getJSONObject(TITLE);
                                    String titlePart = str.getString(TITLE);
                                    String contentPart = str.getString(LINKTCONTENT);
                                    String linkTextPart = str.getString(LINKTEXT);
                                    textStr = titlePart + contentPart + linkTextPart;
                                }
                            }
                            text.append(textStr);
                        }
                    }
                    tips = text.toString();
                    // A reply's text starts with @ and the referenced sender's name; that prefix
                    // is cut so only the reply shows. For example name N and text "@N ok" give "
                    // ok".
                    if (jsonObject.containsKey(REFERENCE)) {
                        try {
                            JSONObject reference = jsonObject.getJSONObject(REFERENCE);
                            String name = "@" + reference.getString("senderName");
                            int position = tips.startsWith(name) ? name.length() : -1;
                            tips = position != -1 ? tips.substring(position) : tips;
                        } catch (Exception e) {
                            Logger.error(e.toString());
                        }
                    }
                    break;
                }
                case 2:
                    tips = "" + jsonObject.getString(HTML);
                    break;
                case 3:
                case 11:
                    tips = ResourceUtils.getFormattedString(R.string.fileLabel) + jsonObject.getString(NAME);
                    break;
                case 4:
                    tips = "" + ResourceUtils.getFormattedString(R.string.audioLabel);
                    break;
                case 5:
                    tips = "" + jsonObject.getString(TITLE);
                    break;
                case 6:
                    tips = "" + jsonObject.getString(TITLE);
                    break;
                case 7:
                    tips = "" + getText(jsonObject.getJSONArray(TEXT));
                    break;
                case 8:
                    break;
                case 12:
                    tips = "" + ResourceUtils.getFormattedString(R.string.recordLabel);
                    break;
                case 13:
                    tips = "" + ResourceUtils.getFormattedString(R.string.videoLabel);
                    break;
                case 14: {
                    UIFileInfo uiFileInfo = new UIFileInfo();
                    setUIFileInfo(uiFileInfo, jsonObject);
                    tips = ResourceUtils.getFormattedString(
                                getAccountModel().getYdAccountInfo().getGid() == sender ?
                                R.string.mineFileLabel :
                                R.string.otherFileLabel) + " \"" + uiFileInfo.getName()
                                + "\" " + '\5';
                    break;
                }
                case 15:
                    tips = jsonObject.getJSONObject(TEXT).getString("content");
                    if (!hasEM) {
                        StringBuilder expressionBuilder = new StringBuilder(tips);
                        new SpannableStringParser().parseExpressions(tips, new SpannableStringParser.OnExpression() {
                            @Override
                            public String onExpression(int start, String expression, int index) {
                                expressionBuilder.replace(start, expression.length() + start,
                                        "[" + ExpressionUtils.getExpressionLabel(expression) + "]");
                                return expressionBuilder.toString();
                            }

                            @Override
                            public void onCustomExpression(int start, String expression, int index) {
                                expressionBuilder.replace(start, expression.length() + start,
                                        "[" + ExpressionUtils.getCustomExpressionLabel(expression, index) + "]");
                            }
                        });
                        tips = expressionBuilder.toString();
                    }
                    break;
                case 16:
                    tips = "" + ResourceUtils.getFormattedString(R.string.imageLabel);
                    break;
                case 17: {
                    JSONArray news = jsonObject.getJSONArray("mpnews");
                    if (news.size() > 0) {
                        UIAppLinkInfo uiAppLinkInfo = new UIAppLinkInfo();
                        setUIAppLinkInfo(uiAppLinkInfo, news.getJSONObject(0));
                        tips = uiAppLinkInfo.getTitle();
                    }
                    break;
                }
                case 18:
                    tips = ResourceUtils.getFormattedString(R.string.fileLabel);
                    break;
                case 19: {
                    JSONArray exlinks = jsonObject.getJSONArray("exlink");
                    // This sessionId is the one messageInfoToJSONObject added to the JSON.
                    String sessionId = jsonObject.getString("sessionId");
                    if (exlinks.size() > 0) {
                        UIAppLinkInfo uiAppLinkInfo = new UIAppLinkInfo();
                        setUIAppLinkInfo(uiAppLinkInfo, exlinks.getJSONObject(0));
                        // Daily report sessions return early with "[title]subtitle", where a fixed
                        // four-character prefix is dropped from the subtitle. Without a subtitle
                        // the title alone is returned, and without a title the subtitle. These
                        // returns skip the newline replacement at the end.
                        if (SessionInfo.isDailyReportApp(sessionId)) {
                            if (!StringUtils.isEmptyOrNull(uiAppLinkInfo.getTitle())) {
                                if (!StringUtils.isEmptyOrNull(uiAppLinkInfo.getSubTitle())) {
                                    String subtitle = uiAppLinkInfo.getSubTitle();
                                    String shownSubtitle = subtitle.startsWith("发送人：") ? subtitle.substring(4) : subtitle;
                                    return String.format("[%s]%s", uiAppLinkInfo.getTitle(), shownSubtitle);
                                }
                                return uiAppLinkInfo.getTitle();
                            }
                            return uiAppLinkInfo.getSubTitle();
                        }

                        tips = uiAppLinkInfo.getTitle();
                    }
                    break;
                }
                case 20: {
                    boolean adminRevoke = jsonObject.getBooleanValue("adminRevoke");
                    tips = "" + ResourceUtils.getFormattedString(
                                        adminRevoke ? R.string.revokedByAdminLabel :
                                        R.string.revokedLabel,
                                    getAccountModel().getYdAccountInfo().getGid() == sender ?
                                            ResourceUtils.getFormattedString(R.string.selfLabel) :
                                            "\"" + getOrgDisplayName(sender) + "\" ") + '\5';
                    break;
                }
                case 21:
                    tips = getHintFromJson(null, jsonObject) + "\5";
                    break;
                case 22:
                    tips = ResourceUtils.getFormattedString(R.string.voteLabel);
                    break;
                case 23:
                    tips = getUITextInfoForVOIP(jsonObject) + "\5";
                    break;
                case 24:
                    tips = jsonObject.getString(TITLE);
                    break;
                case 25:
                    tips = jsonObject.getString(TITLE);
                    break;
                case 26:
                    // The location label is followed by the title only when the title differs from
                    // a fixed placeholder string.
                    tips = "[\u4f4d\u7f6e]".equals(jsonObject.getString(TITLE)) ?
                            ResourceUtils.getFormattedString(R.string.locationLabel) :
                            ResourceUtils.getFormattedString(R.string.locationLabel) + jsonObject.getString(TITLE);
                    break;
                case 28: {
                    JSONArray operationarray = jsonObject.getJSONArray(TEXT);
                    JSONObject operationinfos = operationarray.getJSONObject(0);
                    JSONObject operationInfo = operationinfos.getJSONObject("operationInfo");
                    tips = ResourceUtils.getFormattedString(R.string.netdiskOperationLabel)
                          + operationInfo.getString(ITEM_NAME);
                    break;
                }
                case 30: {
                    JSONArray docarray = jsonObject.getJSONArray(TEXT);
                    JSONObject docinfos = docarray.getJSONObject(0);
                    tips = ResourceUtils.getFormattedString(R.string.onlineDocLabel)
                           + docinfos.getString(DOC_NAME);
                    break;
                }
                default:
                    tips = getUnsupportText(jsonObject.getString("typeName"));
                    break;
            }
        } catch (Exception e) {
            Logger.error(e.toString());
            tips = YDApiClient.INSTANCE.getContext().getString(R.string.errorText);
        }
        return tips.replaceAll("\n", " ");
    }

    /**
     * Joins txt parts, expression labels and link titles. img parts and unknown parts add nothing.
     * Any error returns the error text in place of a partial result.
     */
    public static String getText(JSONArray content) {
        if (content == null) {
            return "";
        }
        String textResult = "";
        try {
            for (int i = 0; i < content.size(); i++) {
                JSONObject obj = content.getJSONObject(i);
                if (obj.containsKey(TXT)) {
                    textResult += obj.getString(TXT);
                } else if (obj.containsKey(EM)) {
                    String label = obj.getString(EM);
                    if (ExpressionUtils.getExpressionIndex(label) == -1) {
                        label = ExpressionUtils.getExpressionLabel(label);
                    }
                    textResult += label;
                } else if (obj.containsKey(LINK)) {
                    JSONObject link = obj.getJSONObject(LINK);
                    String linkTitle = link.getString(TITLE);
                    if(linkTitle.contains(TITLE) && linkTitle.contains(LINKTEXT)){
                        JSONObject str = link.getJSONObject(TITLE);
                        String titlePart = str.getString(TITLE);
                        String contentPart = str.getString(LINKTCONTENT);
                        String linkTextPart = str.getString(LINKTEXT);
                        linkTitle = titlePart + contentPart + linkTextPart;
                    }
                    textResult += linkTitle;
                }

            }
        } catch (Exception e) {
            Logger.error(e.toString());
            return YDApiClient.INSTANCE.getContext().getString(R.string.errorText);
        }
        return textResult;
    }

    /**
     * Builds styled system text: txt with \r turned into \n, expressions, and link titles, each
     * link wrapped in a ClickableLinkSpan whose range is recorded. The plain text and those ranges
     * then go to markLinks and applyLinkSpans. Null content or an error gives the error text.
     */
    public static SpannableStringBuilder getSystemText(Context context, JSONArray content) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (content == null) {
            spannableStringBuilder.append(YDApiClient.INSTANCE.getContext().getString(R.string.errorText));
            return spannableStringBuilder;
        }

        SpannableStringParser spannableStringParser = new SpannableStringParser();
        List<Pair<Integer, Integer>> linkPoss = new ArrayList<>();
        try {
            for (int i = 0; i < content.size(); i++) {
                JSONObject obj = content.getJSONObject(i);
                if (obj.containsKey(TXT)) {
                    spannableStringBuilder.append(obj.getString(TXT).replace('\r', '\n'));
                } else if (obj.containsKey(EM)) {
                    String label = obj.getString(EM);
                    if (ExpressionUtils.getExpressionIndex(label) == -1) {
                        label = ExpressionUtils.getExpressionLabel(label);
                    }

                    spannableStringBuilder.append(label);
                } else if (obj.containsKey(LINK)) {
                    JSONObject link = obj.getJSONObject(LINK);
                    String linkTitle = link.getString(TITLE);
                    if(linkTitle.contains(TITLE) && linkTitle.contains(LINKTEXT)){
                        JSONObject str = link.getJSONObject(TITLE);
                        String titlePart = str.getString(TITLE);
                        String contentPart = str.getString(LINKTCONTENT);
                        String linkTextPart = str.getString(LINKTEXT);
                        linkTitle = titlePart + contentPart + linkTextPart;
                    }
                    String url = link.getString(URL);
                    int action = link.getIntValue("action");

                    int len = spannableStringBuilder.length();
                    spannableStringBuilder.append(linkTitle);
                    int sum = spannableStringBuilder.length();

                    // Links whose action equals ACTION_SSO (1) are underlined; the rest are not.
                    ClickableLinkSpan linkSpan = new ClickableLinkSpan(context, url, 1, true);
                    linkSpan.setUnderlined(action == ACTION_SSO);
                    spannableStringBuilder.setSpan(linkSpan, len, sum,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    linkPoss.add(new Pair<>(len, sum));
                }

            }
        } catch (Exception e) {
            Logger.error(e.toString());
            return new SpannableStringBuilder(context.getString(R.string.errorText));
        }

        spannableStringParser.applyLinkSpans(context,
                spannableStringParser.markLinks(spannableStringBuilder.toString(), linkPoss), false,
                spannableStringBuilder);
        return spannableStringBuilder;
    }

    /**
     * An empty typeName falls back to the text from getUnsupportFullText without a type name.
     */
    public static String getUnsupportText(String text) {
        return StringUtils.isEmptyOrNull(text) ? getUnsupportFullText(null).first : text;
    }

    /**
     * Builds the unsupported-message text and an optional link from the server's tips. With a
     * typeName and server text starting with the fixed placeholder, the placeholder is replaced by
     * typeName, a fixed suffix and, when a link follows, a comma. Other server text gets typeName
     * and a newline in front. Without server text, typeName with the suffix or the upgradeHint
     * resource is used.
     */
    public static Pair<String, UILinkInfo> getUnsupportFullText(String text) {
        JSONObject jsonObj =
                getAccountModel().getMsgModel().getUnsupportMessageTypeText();
        String textResult = null;
        UILinkInfo uiLinkInfo = null;
        JSONArray tipsArray = null;
        if (jsonObj != null) {
            tipsArray = jsonObj.getJSONArray("tips");
        }
        if (tipsArray != null) {
            Pair<String, UILinkInfo> pair = getFullTextAndLink(tipsArray);
            textResult = pair.first;
            uiLinkInfo = pair.second;
        }
        boolean hasText = !StringUtils.isEmptyOrNull(text);
        String placeHolder = "[\u6d88\u606f\u7c7b\u578b\u4e0d\u652f\u6301\uff0c\u5347\u7ea7\u6700\u65b0\u7248\u53ef\u67e5\u770b]";
        if (StringUtils.isEmptyOrNull(textResult)) {
            textResult = hasText ?
                    text + " \u5347\u7ea7\u6700\u65b0\u7248\u53ef\u67e5\u770b" :
                    YDApiClient.INSTANCE.getContext().getString(R.string.upgradeHint);
        } else {
            if (hasText) {
                if (textResult.startsWith(placeHolder)) {
                    String tips = text + " \u5347\u7ea7\u6700\u65b0\u7248\u53ef\u67e5\u770b" +
                                  ((uiLinkInfo != null &&
                                   !StringUtils.isEmptyOrNull(uiLinkInfo.getText()))
                                           ? "，" : "");
                    textResult = textResult.replace(placeHolder, tips);
                    if (uiLinkInfo != null) {
                        // The link moves by the length difference; with a placeholder of P
                        // characters and tips of T characters, a link at 20 moves to 20 + T - P.
                        uiLinkInfo.setStart(uiLinkInfo.getStart() +
                                            (tips.length() - placeHolder.length()));
                    }
                } else {
                    textResult = text + "\n" + textResult;
                    if (uiLinkInfo != null) {
                        // Prefixing text and a newline moves the link by text length + 1; a
                        // four-character typeName moves a link at 10 to 15.
                        uiLinkInfo.setStart(uiLinkInfo.getStart() + text.length() + 1);
                    }
                }
            }
        }
        return new Pair<>(textResult, uiLinkInfo);
    }

    /**
     * Marks the message invalid with UI type 6, attaches any link to text part 0, and returns the
     * text for that part.
     */
    public static String setUnsupportMsg(ChatMsgInfo chatMsgInfo) {
        chatMsgInfo.setInvalid(true);
        chatMsgInfo.setMsgType(6);
        Pair<String, UILinkInfo> unsupportFullText = getUnsupportFullText(chatMsgInfo.getTypeName());
        if (unsupportFullText.second != null) {
            chatMsgInfo.getUiTextInfo().addUILinkInfo(unsupportFullText.second);
        }
        return unsupportFullText.first;
    }

    /**
     * Concatenates txt and link titles from the tips array. Only the last link that has both title
     * and url is kept, positioned at its offset in the built text.
     */
    private static Pair<String, UILinkInfo> getFullTextAndLink(JSONArray tipArray) {
        StringBuilder builder = new StringBuilder();
        JSONObject jsonObj;
        UILinkInfo uiLinkInfo = null;
        for (int i = 0; i < tipArray.size(); ++i) {
            jsonObj = tipArray.getJSONObject(i);
            if (jsonObj.getString(TXT) != null) {
                builder.append(jsonObj.getString(TXT));
            }

            JSONObject linkObjs = jsonObj.getJSONObject(LINK);
            if (linkObjs == null) {
                continue;
            }

            if (linkObjs.getString(TITLE) != null) {
                String text = linkObjs.getString(TITLE);
                String url = linkObjs.getString(URL);
                if (url != null && text != null) {
                    uiLinkInfo = new UILinkInfo(builder.length(), text, url, 0);
                }
                builder.append(text);
            }
        }
        return new Pair<>(builder.toString(), uiLinkInfo);
    }

    /**
     * Comparator helper: the higher state type sorts first (returns -1 when gid1's type is
     * greater). Returns 0 when state sorting is turned off, which leaves the order unchanged under
     * a stable sort.
     */
    public static int compareForUserStateType(long gid1, long gid2) {
        YDStateModel stateModel =
                getAccountModel().getStateModel();

        if (!stateModel.stateSort()) {
            return 0;
        }

        int type1 = stateModel.getUserStateType(gid1);
        int type2 = stateModel.getUserStateType(gid2);

        if (type1 < type2) {
            return 1;
        } else if (type1 > type2) {
            return -1;
        }
        return 0;
    }

    /**
     * Same ordering, but the caller decides whether state sorting applies.
     */
    public static int compareForUserStateType(boolean stateSort, long gid1, long gid2) {
        YDStateModel stateModel =
                getAccountModel().getStateModel();

        if (!stateSort) {
            return 0;
        }

        int type1 = stateModel.getUserStateType(gid1);
        int type2 = stateModel.getUserStateType(gid2);

        if (type1 < type2) {
            return 1;
        } else if (type1 > type2) {
            return -1;
        }
        return 0;
    }

    /**
     * Applies the taboo words from settings, whose first value is a mode. Mode 1 replaces each
     * found word with ***; mode 2 stops at the first hit and leaves the text; other modes only
     * flag. Returns (mode if any word matched, else 0, text). For example mode 1 with words [x]
     * turns "axb" into (1, "a***b").
     */
    public static Pair<Integer, String> getFilterText(String text) {
        boolean isFilter = false;
        Pair<Integer, Vector<String>> tabooWords =
                YDApiClient.INSTANCE.getModelManager().getSettingModel().getTabooWords();
        if (tabooWords != null && !StringUtils.isEmptyOrNull(text)) {
            for (String taboo: tabooWords.second) {
                if (text.contains(taboo)) {
                    isFilter = true;
                    if (tabooWords.first == 1) {
                        text = text.replace(taboo, "***");
                    }
                    if (tabooWords.first == 2) {
                        break;
                    }
                }
            }
            return new Pair<>(isFilter ? tabooWords.first : 0, text);
        }
        return new Pair<>(0, text);
    }

    /**
     * For the root department (id 0) with users of its own, moves those users into a child
     * department with id -1000. That child is created when missing, with the largest int sort id
     * and ROOT_USER_DEPARTMENT_NAME. The root's own user list is then set to null.
     */
    public static void removeUsersToUndefineIfNeeded(UIDepartmentInfo deptInfo) {
        if (deptInfo.getDeptId() == 0 && deptInfo.getUserSize() > 0) {
            UIDepartmentInfo undefine = null;
            if (deptInfo.getDepartments() != null) {
                for (UIDepartmentInfo uiDeptInfo: deptInfo.getDepartments()) {
                    if (uiDeptInfo.getDeptId() == -1000) {
                        undefine = uiDeptInfo;
                        break;
                    }
                }
            } else {
                deptInfo.setDepartments(new ArrayList<UIDepartmentInfo>());
            }
            if (undefine == null) {
                undefine = new UIDepartmentInfo();
                undefine.setSortId(Integer.MAX_VALUE);
                undefine.setDeptId(-1000L);
                undefine.setParentId(0L);
                undefine.setName(YDOrgModel.ROOT_USER_DEPARTMENT_NAME);
                deptInfo.getDepartments().add(undefine);
            }

            undefine.setUsers(deptInfo.getUsers());
            deptInfo.setUsers(null);
        }
    }


    /**
     * Collects ids of departments holding any of the given users and updates those users' state
     * indexes, walking the tree depth first.
     */
    public static List<Long> findDeptIdsAndUpdateStateIndexWithSort(UIDepartmentInfo deptInfo,
                                                                    ArrayList<UserState> users) {
        List<Long> deptIds = new ArrayList<>();
        findDeptIdsAndUpdateStateIndexWithSort(deptInfo, users, deptIds);
        return deptIds;
    }

    private static void findDeptIdsAndUpdateStateIndexWithSort(UIDepartmentInfo deptInfo,
                                                               ArrayList<UserState> users,
                                                               List<Long> deptIds) {
        if (deptInfo == null) {
            return;
        }
        if (deptInfo.getUserSize() > 0) {
            boolean found = false;
            for(UISimpleUserInfo userInfo : deptInfo.getUsers()) {
                // binarySearchGid expects users in the order that search relies on. The deptId
                // recorded is the first matched user's, once per department, and only departments
                // with a match are re-sorted.
                int index = DisplayUtils.binarySearchGid(users, userInfo.getGid());
                if (index != -1) {
                    if (!found) {
                        found = true;
                        deptIds.add(userInfo.getDeptId());
                    }
                    UserState state = users.get(index);
                    userInfo.setStateIndex(state.getState());
                }
            }
            if (found) {
                DisplayUtils.sortUsers(deptInfo.getUsers());
            }
        }

        if (deptInfo.getDepartmentSize() > 0) {
            for (UIDepartmentInfo deptInfo1 : deptInfo.getDepartments()) {
                findDeptIdsAndUpdateStateIndexWithSort(deptInfo1, users, deptIds);
            }
        }
    }

    /**
     * Sorts the users of each department in the tree whose id is in ignoreIds, or of every
     * department when ignoreIds is null.
     */
    public static void sortByUIDepartmentInfo(UIDepartmentInfo deptInfo, List<Long> ignoreIds) {
        if (deptInfo == null) {
            return;
        }
        if (deptInfo.getUserSize() > 0 && (ignoreIds == null || ignoreIds.contains(deptInfo.getDeptId()))) {
            DisplayUtils.sortUsers(deptInfo.getUsers());
        }

        if (deptInfo.getDepartmentSize() > 0) {
            for (UIDepartmentInfo deptInfo1 : deptInfo.getDepartments()) {
                sortByUIDepartmentInfo(deptInfo1, ignoreIds);
            }
        }
    }

    /**
     * Not recursive: refreshes the display names with pinyin keys and/or the state indexes of this
     * department's own users, then sorts them.
     */
    public static void sortByUIDepartmentInfo(UIDepartmentInfo deptInfo, boolean updateName, boolean updateState) {
        if (deptInfo == null) {
            return;
        }
        YDStateModel stateModel =
                getAccountModel().getStateModel();
        if (deptInfo.getUserSize() > 0) {
            for(UISimpleUserInfo userInfo : deptInfo.getUsers()) {
                if(updateName) {
                    userInfo.setName(getOrgDisplayName(userInfo.getGid()));
                    userInfo.setPinyin(DisplayUtils.getUpperCaseKey(userInfo.getName()));
                }
                if(updateState) {
                    userInfo.setStateIndex(stateModel.getStateIndex(userInfo.getGid()));
                }
            }
            DisplayUtils.sortUsers(deptInfo.getUsers());
        }
    }

    public static String getUserState(long gid) {
        return getAccountModel().getStateModel().getUserSate(gid);
    }

    /**
     * Throws NullPointerException through getTitleName when the session is unknown.
     */
    public static String getTitleName(String sessionId) {
        SessionInfo sessionInfo = getAccountModel().getSessionModel().findSessionInfo(sessionId);

        return getTitleName(sessionInfo);
    }

    public static String getEntName(long gid) {
        int entId = UserInfo.getEntId(gid);
        if (entId == 0) {
            return "";
        } else {
            return AppSessionManager.getAccountModel().getOrgModel().getRcaInfo(entId).getName();
        }
    }

    /**
     * Placeholder user flagged deleted, named with unknownUserName.
     */
    public static UserInfo getDeletedUserByGid(long gid) {
        UserInfo userInfo = new UserInfo();
        userInfo.setGid(gid);
        userInfo.setDeleted(true);
        userInfo.setChsName(ResourceUtils.getFormattedString(R.string.unknownUserName));
        return userInfo;
    }

    /**
     * Placeholder user flagged fake, named with unknownUserName.
     */
    public static UserInfo getFakeUserByGid(long gid) {
        UserInfo userInfo = new UserInfo();
        userInfo.setGid(gid);
        userInfo.setFake(true);
        userInfo.setChsName(ResourceUtils.getFormattedString(R.string.unknownUserName));
        return userInfo;
    }

    public static String getSignature(long gid) {
        return YDApiClient.INSTANCE.getModelManager().getOrgModel().getSignature(gid);
    }

    /**
     * Empty input skips the DAO and gives a new empty list.
     */
    private static List<UserInfo> getUserInfos(List<Long> gids) {
        if (gids != null && gids.size() > 0) {
            return getAccountModel().getDataManager().getOrgDao().loadUsers(gids, false);
        }
        return new ArrayList<>();
    }

    /**
     * Resolves a session's display title. Special sessions use fixed names, and app sessions use
     * the app's name, which is also stored as the session title. Groups compute and cache their
     * deleted-member and company counts while those are still -1. One-to-one sessions and untitled
     * groups are named from member names; otherwise the stored title is used.
     */
    public static String getTitleName(SessionInfo sessionInfo) {
        if (sessionInfo == null) {
            Logger.error("sessionInfo is null");
            throw new NullPointerException("sessionInfo is null");
        }
        if (sessionInfo.isSystem()) {
            return ResourceUtils.getFormattedString(R.string.systemName);
        }
        if (sessionInfo.isBroadcast()) {
            return ResourceUtils.getFormattedString(R.string.broadcastName);
        }
        if (sessionInfo.isAssistant()) {
            return ResourceUtils.getFormattedString(R.string.assistantName);
        }
        if (sessionInfo.isSms()) {
            return ResourceUtils.getFormattedString(R.string.smsName);
        }
        if (sessionInfo.isAppSession()) {
            AppInfo tmpAppInfo = getAccountModel().getCollectionModel().findAppInfo(sessionInfo.getAppId(), false);
            if (tmpAppInfo == null || StringUtils.isEmptyOrNull(tmpAppInfo.getAppName())) {
                if(!StringUtils.isEmptyOrNull(sessionInfo.getTitle())){
                    return sessionInfo.getTitle();
                }
                return ResourceUtils.getFormattedString(R.string.appSessionName);
            } else {
                sessionInfo.setTitle(tmpAppInfo.getAppName());
                return tmpAppInfo.getAppName();
            }
        }

        List<Long> members = sessionInfo.getMember();
        List<UserInfo> userInfos = null;
        // The member list loaded here is reused below to avoid a second DAO load.
        if (sessionInfo.isSession() && sessionInfo.getDeletedMemberSize() == -1) {
            userInfos = getUserInfos(members);
            int deletedCount = 0;
            for(UserInfo user : userInfos) {
                if(user.isDeleted()) {
                    ++deletedCount;
                }
            }
            sessionInfo.setDeletedMemberSize(deletedCount);
        }

        // Counts distinct enterprise ids among members; for example gids from enterprises 0, 0 and
        // 3 give 2.
        if (sessionInfo.isSession() && sessionInfo.getCompanySize() == -1) {
            List<Integer> entIds = new ArrayList<>();
            for(long gid : members) {
                int entId = UserInfo.getEntId(gid);
                if(!entIds.contains(entId)) {
                    entIds.add(entId);
                }
            }
            sessionInfo.setCompanySize(entIds.size());
        }

        if (sessionInfo.isUser() || StringUtils.isEmptyOrNull(sessionInfo.getTitle())) {
            String name = "";
            List<UserInfo> users =
                    userInfos != null ? userInfos : getUserInfos(members);
            List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
            long myId = getAccountModel().getYdAccountInfo().getGid();
            for (UserInfo userInfo: users) {
                if (userInfo.isDeleted() || userInfo.getGid() == myId) {
                    continue;
                }
                name = getOrgDisplayName(userInfo);
                String keyName = DisplayUtils.getUpperCaseKey(name);
                pairs.add(new Pair<String, String>(keyName, name));
                // The size check runs after adding, so at most 7 names are collected, skipping
                // deleted members and the current user.
                if (pairs.size() > 6) {
                    break;
                }
            }
            // No usable members: groups get the default title; one-to-one sessions use the other
            // user, or unknownUserName when that user is unknown.
            if (pairs.size() == 0) {
                if (!sessionInfo.isUser()) {
                    return ResourceUtils.getFormattedString(R.string.defaultTitle);
                }
                UserInfo user = null;
                if (sessionInfo.getOtherGid() != 0) {
                    user = getAccountModel().getOrgModel().
                        findUserInfo(sessionInfo.getOtherGid());
                }
                if (user == null) {
                    return ResourceUtils.getFormattedString(R.string.unknownUserName);
                } else {
                    name = getOrgDisplayName(user);
                    String keyName = DisplayUtils.getUpperCaseKey(name);
                    pairs.add(new Pair<String, String>(keyName, name));
                }
            }
            // Names are ordered by their upper-case keys and joined with a fixed separator.
            Collections.sort(pairs, new Comparator<Pair<String, String>>() {

                @Override
                public int compare(Pair<String, String> lhs, Pair<String, String> rhs) {
                    return lhs.first.compareTo(rhs.first);
                }
            });
            StringBuilder builder = new StringBuilder(pairs.get(0).second);
            for (int i = 1; i < pairs.size(); ++i) {
                builder.append("、").append(pairs.get(i).second);
            }
            return builder.toString();
        } else {
            return sessionInfo.getTitle();
        }
    }

    /**
     * A lighter title for notifications with no member lookup. A stored title wins, then the other
     * user's name for one-to-one sessions, then the default title. Unlike getTitleName, an app
     * session with no app name ignores its stored title.
     */
    public static String getCompatTitleName(String sessionId) {
        SessionInfo sessionInfo = getAccountModel().getSessionModel().findSessionInfo(sessionId);
        if (sessionInfo == null) {
            Logger.error("sessionInfo is null");
            throw new NullPointerException("sessionInfo is null");
        } else {
            if (sessionInfo.isSystem()) {
                return ResourceUtils.getFormattedString(R.string.systemName);
            }
            if (sessionInfo.isBroadcast()) {
                return ResourceUtils.getFormattedString(R.string.broadcastName);
            }
            if (sessionInfo.isAssistant()) {
                return ResourceUtils.getFormattedString(R.string.assistantName);
            }
            if (sessionInfo.isSms()) {
                return ResourceUtils.getFormattedString(R.string.smsName);
            }
            if (sessionInfo.isAppSession()) {
                AppInfo tmpAppInfo = getAccountModel().getCollectionModel().findAppInfo(sessionInfo.getAppId(), false);
                if (tmpAppInfo == null || StringUtils.isEmptyOrNull(tmpAppInfo.getAppName())) {
                    return ResourceUtils.getFormattedString(R.string.appSessionName);
                } else {
                    sessionInfo.setTitle(tmpAppInfo.getAppName());
                    return tmpAppInfo.getAppName();
                }
            }
            if (!StringUtils.isEmptyOrNull(sessionInfo.getTitle())) {
                return sessionInfo.getTitle();
            }
            if (sessionInfo.isUser()) {
                return getUserName(sessionInfo.getOtherGid());
            }
            return ResourceUtils.getFormattedString(R.string.defaultTitle);
        }
    }

    /**
     * Splits receipt JSON {gid: readFlag} into (unread, read) gid lists, skipping keys that are
     * not numbers. For example {"7":true,"8":false,"x":true} gives ([8], [7]).
     */
    public static Pair<List<Long>, List<Long>> splitToUnreadForReceipt(JSONObject jsonObject) {
        List<Long> unread = new ArrayList<>();
        List<Long> read = new ArrayList<>();
        if (jsonObject != null) {
            for (String gid: jsonObject.keySet()) {
                try {
                    long longGid = Long.parseLong(gid);
                    if (jsonObject.getBooleanValue(gid)) {
                        read.add(longGid);
                    } else {
                        unread.add(longGid);
                    }
                } catch (Exception e) {
                    ;
                }
            }
        }
        return new Pair<>(unread, read);
    }


    /**
     * True only when a config exists and disables the assistant.
     */
    public static boolean isHideAssistantInConfig() {
        ConfigHelper config = YDApiClient.INSTANCE.getConfigHelper();
        boolean result = false;
        if (config == null || config.enableAssistant()) {
            return result;
        } else {
            return true;
        }
    }

    /**
     * False when there is no config.
     */
    public static boolean isLoginAccountOnly() {
        ConfigHelper config = YDApiClient.INSTANCE.getConfigHelper();
        return config != null && config.isLoginAccountOnly();
    }

    public static List<String> getTitleName(List<SessionInfo> sessionInfos) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < sessionInfos.size(); ++i) {
            result.add(getTitleName(sessionInfos.get(i)));
        }
        return result;
    }

    /**
     * first holds the system apps, second the enterprise apps, each in the given order.
     */
    public static Pair<ArrayList<AppInfo>, ArrayList<AppInfo>> splitToSystemAndEntAppInfos(List<AppInfo> appInfos) {
        ArrayList<AppInfo> systemApps = new ArrayList<>();
        ArrayList<AppInfo> entApps = new ArrayList<>();
        if (appInfos != null) {
            for (AppInfo appInfo : appInfos) {
                (appInfo.isSystem() ? systemApps : entApps).add(appInfo);
            }
        }
        return new Pair<>(systemApps, entApps);
    }

    /**
     * A null appId never matches, so it gives null.
     */
    public static AppInfo findAppInfo(List<AppInfo> appInfos, String appId) {
        if (appInfos != null) {
            for (AppInfo appInfo: appInfos) {
                if (appId != null && appId.equals(appInfo.getAppId())) {
                    return appInfo;
                }
            }
        }
        return null;
    }

    /**
     * Matches either the sticker's file id or its getOriginalFileId value; a null fileId would
     * throw on equals.
     */
    public static boolean containSticker(List<StickerInfo> stickers, String fileId) {
        if (stickers == null) {
            return false;
        }
        for (StickerInfo sticker : stickers) {
            if (fileId.equals(sticker.getFileId()) || fileId.equals(sticker.getOriginalFileId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an album item from a stored attachment. The original flag uses size type 2, the same
     * test as setFileState, and the age bucket comes from getType.
     */
    public static ChatImageInfo toChatImageInfo(MessageAttachmentInfo attachmentInfo) {
        if (attachmentInfo == null) {
            return null;
        }
        ChatImageInfo imageInfo = new ChatImageInfo();

        UIImageInfo uiImageInfo = new UIImageInfo();
        imageInfo.setUiImageInfo(uiImageInfo);

        uiImageInfo.setHeight(attachmentInfo.getHeight());
        uiImageInfo.setWidth(attachmentInfo.getWidth());
        uiImageInfo.setName(attachmentInfo.getDisplayName());
        uiImageInfo.setId(attachmentInfo.getFileId());

        Attachment attachment = AppSessionManager.getAccountModel().getAttachmentModel()
                .requestFile(attachmentInfo.getFileId());

        imageInfo.getUiImageInfo().setOriginal(attachment.getSizeType() == 2);

        imageInfo.setSessionId(attachmentInfo.getSessionId());
        imageInfo.setMsgId(attachmentInfo.getMsgId());
        imageInfo.setTime(attachmentInfo.getMsgTime());
        imageInfo.setType(getType(attachmentInfo.getMsgTime()));
        imageInfo.setFileType(attachmentInfo.getFileType());

        imageInfo.getUiImageInfo().setGif(attachmentInfo.isGif());

        imageInfo.getUiImageInfo().setSize((int) attachmentInfo.getFileLength());

        imageInfo.getUiImageInfo().setPath(attachment.getFilePath());

        return imageInfo;
    }

    /**
     * Buckets a timestamp by age. set(year, month, day) leaves the time of day as it is, so today
     * is the current moment. 518400000 ms is six days of 86400000 ms, and 2505600000 ms is 29
     * days. 0 means within six days of now, 1 within 29 days, 2 older.
     */
    public static int getType(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        long today = calendar.getTimeInMillis();
        long monthStart = today - 2505600000L;
        if (time >= today - 518400000L) {
            return 0;
        }
        if (time >= monthStart) {
            return 1;
        }
        return 2;
    }

    /**
     * Groups images by their formatFriendlyDate text, keeping groups in first-seen order and
     * images in input order within each group; each image does a linear search over the groups.
     */
    public static List<Pair<String, List<ChatImageInfo>>>
    filterAlbum(List<ChatImageInfo> imageInfos) {
        List<Pair<String, List<ChatImageInfo>>> filterInfo = new ArrayList<>();
        for (int i = 0; i < imageInfos.size(); ++i) {
            String time = DateUtils.formatFriendlyDate(imageInfos.get(i).getTime());
            boolean find = false;
            for (int j = 0; j < filterInfo.size(); ++j) {
                if (filterInfo.get(j).first.equals(time)) {
                    find = true;
                    filterInfo.get(j).second.add(imageInfos.get(i));
                    break;
                }
            }
            if (!find) {
                List<ChatImageInfo> images = new ArrayList<>();
                Pair<String, List<ChatImageInfo> > pair =
                        new Pair<String, List<ChatImageInfo>>(time, images);
                images.add(imageInfos.get(i));
                filterInfo.add(pair);
            }
        }
        return filterInfo;
    }

    /**
     * Collects the images of UI types 1 and 5, up to two per message, and returns the list
     * together with the list index of image imageIndex of the message at position. For example two
     * earlier images then a target with two images and imageIndex 1 gives 4 - 2 + 1 = 3. When
     * position is not an image message, the index stays 0.
     */
    public static Pair<List<ChatImageInfo>, Integer> getImageList(List<ChatMsgInfo> chatMsgInfos, int position,
                                                                  int imageIndex) {
        List<ChatImageInfo> images = new ArrayList<>();
        int current = 0;
        for (int i = 0; i < chatMsgInfos.size(); i++) {
            int msgType = chatMsgInfos.get(i).getMsgType();
            if (msgType == 1 || chatMsgInfos.get(i).getMsgType() == 5) {
                ChatMsgInfo info = chatMsgInfos.get(i);
                if (info.getUiImageInfo(0).getId() != null) {
                    images.add(ChatImageInfo.valueOf(info, 0));
                }
                boolean hasSecond = false;
                if (info.getUiImageInfo(1).getId() != null) {
                    images.add(ChatImageInfo.valueOf(info, 1));
                    hasSecond = true;
                }
                if (position == i) {
                    current = images.size() - (hasSecond ? 2 : 1) + imageIndex;
                }
            }
        }
        return new Pair<>(images, current);
    }

    /**
     * Modes 0 to 5 map to increasing font dimension resources; any other mode uses the standard
     * size.
     */
    public static float getFontSize(int mode) {
        switch (mode) {
            case 0:
                return ResourceUtils.getDimension(R.dimen.fontSizeSmall);
            case 1:
                return ResourceUtils.getDimension(R.dimen.fontSizeStandard);
            case 2:
                return ResourceUtils.getDimension(R.dimen.fontSizeLarge);
            case 3:
                return ResourceUtils.getDimension(R.dimen.fontSizeLarger);
            case 4:
                return ResourceUtils.getDimension(R.dimen.fontSizeExtraLarge);
            case 5:
                return ResourceUtils.getDimension(R.dimen.fontSizeHuge);
            default:
                return ResourceUtils.getDimension(R.dimen.fontSizeStandard);
        }
    }

    /**
     * Takes the simple name from Class.toString, cut at an @ when there is one. For example "class
     * a.b.Main" gives Main. A name with no dot, or nothing after the last dot, gives "void".
     */
    public static String getTagByActivityClass(Class<?> activityClass) {
        String name = activityClass.toString();
        int lastIndexOf = name.lastIndexOf(".");
        int indexOf = name.indexOf("@");
        if (indexOf == -1) {
            indexOf = name.length();
        }
        // ++lastIndexOf moves past the dot before the length check and the substring.
        return lastIndexOf != -1 && indexOf > ++lastIndexOf ? name.substring(lastIndexOf, indexOf) : "void";
    }

    /**
     * Maps message JSON onto a ChatMsgInfo: the stored msgType picks a UI msgType and the matching
     * info object, and text is gathered into up to three parts copied to getUiTextInfo(0..2) at
     * the end. A true toJpush applies taboo filtering to text. Null JSON, or any exception, marks
     * the message invalid with UI type 6 and the error text. Type 10 then gets its at list and,
     * with a reference, UI type 7.
     */
    public static void setChatMsgInfoContent(ChatMsgInfo chatMsgInfo, JSONObject jsonObject,
                                             boolean... toJpush) {
        boolean isPush = toJpush.length > 0 && toJpush[0];
        // Three parts exist because mixed messages hold up to two images, with text before,
        // between and after them.
        String result[] = new String[3];
        for (int i = 0; i < result.length; ++i) {
            result[i] = "";
        }
        // at users and reference are only read from intact @ messages
        boolean parseAtAndReference = false;
        try {
            if (jsonObject == null) {
                result[0] = YDApiClient.INSTANCE.getContext().getString(R.string.errorText);
                chatMsgInfo.setInvalid(true);
                chatMsgInfo.setMsgType(6);
                chatMsgInfo.getUiTextInfo().setContent(result[0]);
                return;
            }
            if (jsonObject.containsKey("clientType")) {
                chatMsgInfo.setClientType(jsonObject.getIntValue("clientType"));
            }

            int msgType = jsonObject.getIntValue(MSG_TYPE);
            switch (msgType) {
                // All text lands in part 0; each link becomes a UI link at its current offset,
                // pointing to a fixed youdu scheme URL.
                case 101: {
                    chatMsgInfo.setMsgType(0);
                    JSONArray array = jsonObject.getJSONArray("content");
                    for (int i = 0; i < array.size(); ++i) {
                        JSONObject item = array.getJSONObject(i);
                        String text;
                        if (item.containsKey(TXT)) {
                            text = item.getString(TXT);
                            if (isPush) {
                                text = getFilterText(text).second;
                            }
                        } else if (item.containsKey(EM)) {
                            text = item.getString(EM);
                            if (ExpressionUtils.getExpressionIndex(text) == -1) {
                                text = ExpressionUtils.getExpressionLabel(text);
                            }
                        } else if (item.containsKey(LINK)) {
                            JSONObject link = item.getJSONObject(LINK);
                            chatMsgInfo.getUiTextInfo().addUILinkInfo(result[0].length(),
                                    link.getString(TITLE), "youdu://open_mobile", 0);
                            text = link.getString(TITLE);
                        } else {
                            text = "";
                        }
                        result[0] += text;
                    }
                    break;
                }

                case 0:
                case 1:
                case 10: {
                    boolean isAnnounce = jsonObject.getBooleanValue("isAnnouncement");
                    chatMsgInfo.setAnnouncement(isAnnounce);
                    JSONArray contents = jsonObject.getJSONArray(TEXT);
                    // imageCount selects both the next image slot and the text part that receives
                    // text, capped at 2. Text before the first image goes to part 0, between the
                    // images to part 1, and after the second to part 2.
                    if (!isAnnounce) {
                        int imageCount = 0;
                        boolean hasOtherString = false;

                        for (int i = 0; i < contents.size(); ++i) {
                            JSONObject content = contents.getJSONObject(i);
                            String text;
                            // atList parts hold names as strings and count neither as text nor as
                            // images.
                            if (content.containsKey("atList")) {
                                JSONArray atlist = content.getJSONArray("atList");
                                List<String> atListString = new ArrayList<>();
                                for (int j = 0; j < atlist.size(); ++j) {
                                    atListString.add(atlist.getString(j));
                                }
                                chatMsgInfo.setAtUserName(atListString);
                                continue;
                            } else if (content.containsKey(IMG)) {
                                JSONObject img = content.getJSONObject(IMG);
                                setUIImageInfo(chatMsgInfo.getUiImageInfo(imageCount), img);
                                ++imageCount;
                                imageCount = Math.min(2, imageCount);
                                continue;
                            } else if (content.containsKey(TXT)) {
                                text = content.getString(TXT);
                                if (isPush) {
                                    text = getFilterText(text).second;
                                }
                            } else if (content.containsKey(EM)) {
                                text = content.getString(EM);
                                if (ExpressionUtils.getExpressionIndex(text) == -1) {
                                    text = ExpressionUtils.getExpressionLabel(text);
                                }
                            } else if (content.containsKey(LINK)) {
                                JSONObject link = content.getJSONObject(LINK);
                                text = link.getString(TITLE);
                                if(text.contains(TITLE) && text.contains(LINKTEXT)){
                                    JSONObject str = link.getJSONObject(TITLE);
                                    String titlePart = str.getString(TITLE);
                                    String contentPart = str.getString(LINKTCONTENT);
                                    String linkTextPart = str.getString(LINKTEXT);
                                    // For composite link titles the link covers the whole joined
                                    // text, with offsets passed for where its parts sit. For
                                    // example title ab, content cd and linkText ef give abcdef
                                    // with titleStart 4.
                                    int titleStart = 0;
                                    if(contentPart != null){
                                        titleStart = titlePart.length() + contentPart.length();
                                        text = titlePart + contentPart + linkTextPart;
                                    }   else {
                                        titleStart = titlePart.length();
                                        text = titlePart + linkTextPart;
                                    }

                                    chatMsgInfo.getUiTextInfo(imageCount).addUILinkInfo(result[imageCount].length(),
                                            text, link.getString(URL),
                                            link.getIntValue(ACTION), titleStart,
                                            titlePart.length(), true);
                                }else{
                                    chatMsgInfo.getUiTextInfo(imageCount).addUILinkInfo(result[imageCount].length(),
                                            link.getString(TITLE), link.getString(URL),
                                            link.getIntValue(ACTION));
                                    text = link.getString(TITLE);
                                }
                            } else {
                                text = "";
                            }
                            result[imageCount] += text;
                            hasOtherString = true;
                        }
                        // UI type 5 for two or more images, or one image with text; 1 for a lone
                        // image, with part 0 set to the image label; otherwise 0.
                        if (imageCount > 1 || (imageCount == 1 && hasOtherString)) {
                            chatMsgInfo.setMsgType(5);
                        } else if (imageCount == 1) {
                            chatMsgInfo.setMsgType(1);
                            result[0] = ResourceUtils.getFormattedString(R.string.imageLabel);
                        } else {
                            chatMsgInfo.setMsgType(0);
                        }
                    } else {
                        // Announcements copy txt parts at array indices 2 to 4 into parts 0 to 2,
                        // where the indices count atList parts too. Part 0 gets a fixed prefix and
                        // loses its last character, part 2 loses its newlines, and the UI type is
                        // 5.
                        for (int i = 0; i < contents.size(); ++i) {
                            JSONObject content = contents.getJSONObject(i);
                            if (content.containsKey("atList")) {
                                JSONArray atlist = content.getJSONArray("atList");
                                List<String> atListString = new ArrayList<>();
                                for (int j = 0; j < atlist.size(); ++j) {
                                    atListString.add(atlist.getString(j));
                                }
                                chatMsgInfo.setAtUserName(atListString);
                                continue;
                            }
                            if (content.containsKey(TXT)) {
                                String text = content.getString(TXT);
                                if (i >= 2 && i < 5) {
                                    result[i - 2] = text;
                                }
                            }
                        }
                        result[0] = "公告：" +
                                    ((result[0].length() > 0) ?
                                     result[0].substring(0, result[0].length() - 1) :
                                     "");
                        result[2] = result[2].replace("\n", "");
                        chatMsgInfo.setMsgType(5);
                    }
                    // Reached only when the branch finished, so at list and reference parsing
                    // never runs after an earlier exception in this branch.
                    parseAtAndReference = msgType == 10;
                    break;
                }
                case 2:
                    result[0] = jsonObject.getString(HTML);
                    chatMsgInfo.setMsgType(0);
                    break;
                case 3:
                case 11:
                    chatMsgInfo.setMsgType(2);
                    setUIFileInfo(chatMsgInfo.getUIFileInfo(), jsonObject);
                    // Stored type 11 marks the file as a qiniu file.
                    if(msgType == 11){
                        chatMsgInfo.getUIFileInfo().setQiniuFile(true);
                    }
                    result[0] = ResourceUtils.getFormattedString(R.string.fileLabel);
                    result[0] += chatMsgInfo.getUIFileInfo().getName();
                    break;
                case 4:
                    chatMsgInfo.setMsgType(3);
                    setUIAudioInfo(chatMsgInfo.getUiAudioInfo(), jsonObject);
                    result[0] = ResourceUtils.getFormattedString(R.string.audioLabel);
                    break;
                // Types 5 to 8 leave msgType and the text parts unchanged.
                case 5:
                case 6:
                case 7:
                case 8:
                    break;
                case 12:
                    chatMsgInfo.setMsgType(8);
                    setUIRecordInfo(chatMsgInfo.getUIRecordInfo(), jsonObject);
                    result[0] = ResourceUtils.getFormattedString(R.string.recordLabel);
                    break;
                case 13:
                    chatMsgInfo.setMsgType(9);
                    setUIVideoInfo(chatMsgInfo.getUiVideoInfo(), jsonObject);
                    result[0] = ResourceUtils.getFormattedString(R.string.videoLabel);
                    break;
                case 14:
                    // File tip of type 2: mine or other wording, the quoted file name, and the
                    // formatted size in parentheses.
                    chatMsgInfo.setMsgType(4);
                    setUIFileInfo(chatMsgInfo.getUIFileInfo(), jsonObject);
                    chatMsgInfo.getUiTipInfo().setType(2);
                    chatMsgInfo.getUiTipInfo().setTips(
                            ResourceUtils.getFormattedString(chatMsgInfo.isMine() ?
                                    R.string.mineFileLabel : R.string.otherFileLabel)
                            + " \"" + chatMsgInfo.getUIFileInfo().getName() + "\"("
                            + DisplayUtils.formatFileSize(chatMsgInfo.getUIFileInfo().getSize()) + ")");
                    result[0] = ResourceUtils.getFormattedString(R.string.fileTipLabel);
                    break;
                // No UI type is set here, so it keeps whatever value the caller left.
                case 15: {
                    String content = jsonObject.getJSONObject(TEXT).getString("content");
                    result[0] = content;
                    if (isPush) {
                        result[0] = getFilterText(content).second;
                    }
                    break;
                }
                case 16:
                    chatMsgInfo.setMsgType(1);
                    result[0] = ResourceUtils.getFormattedString(R.string.imageLabel);
                    JSONObject img = jsonObject.getJSONObject(IMG);
                    setUIImageInfo(chatMsgInfo.getUiImageInfo(), img);
                    break;
                case 17: {
                    JSONArray mpnews = jsonObject.getJSONArray("mpnews");
                    // More than one news item gives UI type 17 with the list label; a single item
                    // gives 18. Image slot i takes each item's mediaId.
                    chatMsgInfo.setMsgType(mpnews.size() > 1 ? 17 : 18);
                    result[0] = mpnews.size() > 1 ?
                                ResourceUtils.getFormattedString(R.string.newsListLabel) :
                                ResourceUtils.getFormattedString(R.string.newsLabel);

                    for (int i = 0; i < mpnews.size(); ++i) {
                        UIAppLinkInfo appLinkInfo = new UIAppLinkInfo();
                        chatMsgInfo.getAppLinkInfos().add(appLinkInfo);
                        setUIAppLinkInfo(appLinkInfo, mpnews.getJSONObject(i));
                        chatMsgInfo.getUiImageInfo(i).setId(appLinkInfo.getMediaId());
                    }
                    break;
                }
                case 18: {
                    JSONObject file = jsonObject.getJSONObject("file");
                    chatMsgInfo.setMsgType(2);
                    setUIFileInfo(chatMsgInfo.getUIFileInfo(), file);
                    result[0] = ResourceUtils.getFormattedString(R.string.fileLabel);
                    break;
                }
                case 19: {
                    chatMsgInfo.setMsgType(18);
                    JSONArray exlinks = jsonObject.getJSONArray("exlink");
                    chatMsgInfo.setMsgType(exlinks.size() > 1 ? 17 : 18);
                    result[0] = exlinks.size() > 1 ?
                                ResourceUtils.getFormattedString(R.string.exLinkListLabel) :
                                ResourceUtils.getFormattedString(R.string.newsLabel);
                    for (int i = 0; i < exlinks.size(); ++i) {
                        UIAppLinkInfo appLinkInfo = new UIAppLinkInfo();
                        chatMsgInfo.getAppLinkInfos().add(appLinkInfo);
                        setUIAppLinkInfo(appLinkInfo, exlinks.getJSONObject(i));
                        chatMsgInfo.getUiImageInfo(i).setId(appLinkInfo.getMediaId());
                        if (i == 0) {
                            int linkType = exlinks.getJSONObject(i).getIntValue("linkType");
                            // linkType 4 on the first exlink switches the UI type to 25.
                            if(linkType == 4){
                                chatMsgInfo.setMsgType(25);
                            }
                        }
                    }
                    break;
                }
                case 20: {
                    boolean adminRevoke = jsonObject.getBooleanValue("adminRevoke");
                    chatMsgInfo.setMsgType(4);
                    chatMsgInfo.getUiTipInfo().setType(3);
                    result[0] = ResourceUtils.getFormattedString(adminRevoke ?
                                R.string.revokedByAdminLabel :
                                R.string.revokedLabel,
                                chatMsgInfo.isMine() ?
                                ResourceUtils.getFormattedString(R.string.selfLabel) :
                                "\"" + getOrgDisplayName(chatMsgInfo.getSender()) + "\" ");
                    chatMsgInfo.getUiTipInfo().setTips(result[0]);
                    break;
                }
                case 21:
                    chatMsgInfo.setMsgType(4);
                    setUITipInfoForHint(chatMsgInfo.getSessionId(), chatMsgInfo.getUiTipInfo(),
                                        jsonObject);
                    result[0] = chatMsgInfo.getUiTipInfo().getTips();
                    // Only messages sent by the current user read the unDisplay flag.
                    if (chatMsgInfo.getSender() ==
                            getAccountModel().getYdAccountInfo().getGid()) {
                        chatMsgInfo.setUnDisplay(unDisplay(jsonObject));
                    }
                    break;
                case 22:
                    chatMsgInfo.setMsgType(20);
                    setUIVoteInfo(chatMsgInfo.getUIVoteInfo(), jsonObject);
                    result[0] = ResourceUtils.getFormattedString(R.string.voteLabel) +
                                chatMsgInfo.getUIVoteInfo().getTitle();
                    break;
                case 23:
                    chatMsgInfo.setMsgType(21);
                    result[0] = getUITextInfoForVOIP(jsonObject);
                    // The video flag is set only when voipType is 1.
                    chatMsgInfo.setVideo(jsonObject.getIntValue("voipType") == 1);
                    break;
                case 24:
                    chatMsgInfo.setMsgType(22);
                    setUIAppUrlInfo(chatMsgInfo.getUIAppUrlInfo(), jsonObject);
                    result[0] = chatMsgInfo.getUIAppUrlInfo().getTitle();
                    break;
                case 25:
                    chatMsgInfo.setMsgType(23);
                    setUIEmailInfo(chatMsgInfo.getUIEmailInfo(), jsonObject);
                    result[0] = chatMsgInfo.getUIEmailInfo().getTitle();
                    break;
                case 26:
                    chatMsgInfo.setMsgType(24);
                    setUILocationInfo(chatMsgInfo.getUILocationInfo(), jsonObject);
                    result[0] = ResourceUtils.getFormattedString(R.string.locationLabel);
                    break;
                case 28:
                    chatMsgInfo.setMsgType(40);
                    setUINetdiskOperationInfo(chatMsgInfo.getOperationInfo(), jsonObject);
                    chatMsgInfo.setNetdiskOperationType(1);
                    result[0] = ResourceUtils.getFormattedString(R.string.netdiskOperationLabel)
                                 + chatMsgInfo.getOperationInfo().getItemName();
                    break;
                case 30:
                    chatMsgInfo.setMsgType(48);
                    setUIOnLineDocInfo(chatMsgInfo.getOnLineDocInfo(), jsonObject);
                    chatMsgInfo.setNetdiskOperationType(1);
                    result[0] = ResourceUtils.getFormattedString(R.string.onlineDocLabel)
                            + chatMsgInfo.getOnLineDocInfo().getDocUrlName();
                    break;
                case 100:
                    chatMsgInfo.setMsgType(19);
                    setUIHelperInfo(chatMsgInfo.getUiHelperInfo(), jsonObject);
                    break;
                default:
                    chatMsgInfo.setTypeName(jsonObject.getString("typeName"));
                    // Unknown types become invalid UI type 6 messages showing the unsupported text
                    // and any link.
                    result[0] = setUnsupportMsg(chatMsgInfo);
                    break;
            }
        } catch (Exception e) {
            Logger.error(e);
            chatMsgInfo.setMsgType(6);
            chatMsgInfo.setInvalid(true);
            result[0] = YDApiClient.INSTANCE.getContext().getString(R.string.errorText);
        }
        // A gid of 1 in atUser is replaced by the current user's gid. Missing atUser or reference
        // data throws inside the empty catches and is ignored, leaving the message as a plain type
        // 10.
        if (parseAtAndReference) {
            try {
                JSONArray atList = jsonObject.getJSONArray(AT_USER);
                List<Long> ids = new ArrayList<>();
                for (int i = 0; i < atList.size(); ++i) {
                    long gid = atList.getLong(i);
                    gid = gid == 1 ?
                          getAccountModel().getYdAccountInfo().getGid() : gid;
                    ids.add(gid);
                }
                chatMsgInfo.setAtList(ids);
            } catch (Exception e) {}

            try {
                JSONObject reference = jsonObject.getJSONObject(REFERENCE);
                setUIReferenceInfo(chatMsgInfo.getUIReferenceInfo(), reference);

                String name = chatMsgInfo.getUIReferenceInfo().getName();
                // The reply's first part starts with @ and the quoted sender's name; that prefix
                // is removed, and the UI type becomes 7 only once the reference has parsed.
                result[0] = result[0].startsWith("@" + name) ? result[0].substring(name.length() + 1) : result[0];
                chatMsgInfo.setMsgType(7);
            } catch (Exception e) {}
        }
        // Parts are copied last, so every path, errors included, sets all three text parts.
        for (int i = 0; i < result.length; ++i) {
            chatMsgInfo.getUiTextInfo(i).setContent(result[i]);
        }
    }

    /**
     * Resolves a file's UI state from the attachment model: NOT_IN_SERVER when the attachment
     * state says it is not on the server, EXITS when FileUtils accepts the local path, otherwise
     * PENDING. For images it also stores the gif flag and name on the attachment and sets the
     * original flag when size type is 2.
     */
    public static void setFileState(UIFileInfo fileInfo) {
        Attachment attachment = AppSessionManager.getAccountModel().getAttachmentModel()
                .requestFile(fileInfo.getId());

        if(fileInfo instanceof UIImageInfo) {
            UIImageInfo imageInfo = (UIImageInfo)fileInfo;

            String name = imageInfo.getName();
            String path = imageInfo.getPath();

            boolean isPicture = FileUtils.isGif(name);
            boolean isPath = FileUtils.isGif(path);
            boolean isGif = imageInfo.isGif();

            // Gif is taken from the image flag or from FileUtils.isGif on the name or the path.
            if(isGif || isPicture || isPath) {
                attachment.setisGIF(true);

            }
            attachment.setimgName(imageInfo.getName());

        }
        if(attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
            fileInfo.setState(UIFileInfo.State.NOT_IN_SERVER);
        } else {
            if(FileUtils.pathIsOK(attachment.getFilePath())) {
                fileInfo.setState(UIFileInfo.State.EXITS);
            } else {
                fileInfo.setState(UIFileInfo.State.PENDING);
            }
        }

        fileInfo.setPath(attachment.getFilePath());
        if (fileInfo instanceof UIImageInfo) {
            ((UIImageInfo) fileInfo).setOriginal(attachment.getSizeType() == 2);
        }
    }

    /**
     * -1 for null JSON or an unreadable type; a missing msgType gives 0 through getIntValue.
     */
    public static int getMsgType(JSONObject msg) {
        if (msg == null) {
            return -1;
        }
        try {
            return msg.getIntValue(MSG_TYPE);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Copies the identity, content, sender, session, type and send time fields; read and receipt
     * state are not copied.
     */
    public static TmpMessageInfo messageInfo2TmpMsg(MessageInfo info) {
        TmpMessageInfo tmpMessageInfo = new TmpMessageInfo();
        tmpMessageInfo.setId(info.getId());
        tmpMessageInfo.setContent(info.getContent());
        tmpMessageInfo.setMsgId(info.getMsgId());
        tmpMessageInfo.setSender(info.getSender());
        tmpMessageInfo.setSessionId(info.getSessionId());
        tmpMessageInfo.setType(info.getType());
        tmpMessageInfo.setSendTime(info.getSendTime());
        return tmpMessageInfo;
    }

    public static ConferenceInfo jsonObjectToConferenceInfo(JSONObject jsonObject) {
        // Binds fields to ConferenceInfo by serializing and re-parsing the object.
        return JSON.parseObject(jsonObject.toJSONString(), ConferenceInfo.class);
    }

    /**
     * joined and members are parsed from their string form into Long lists. deviceId is the
     * memberDeviceIds entry keyed by the current user's gid as a string.
     */
    public static VoipInfo jsonObjectToVpipInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        VoipInfo voipInfo = new VoipInfo();
        voipInfo.setJoined(JSON.parseArray(jsonObject.getString("joined"), Long.class));
        voipInfo.setMembers(JSON.parseArray(jsonObject.getString("members"), Long.class));
        voipInfo.setSessionId(jsonObject.getString("sessionId"));
        voipInfo.setType(jsonObject.getIntValue("voipType"));
        JSONObject deviceIds = jsonObject.getJSONObject("memberDeviceIds");
        if (deviceIds != null) {
            voipInfo.setDeviceId(deviceIds.getString(""
                    + YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getGid()));
        }
        return voipInfo;
    }

    /**
     * Sessions with no map entry, or a null map, get 0; a stored null value is kept as null.
     */
    public static void setStickyTimeIfExist(List<SessionInfo> sessionInfos, Map<String, Long> stickyMap) {
        if (sessionInfos != null && sessionInfos.size() != 0) {
            for (SessionInfo sessionInfo : sessionInfos) {
                Long stickyTime = 0L;
                if (stickyMap != null && stickyMap.containsKey(sessionInfo.getSessionId())) {
                    try {
                        stickyTime = stickyMap.get(sessionInfo.getSessionId());
                    } catch (Exception e) {}
                }
                sessionInfo.setStickyTime(stickyTime);
            }
        }
    }

    /**
     * Same as setStickyTimeIfExist, but reads the sticky map from the collection model.
     */
    public static void updateStickyTime(List<UISessionInfo> sessionInfos) {
        if (sessionInfos != null && sessionInfos.size() != 0) {
            Map<String, Long> stickyMap = YDApiClient.INSTANCE.getModelManager().getCollectionModel().getStickyMap();
            for (UISessionInfo sessionInfo : sessionInfos) {
                Long stickyTime = 0L;
                if (stickyMap != null && stickyMap.containsKey(sessionInfo.getSessionId())) {
                    stickyTime = stickyMap.get(sessionInfo.getSessionId());
                }
                sessionInfo.setStickyTime(stickyTime);
            }
        }
    }

    public static SimpleUser toSimpleUser(UserInfo userInfo) {
        return new SimpleUser(userInfo.getGid(), getOrgDisplayName(userInfo));
    }

    /**
     * Builds a session list row. The preview comes from messageInfoToString unless the message is
     * deleted, and the title is never null.
     */
    public static UISessionInfo toUISessionInfo(SessionInfo sessionInfo, MessageInfo msg) {
        String title = getTitleName(sessionInfo);
        title = title == null || title.length() == 0 ? "" : title;

        String content = !msg.isDeleted() ? UIModel.messageInfoToString(msg) : "";
        // No sender name for sessions that are neither groups nor broadcasts, or when the preview
        // ends with the \5 action marker, since action tips already name who acted.
        String sender = ((!sessionInfo.isSession() && !sessionInfo.isBroadcast()) ||
                         (!StringUtils.isEmptyOrNull(content) && (content.length() <=
                                                                 0 || content.charAt(content.length() - 1) == '\5'))) ?
                        null : getOrgDisplayName(msg.getSender());

        int unreadSize = sessionInfo.getUnreadSize();
        // The current user's own last message hides an unread count of 1 to 4; a count of 5 or
        // more is kept.
        if((msg.getSender() == getAccountModel().getYdAccountInfo().getGid())
                && unreadSize >0 && unreadSize < 5) {
            unreadSize = 0;
        }
        long msgId = msg.getMsgId();
        long oldMsgId = 0;
        // The row's message id prefers a positive old local id over msgId.
        if (msg.getOldLocalMsgId() != 0 && msg.getOldLocalMsgId() > 0) {
            oldMsgId = (long)msg.getOldLocalMsgId();
        } else {
            oldMsgId = msgId;
        }

        UISessionInfo uiSessionInfo =
                new UISessionInfo(sessionInfo.getSessionId(), oldMsgId, title,
                                  msg.getSender(), sender, content,
                                  sessionInfo.getActiveTime(), unreadSize,
                                  AppSessionManager.getAccountModel().getSettingModel().isSilentSession(
                                          sessionInfo.getSessionId()),
                                  false, sessionInfo.getType(), sessionInfo.getRecoverTime(),
                                  sessionInfo.isDeptGroup(), sessionInfo.getBelongDeptId());
        uiSessionInfo.setStickyTime(sessionInfo.getStickyTime());
        // msgState 4 on a voice message from another user switches the preview to voice content.
        if ((msg.getMsgState() == 4) &&
            (msg.getSender() != getAccountModel().getYdAccountInfo().getGid()) &&
            isVoiceMessage(msg)) {
            uiSessionInfo.setVoiceContent();
        }

        // A deleted last message shows new-session content when the first and max message ids
        // match, else no content.
        if (msg.isDeleted()) {
            if (sessionInfo.getFirstMsgId() == sessionInfo.getMaxMsgId()) {
                uiSessionInfo.setNewSessionContent();
            } else {
                uiSessionInfo.setNoneContent();
            }
        }
        return uiSessionInfo;
    }

    /**
     * A local file becomes a file info with state EXITS and the qiniu flag off; the length is cast
     * to int.
     */
    public static UIFileInfo toUiFileInfo(im.xinda.youdu.sdk.utils.File file) {
        UIFileInfo uiFileInfo = new UIFileInfo();
        uiFileInfo.setId(file.getFileId());
        uiFileInfo.setQiniuFile(false);
        uiFileInfo.setName(file.getName());
        uiFileInfo.setPath(file.path);
        uiFileInfo.setSize((int)file.len);
        uiFileInfo.setState(UIFileInfo.State.EXITS);
        return uiFileInfo;
    }

    /**
     * Types 5 and 6 supply title and text, type 5 also displayReceivers; type 7 uses
     * displayReceivers as the title and from as the sender label. Receivers are set only for
     * broadcast sessions. isNew is false only for read or read-not-server states.
     */
    public static UISystemMsgInfo toUISystemMsgInfo(MessageInfo info) {
        JSONObject content = messageInfoToJSONObject(info);
        String title = "";
        JSONArray text = null;
        String receiveString = "";
        boolean isBroadcast = SessionInfo.isBroadcast(info.getSessionId());
        String from = "";
        if (content != null) {
            try {
                int msgType = content.getIntValue(MSG_TYPE);
                switch (msgType) {
                    case 5:
                        title = content.getString(TITLE);
                        text = content.getJSONArray(TEXT);
                        receiveString = (content.getString(DISPLAY_RECEIVERS));
                        break;
                    case 6:
                        title = content.getString(TITLE);
                        text = content.getJSONArray(TEXT);
                        break;
                    case 7:
                        text = content.getJSONArray(TEXT);
                        title = (content.getString(DISPLAY_RECEIVERS));
                        from = (content.getString("from"));
                        break;
                }
            } catch (Exception e) {
                Logger.error(e.toString());
                receiveString = "";
                from = "";
            }
        }

        UISystemMsgInfo uiSystemMsgInfo = new UISystemMsgInfo();

        boolean isNew = !(info.getMsgState() == MessageInfo.MsgState.MSG_ISREAD.getValue() ||
                          info.getMsgState() == MessageInfo.MsgState.MSG_ISREAD_NOT_SERVER.getValue());
        if (isNew) {
            uiSystemMsgInfo.setIsNew(isNew);
        }

        uiSystemMsgInfo.setIsNew(isNew);
        uiSystemMsgInfo.setTitle(title);
        uiSystemMsgInfo.setContent(text);
        uiSystemMsgInfo.setTime(info.getSendTime());
        uiSystemMsgInfo.setMsgId(info.getMsgId());
        uiSystemMsgInfo.setSessionId(info.getSessionId());
        uiSystemMsgInfo.setGid(info.getSender());
        if (isBroadcast) {
            uiSystemMsgInfo.setReceiveString(receiveString);
        }
        uiSystemMsgInfo.setFrom(from);

        return uiSystemMsgInfo;
    }

    public static UIPeopleInfo toUIPeopleInfo(UserInfo userInfo) {
        // Gender 0 is passed as the boolean flag, and the enterprise name comes from getEntName.
        UIPeopleInfo uiPeopleInfo = new UIPeopleInfo(userInfo.getGid(), getOrgDisplayName(userInfo), "",
                userInfo.getDisplayPosition(), userInfo.getGender() == 0, getEntName(userInfo.getGid()));
        return uiPeopleInfo;
    }

    /**
     * Orders the two gids so both users get the same id; (9, 4) and (4, 9) both give 4-9.
     */
    public static String toSessionId(long gid1, long gid2) {
        return gid1 < gid2 ? gid1 + "-" + gid2 : gid2 + "-" + gid1;
    }
}
