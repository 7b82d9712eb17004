package app.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.item.CommonConfig;
import im.xinda.youdu.sdk.model.CipherHttpRequests;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.utils.FileCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The account's settings: its own choices (sounds, silent sessions, font size, ...) and the
 * enterprise's configs, kept in the account's preference store, plus the requests that read or
 * write the settings kept on the server. A config never stored reads as null.
 */
public class MemoDao {
    private static final int ERROR_FAILED = -1;

    private final FileCache store;

    MemoDao(AccountDataManager dataManager) {
        this.store = dataManager.getPrefStore();
    }

    private boolean getFlag(String key, boolean defValue) {
        String value = store.getString(key);
        return value == null || value.isEmpty() ? defValue : "1".equals(value);
    }

    private void setFlag(String key, boolean value) {
        store.putString(key, value ? "1" : "0");
    }

    private int getInt(String key, int defValue) {
        String value = store.getString(key);
        try {
            return value == null || value.isEmpty() ? defValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private void setInt(String key, long value) {
        store.putString(key, String.valueOf(value));
    }

    /**
     * Null for a missing or unreadable entry.
     */
    private JSONArray readJsonArray(String key) {
        try {
            return JSON.parseArray(store.getString(key));
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject readJsonObject(String key) {
        try {
            return JSON.parseObject(store.getString(key));
        } catch (Exception e) {
            return null;
        }
    }

    private void putJson(String key, Object json) {
        if (json == null) {
            store.remove(key);
        } else {
            store.putString(key, json.toString());
        }
    }

    private CommonConfig getConfig(String key) {
        Object config = store.getObject(key);
        return config instanceof CommonConfig ? (CommonConfig) config : null;
    }

    /**
     * Stores a copy, since the caller reuses one instance for every config.
     */
    private void setConfig(String key, CommonConfig config) {
        CommonConfig copy = new CommonConfig();
        copy.setOnOff(config.isEnable() ? 1 : config.isHide() ? -1 : 0);
        copy.setValue(config.getValue());
        copy.setTip(config.getTip());
        store.putObject(key, copy);
    }

    private JSONObject postSetting(YDURL.ID url, JSONObject body) {
        return CipherHttpRequests.post(url, body.toJSONString(), new YDHttpCallback<JSONObject>() {
            @Override
            public JSONObject onSuccess(YDHttpResponse response) {
                return response.getJson() == null ? new JSONObject() : response.getJson();
            }

            @Override
            public JSONObject onFailure(YDHttpResponse response) {
                return null;
            }
        });
    }

    // --- settings kept on the server ---

    public JSONObject getSettingPreference() {
        return postSetting(YDURL.Setting.Get, new JSONObject());
    }

    public boolean uploadShowMessageContent(boolean show) {
        JSONObject body = new JSONObject();
        body.put("detail", show);
        return postSetting(YDURL.Setting.Set, body) != null;
    }

    public boolean uploadGlobalSilentMode(boolean mode) {
        JSONObject body = new JSONObject();
        body.put("sleep", mode);
        return postSetting(YDURL.Setting.Set, body) != null;
    }

    public JSONObject getAutoDownloadImgSizeConfig() {
        return postSetting(YDURL.Setting.IMG_AUTO_DOWNLOAD_SIZE, new JSONObject());
    }

    /**
     * Fetches the enterprise's configs and keeps them as the cache.
     */
    public JSONObject getCommonConfigs() {
        JSONObject configs = postSetting(YDURL.Setting.CommonConfig, new JSONObject());
        if (configs != null) {
            putJson("kCommonConfigs", configs);
        }
        return configs;
    }

    /**
     * The configs as last fetched; null until they were fetched once.
     */
    public JSONObject getCommonConfigCache() {
        return readJsonObject("kCommonConfigs");
    }

    /**
     * Sends the whole silent-session list with the session added or removed; 0 when the server
     * took it, then the list is stored.
     */
    public int setSilentSession(String sessionId, boolean enabled) {
        ArrayList<String> sessions = new ArrayList<>(getSettingSessions());
        sessions.remove(sessionId);
        if (enabled) {
            sessions.add(sessionId);
        }
        JSONObject body = new JSONObject();
        body.put("ssnList", sessions);
        if (postSetting(YDURL.Setting.Set, body) == null) {
            return ERROR_FAILED;
        }
        setSettingSessions(sessions);
        return 0;
    }

    public boolean isSilentSession(String sessionId) {
        return getSettingSessions().contains(sessionId);
    }

    private List<String> getSettingSessions() {
        List<String> sessions = JSON.parseArray(store.getString("kSettingSessions"), String.class);
        return sessions == null ? new ArrayList<String>() : sessions;
    }

    public void setSettingSessions(ArrayList sessions) {
        store.putString("kSettingSessions", JSON.toJSONString(sessions));
    }

    // --- the user's own choices ---

    public boolean isShowMessageContent() {
        return getFlag("kShowMessageContent", true);
    }

    public void setShowMessageContent(boolean show) {
        setFlag("kShowMessageContent", show);
    }

    public boolean isGlobalSilentMode() {
        return getFlag("kGlobalSilentMode", false);
    }

    public void setGlobalSilentMode(boolean mode) {
        setFlag("kGlobalSilentMode", mode);
    }

    public boolean isSoundMode() {
        return getFlag("kSoundMode", true);
    }

    public void setSoundMode(boolean sound) {
        setFlag("kSoundMode", sound);
    }

    public boolean isVibrationMode() {
        return getFlag("kVibrationMode", true);
    }

    public void setVibrationMode(boolean vibration) {
        setFlag("kVibrationMode", vibration);
    }

    public boolean isEarphoneMode() {
        return getFlag("kEarphoneMode", false);
    }

    public void setEarphoneMode(boolean mode) {
        setFlag("kEarphoneMode", mode);
    }

    public int getChatFontSizeMode() {
        return getInt("kChatFontSizeMode", 0);
    }

    public void setChatFontSizeMode(int mode) {
        setInt("kChatFontSizeMode", mode);
    }

    public boolean isAutoDownloadImage() {
        return getFlag("kAutoDownloadImage", true);
    }

    public void setAutoDownloadImage(boolean mode) {
        setFlag("kAutoDownloadImage", mode);
    }

    public int getAutoDownloadImgSize() {
        return getInt("kAutoDownloadImgSize", 0);
    }

    public void setAutoDownloadImgSize(int size) {
        setInt("kAutoDownloadImgSize", size);
    }

    public void setMsgRemindPreference(boolean enabled) {
        setFlag("kMsgRemind", enabled);
    }

    public void setLocale(Locale locale) {
        store.putString("kLocale", locale == null ? "" : locale.toLanguageTag());
    }

    public boolean isReceiptSession(String sessionId) {
        return getFlag("kReceiptSession" + sessionId, false);
    }

    public void setReceiptSession(String sessionId, boolean isReceipt) {
        setFlag("kReceiptSession" + sessionId, isReceipt);
    }

    /**
     * The one-time tips are shown until they are marked.
     */
    public boolean isSessionHideNotTip() {
        return getFlag("kSessionHideNotTip", false);
    }

    public void setSessionHideNotTip() {
        setFlag("kSessionHideNotTip", true);
    }

    public boolean isSessionSilentNotTip() {
        return getFlag("kSessionSilentNotTip", false);
    }

    public void setSessionSilentNotTip() {
        setFlag("kSessionSilentNotTip", true);
    }

    public int getMobileBindState() {
        return getInt("kMobileBindState", 0);
    }

    public void setMobileBindState(int state) {
        setInt("kMobileBindState", state);
    }

    public long getServerVersion() {
        String value = store.getString("kServerVersion");
        try {
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setServerVersion(long version) {
        setInt("kServerVersion", version);
    }

    public void saveServerVersion(long version) {
        setServerVersion(version);
    }

    public boolean isCacheTodoEnable() {
        return getFlag("kCacheTodoEnable", false);
    }

    public void setCacheTodoEnable(String enable) {
        store.putString("kCacheTodoEnable", enable);
    }

    public String getCacheTodoUrl() {
        return store.getString("kCacheTodoUrl");
    }

    public void setCacheTodoUrl(String url) {
        store.putString("kCacheTodoUrl", url);
    }

    // --- the enterprise's configs ---

    public JSONArray getChatMenuConfig() {
        return readJsonArray("kChatMenuConfig");
    }

    public void setChatMenuConfig(JSONArray config) {
        putJson("kChatMenuConfig", config);
    }

    public JSONArray getCustomAttrs() {
        return readJsonArray("kCustomAttrs");
    }

    public void setCustomAttrs(JSONArray attrs) {
        putJson("kCustomAttrs", attrs);
    }

    public JSONObject getTabooWordsConfig() {
        return readJsonObject("kTabooWordsConfig");
    }

    public void setTabooWordsConfig(JSONObject config) {
        putJson("kTabooWordsConfig", config);
    }

    public JSONObject getOrgShowConfig() {
        return readJsonObject("kOrgShowConfig");
    }

    public void setOrgShowConfig(JSONObject config) {
        putJson("kOrgShowConfig", config);
    }

    /** 1 once the online-doc page's address has been loaded for this account. */
    public int getOnlineDocState() {
        return getInt("kOnlineDocState", 0);
    }

    public void setOnlineDocState(int state) {
        setInt("kOnlineDocState", state);
    }

    public int getOnLineDocBtnMode() {
        return getInt("kOnLineDocBtnMode", 1);
    }

    public void setOnLineDocBtnMode(int mode) {
        setInt("kOnLineDocBtnMode", mode);
    }

    public JSONArray getOnLineDocBtns() {
        return readJsonArray("kOnLineDocBtns");
    }

    public void setOnLineDocBtns(JSONArray btns) {
        putJson("kOnLineDocBtns", btns);
    }

    public boolean isOnLineDocSuffixEnable() {
        return getFlag("kOnLineDocSuffixEnable", false);
    }

    public void setOnLineDocSuffixEnable(String enable) {
        store.putString("kOnLineDocSuffixEnable", enable);
    }

    public JSONArray getOnLineDocSuffixes() {
        return readJsonArray("kOnLineDocSuffixes");
    }

    public void setOnLineDocSuffixes(JSONArray suffixes) {
        putJson("kOnLineDocSuffixes", suffixes);
    }

    public String getOnLineDocPreviewUrl() {
        return store.getString("kOnLineDocPreviewUrl");
    }

    public void setOnLineDocPreviewUrl(String url) {
        store.putString("kOnLineDocPreviewUrl", url);
    }

    public int getOnLineDocStyle() {
        return getInt("kOnLineDocStyle", 0);
    }

    public void setOnLineDocStyle(int style) {
        setInt("kOnLineDocStyle", style);
    }

    /**
     * The contact display config; it sets the organisation name mode. True when it changed.
     */
    public boolean setContactShowConfig(CommonConfig config) {
        int old = getOrgNameMode();
        setConfig("kContactShowConfig", config);
        return old != config.getValue();
    }

    public int getOrgNameMode() {
        CommonConfig config = getConfig("kContactShowConfig");
        return config == null ? 0 : config.getValue();
    }

    /**
     * True when the sort rule changed.
     */
    public boolean setOrgSortRule(boolean sortState) {
        boolean old = getSortState();
        setFlag("kOrgSortRule", sortState);
        return old != sortState;
    }

    public boolean getSortState() {
        return getFlag("kOrgSortRule", true);
    }

    public CommonConfig getImageUploadConfig() { return getConfig("kImageUploadConfig"); }
    public void setImageUploadConfig(CommonConfig c) { setConfig("kImageUploadConfig", c); }
    public CommonConfig getFileUploadConfig() { return getConfig("kFileUploadConfig"); }
    public void setFileUploadConfig(CommonConfig c) { setConfig("kFileUploadConfig", c); }
    public CommonConfig getAudioConfig() { return getConfig("kAudioConfig"); }
    public void setAudioConfig(CommonConfig c) { setConfig("kAudioConfig", c); }
    public CommonConfig getVideoUploadConfig() { return getConfig("kVideoUploadConfig"); }
    public void setVideoUploadConfig(CommonConfig c) { setConfig("kVideoUploadConfig", c); }
    public CommonConfig getModifyPasswordConfig() { return getConfig("kModifyPasswordConfig"); }
    public void setModifyPasswordConfig(CommonConfig c) { setConfig("kModifyPasswordConfig", c); }
    public CommonConfig getModifyProfileConfig() { return getConfig("kModifyProfileConfig"); }
    public void setModifyProfileConfig(CommonConfig c) { setConfig("kModifyProfileConfig", c); }
    public CommonConfig getCreateGroupConfig() { return getConfig("kCreateGroupConfig"); }
    public void setCreateGroupConfig(CommonConfig c) { setConfig("kCreateGroupConfig", c); }
    public void setGroupToEntConfig(CommonConfig c) { setConfig("kGroupToEntConfig", c); }
    public CommonConfig getEmailModifyConfig() { return getConfig("kEmailModifyConfig"); }
    public void setEmailModifyConfig(CommonConfig c) { setConfig("kEmailModifyConfig", c); }
    public CommonConfig getShortCodeModifyConfig() { return getConfig("kShortCodeModifyConfig"); }
    public void setShortCodeModifyConfig(CommonConfig c) { setConfig("kShortCodeModifyConfig", c); }
    public CommonConfig getNameModifyConfig() { return getConfig("kNameModifyConfig"); }
    public void setNameModifyConfig(CommonConfig c) { setConfig("kNameModifyConfig", c); }
    public CommonConfig getPhoneModifyConfig() { return getConfig("kPhoneModifyConfig"); }
    public void setPhoneModifyConfig(CommonConfig c) { setConfig("kPhoneModifyConfig", c); }
    public CommonConfig getMobileModifyConfig() { return getConfig("kMobileModifyConfig"); }
    public void setMobileModifyConfig(CommonConfig c) { setConfig("kMobileModifyConfig", c); }
    public CommonConfig getMobileBindingConfig() { return getConfig("kMobileBindingConfig"); }
    public void setMobileBindingConfig(CommonConfig c) { setConfig("kMobileBindingConfig", c); }
    public CommonConfig getSexModifyConfig() { return getConfig("kSexModifyConfig"); }
    public void setSexModifyConfig(CommonConfig c) { setConfig("kSexModifyConfig", c); }
    public CommonConfig getRcaFileConfig() { return getConfig("kRcaFileConfig"); }
    public void setRcaFileConfig(CommonConfig c) { setConfig("kRcaFileConfig", c); }
    public void setSmsConfig(CommonConfig c) { setConfig("kSmsConfig", c); }
    public CommonConfig getPositionModifyConfig() { return getConfig("kPositionModifyConfig"); }
    public void setPositionModifyConfig(CommonConfig c) { setConfig("kPositionModifyConfig", c); }
    public CommonConfig getReceiptMsgConfig() { return getConfig("kReceiptMsgConfig"); }
    public void setReceiptMsgConfig(CommonConfig c) { setConfig("kReceiptMsgConfig", c); }
    public CommonConfig getWaterMarkConfig() { return getConfig("kWaterMarkConfig"); }
    public void setWaterMarkConfig(CommonConfig c) { setConfig("kWaterMarkConfig", c); }
    public CommonConfig getLocationConfig() { return getConfig("kLocationConfig"); }
    public void setLocationConfig(CommonConfig c) { setConfig("kLocationConfig", c); }
    public CommonConfig getAudioVideoShowConfig() { return getConfig("kAudioVideoShowConfig"); }
    public void setAudioVideoShowConfig(CommonConfig c) { setConfig("kAudioVideoShowConfig", c); }
    public CommonConfig getFileWaterMarkConfig() { return getConfig("kFileWaterMarkConfig"); }
    public void setFileWaterMarkConfig(CommonConfig c) { setConfig("kFileWaterMarkConfig", c); }
    public CommonConfig getFileSaveConfig() { return getConfig("kFileSaveConfig"); }
    public void setFileSaveConfig(CommonConfig c) { setConfig("kFileSaveConfig", c); }
    public CommonConfig getFileForwardConfig() { return getConfig("kFileForwardConfig"); }
    public void setFileForwardConfig(CommonConfig c) { setConfig("kFileForwardConfig", c); }
    public CommonConfig getRevokeMsgTimeConfig() { return getConfig("kRevokeMsgTimeConfig"); }
    public void setRevokeMsgTimeConfig(CommonConfig c) { setConfig("kRevokeMsgTimeConfig", c); }
    public CommonConfig getAdminRevokeMsgConfig() { return getConfig("kAdminRevokeMsgConfig"); }
    public void setAdminRevokeMsgConfig(CommonConfig c) { setConfig("kAdminRevokeMsgConfig", c); }
    public CommonConfig getMobileOrgMultiInfoConfig() { return getConfig("kMobileOrgMultiInfoConfig"); }
    public void setMobileOrgMultiInfoConfig(CommonConfig c) { setConfig("kMobileOrgMultiInfoConfig", c); }
}
