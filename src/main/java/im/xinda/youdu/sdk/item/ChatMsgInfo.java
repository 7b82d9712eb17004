package im.xinda.youdu.sdk.item;

import im.xinda.youdu.R;

import android.util.Pair;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatMsgInfo {
    /**
     * Type codes are not contiguous (0 to 9, then 17 to 25, 40 and 48), so msgType is only ever
     * compared against these constants or tested with contains on the static lists.
     */
    public static final int TEXT = 0;
    public static final int IMAGE = 1;
    public static final int FILE = 2;
    public static final int VOICE = 3;
    public static final int TIP = 4;
    public static final int TEXT_IMAGE = 5;
    public static final int UNSUPPORTED = 6;
    public static final int REFERENCE = 7;
    public static final int RECORD = 8;
    public static final int VIDEO = 9;
    public static final int APP_LINK = 18;//应用连接消息(或简称应用消息)
    public static final int LOCATION = 24;
    public static final int APP_URL = 22;//应用url消息
    public static final int EMAIL = 23;  //邮件
    public static final int APP_LINK_STYLE_TIGHT = 25;//应用融合机器人消息
    public static final int APP_MULTI_LINK = 17;//工作圈消息
    public static final int HELPER = 19;//小助手消息
    public static final int VOTE = 20; //vote 消息
    public static final int VOIP = 21; //voip消息
    public static final int NETDISK = 40; //netdisk消息
    public static final int ONLINEDOC = 48; //onlinedoc消息

    /**
     * Shared by all instances and filled once by the static block; they are only ever read with
     * contains, so the order of entries has no effect.
     */
    private static List<Integer> repostTypes;
    private static List<Integer> collectTypes;
    private static List<Integer> createTypes;
    private static List<Integer> revocationTypes;
    private static List<Integer> uploadToThirdprtTypes;

    private List<Long> atList = new ArrayList<Long>();
    private List<String> atUserName = new ArrayList<String>();
    private List<UIAppLinkInfo> appLinkInfos = new ArrayList<>();
    private long sendId;
    private long sendTime;
    private long msgId;
    private long sender;
    private String sessionId;
    private String entName;
    private int msgState;
    private int msgType;
    private int clientType;
    private String senderName;
    private boolean isRead;
    private boolean unreadReceipt;
    private boolean isUnDisplay;
    private int readReceiptSize;
    private boolean isMine;
    private boolean video;
    private long collectTime;
    private boolean invalid;
    private double oldLocalmsgId;
    private boolean isLinkURl = false;
    private String iconUrllink;
    private String titleUrllink;
    private String descUrllink;
    private String urllink;
    private String typeName;
    private boolean isParser = false;
    private boolean isParserShow = false;
    private boolean enableSSO;
    private boolean isSaveLocal;
    private int netdiskOperationType;
    private boolean isAnnouncement;  //是否是公告信息
    private int totalReceiptSize=-2; //应该回执总数: -2-初始值；-1-回执总数未确认服务器已返回，不用检查和展示
    private UIReferenceInfo uiReferenceInfo;
    private UITextInfo uiTextInfo;
    private UITextInfo uiTextInfo1;
    private UITextInfo uiTextInfo2;
    private UIImageInfo uiImageInfo;
    private UIImageInfo uiImageInfo1;
    private UIAudioInfo uiAudioInfo;
    private UIFileInfo uiFileInfo;
    private UIRecordInfo uiRecordInfo;
    private UIVideoInfo uiVideoInfo;
    private UITipInfo uiTipInfo;
    private UIAppUrlInfo uiAppUrlInfo;
    private UIHelperInfo uiHelperInfo;
    private UILocationInfo uiLocationInfo;
    private UIEmailInfo uiEmailInfo;
    private UIVoteInfo uiVoteInfo;
    private UINetdiskOperationInfo operationInfo;
    private UIOnLineDocInfo onLineDocInfo;

    /**
     * Cache for containTabooWords: -1 means not yet computed, and any other value is the stored
     * filter result.
     */
    int tabooWordsMode = -1;

    static {
        repostTypes = new ArrayList<>(Arrays.asList(TEXT, IMAGE, FILE, TEXT_IMAGE,
                REFERENCE, RECORD, VIDEO,LOCATION, NETDISK, ONLINEDOC));
        collectTypes =new ArrayList<>(Arrays.asList(TEXT, IMAGE, FILE, VOICE, TEXT_IMAGE,
                REFERENCE, RECORD, VIDEO, NETDISK));
        createTypes =new ArrayList<>(Arrays.asList(TEXT, IMAGE, TEXT_IMAGE));
        revocationTypes =new ArrayList<>(Arrays.asList(TEXT, IMAGE, FILE, VOICE, TEXT_IMAGE,
                REFERENCE, RECORD, VIDEO, NETDISK));
        uploadToThirdprtTypes = new ArrayList<>(Arrays.asList(TEXT, IMAGE, FILE,TEXT_IMAGE,VIDEO));
    }

    /**
     * Both the initial -2 and the pending -1 give false here, so only a confirmed total of 0 or
     * more counts as a receipt message.
     */
    public boolean isReceipt() {
        return totalReceiptSize >= 0; //否则应该回执总数未确认服务器已返回，不用检查和展示
    }

    public boolean isSpecialForReceipt() {
        return msgType == FILE || msgType == RECORD || msgType == VIDEO || msgType == VOICE;
    }

    /**
     * Your own messages never report an unread receipt, whatever the stored flag holds.
     */
    public boolean isUnreadReceipt() {
        return unreadReceipt && !(isMine);
    }

    public void setUnreadReceipt(boolean unreadReceipt) {
        this.unreadReceipt = unreadReceipt;
    }

    public boolean isPendingReceipt() {
        return totalReceiptSize == -1; //回执总数未确认服务器已返回，不用检查和展示
    }

    /**
     * Returns false only for a TIP whose tip type is 0 or 1. Calling getUiTipInfo creates an empty
     * tip info if none exists yet.
     */
    public boolean isMessage() {
        return !(msgType == TIP && (getUiTipInfo().getType() == 0 ||
                getUiTipInfo().getType() == 1));

    }

    /**
     * Only image, file, video and netdisk messages have a local file to check, so every other type
     * counts as downloaded.
     */
    public boolean checkDownloaded() {

        switch (msgType) {
            case IMAGE:
                return getUiImageInfo().isFileExist();
            case FILE:
                return getUIFileInfo().isFileExist();
            case VIDEO:
                return getUiVideoInfo().isFileExist();
            case NETDISK:
                // A netdisk item of type 2 is taken as already present. Any other item first has
                // its item id copied into its id field, which changes the stored operation info,
                // and then its file is checked.
                if (getOperationInfo().getItemType() == 2) {
                    return true;    //直接认为已下载
                } else {
                    getOperationInfo().setId(getOperationInfo().getItemId());
                    return getOperationInfo().isFileExist();
                }
        }

        return true;
    }

    public boolean isParser() {
        return isParser;
    }

    public void setIsParser(boolean isParser) {
        this.isParser = isParser;
    }

    public boolean isParserShow() {
        return isParserShow;
    }

    public void setIsParserShow(boolean isParserShow) {
        this.isParserShow = isParserShow;
    }

    public boolean isRead() {

        return this.isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    /**
     * Codes 1 to 4 are the same values as ClientItem.TYPE_IPHONE through TYPE_ANDROIDPAD, so
     * iPhone, iPad, Android phone and Android pad count as mobile.
     */
    public boolean isMobileClientType(){
        return clientType>=1&&clientType<=4;
    }

    public long getSender() {

        return this.sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public String getEntName() {
        return entName;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public String getSessionId() {

        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getSendId() {

        return sendId;
    }

    public void setSendId(long sendId) {
        this.sendId = sendId;
    }

    public long getSendTime() {
        return this.sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getMsgId() {
        return this.msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getMsgState() {
        return this.msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public int getMsgType() {
        return this.msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getOnlyText() {
        return getOnlyText(true);
    }

    /**
     * Builds plain text by interleaving slots: text 0 (skipped for IMAGE messages), image 0, text
     * 1, image 1, text 2. Each valid image adds the localized image label when needEmoticon is
     * true. Example: text0 "a", a valid image 0, text1 "b", and an invalid image 1 give "a" +
     * label + "b" + the content of text2. Reading the slots creates any missing text or image
     * infos.
     */
    public String getOnlyText(boolean needEmoticon) {
        StringBuilder builder = new StringBuilder();
        if (getMsgType() != IMAGE) {
            builder.append(getUiTextInfo().getContent());
        }
        // i runs 1 and 2, pairing image slot i-1 with text slot i. The image label therefore
        // always comes before the text that follows it.
        for (int i = 1; i < 3; i++) {

            if (needEmoticon) {
                if (getUiImageInfo(i - 1).isValidFile()) {
                    builder.append(ResourceUtils.getFormattedString(R.string.image));
                }
            }
            builder.append(getUiTextInfo(i).getContent());
        }

        return builder.toString();
    }

    /**
     * Works on the text without image labels. An empty or null text returns 0 without caching, so
     * it is checked again on the next call. Otherwise the first element of UIModel.getFilterText
     * is stored in tabooWordsMode and reused from then on.
     */
    public int containTabooWords() {
        if (tabooWordsMode != -1) {
            return tabooWordsMode;
        }

        String message = getOnlyText(false);
        if (StringUtils.isEmptyOrNull(message)) {
            return 0;
        }
        tabooWordsMode = UIModel.getFilterText(message).first;
        return tabooWordsMode;

    }

    /**
     * A REFERENCE message returns only its slot-0 text together with the referenced info. Every
     * other type returns the full interleaved text with image labels and a null reference.
     */
    public Pair<String, UIReferenceInfo> getRevokeText() {

        if (getMsgType() == REFERENCE) {
            return new Pair<>(getUiTextInfo().getContent(), getUIReferenceInfo());
        } else {
            return new Pair<>(getOnlyText(true), null);
        }
    }

    public void setIsMine(boolean isMine) {
        this.isMine = isMine;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    /**
     * Same field as getCollectTime and setCollectTime; both spellings read and write collectTime.
     */
    public long getCollecTime() {

        return collectTime;
    }

    public void setCollecTime(long collecTime) {
        this.collectTime = collecTime;
    }

    public void setIsLinkURl(boolean isLinkURl) {
        this.isLinkURl = isLinkURl;
    }

    public String getIconUrllink() {
        return iconUrllink;
    }

    public void setIconUrllink(String iconUrllink) {
        this.iconUrllink = iconUrllink;
    }

    public String getTitleUrllink() {
        return titleUrllink;
    }

    public void setTitleUrllink(String titleUrllink) {
        this.titleUrllink = titleUrllink;
    }

    public String getDescUrllink() {
        return descUrllink;
    }

    public void setDescUrllink(String descUrllink) {
        this.descUrllink = descUrllink;
    }

    public String getUrllink() {
        return urllink;
    }

    public void setUrllink(String urllink) {
        this.urllink = urllink;
    }

    public List<Long> getAtList() {
        return this.atList;
    }

    public void setAtList(List<Long> atList) {
        this.atList = atList;
    }

    public void setAtUserName(List<String> atUserName) {
        this.atUserName = atUserName;
    }

    public List<String> getAtUserName() {
        return this.atUserName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setEnableSSO(boolean enableSSO) {
        this.enableSSO = enableSSO;
    }

    public boolean isEnableSSO() {

        return enableSSO;
    }

    public boolean isAnnouncement() {
        return isAnnouncement;
    }

    public void setAnnouncement(boolean announcement) {
        isAnnouncement = announcement;
    }

    public boolean isSaveLocal() {
        return isSaveLocal;
    }

    public void setIsSaveLocal(boolean isSaveLocal) {
        this.isSaveLocal = isSaveLocal;
    }

    public void setAppLinkInfos(List<UIAppLinkInfo> appLinkInfos) {
        this.appLinkInfos = appLinkInfos;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    /**
     * 获取应用连接消息的地址信息。
     *
     * @return 应用连接信息列表
     */
    public List<UIAppLinkInfo> getAppLinkInfos() {
        return appLinkInfos;
    }

    /**
     * Like the other payload getters, this creates the info on first call and returns the same
     * object afterwards, so changes a caller makes to it stay on the message.
     */
    public UIFileInfo getUIFileInfo() {

        if (uiFileInfo == null) {
            uiFileInfo = new UIFileInfo();
        }
        return uiFileInfo;
    }

    public UIAudioInfo getUiAudioInfo() {
        if (uiAudioInfo == null) {
            uiAudioInfo = new UIAudioInfo();
        }
        return uiAudioInfo;
    }

    public UITextInfo getUiTextInfo() {
        return getUiTextInfo(0);
    }

    /**
     * Index 0 and 1 map to their own fields, and any other index, negative ones included, maps to
     * the third slot.
     */
    public UITextInfo getUiTextInfo(int index) {
        UITextInfo uiTextInfo;
        switch (index) {
            case 0:
                if (this.uiTextInfo == null) {
                    this.uiTextInfo = new UITextInfo();
                }
                uiTextInfo = this.uiTextInfo;
                break;
            case 1:
                if (this.uiTextInfo1 == null) {
                    this.uiTextInfo1 = new UITextInfo();
                }
                uiTextInfo = this.uiTextInfo1;
                break;
            default:
                if (this.uiTextInfo2 == null) {
                    this.uiTextInfo2 = new UITextInfo();
                }
                uiTextInfo = this.uiTextInfo2;
                break;
        }

        return uiTextInfo;
    }

    public UIImageInfo getUiImageInfo() {
        return getUiImageInfo(0);
    }

    /**
     * Index 0 is the first image, and any other index is the second, so at most two images are
     * held.
     */
    public UIImageInfo getUiImageInfo(int index) {
        //两张图
        UIImageInfo uiImageInfo;
        if (index == 0) {
            if (this.uiImageInfo == null) {
                this.uiImageInfo = new UIImageInfo();
            }
            uiImageInfo = this.uiImageInfo;

        } else {
            if (this.uiImageInfo1 == null) {
                this.uiImageInfo1 = new UIImageInfo();
            }
            uiImageInfo = this.uiImageInfo1;
        }
        return uiImageInfo;
    }

    public UIRecordInfo getUIRecordInfo() {
        if (this.uiRecordInfo == null) {
            uiRecordInfo = new UIRecordInfo();
        }
        return uiRecordInfo;
    }

    public UIReferenceInfo getUIReferenceInfo() {
        if (uiReferenceInfo == null) {
            uiReferenceInfo = new UIReferenceInfo();
        }
        return uiReferenceInfo;
    }

    public UITipInfo getUiTipInfo() {
        if (uiTipInfo == null) {
            uiTipInfo = new UITipInfo();
        }
        return uiTipInfo;
    }


    public UIVideoInfo getUiVideoInfo() {

        if (uiVideoInfo == null) {
            uiVideoInfo = new UIVideoInfo();
        }
        return uiVideoInfo;
    }

    public UIAppUrlInfo getUIAppUrlInfo() {
        if (uiAppUrlInfo == null) {
            uiAppUrlInfo = new UIAppUrlInfo();
        }
        return uiAppUrlInfo;
    }

    public UIHelperInfo getUiHelperInfo() {
        if (uiHelperInfo == null) {
            uiHelperInfo = new UIHelperInfo();
        }
        return uiHelperInfo;
    }

    public UILocationInfo getUILocationInfo() {
        if (uiLocationInfo == null) {
            uiLocationInfo = new UILocationInfo();
        }
        return uiLocationInfo;
    }

    public UIEmailInfo getUIEmailInfo() {
        if (uiEmailInfo == null) {
            uiEmailInfo = new UIEmailInfo();
        }
        return uiEmailInfo;
    }

    public UIVoteInfo getUIVoteInfo() {
        if (uiVoteInfo == null) {
            uiVoteInfo = new UIVoteInfo();
        }
        return uiVoteInfo;
    }

    public double getOldLocalmsgId() {
        return oldLocalmsgId;
    }

    public void setOldLocalmsgId(double oldLocalmsgId) {
        this.oldLocalmsgId = oldLocalmsgId;
    }

    public boolean isMine() {
        return isMine;
    }

    /**
     * In a one-to-one chat, only your own messages can be revoked. Otherwise there are two paths.
     * The first needs a successfully sent message of a revocable type with a positive id, sent by you or revocable by
     * an admin. The second lets a group FILE message be revoked whatever its state or id, under
     * the same ownership-or-admin rule.
     */
    public boolean isRevocable() {

        // The session must be known. In a non-group session only your own messages can be revoked.
        SessionInfo sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(getSessionId());
        if(sessionInfo == null){
            return false;
        }
        if (!sessionInfo.isGroup() && !isMine){
            return false;
        }

        // The second clause lets a group FILE message pass without the success-state and msgId > 0
        // checks. Example: your own group file with msgId 0 in a non-success state fails the first
        // clause but passes the second. The contains test there is always true, since FILE is in
        // revocationTypes.
        return (getMsgState() == MessageInfo.MsgState.MSG_SUCC.getValue()
                && revocationTypes.contains(getMsgType())
                && (isMine || enableAdminRevoke(getSessionId()))
                && getMsgId() > 0)
                || (getMsgType() == FILE
                && (sessionInfo.isGroup())
                && revocationTypes.contains(getMsgType())
                && (isMine || enableAdminRevoke(getSessionId())));

    }

    /**
     * 自己发送成功的文本、提示、引用消息，5 分钟内可重新编辑
     */
    public boolean isReEditable() {
        // The session lookup only checks that the session exists; its contents are not used.
        SessionInfo sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(getSessionId());
        if (sessionInfo == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        // 300000 ms is five minutes, measured against System.currentTimeMillis, so sendTime must
        // be epoch milliseconds. Example: a message sent at t is editable up to and including
        // t+300000 and not at t+300001.
        return getMsgState() == MessageInfo.MsgState.MSG_SUCC.getValue()
                && isMine
                && getMsgId() > 0
                && sendTime + 300000L >= now
                && (msgType == TIP || msgType == TEXT || msgType == REFERENCE);
    }


    /**
     * 撤回
     *
     * @return true=可撤回， false -不可撤回
     */
    public boolean enableAdminRevoke(String sessionId) {
        // Uses the sessionId passed in, but getSender() of this message, so it must be called on
        // the message being judged.
        SessionInfo sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(
                sessionId);

        if (sessionInfo == null) {
            return false;
        }
        // The current account's gid is the id checked for initiator and admin roles.
        long ydid = YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getGid();

        // 开关控制，管理员撤回是否开启，群主可以撤回所有人的，管理员只有普通用户的
        return YDApiClient.INSTANCE.getModelManager().getSettingModel().enableAdminRevokeMsg()
                && (sessionInfo.isInitiator(ydid) ||
                (sessionInfo.isAdmin(ydid) && !(sessionInfo.isAdmin(getSender()))));
    }

    public int getNetdiskOperationType() {
        return netdiskOperationType;
    }

    public void setNetdiskOperationType(int netdiskOperationType) {
        this.netdiskOperationType = netdiskOperationType;
    }

    public int getReadReceiptSize() {
        return readReceiptSize;
    }

    public void setReadReceiptSize(int readReceiptSize) {
        this.readReceiptSize = readReceiptSize;
    }

    public int getTotalReceiptSize() {
        return totalReceiptSize;
    }

    public void setTotalReceiptSize(int totalReceiptSize) {
        this.totalReceiptSize = totalReceiptSize;
    }

    public boolean isLinkURl() {
        return isLinkURl;
    }

    public boolean isUnDisplay() {
        return isUnDisplay;
    }

    public void setUnDisplay(boolean unDisplay) {
        isUnDisplay = unDisplay;
    }


    /**
     * Decides whether the repost menu entry is shown. Unlike canRepost, it skips the download and
     * taboo checks and needs only a valid repostable type with oldLocalmsgId at or below 0.
     */
    public boolean canShowRepostMenu() {
        return     !invalid &&
                repostTypes.contains(getMsgType()) &&
                getOldLocalmsgId() <= 0;

    }

    public boolean canRepost() {
        // Computed first, and it may build the text and run the filter on its first call. Only
        // modes 0 and 1 allow a repost.
        int containTabooMode = containTabooWords();
        return !invalid &&
                repostTypes.contains(getMsgType()) &&
                checkDownloaded() &&
                (containTabooMode == 0 || containTabooMode == 1) &&
                getOldLocalmsgId() <= 0;

    }

    public boolean canCombineRepost(){

        // Adds a success-state check to canRepost and excludes RECORD and LOCATION, even though
        // both are repostable one by one.
        return getMsgState() == MessageInfo.MsgState.MSG_SUCC.getValue() && canRepost() && getMsgType() != RECORD && getMsgType() != LOCATION;

    }

    /**
     * Needs a positive msgId, so a message with no id assigned (0 or less) cannot be collected
     * even if its type is listed.
     */
    public boolean canCollect() {
        return !invalid &&
                getMsgId() > 0 &&
                collectTypes.contains(getMsgType());

    }

    /**
     * Unlike the other can* checks, this one does not look at the invalid flag. For TEXT,
     * checkDownloaded is always true, so only images gate on the file.
     */
    public boolean canCreateTask() {
        return (getMsgState() == MessageInfo.MsgState.MSG_SUCC.getValue())
                && createTypes.contains(getMsgType()) && checkDownloaded();
    }

    public boolean canUploadToThirdPart() {
        return !invalid && uploadToThirdprtTypes.contains(getMsgType());
    }

    /**
     * 是否可以转入会话空间
     */
    public boolean canMoveToSessionSpace() {
    	return false;
    }

    public boolean canReply(){
        return SessionInfo.isSession(sessionId);
    }

    public int getUnreadReceiptSize() {
        // Clamped at 0. Example: total 5 and read 3 give 2; the initial total of -2 with 0 read
        // gives 0 instead of -2.
        return Math.max(0, totalReceiptSize - readReceiptSize);
    }

    public UINetdiskOperationInfo getOperationInfo() {
        if (operationInfo == null) {
            operationInfo = new UINetdiskOperationInfo();
        }
        return operationInfo;
    }

    public UIOnLineDocInfo getOnLineDocInfo() {
        if (onLineDocInfo == null) {
            onLineDocInfo = new UIOnLineDocInfo();
        }
        return onLineDocInfo;
    }

    /**
     * id must not be null, since equals is called on it. Slots are tried in order: file, netdisk
     * item id, image 0, image 1, video. The first match gets the percent and DOWNLOADING state and
     * the method returns true. Reading the slots creates any missing infos.
     */
    public boolean updatePercent(String id,int percent){
        if(id.equals(getUIFileInfo().getId())){
            getUIFileInfo().setPercent(percent);
            getUIFileInfo().setState(UIFileInfo.State.DOWNLOADING);
            return true;
        }
        // Netdisk entries match on the item id rather than on the id field.
        if(id.equals(getOperationInfo().getItemId())){
            getOperationInfo().setPercent(percent);
            getOperationInfo().setState(UIFileInfo.State.DOWNLOADING);
            return true;
        }
        for (int i = 0; i < 2; i++) {
            UIImageInfo uiFileInfo = getUiImageInfo(i);
            if(id.equals(uiFileInfo.getId())){
                uiFileInfo.setPercent(percent);
                uiFileInfo.setState(UIFileInfo.State.DOWNLOADING);
                return true;
            }
        }
        if(id.equals(getUiVideoInfo().getId())){
            getUiVideoInfo().setPercent(percent);
            getUiVideoInfo().setState(UIFileInfo.State.DOWNLOADING);
            return true;
        }
        return false;
    }

    /**
     * Looks only at the first image slot, so a second image being present does not count.
     */
    public boolean hasExistImage() {
        return (this.msgType == TEXT_IMAGE || this.msgType == IMAGE) && this.getUiImageInfo(0).isFileExist();
    }

    /**
     * Reads the fields directly rather than through the getters, so no empty infos are created.
     * Only slots already set and holding a valid file are returned, in the order images, file,
     * audio, video.
     */
    public List<UIFileInfo> getAllFile() {
        List<UIFileInfo> files = new ArrayList<>();
        if (uiImageInfo != null && uiImageInfo.isValidFile()) {
            files.add(uiImageInfo);
        }
        if (uiImageInfo1 != null && uiImageInfo1.isValidFile()) {
            files.add(uiImageInfo1);
        }

        if (uiFileInfo != null && uiFileInfo.isValidFile()) {
            files.add(uiFileInfo);
        }
        if (uiAudioInfo != null && uiAudioInfo.isValidFile()) {
            files.add(uiAudioInfo);
        }
        if (uiVideoInfo != null && uiVideoInfo.isValidFile()) {
            files.add(uiVideoInfo);
        }
        return files;
    }
}
