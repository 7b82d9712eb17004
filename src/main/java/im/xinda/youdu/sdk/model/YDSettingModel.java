/*
 * Declares the abstract settings contract of the SDK: public string constants used as
 * configuration keys and change-notification names, plus abstract reads and writes for alerts,
 * per-session mute and silence, uploads, online documents, organization display, watermarks and
 * server version checks. No behavior lives here; a concrete subclass supplies every method.
 * Several settings come in two forms, a synchronous read and a form that reports through a
 * TaskCallback. A group of fetch methods near the end sits beside getters that share their names.
 */
package im.xinda.youdu.sdk.model;

import android.util.Pair;

import com.alibaba.fastjson.JSONArray;

import im.xinda.youdu.sdk.item.CommonConfig;
import im.xinda.youdu.sdk.item.CustomAttrsInfo;
import im.xinda.youdu.sdk.item.IChatMenuItem;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public abstract class YDSettingModel {
    public static final String kGlobalVibration = "kGlobalVibration";
    public static final String kGlobalSound = "kGlobalSound";
    public static final String kGlobalSlient = "kGlobalSlient";
    public static final String kGlobalShowContent = "kGlobalShowContent";
    public static final String kMsgRemindNotification = "kMsgRemindNotification";
    public static final String kMsgRemindUpdatedNotification= "kMsgRemindUpdatedNotification";

    /**
     * Format pattern with one %s placeholder, so formatting it with a session id such as "abc"
     * yields "mute:abc", giving one key per session.
     */
    public static final String kMuteSessionCfg = "mute:%s";
    public static final String kCustomMenuCfg = "chatMsgMenuCfg";

    public static final String kSessionSilentModeChange = "kSessionSilentModeChange";
    public static final String kSessionSpeakerModeChange = "kSessionSpeakerModeChange";
    /**
     * Unlike the k-prefixed notification constants, whose strings equal their identifiers,
     * kOnLineDocCfg holds "clientPanelApps", and the two cfg keys after it also carry config-style
     * values. Code matching by text must use these values, not the identifiers.
     */
    public static final String kOnLineDocCfg = "clientPanelApps";
    public static final String kOnlineDocBtnCfg = "onlineDocBtnCfg";
    public static final String kSensitiveWordCfg = "sensitiveWordCfg";
    public static final String kSetLoginNotification = "kSetLoginNotification";
    /**
     * The value is "pwdStrengthen", not the identifier's own text, so lookups by string must use
     * that value.
     */
    public static final String kChangeStrongPsw= "pwdStrengthen";
    public static final String kMobileBindStateChange = "kMobileBindStateChange";
    /**
     * Each NOTIFICATION_ constant's string equals its identifier, so renaming an identifier leaves
     * its text unchanged unless the value is edited too.
     */
    public static final String NOTIFICATION_TODO_STATE_CHANGED = "NOTIFICATION_TODO_STATE_CHANGED";
    public static final String NOTIFICATION_SESSION_SYSTEM_READ_CHANGED = "NOTIFICATION_SESSION_SYSTEM_READ_CHANGED";
    public static final String NOTIFICATION_ORG_SHOW_PREFERENCE = "NOTIFICATION_ORG_SHOW_PREFERENCE";
    public static final String NOTIFICATION_VOIP_SHOW_PREFERENCE = "NOTIFICATION_VOIP_SHOW_PREFERENCE";
    public static final String NOTIFICATION_MUTE_CFG_CHANGED = "NOTIFICATION_MUTE_CFG_CHANGED";
    public static final String NOTIFICATION_WATER_MARK_PREFERENCE = "NOTIFICATION_WATER_MARK_PREFERENCE";
    public static final String NOTIFICATION_FILE_WATERMARK_PREFERENCE = "NOTIFICATION_FILE_WATERMARK_PREFERENCE";
    public static final String NOTIFICATION_SET_ORGNAME_PREFERENCE = "NOTIFICATION_SET_ORGNAME_PREFERENCE";
    public static final String NOTIFICATION_SET_ORG_POSITION_PREFERENCE = "NOTIFICATION_SET_ORG_POSITION_PREFERENCE";
    public static final String NOTIFICATION_SET_ORG_SORT_PREFERENCE = "NOTIFICATION_SET_ORG_SORT_PREFERENCE";
    public static final String NOTIFICATION_FILE_SAVE_PREFERENCE = "NOTIFICATION_FILE_SAVE_PREFERENCE";
    public static final String NOTIFICATION_LOCATION_PREFERENCE = "NOTIFICATION_LOCATION_PREFERENCE"; //地理位置发送
    public static final String NOTIFICATION_FILE_FORWARD_PREFERENCE = "NOTIFICATION_FILE_FORWARD_PREFERENCE";
    public static final String NOTIFICATION_RECEIPT_MESSAGE_PREFERENCE = "NOTIFICATION_RECEIPT_MESSAGE_PREFERENCE";
    public static final String NOTIFICATION_ONLINEDOC_TYPE_CHANGED = "NOTIFICATION_ONLINEDOC_TYPE_CHANGED"; //在线文档类型changed
    public static final String NOTIFICATION_ONLINEDOC_SENDTYPE_CHANGED = "NOTIFICATION_ONLINEDOC_SENDTYPE_CHANGED"; //在线文档发送方式changed

    /**
     * Package-private constructor, so only classes in im.xinda.youdu.sdk.model can extend this
     * type. Being abstract, it cannot be instantiated directly either.
     */
    YDSettingModel() {}

    /**
     * Three display slots for organization info; getOrgShowCfgByPos takes one of them and returns
     * a String for that slot.
     */
    public enum OrgShowCfgPos {
        OrgTitleRight,
        OrgSubTitleLeft,
        OrgSubTitleRight,
    }

    public abstract void onMobileStateChange(int state);

    public abstract boolean showAudioVideo();
    public abstract CommonConfig getAudioCfg();

    public abstract boolean getGlobalSilentMode();
    public abstract CommonConfig getCreateGroupConfig();
    public abstract CommonConfig getUserPositionModifyConfig();
    public abstract CommonConfig getModifyProfileConfig();
    public abstract CommonConfig getModifyPasswordConfig();
    public abstract int getAutoDownloadImgSize();
    public abstract int getOnLineDocStyle();
    public abstract CommonConfig getMobileModifyConfig();
    public abstract CommonConfig getEmailModifyConfig();
    public abstract CommonConfig getNameModifyConfig();
    public abstract CommonConfig getSexModifyConfig();
    public abstract CommonConfig getPhoneModifyConfig();
    public abstract CommonConfig getMobileBindingConfig();
    public abstract List<IChatMenuItem> getCustomChatMenuItems();

    /**
     * Returns a Pair of an Integer and a java.util.Vector of words; Vector synchronizes each
     * individual call but not a sequence of calls.
     */
    public abstract Pair<Integer, Vector<String>> getTabooWords();
    public abstract CommonConfig getShortCodeModifyConfig();

    public abstract CommonConfig getFileUploadCfg();
    public abstract CommonConfig getImageUploadCfg();
    public abstract CommonConfig getVideoUploadCfg();

    public abstract JSONArray getOnlineDocSuffixsCfg();
    public abstract boolean canSendLocationMsg();
    public abstract String getOnLineDocFilePreviewUrl();
    public abstract int getRevokeTime();
    public abstract boolean enableFileSave();
    public abstract boolean enableFileForward();

    public abstract int getOrgNameMode();
    public abstract String getOrgShowCfgByPos(OrgShowCfgPos pos);
    /**
     * Declared void, unlike getAutoDownloadImgSize above, so it hands no value back to its caller.
     * getCommonConfigs below is void in the same way.
     */
    public abstract void getAutoDownloadImgSizeCfg();

    public abstract void getCommonConfigs();

    public abstract boolean enableAdminRevokeMsg();
    public abstract int getChatFontSizeMode();


    /**
     * The setters in this group take no argument, so the value they store is chosen by the
     * implementation, not the caller.
     */
    public abstract boolean  getSessionHideIsNotTip();
    public abstract void setSessionHideIsNotTip();
    public abstract boolean getSessionSilentIsNotTip();
    public abstract void setSessionSilentIsNotTip();
    //设置消息页面字体大小
    public abstract void setChatFontSizeMode(int mode);

    public abstract boolean getMsgRemindPreferenceLocal();
    //本地保存通知偏好
    public abstract void setMsgRemindPreferenceLocal(boolean mode);
    //更新通知偏好
    public abstract void updateMsgRemindPreference();
    public abstract void setMsgRemindPreference(boolean mode);
    /**
     * This preference can only be read through a callback, while it is written with a plain
     * boolean call, so a caller cannot read it synchronously.
     */
    public abstract void getLoginRemindPreference(TaskCallback<Boolean> cb);
    public abstract void setLoginRemindPreference(boolean mode);

    public abstract boolean isNotificationShowMessageContent();
    public abstract void setNotificationShowMessageMode(boolean showMessage);

    public abstract boolean isReceiptSession(String sessionId);
    public abstract void setReceiptSession(String sessionId, boolean isReceipt);

    public abstract boolean haveSound();
    public abstract void setSoundMode(boolean sound);

    public abstract boolean haveVibration();
    public abstract void setVibrationMode(boolean shock);

    /**
     * Takes a list of user ids alongside the silent flag; isSessionMute and getSessionMuteInfo
     * read per-user mute state back for a session.
     */
    public abstract void muteSession(String sessionId, boolean silent, List<Long> silentToUserlist);

    public abstract boolean isGlobalSilent();
    public abstract void setGlobalSilentMode(boolean silent);

    /**
     * The result reaches the callback as a Pair of an Integer and a Boolean; isSilentSession below
     * is the synchronous read for the same session.
     */
    public abstract void setSilentSession(String sessionId,
                                          boolean silent, TaskCallback<Pair<Integer, Boolean>> cb);
    public abstract boolean isSilentSession(String sessionId);

    public abstract boolean isSessionMute(String sessionId, long userId);
    /**
     * Callback form of the synchronous isSessionMute above; both take the same session and user
     * ids.
     */
    public abstract void isSessionMute(String sessionId, long userId,
                                       TaskCallback<Boolean> cb);
    public abstract Pair<Boolean, List<Long>> getSessionMuteInfo(String sessionId, long userId);
    /**
     * Unlike the synchronous overload above, this callback form takes no user id.
     */
    public abstract void getSessionMuteInfo(String sessionId,
                                            TaskCallback<Pair<Boolean, List<Long>>> cb);
    public abstract boolean isAutoDownloadImage();
    public abstract void setDownloadImageMode(boolean autoDownload);

    public abstract boolean isEarphoneMode();
    public abstract void setEarphoneMode(boolean mode);

    public abstract boolean isHidePosition();


    /**
     * Server capability checks, each a separate boolean; isServerSupport2_6 further down also
     * takes a flag for the protobuf case.
     */
    public abstract boolean isServerSupport3_3();
    public abstract boolean isServerSupport3_2();
    public abstract boolean isServerSupport3_1();
    public abstract boolean isServerSupport192_0();
    public abstract boolean isServerSupport3_0();

    public abstract boolean getSortState();

    public abstract boolean showFileWaterMark();

    public abstract boolean isOpenWaterMark();

    public abstract List<CustomAttrsInfo> getCustomAttrs();

    public abstract boolean enableMobileOrgMultiInfo();

    public abstract boolean isServerOver202_7_73();



    public abstract void loginSuccess();

    public abstract boolean isOpenReceiptMsg();
    public abstract boolean isServerSupport2_6(boolean isprotobuf);

    /**
     * Locale is written fully qualified although java.util.Locale is imported; both name the same
     * class. The callback receives a Boolean outcome.
     */
    public abstract void setLocale(java.util.Locale locale, TaskCallback<Boolean> cb);

    /**
     * Protected, so only subclasses and classes in this package can call it; the fetch methods
     * below are public.
     */
    protected abstract void fetchSettingPreference();
    public abstract void fetchChatMenu();
    public abstract void fetchOnLineDocBtnCfg();
    public abstract void fetchOnLineDocStyle();
    public abstract void fetchTabooWords();
    public abstract void fetchSessionToDoCfg();
    /**
     * isCacheTODOEnable, cleanCacheTODOEnableCfg and getCacheTODOURL form a group around a cached
     * to-do setting; cleanCacheTODOEnableCfg takes a state flag.
     */
    public abstract boolean isCacheTODOEnable();
    public abstract void cleanCacheTODOEnableCfg(boolean todoState);
    public abstract String getCacheTODOURL();
    public abstract boolean isOnLineDocFileSuffixsEnable();
    /**
     * Buttons come back as a fastjson JSONArray; getOnLineDocBtnCfgMode gives the int mode for the
     * same configuration.
     */
    public abstract JSONArray getOnLineDocBtnCfgBtns();
    public abstract int getOnLineDocBtnCfgMode();
    public abstract int getMobileBindState();
}
