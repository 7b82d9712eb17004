/*
 * Backs the settings API: user preferences and server-supplied feature configs are read from and
 * written to the MemoDao reached through modelHolder's data manager. Several boolean preferences
 * are cached in fields paired with a Loaded flag, where true means the next read must go to
 * MemoDao; that read clears the flag, and loginSuccess sets every such flag back to true. The
 * fetch methods run on the global executor; most pull a config from the common config manager and
 * store it in MemoDao, and some then drop in-memory caches or broadcast NotificationCenter events.
 */
package im.xinda.youdu.sdk.model;

import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.data.MemoDao;
import im.xinda.youdu.sdk.impl.NotificationImpl;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.CommonConfig;
import im.xinda.youdu.sdk.item.CustomAttrsInfo;
import im.xinda.youdu.sdk.item.CustomChatMenuItem;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.CommonConfigResult;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.sdk.utils.LanguageUtil;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

final public class SettingModelImpl  extends YDSettingModel {

	/**
	 * Lazily built list returned by getCustomChatMenuItems; null means rebuild from MemoDao on the
	 * next call, and fetchChatMenu sets it to null when a new menu arrives.
	 */
	private List customChatMenuItems ;

	/**
	 * Cached Pair of intercept mode and Vector of words built by getTabooWords; null means reread
	 * the stored config, and fetchTabooWords clears it after a successful fetch.
	 */
	private Pair tabooWordsCache;
	/**
	 * -1 marks the org name mode as not cached; loadOrgNameMode fills it, and getCommonConfigs
	 * resets it to -1 when a contactShow entry arrives.
	 */
	private int orgNameModeCache = -1;

	//用于缓存细颗粒度提醒
	boolean loginRemindLoaded = true;
	/**
	 * Cached login-remind answer; the flag above works like the other Loaded flags, true meaning
	 * ask the server, and both are written by LoginRemindQueryCallback and by a successful
	 * setLoginRemindPreference.
	 */
	boolean loginRemindEnabled = true;
	/**
	 * Memory-only copy of the message-remind switch, starting false; only
	 * setMsgRemindPreferenceLocal changes it, and nothing here reads it back from MemoDao.
	 */
	boolean msgRemindLocal = false;

	/**
	 * For this and the following Loaded/value pairs, true means the cached value is stale: the
	 * matching load method reads MemoDao once and clears the flag, and loginSuccess sets it back
	 * to true.
	 */
	private boolean autoDownloadImageLoaded = true;
	private boolean autoDownloadImage;

	private boolean notificationShowContentLoaded = true;
	private boolean notificationShowContent;

	private boolean globalSilentModeLoaded = true;
	private boolean globalSilentMode;

	private boolean soundModeLoaded = true;
	private boolean soundMode;

	private boolean vibrationModeLoaded = true;
	private boolean vibrationMode;

	/**
	 * Lazily read position-modify config; getCommonConfigs nulls it when a new positionModify
	 * entry arrives so the next read goes to MemoDao.
	 */
	private CommonConfig userPositionModifyConfig;

	/**
	 * Package-visible so SessionSilentTask can reach the data manager through it.
	 */
	ModelManager modelHolder;

	protected SettingModelImpl(ModelManager holder) {
		modelHolder = holder;
	}

	/**
	 * Overwrites all three fields of cfg from obj, so the single CommonConfig reused in
	 * getCommonConfigs carries nothing over from the previous key. A missing onoff or value
	 * becomes 0 through fastjson's getIntValue, and a missing tip becomes null.
	 */
	private void applyConfigValues(CommonConfig cfg, JSONObject obj){
		cfg.setOnOff(obj.getIntValue("onoff"));
		cfg.setTip(obj.getString("tip"));
		cfg.setValue(obj.getIntValue("value"));
	}

	private boolean isSessionSilentStored(String sessionId){
		return modelHolder.getDataManager().getMemoDao().isSilentSession(sessionId);
	}

	/**
	 * True only when global silent mode is on and DateUtils reports an hour from 0 through 6; for
	 * example hour 6 gives true and hour 7 gives false even with silent mode on.
	 */
	private boolean isInSilentWindow() {
		boolean silentMode = loadGlobalSilentMode();
		if (!silentMode)
			return false;

		int curHour = DateUtils.getCurrentHourOfDay();
		if (curHour >= 0 && curHour < 7){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Writes on the global executor with no in-memory copy, so getChatFontSizeMode returns the old
	 * value until this task has run.
	 */
	private void saveChatFontSizeMode(final int mode) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				modelHolder.getDataManager().getMemoDao().setChatFontSizeMode(mode);
			}
		});
	}

	/**
	 * The cached field is assigned inside the task, so isAutoDownloadImage keeps returning the old
	 * value until the global executor runs it; the Loaded flag is not touched, so while it is
	 * still true the next read comes from MemoDao.
	 */
	private void saveDownloadImageMode(final boolean mode) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				autoDownloadImage = mode;
				modelHolder.getDataManager().getMemoDao().setAutoDownloadImage(mode);
			}
		});
	}

	/**
	 * SessionSilentTask writes the flag and SessionSilentResultTask reports the outcome; callback
	 * may be null.
	 */
	private void saveSessionSilentMode(final String sessionId, final boolean silentMode, final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new SessionSilentTask(this, sessionId, silentMode, callback));

	}

	/**
	 * Runs on the caller's thread; its only caller is fetchSettingPreference, from inside that
	 * method's own global-executor task.
	 */
	private void saveSettingSessions(ArrayList sessions) {
		modelHolder.getDataManager().getMemoDao().setSettingSessions(sessions);
	}

	/**
	 * Sets the cache first, then tries uploadShowMessageContent; on a true result the choice is
	 * stored locally and all shown notifications are cancelled, otherwise the cache reverts to the
	 * stored value and kGlobalShowContent carries the value that stands.
	 */
	private void saveNotificationContentMode(final boolean show) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				notificationShowContent = show;
				if (modelHolder.getDataManager().getMemoDao().uploadShowMessageContent(show)){
					modelHolder.getDataManager().getMemoDao().setShowMessageContent(show);
					NotificationImpl notificationImpl = YDApiClient.INSTANCE.getNotificationImpl();
					if (notificationImpl != null){
						notificationImpl.cancelAll();
					}
				}else{
					notificationShowContent = modelHolder.getDataManager().getMemoDao().isShowMessageContent();
					NotificationCenter.post("kGlobalShowContent",notificationShowContent);
				}
			}
		});
	}

	/**
	 * Same pattern as saveNotificationContentMode: optimistic cache update, local store only after
	 * uploadGlobalSilentMode returns true, and on false a revert to the stored value broadcast as
	 * kGlobalSlient. Success posts no notification.
	 */
	private void saveGlobalSilentMode(final boolean mode) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				globalSilentMode = mode;
				if (modelHolder.getDataManager().getMemoDao().uploadGlobalSilentMode(mode)){
					SettingModelImpl.this.globalSilentMode = mode;
					modelHolder.getDataManager().getMemoDao().setGlobalSilentMode(mode);
				}else{
					globalSilentMode = modelHolder.getDataManager().getMemoDao().isGlobalSilentMode();
					NotificationCenter.post("kGlobalSlient",globalSilentMode);
				}
			}
		});
	}

	/**
	 * Cache and store are both updated inside the task, so haveSound reflects the change only
	 * after the global executor runs it.
	 */
	private void saveSoundMode(final boolean sound) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				SettingModelImpl.this.soundMode = sound;
				modelHolder.getDataManager().getMemoDao().setSoundMode(sound);
			}
		});
	}

	/**
	 * Unlike the other savers this runs on the caller's thread, and it stores the mode before
	 * broadcasting kSessionSpeakerModeChange, so a listener calling isEarphoneMode, which keeps no
	 * cache, reads what was just stored.
	 */
	private void saveEarphoneMode(final boolean mode) {
		modelHolder.getDataManager().getMemoDao().setEarphoneMode(mode);
		NotificationCenter.post("kSessionSpeakerModeChange",mode);
	}

	/**
	 * As in saveSoundMode, the cached flag changes only when the task runs.
	 */
	private void saveVibrationMode(final boolean vibration) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				SettingModelImpl.this.vibrationMode = vibration;
				modelHolder.getDataManager().getMemoDao().setVibrationMode(vibration);
			}
		});
	}

	/**
	 * No cache: every call reads MemoDao.
	 */
	private int loadChatFontSizeMode() {
		return modelHolder.getDataManager().getMemoDao().getChatFontSizeMode();
	}

	/**
	 * Reads MemoDao only while autoDownloadImageLoaded is true, then clears the flag; later calls
	 * return the field, which saveDownloadImageMode keeps current.
	 */
	private boolean loadAutoDownloadImageMode() {
		if (!autoDownloadImageLoaded){
			return autoDownloadImage;
		}

		autoDownloadImageLoaded = false;
		autoDownloadImage = modelHolder.getDataManager().getMemoDao().isAutoDownloadImage();
		return autoDownloadImage;
	}


	/**
	 * A stored mode of -1 looks the same as not cached, so such a value is reread from MemoDao on
	 * every call.
	 */
	private int loadOrgNameMode(){
		if (orgNameModeCache != -1) return orgNameModeCache;
		orgNameModeCache = modelHolder.getDataManager().getMemoDao().getOrgNameMode();
		return orgNameModeCache;
	}

	/**
	 * Cached read gated by notificationShowContentLoaded, in the same way as
	 * loadAutoDownloadImageMode.
	 */
	private boolean loadNotificationContentMode() {
		if (!notificationShowContentLoaded){
			return notificationShowContent;
		}

		notificationShowContentLoaded = false;
		notificationShowContent = modelHolder.getDataManager().getMemoDao().isShowMessageContent();
		return notificationShowContent;
	}

	/**
	 * Cached read of the global silent flag; both getGlobalSilentMode and isInSilentWindow go
	 * through it.
	 */
	private boolean loadGlobalSilentMode() {

		if (!globalSilentModeLoaded){
			return globalSilentMode;
		}

		globalSilentModeLoaded = false;
		globalSilentMode = modelHolder.getDataManager().getMemoDao().isGlobalSilentMode();
		return globalSilentMode;
	}


	/**
	 * Cached read gated by soundModeLoaded; saveSoundMode updates the field directly inside its
	 * task.
	 */
	private boolean loadSoundMode() {

		if (!soundModeLoaded){
			return soundMode;
		}

		soundModeLoaded = false;
		soundMode = modelHolder.getDataManager().getMemoDao().isSoundMode();
		return soundMode;


	}

	/**
	 * Read straight from MemoDao each time, matching saveEarphoneMode, which keeps no field.
	 */
	private boolean loadEarphoneMode() {
		return modelHolder.getDataManager().getMemoDao().isEarphoneMode();
	}


	/**
	 * Cached read gated by vibrationModeLoaded; saveVibrationMode updates the field inside its
	 * task.
	 */
	private boolean loadVibrationMode() {
		if (!vibrationModeLoaded){
			return vibrationMode;
		}

		vibrationModeLoaded = false;
		vibrationMode = modelHolder.getDataManager().getMemoDao().isVibrationMode();
		return vibrationMode;

	}


    /**
     * Stored as the string "1" or "0", on the caller's thread.
     */
    public void setCacheTodoEnabled(boolean cacheTODOEnable) {
	    modelHolder.getDataManager().getMemoDao().setCacheTodoEnable(cacheTODOEnable?"1":"0");
    }

    public void setCacheTodoUrl(String cacheTODOUrl) {
	    modelHolder.getDataManager().getMemoDao().setCacheTodoUrl(cacheTODOUrl);
    }

    /**
     * No stored location config means sending is allowed.
     */
    @Override
    public boolean canSendLocationMsg() {
		CommonConfig canSendLocationMsg = modelHolder.getDataManager().getMemoDao().getLocationConfig();
		if (canSendLocationMsg == null) return true;
		return canSendLocationMsg.isEnable();
    }

    @Override
    public void cleanCacheTODOEnableCfg(boolean keepUrl) {
	    setCacheTodoEnabled(false);
	    if (!keepUrl) {
		    setCacheTodoUrl("");
	    }
    }

    /**
     * Defaults to false when no admin-revoke config has been stored.
     */
    @Override
    public boolean enableAdminRevokeMsg() {
	    CommonConfig enableAdminRevokeMsg = modelHolder.getDataManager().getMemoDao().getAdminRevokeMsgConfig();
	    if (enableAdminRevokeMsg != null)
	    	return enableAdminRevokeMsg.isEnable();
	    return false;
    }

    /**
     * Defaults to true when no file-forward config has been stored; enableFileSave below follows
     * the same rule.
     */
    @Override
    public boolean enableFileForward() {
	    CommonConfig enableFileForward =  modelHolder.getDataManager().getMemoDao().getFileForwardConfig();
	    if (enableFileForward == null) return true;
	    return enableFileForward.isEnable();
    }

    @Override
    public boolean enableFileSave() {
	    CommonConfig enableFileSave = modelHolder.getDataManager().getMemoDao().getFileSaveConfig();
	    if (enableFileSave == null) return true;
	    return enableFileSave.isEnable();
    }

    /**
     * Defaults to false when no multi-info config has been stored.
     */
    @Override
    public boolean enableMobileOrgMultiInfo() {
	    CommonConfig enableMobileOrgMultiInfo = modelHolder.getDataManager().getMemoDao().getMobileOrgMultiInfoConfig();
	    if (enableMobileOrgMultiInfo != null)
	    	return enableMobileOrgMultiInfo.isEnable();
	    return false;
    }

    /**
     * Only an HTTP_OK reply is parsed; other replies return early and keep both the stored menu
     * and the cached list. On success the cache is cleared before storing, so the next
     * getCustomChatMenuItems rebuilds from the new array.
     */
    @Override
    public void fetchChatMenu() {
	    TaskManager.getGlobalExecutor().post(new Task() {
		    @Override
		    protected void run() {
			    CommonConfigResult chatMsgMenu = modelHolder.getDataManager().getCommonConfigManager().getSingleConfig("chatMsgMenuCfg",true);
			    JSONArray jsonArray  = null;
			    if (chatMsgMenu.result == CommonConfigResult.KeyCommonResult.HTTP_OK){
				    jsonArray = JSON.parseArray(chatMsgMenu.key);
			    }
			    if (jsonArray == null) return;
			    SettingModelImpl.this.customChatMenuItems = null;
			    modelHolder.getDataManager().getMemoDao().setChatMenuConfig(jsonArray);
		    }
	    });
    }

    /**
     * Resets the stored button mode to 1, the buttons to null and suffix support to "0" before
     * parsing, so a non-OK reply leaves these defaults rather than the previous config; the change
     * notification is posted whether or not the fetch succeeded.
     */
    @Override
    public void fetchOnLineDocBtnCfg() {
	    TaskManager.getGlobalExecutor().post(new Task() {
		    @Override
		    protected void run() {
			    CommonConfigResult onlineDocBtnCfg = modelHolder.getDataManager().getCommonConfigManager().getSingleConfig("onlineDocBtnCfg",true);
			    JSONObject jsonObject  = null;
			    if (onlineDocBtnCfg.result == CommonConfigResult.KeyCommonResult.HTTP_OK){
				    jsonObject = JSON.parseObject(onlineDocBtnCfg.key);
			    }
			    int defValue = 1;
			    modelHolder.getDataManager().getMemoDao().setOnLineDocBtnMode(defValue);
			    modelHolder.getDataManager().getMemoDao().setOnLineDocBtns(null);
			    modelHolder.getDataManager().getMemoDao().setOnLineDocSuffixEnable("0");
			    if (jsonObject != null && jsonObject != null){
				    int isOpenType = jsonObject.getIntValue("sendFileMsgMode");
				    modelHolder.getDataManager().getMemoDao().setOnLineDocBtnMode(isOpenType);
				    JSONArray jsonArray = jsonObject.getJSONArray("btns");
				    modelHolder.getDataManager().getMemoDao().setOnLineDocBtns(jsonArray);
				    // Suffix support is switched on only when the reply has an onlineDocSuffix
				    // key; otherwise the reset above keeps it at "0".
				    if (jsonObject.containsKey("onlineDocSuffix")){
					    JSONArray jsonArray2 = jsonObject.getJSONArray("onlineDocSuffix");
					    modelHolder.getDataManager().getMemoDao().setOnLineDocSuffixes(jsonArray2);
					    modelHolder.getDataManager().getMemoDao().setOnLineDocSuffixEnable("1");
				    }
				    String previewUrl = jsonObject.getString("previewUrl");
				    modelHolder.getDataManager().getMemoDao().setOnLineDocPreviewUrl(previewUrl);
			    }
			    NotificationCenter.post("NOTIFICATION_ONLINEDOC_SENDTYPE_CHANGED");
		    }
	    });
    }

    /**
     * Stores style 0 up front, then derives a style from the first element of the clientPanelApps
     * array: onoff false gives 0, onoff true with value false gives 1, and both true gives 2. A
     * missing or empty array keeps 0 and posts no notification.
     */
    @Override
    public void fetchOnLineDocStyle() {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			protected void run() {
				CommonConfigResult clientPanelApps = modelHolder.getDataManager().getCommonConfigManager().getSingleConfig("clientPanelApps",true);
				JSONArray jsonArray  = null;
				if (clientPanelApps.result == CommonConfigResult.KeyCommonResult.HTTP_OK){
					jsonArray = JSON.parseArray(clientPanelApps.key);
				}
				int type = 0;

				modelHolder.getDataManager().getMemoDao().setOnLineDocStyle(type);
				if (jsonArray == null || jsonArray.isEmpty()) return;
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				boolean onoff = jsonObject.getBooleanValue("onoff");
				boolean value = jsonObject.getBooleanValue("value");
				if (onoff){
					if(value){
						type = 2;
					}else{
						type = 1;
					}
				}else{
					type = 0;
				}
				modelHolder.getDataManager().getMemoDao().setOnLineDocStyle(type);
				NotificationCenter.post("NOTIFICATION_ONLINEDOC_TYPE_CHANGED");
			}
		});
	}

    /**
     * Asks the collection model for the sysTodos web URL; handleTodo runs when that answer comes
     * back.
     */
    @Override
    public void fetchSessionToDoCfg() {
	  TaskManager.getGlobalExecutor().post(new Task() {
		  private void handleTodo(Pair result) {
			  final String todoUrl = (String) result.second;

			  if (!StringUtils.isEmptyOrNull(todoUrl)) {
				  SettingModelImpl.this.setCacheTodoEnabled(true);
				  SettingModelImpl.this.setCacheTodoUrl(todoUrl);
			  } else {
				  SettingModelImpl.this.setCacheTodoEnabled(false);
				  SettingModelImpl.this.setCacheTodoUrl("");
			  }

			  NotificationCenter.post("NOTIFICATION_TODO_STATE_CHANGED");
		  }

		  @Override
		  protected void run() {
			  YDApiClient.INSTANCE.getModelManager().getCollectionModel().getAppWebUrl("sysTodos", result -> handleTodo(result), null);
		  }
	  });
    }

    /**
     * Copies the stored setting preference into separate MemoDao entries: detail becomes the
     * show-content flag and sleep the global silent flag. The in-memory copies and their Loaded
     * flags are not touched, so cached reads keep their old values until loginSuccess re-arms the
     * flags.
     */
    @Override
    protected void fetchSettingPreference() {
	    TaskManager.getGlobalExecutor().post(new Task() {
		    @Override
		    public void run() {
			    MemoDao memoDao = modelHolder.getDataManager().getMemoDao();

			    JSONObject setting = memoDao.getSettingPreference();
			    if (setting == null)
				    return;

			    memoDao.setShowMessageContent(setting.getBooleanValue("detail"));
			    memoDao.setGlobalSilentMode(setting.getBooleanValue("sleep"));

			    // A missing or empty ssnList stops here, leaving the stored session list
			    // unchanged.
			    List sessionList = JSON.parseArray(setting.getString("ssnList"), String.class);
			    if (sessionList == null || sessionList.isEmpty()) {
				    return;
			    }

			    ArrayList sessions = new ArrayList(sessionList);
			    saveSettingSessions(sessions);
		    }
	    });
    }

    /**
     * Unlike fetchChatMenu, this uses getCommonConfig and also accepts HTTP_VersionNotChange,
     * parsing the returned key in both cases; the cache is cleared only when parsing yields an
     * object.
     */
    @Override
    public void fetchTabooWords() {
	    TaskManager.getGlobalExecutor().post(new Task() {
		    @Override
		    protected void run() {
			    CommonConfigResult commonConfigResult = modelHolder.getDataManager().getCommonConfigManager().getCommonConfig("sensitiveWordCfg",true);
			    JSONObject jsonObject  = null;
			    if (commonConfigResult.result == CommonConfigResult.KeyCommonResult.HTTP_OK
					    || commonConfigResult.result == CommonConfigResult.KeyCommonResult.HTTP_VersionNotChange){
				    jsonObject = JSON.parseObject(commonConfigResult.key);
			    }
			    if (jsonObject == null) return;
			    SettingModelImpl.this.tabooWordsCache = null;
			    modelHolder.getDataManager().getMemoDao().setTabooWordsConfig(jsonObject);
		    }
	    });
    }

    @Override
    public CommonConfig getAudioCfg() {
	    return modelHolder.getDataManager().getMemoDao().getAudioConfig();
    }

    @Override
    public int getAutoDownloadImgSize() {
	    return modelHolder.getDataManager().getMemoDao().getAutoDownloadImgSize();
    }

    /**
     * Copies oriSize from the stored auto-download config into the auto-download size; a missing
     * oriSize is stored as 0, and a missing config changes nothing.
     */
    @Override
    public void getAutoDownloadImgSizeCfg() {
	    TaskManager.getGlobalExecutor().post(new Task() {
		    @Override
		    public void run() {
			    MemoDao memoDao = modelHolder.getDataManager().getMemoDao();

			    JSONObject setting = memoDao.getAutoDownloadImgSizeConfig();
			    if (setting == null)
				    return;

			    int size = setting.getIntValue("oriSize");
			    memoDao.setAutoDownloadImgSize(size);
			    Logger.info("autoDownloadImgSize:" + size);
		    }
	    });
    }

    @Override
    public String getCacheTODOURL() {
	    return modelHolder.getDataManager().getMemoDao().getCacheTodoUrl();
    }

    @Override
    public int getChatFontSizeMode() {
	    return loadChatFontSizeMode();
    }

    /**
     * Unpacks the stored common configs into separate MemoDao entries: each key present is copied
     * into one shared CommonConfig and handed to its setter, and absent keys leave their stored
     * entries alone. Several keys broadcast a NotificationCenter event, and contact-show or
     * org-sort changes lead to one sortAll call at the end.
     */
    @Override
    public void getCommonConfigs() {
	    TaskManager.getGlobalExecutor().post(new  Task() {
		    @Override
		    public void run() {
			    MemoDao memoDao = modelHolder.getDataManager().getMemoDao();

			    JSONObject result = memoDao.getCommonConfigs();
			    if (result == null)
				    return;


			    JSONObject img = result.getJSONObject("img");
			    JSONObject file = result.getJSONObject("file");
			    JSONObject audio = result.getJSONObject("audio");
			    JSONObject video = result.getJSONObject("video");
			    JSONObject pwdModify = result.getJSONObject("pwdModify");
			    JSONObject infoModify = result.getJSONObject("infoModify");
			    JSONObject contactShow = result.getJSONObject("contactShow");
			    JSONObject createGroup = result.getJSONObject("creategroup");
			    JSONObject group2ent = result.getJSONObject("group2ent");
			    JSONObject emailModify = result.getJSONObject("emailModify");
			    JSONObject mobileModify = result.getJSONObject("mobileModify");
			    JSONObject nameModify = result.getJSONObject("nameModify");
			    JSONObject phoneModify = result.getJSONObject("phoneModify");
			    JSONObject mobileBinding = result.getJSONObject("mobileBinding");
			    JSONObject sexModify = result.getJSONObject("sexModify");
			    JSONObject rcafile = result.getJSONObject("rcafile");
			    JSONObject sms = result.getJSONObject("sms");
			    JSONObject orgSortRule = result.getJSONObject("orgSortRule");
			    JSONArray customAttrs = result.getJSONArray("customAttrs");
			    JSONObject positionModify = result.getJSONObject("positionModify");
			    JSONObject receiptMsgModify = result.getJSONObject("receiptMsgModify");
			    JSONObject waterMarkShowType = result.getJSONObject("waterMarkShowType");
			    JSONObject locationModify = result.getJSONObject("locationModify");
			    JSONObject audiovideoShow = result.getJSONObject("audiovideoShow");
			    JSONObject fileWaterMarkModify = result.getJSONObject("fileWaterMarkModify");
			    JSONObject fileSaveModify = result.getJSONObject("fileSaveModify");
			    JSONObject fileForwardModify = result.getJSONObject("fileForwardModify");
			    JSONObject orgShowModify = result.getJSONObject("orgShowModify");
			    JSONObject revokeMsgTime = result.getJSONObject("revokeMsgTime");
			    JSONObject adminRevokeMsgEnable = result.getJSONObject("adminRevokeMsgEnable");
			    JSONObject mobileOrgMultiInfo = result.getJSONObject("mobileOrgMultiInfo");
			    JSONObject shortCodeModify = result.getJSONObject("shortCodeModify");

			    // Stored even when the key is absent, in which case null is passed to
			    // setCustomAttrs.
			    modelHolder.getDataManager().getMemoDao().setCustomAttrs(customAttrs);
			    if (result != null) {
				    // One instance serves every key; applyConfigValues rewrites all of its fields
				    // before each setter call.
				    CommonConfig config = new CommonConfig();
				    if (img != null){
					    applyConfigValues(config,img);
					    memoDao.setImageUploadConfig(config);
				    }
				    if (file != null){
					    applyConfigValues(config,file);
					    memoDao.setFileUploadConfig(config);
				    }
				    if (audio != null){
					    applyConfigValues(config,audio);
					    memoDao.setAudioConfig(config);
				    }
				    if (video != null){
					    applyConfigValues(config,video);
					    memoDao.setVideoUploadConfig(config);
				    }

				    if (pwdModify != null){
					    applyConfigValues(config,pwdModify);
					    memoDao.setModifyPasswordConfig(config);
				    }
				    if (infoModify != null){
					    applyConfigValues(config,infoModify);
					    memoDao.setModifyProfileConfig(config);
				    }

				    if (createGroup != null){
					    applyConfigValues(config,createGroup);
					    memoDao.setCreateGroupConfig(config);
				    }

				    if (group2ent != null){
					    applyConfigValues(config,group2ent);
					    memoDao.setGroupToEntConfig(config);
				    }

				    if (emailModify != null){
					    applyConfigValues(config,emailModify);
					    memoDao.setEmailModifyConfig(config);
				    }
					if (shortCodeModify != null){
						applyConfigValues(config,shortCodeModify);
						memoDao.setShortCodeModifyConfig(config);
					}

				    if (nameModify != null){
					    applyConfigValues(config,nameModify);
					    memoDao.setNameModifyConfig(config);
				    }

				    if (phoneModify != null){
					    applyConfigValues(config,phoneModify);
					    memoDao.setPhoneModifyConfig(config);
				    }

				    if (mobileModify != null){
					    applyConfigValues(config,mobileModify);
					    memoDao.setMobileModifyConfig(config);
				    }

				    if (mobileBinding != null){
					    applyConfigValues(config,mobileBinding);
					    memoDao.setMobileBindingConfig(config);
					    NotificationCenter.post("kMobileBindStateChange");
				    }

				    if (sexModify != null){
					    applyConfigValues(config,sexModify);
					    memoDao.setSexModifyConfig(config);
				    }

				    if (rcafile != null){
					    applyConfigValues(config,rcafile);
					    memoDao.setRcaFileConfig(config);
				    }


				    if (sms != null){
					    applyConfigValues(config,sms);
					    memoDao.setSmsConfig(config);
				    }

				    //用户岗位配置
				    if (positionModify != null){
					    applyConfigValues(config,positionModify);
					    // Clearing the cache makes getUserPositionModifyConfig read the new entry
					    // on its next call.
					    userPositionModifyConfig = null;
					    memoDao.setPositionModifyConfig(config);
					    NotificationCenter.post("NOTIFICATION_SET_ORG_POSITION_PREFERENCE");
				    }

				    //需要回执
				    if (receiptMsgModify != null){
					    applyConfigValues(config,receiptMsgModify);
					    memoDao.setReceiptMsgConfig(config);
					    NotificationCenter.post("NOTIFICATION_RECEIPT_MESSAGE_PREFERENCE");
				    }
				    //水印
				    if (waterMarkShowType != null){
					    applyConfigValues(config,waterMarkShowType);
					    memoDao.setWaterMarkConfig(config);
					    NotificationCenter.post("NOTIFICATION_WATER_MARK_PREFERENCE");
				    }
				    //位置信息
				    if (locationModify != null){
					    applyConfigValues(config,locationModify);
					    memoDao.setLocationConfig(config);
					    NotificationCenter.post("NOTIFICATION_LOCATION_PREFERENCE");
				    }
				    //音视频
				    if (audiovideoShow != null){
					    applyConfigValues(config,audiovideoShow);
					    memoDao.setAudioVideoShowConfig(config);
					    NotificationCenter.post("NOTIFICATION_VOIP_SHOW_PREFERENCE");
				    }
				    //文件保存
				    if (fileSaveModify != null){
					    applyConfigValues(config,fileSaveModify);
					    memoDao.setFileSaveConfig(config);
					    NotificationCenter.post("NOTIFICATION_FILE_SAVE_PREFERENCE");
				    }
				    //文件水印
				    if (fileWaterMarkModify != null){
					    applyConfigValues(config,fileWaterMarkModify);
					    memoDao.setFileWaterMarkConfig(config);
					    NotificationCenter.post("NOTIFICATION_FILE_WATERMARK_PREFERENCE");
				    }
				    //文件转发
				    if (fileForwardModify != null){
					    applyConfigValues(config,fileForwardModify);
					    memoDao.setFileForwardConfig(config);
					    NotificationCenter.post("NOTIFICATION_FILE_FORWARD_PREFERENCE");
				    }
				    //通讯录区域显示设置
				    if (orgShowModify != null){
					    // Stored as raw JSON rather than a CommonConfig; getOrgShowCfgByPos later
					    // splits its value field.
					    memoDao.setOrgShowConfig(orgShowModify);
					    NotificationCenter.post("NOTIFICATION_ORG_SHOW_PREFERENCE");
				    }
				    //消息撤回时间
				    if (revokeMsgTime != null){
					    applyConfigValues(config,revokeMsgTime);
					    memoDao.setRevokeMsgTimeConfig(config);
				    }
				    //管理员撤回消息
				    if (adminRevokeMsgEnable != null){
					    applyConfigValues(config,adminRevokeMsgEnable);
					    memoDao.setAdminRevokeMsgConfig(config);
				    }
				    //手机组织多信息
				    if (mobileOrgMultiInfo != null){
					    applyConfigValues(config,mobileOrgMultiInfo);
					    memoDao.setMobileOrgMultiInfoConfig(config);
				    }

				    boolean contactRefresh = false;
				    if (contactShow != null) {
					    applyConfigValues(config,contactShow);
					    // Forces loadOrgNameMode to reread MemoDao.
					    SettingModelImpl.this.orgNameModeCache  = -1;
					    // The boolean result feeds the single sortAll call below.
					    contactRefresh = memoDao.setContactShowConfig(config);
				    }

					boolean orgSortRuleChanged = false;
				    if (orgSortRule != null) {
					    applyConfigValues(config,orgSortRule);
					    // A value of 0 is passed as true and any other value as false; for example
					    // value 1 passes false.
					    orgSortRuleChanged = memoDao.setOrgSortRule(config.getValue() == 0);
				    }

				    // Runs at most one sort even when both entries report true, passing both flags
				    // through.
				    if (contactRefresh || orgSortRuleChanged){
					    modelHolder.getOrgModel().sortAll(contactRefresh, orgSortRuleChanged);
				    }
			    }
		    }
	    });
    }

    @Override
    public CommonConfig getCreateGroupConfig() {
	    return modelHolder.getDataManager().getMemoDao().getCreateGroupConfig();
    }

    /**
     * Builds a new list on every call; an attribute counts as on only when its onoff is exactly 1,
     * so 0 or a missing value gives off. No stored array yields an empty list.
     */
    @Override
    public List getCustomAttrs() {
        List customAttrs = new ArrayList();

		JSONArray attrs = modelHolder.getDataManager().getMemoDao().getCustomAttrs();
		if (attrs != null){
			for (int i = 0; i < attrs.size() ; i++){
				JSONObject obj =  attrs.getJSONObject(i);
				CustomAttrsInfo info = new CustomAttrsInfo(obj.getString("key"),obj.getString("name"),obj.getIntValue("onoff") == 1);
				customAttrs.add(info);
			}
		}

        return customAttrs;
    }

    /**
     * The list is cached before the loop, so a missing menu config leaves an empty list cached
     * until fetchChatMenu clears it. Entries with an empty or null menu name are skipped.
     */
    @Override
    public List getCustomChatMenuItems() {
		if (customChatMenuItems != null){
			return customChatMenuItems;
		}
		this.customChatMenuItems = new ArrayList();
		JSONArray jsonArray = modelHolder.getDataManager().getMemoDao().getChatMenuConfig();
		if (jsonArray == null) return this.customChatMenuItems;
		for (int i = 0; i<jsonArray.size();i++){
			CustomChatMenuItem menuItem = jsonArray.getObject(i,CustomChatMenuItem.class);
			if (StringUtils.isEmptyOrNull(menuItem.getMenuName())) continue;
			this.customChatMenuItems.add(menuItem);
		}

        return this.customChatMenuItems;
    }

    @Override
    public CommonConfig getEmailModifyConfig() {
	    return modelHolder.getDataManager().getMemoDao().getEmailModifyConfig();
    }

    @Override
    public CommonConfig getFileUploadCfg() {
	    return modelHolder.getDataManager().getMemoDao().getFileUploadConfig();
    }

    @Override
    public boolean getGlobalSilentMode() {
	    return loadGlobalSilentMode();
    }

	@Override
	public CommonConfig getImageUploadCfg() {
		return modelHolder.getDataManager().getMemoDao().getImageUploadConfig();
	}

	/**
	 * While loginRemindLoaded is true the server is queried and the callback is reached through
	 * the main executor; otherwise the cached value goes to the callback at once, on the caller's
	 * thread.
	 */
	@Override
    public void getLoginRemindPreference(TaskCallback callback) {
        if (loginRemindLoaded) {
	        TaskManager.getGlobalExecutor().post(new LoginRemindTask(this, callback));
        } else {
	        callback.onFinished(loginRemindEnabled);
        }
    }

	@Override
	public int getMobileBindState() {
		return modelHolder.getDataManager().getMemoDao().getMobileBindState();
	}

	@Override
	public CommonConfig getMobileBindingConfig() {
		return modelHolder.getDataManager().getMemoDao().getMobileBindingConfig();
	}

	@Override
	public CommonConfig getMobileModifyConfig() {
		return modelHolder.getDataManager().getMemoDao().getMobileModifyConfig();
	}

	@Override
	public CommonConfig getModifyPasswordConfig() {
		return modelHolder.getDataManager().getMemoDao().getModifyPasswordConfig();
	}

	@Override
	public CommonConfig getModifyProfileConfig() {
		return modelHolder.getDataManager().getMemoDao().getModifyProfileConfig();
	}

    @Override
    public boolean getMsgRemindPreferenceLocal() {
        return this.msgRemindLocal;
    }

    @Override
    public CommonConfig getNameModifyConfig() {
	    return modelHolder.getDataManager().getMemoDao().getNameModifyConfig();
    }

    @Override
    public JSONArray getOnLineDocBtnCfgBtns() {
	    return modelHolder.getDataManager().getMemoDao().getOnLineDocBtns();
    }

    @Override
    public int getOnLineDocBtnCfgMode() {
	    return modelHolder.getDataManager().getMemoDao().getOnLineDocBtnMode();
    }

    @Override
    public String getOnLineDocFilePreviewUrl() {
	    return modelHolder.getDataManager().getMemoDao().getOnLineDocPreviewUrl();
    }

    @Override
    public int getOnLineDocStyle() {
	    return modelHolder.getDataManager().getMemoDao().getOnLineDocStyle();
    }

    @Override
    public JSONArray getOnlineDocSuffixsCfg() {
	    return modelHolder.getDataManager().getMemoDao().getOnLineDocSuffixes();
    }

    @Override
    public int getOrgNameMode() {
        return loadOrgNameMode();
    }



    /**
     * Splits the stored value on commas and picks the entry at pos's ordinal: "a,b" gives "a" for
     * ordinal 0, "b" for 1 and "" for 2. Returns null when there is no config or its value is
     * empty. String.split drops trailing empty entries, so "a,," has length 1.
     */
    @Override
    public String getOrgShowCfgByPos(OrgShowCfgPos pos) {
		JSONObject jsonObject = modelHolder.getDataManager().getMemoDao().getOrgShowConfig();
		if (jsonObject == null || StringUtils.isEmptyOrNull(jsonObject.getString("value"))) return null;
		String value = jsonObject.getString("value");
		String[] valueArray = value.split(",");
		if (valueArray.length > pos.ordinal()){
			return valueArray[pos.ordinal()];
		}
        return "";
    }

    @Override
    public CommonConfig getPhoneModifyConfig() {
	    return modelHolder.getDataManager().getMemoDao().getPhoneModifyConfig();
    }

    /**
     * Falls back to 120 when no revoke-time config is stored.
     */
    @Override
    public int getRevokeTime() {
    	CommonConfig config = modelHolder.getDataManager().getMemoDao().getRevokeMsgTimeConfig();
		if (config != null) return config.getValue();
        return 120;
	}

    @Override
    public boolean getSessionHideIsNotTip() {
	    return modelHolder.getDataManager().getMemoDao().isSessionHideNotTip();
    }

    /**
     * For admins the result is (false, null) with no config lookup. Otherwise the mute:<sessionId>
     * config is read, and any reply other than OK or version-unchanged gives (false, null). The
     * first element is true only when mute is set and the account's gid is not listed; e.g. mute
     * true, gids [5, 7] and own gid 7 gives (false, [5, 7]). The second element is the gids list,
     * or null when the config has none.
     */
    @Override
    public Pair getSessionMuteInfo(String sessonId,long groupId) {
    	if (modelHolder.getSessionModel().findSessionInfo(sessonId).isAdmin(groupId)){ //群管理不接受免打扰
			return new Pair(false,null);
		}

        CommonConfigResult commonConfigResult = modelHolder.getDataManager().getCommonConfigManager().getCommonConfig(String.format("mute:%s",sessonId),true);
        if (commonConfigResult.result != CommonConfigResult.KeyCommonResult.HTTP_OK && commonConfigResult.result != CommonConfigResult.KeyCommonResult.HTTP_VersionNotChange){
            Logger.error("settingmodel: issessonmute" + JSON.toJSONString(commonConfigResult));
            return new Pair(false,null);
        }
        JSONObject jsonObject = JSON.parseObject(commonConfigResult.key);
        boolean mute = jsonObject.getBooleanValue("mute");
        JSONArray gidsArray  = jsonObject.getJSONArray("gids");
        if (gidsArray == null){
            return new Pair(mute,null);
        }
        List gids = gidsArray.toJavaList(Long.class);
        boolean contains = false;
        if (gids != null){
            contains = gids.contains(Long.valueOf(modelHolder.getAccountInfo().getGid()));
        }

        return new Pair((mute && !contains) ? true:false,gidsArray.toJavaList(Long.class));

    }

    @Override
    public boolean getSessionSilentIsNotTip() {
	    return modelHolder.getDataManager().getMemoDao().isSessionSilentNotTip();
    }

    @Override
    public CommonConfig getSexModifyConfig() {
	    return modelHolder.getDataManager().getMemoDao().getSexModifyConfig();
    }

	@Override
	public CommonConfig getShortCodeModifyConfig() {
		return modelHolder.getDataManager().getMemoDao().getShortCodeModifyConfig();
	}

	@Override
    public boolean getSortState() {
	    return modelHolder.getDataManager().getMemoDao().getSortState();
    }

    /**
     * A cached Pair is returned as is; otherwise the stored config is read and, when onOff is
     * true, turned into a Pair of interceptMode and a Vector of the words, then cached. A null
     * result, from no config or the switch being off, is not cached, so each such call rereads
     * MemoDao.
     */
    @Override
    public Pair getTabooWords() {
        if (tabooWordsCache != null){
            return tabooWordsCache;
        }

        JSONObject jsonObject  = modelHolder.getDataManager().getMemoDao().getTabooWordsConfig();
        if (jsonObject == null || !jsonObject.getBoolean("onOff")){
            return null;
        }
        Integer interceptMode = jsonObject.getInteger("interceptMode");

        Vector taboo = new Vector();
        JSONArray jsonArray = jsonObject.getJSONArray("words");
        for (int i = 0; i < jsonArray.size(); i++){
            taboo.add(jsonArray.getString(i));
        }

        tabooWordsCache = new Pair(interceptMode,taboo);
        return tabooWordsCache;
    }

    /**
     * A null from MemoDao is not remembered, so the DAO is asked again on the next call.
     */
    @Override
    public CommonConfig getUserPositionModifyConfig() {
        if (userPositionModifyConfig == null){
            userPositionModifyConfig =  modelHolder.getDataManager().getMemoDao().getPositionModifyConfig();
        }
        return userPositionModifyConfig;
    }

    @Override
    public CommonConfig getVideoUploadCfg() {
	    return modelHolder.getDataManager().getMemoDao().getVideoUploadConfig();
    }

    @Override
    public boolean haveSound() {
	    return loadSoundMode();
    }

    @Override
    public boolean haveVibration() {
	    return loadVibrationMode();
    }

    @Override
    public boolean isAutoDownloadImage() {
        return loadAutoDownloadImageMode();
    }

    @Override
    public boolean isCacheTODOEnable() {
	    return modelHolder.getDataManager().getMemoDao().isCacheTodoEnable();
    }

    @Override
    public boolean isEarphoneMode() {
	    return loadEarphoneMode();
    }

    /**
     * Unlike getGlobalSilentMode, this also requires the hour window checked by isInSilentWindow.
     */
    @Override
    public boolean isGlobalSilent() {
        return isInSilentWindow();
    }

    /**
     * False when no position config exists.
     */
    @Override
    public boolean isHidePosition() {
        userPositionModifyConfig = getUserPositionModifyConfig();
        return userPositionModifyConfig != null && userPositionModifyConfig.isHide();
    }

    @Override
    public boolean isNotificationShowMessageContent() {
        return loadNotificationContentMode();
    }

    @Override
    public boolean isOnLineDocFileSuffixsEnable() {
	    return modelHolder.getDataManager().getMemoDao().isOnLineDocSuffixEnable();
    }

    /**
     * Off when no receipt config is stored.
     */
    @Override
    public boolean isOpenReceiptMsg() {
		CommonConfig commonConfig = modelHolder.getDataManager().getMemoDao().getReceiptMsgConfig();
		return commonConfig != null && commonConfig.isEnable();
    }

    @Override
    public boolean isOpenWaterMark() {
    	CommonConfig commonConfig  = modelHolder.getDataManager().getMemoDao().getWaterMarkConfig();
    	if (commonConfig == null) return true; //默认显示
    	return commonConfig.isEnable();
    }

    /**
     * Requires a server version of at least 206000, then either the global receipt config or this
     * session's own flag; the version check may also start a background refresh of the stored
     * version.
     */
    @Override
    public boolean isReceiptSession(String sessionId) {
        return isServerSupport2_6(false) && (isOpenReceiptMsg()
				|| modelHolder.getDataManager().getMemoDao().isReceiptSession(sessionId));
    }

    /**
     * Server versions are stored as plain numbers, and each of these version checks is a single
     * comparison against a threshold that does not refresh the stored value.
     */
    @Override
    public boolean isServerOver202_7_73() {
	    return modelHolder.getDataManager().getMemoDao().getServerVersion() >= 20207073;

	}

	@Override
	public boolean isServerSupport192_0() {
		return modelHolder.getDataManager().getMemoDao().getServerVersion() >= 19200000;
	}

	/**
	 * Answers from the stored version read before any refresh; when it is 0 or less, or noCache is
	 * true, a task fetches the version from the upgrade checker and stores it for later calls.
	 * With no stored version the first call therefore returns false.
	 */
	@Override
	public boolean isServerSupport2_6(boolean noCache) {
		long version = modelHolder.getDataManager().getMemoDao().getServerVersion();
		if (version <= 0 || noCache){
			TaskManager.getGlobalExecutor().post(new Task() {
				@Override
				protected void run() {
					long serverTime = modelHolder.getDataManager().getUpgradeChecker().getServerVersion();
					modelHolder.getDataManager().getMemoDao().setServerVersion(serverTime);
				}
			});
		}
		return version >= 206000;
	}

	@Override
	public boolean isServerSupport3_0() {
		return modelHolder.getDataManager().getMemoDao().getServerVersion() >= 300000;
	}

	@Override
	public boolean isServerSupport3_1() {
		return modelHolder.getDataManager().getMemoDao().getServerVersion() >= 301000;
	}

	@Override
	public boolean isServerSupport3_2() {
		return modelHolder.getDataManager().getMemoDao().getServerVersion() >= 302000;
	}

	@Override
	public boolean isServerSupport3_3() {
		return modelHolder.getDataManager().getMemoDao().getServerVersion() >= 303000;
	}


	/**
	 * Synchronous form returning only the first element of getSessionMuteInfo; the overload with a
	 * callback runs the same lookup on the global executor.
	 */
	@Override
    public boolean isSessionMute(String sessionId,long groupId) {
        return (boolean) getSessionMuteInfo(sessionId,groupId).first;
    }

    @Override
    public boolean isSilentSession(String sessionId) {
        return isSessionSilentStored(sessionId);
    }

    /**
     * Re-arms every Loaded flag so each cached preference is read again after login; the other
     * caches (org name mode, taboo words, chat menu, position config) and msgRemindLocal are left
     * as they are.
     */
    @Override
    public void loginSuccess() {
        this.loginRemindLoaded = true;

        autoDownloadImageLoaded = true;
        notificationShowContentLoaded = true;
        globalSilentModeLoaded = true;
        soundModeLoaded = true;
        vibrationModeLoaded = true;
    }

    /**
     * Writes {mute, gids} under the same mute:<sessionId> key that getSessionMuteInfo reads.
     */
    @Override
    public void muteSession(final String sessionId, final boolean isMute, final List gids) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mute",isMute);
                jsonObject.put("gids",gids);
                modelHolder.getDataManager().getCommonConfigManager().setCommonConfig(String.format("mute:%s",sessionId),jsonObject.toJSONString());

            }
        });

    }

    @Override
    public void onMobileStateChange(int mobileState) {
		modelHolder.getDataManager().getMemoDao().setMobileBindState(mobileState);
    }

    @Override
    public void setChatFontSizeMode(int mode) {
		saveChatFontSizeMode(mode);
    }

    @Override
    public void setDownloadImageMode(boolean isOn) {
        saveDownloadImageMode(isOn);

    }

    @Override
    public void setEarphoneMode(boolean isOn) {
        saveEarphoneMode(isOn);
    }

    @Override
    public void setGlobalSilentMode(boolean isOn) {
	    saveGlobalSilentMode(isOn);
    }

    /**
     * The callback is told of success on the global executor right after the language is applied,
     * before the locale is stored in MemoDao.
     */
    @Override
    public void setLocale(final Locale locale, final TaskCallback taskCallback) {
	    TaskManager.getGlobalExecutor().post(new Task() {
		    @Override
		    public void run() {
			    LanguageUtil.setLanguage(locale);
			    if (taskCallback != null){
				    taskCallback.onFinished(true);
			    }
			    modelHolder.getDataManager().getMemoDao().setLocale(locale);
		    }
	    });
    }

    /**
     * Posts the request directly rather than through an executor. Success caches on and clears
     * loginRemindLoaded so getLoginRemindPreference answers from memory; both outcomes broadcast
     * kSetLoginNotification with the value that now stands.
     */
    @Override
    public void setLoginRemindPreference(final boolean on) {
	    JSONObject params = new JSONObject();
	    params.put("on", on);
	    CipherHttpRequests.post(YDURL.Multiclient.LOGIN_SET, params.toJSONString(),
			    new YDHttpCallback() {
				    @Override
				    public Void onFailure(YDHttpResponse response) {
					    // 上传失败，当前值为set之前
					    loginRemindEnabled = !on;
					    NotificationCenter.post("kSetLoginNotification", !on);
					    return null;
				    }

				    @Override
				    public Void onSuccess(YDHttpResponse response) {
					    loginRemindLoaded = false;
					    loginRemindEnabled = on;
					    NotificationCenter.post("kSetLoginNotification", on);
					    return null;
				    }
			    });
    }

    /**
     * Local state changes only after the server accepts the value, through MsgRemindCallback.
     */
    @Override
    public void setMsgRemindPreference(boolean enabled) {
        TaskManager.getGlobalExecutor().post(new MsgRemindTask(this, enabled));

    }

    /**
     * Updates memory and MemoDao on the caller's thread and broadcasts
     * kMsgRemindUpdatedNotification; MsgRemindCallback and updateMsgRemindPreference both call it.
     */
    @Override
    public void setMsgRemindPreferenceLocal(boolean enabled) {
        this.msgRemindLocal = enabled;
	    modelHolder.getDataManager().getMemoDao().setMsgRemindPreference(enabled);
        Logger.info("msg remind switch to " + enabled + " and current state is " + YDApiClient.INSTANCE.getModelManager().getStateModel().getMyState());
        NotificationCenter.post("kMsgRemindUpdatedNotification", msgRemindLocal);

    }

    @Override
    public void setNotificationShowMessageMode(boolean enabled) {
        saveNotificationContentMode(enabled);

    }

    /**
     * Stored on the global executor; isReceiptSession reads the flag back.
     */
    @Override
    public void setReceiptSession(final String sessionId, final boolean isReceipt) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                modelHolder.getDataManager().getMemoDao().setReceiptSession(sessionId,isReceipt);

            }
        });

    }

    @Override
    public void setSessionHideIsNotTip() {
	    modelHolder.getDataManager().getMemoDao().setSessionHideNotTip();
    }


    @Override
    public void setSessionSilentIsNotTip() {
	    modelHolder.getDataManager().getMemoDao().setSessionSilentNotTip();
    }


    @Override
    public void setSilentSession(String sessionId, boolean silentMode,
                                 TaskCallback callback) {
        saveSessionSilentMode(sessionId, silentMode, callback);
    }


    @Override
    public void setSoundMode(boolean sound) {
        saveSoundMode(sound);

    }

    @Override
    public void setVibrationMode(boolean vibration) {
        saveVibrationMode(vibration);

    }

    /**
     * Off unless a stored audio-video config is enabled; showFileWaterMark below follows the same
     * rule.
     */
    @Override
    public boolean showAudioVideo() {

        CommonConfig commonConfig = modelHolder.getDataManager().getMemoDao().getAudioVideoShowConfig();
        return commonConfig != null && commonConfig.isEnable();
    }

    @Override
    public boolean showFileWaterMark() {
        CommonConfig commonConfig = modelHolder.getDataManager().getMemoDao().getFileWaterMarkConfig();
        return commonConfig != null && commonConfig.isEnable();
    }

    /**
     * Pulls the server value from MSGALWAYS_GET and applies it through setMsgRemindPreferenceLocal
     * only when the reply has an on key; a missing body or key, like a failure, returns false and
     * changes nothing.
     */
    @Override
    public void updateMsgRemindPreference() {
        TaskManager.getGlobalExecutor().post(new Task() {

            @Override
            public void run() {
                CipherHttpRequests.postEmptyJson(YDURL.Multiclient.MSGALWAYS_GET, new YDHttpCallback<Boolean>() {

                    @Override
                    public Boolean onFailure(YDHttpResponse response) {
                        return false;
                    }

                    @Override
                    public Boolean onSuccess(YDHttpResponse response) {
                        if (response.getJson() != null) {
                            if (response.getJson().containsKey("on")) {
                                setMsgRemindPreferenceLocal(response.getJson().getBooleanValue("on"));
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Runs the blocking lookup on the global executor and calls back on the main executor;
     * callback is used without a null check, so it must be non-null.
     */
    @Override
    public void isSessionMute(String sessionId, long groupId,final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                final boolean result = isSessionMute(sessionId,groupId);
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        callback.onFinished(result);
                    }
                });
            }
        });

    }

    /**
     * Same hand-off with groupId -1; a null callback still runs the lookup but reports nothing.
     */
    @Override
    public void getSessionMuteInfo(String sessionId,final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                final Pair result = getSessionMuteInfo(sessionId,-1);
                if (callback != null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        protected void run() {
                            callback.onFinished(result);
                        }
                    });
                }
            }
        });
    }


}
