/*
 * Manages the account's chat sessions: building the session list, syncing it with the server,
 * creating, deleting and editing sessions, and handling drafts, backgrounds and server events.
 * Most public operations post work to TaskManager's global executor and call SessionDao and
 * MessageDao through mainModel's data manager. They report back through a callback, sometimes
 * re-posted to the main executor, or through NotificationCenter. findShowMessage works from stored
 * sessions plus deleted-session records in the app state cache, and decides which message each
 * session shows or whether it is hidden. Shared fields such as pulling, findNewestCount and
 * oldSessionInfos keep one pull or scan in flight and track per-session message-id high marks.
 */
package im.xinda.youdu.sdk.model;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.R;
import app.data.MessageDatabase;
import app.data.SessionDb;

import im.xinda.youdu.jgapi.PushSessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.OrgDeptUserInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.NotificationImpl;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.AppInfo;
import im.xinda.youdu.sdk.item.ConferenceInfo;
import im.xinda.youdu.sdk.item.UIDepartmentInfo;
import im.xinda.youdu.sdk.item.UIReferenceInfo;
import im.xinda.youdu.sdk.item.UISimpleUserInfo;
import im.xinda.youdu.sdk.item.VoipEventInfo;
import im.xinda.youdu.sdk.item.VoipInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.presenter.SessionPresenter;
import im.xinda.youdu.sdk.service.DelegateService;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public final class SessionModelImpl extends YDSessionModel {

	protected SessionModelImpl(ModelManager mainModel) {
		this.mainModel = mainModel;
	}

	/**
	 * True from the moment pullNewestSessions posts its task until that task clears it. Calls made
	 * meanwhile return at once, without running or calling their callbacks.
	 */
	private boolean pulling = false;

	/**
	 * Returns the message a session shows in the list, or null when the session stays hidden.
	 * Entries in deletedSessionIds are JSONObjects carrying sessionId, maxMsgId (the deletion
	 * point), recoverMsgId, recoverTime and unpulled. A non-null tmpMessageInfo, an unsent
	 * message, is returned as is unless the session is hidden.
	 */
	@SuppressWarnings("rawtypes")
	public final MessageInfo findShowMessage(SessionInfo sessionInfo, List deletedSessionIds, MessageInfo tmpMessageInfo) {
		String sessionId = sessionInfo.getSessionId();
		boolean ret = false;
		long maxMsgId = 0 ;
		boolean dbMsgId = false;

		for (int i = 0; i < deletedSessionIds.size(); i++) {
			JSONObject object = (JSONObject) deletedSessionIds.get(i);
			if (object.getString("sessionId").equals(sessionId)) {
				maxMsgId = object.getLongValue("maxMsgId");
				// A session stays hidden while its max msg id has not passed the deletion point.
				// For example, deleted at 120 with max 120 stays hidden, while a new message 121
				// shows it again. App sessions stay hidden only while recoverMsgId is below the
				// deletion point.
				if (maxMsgId >= sessionInfo.getMaxMsgId()) {
					if (sessionInfo.isAppSession()) {
						// For a file app deleted at its very first message, the point is lowered
						// by one. For example, maxMsgId 5, firstMsgId 5 and recoverMsgId 4 give 4
						// < 4, which is false, so the session shows.
						if(sessionInfo.isFileApp() && maxMsgId == sessionInfo.getFirstMsgId()){
							maxMsgId = maxMsgId-1;
						}
						if (object.getLongValue("recoverMsgId") < maxMsgId) {
							ret = true;
						}
					} else {
						ret = true;
					}
				}
				// The recover time and the unpulled flag are read even when the session is shown;
				// a missing unpulled value counts as false.
				sessionInfo.setRecoverTime(object.getLongValue("recoverTime"));
				dbMsgId = object.getBoolean("unpulled") != null ?  object.getBoolean("unpulled") : false;
				break;
			}
		}

		if (ret) {
			return null;
		}

		if (tmpMessageInfo == null) {
			// -1 from getMaxShowMsgId means there is no show id; 0 (none stored) shows up to the
			// session's max msg id. fillLastMessages and pullNewestSessions read this value back.
			sessionInfo.setMaxShowId(mainModel.getDataManager().getSessionDao().getMaxShowMsgId(sessionId));
			long msgId = sessionInfo.getMaxShowId();

			// The stored show message is used. If it is missing or deleted, findPreviousMessage
			// searches from msgId + 1 for an earlier one. A message from getOldLocalMessageInfo
			// wins when its msg id is higher.
			if (msgId != -1) {
				MessageInfo messageInfo = mainModel.getDataManager()
						.getMessageDao().getMessage(sessionId, msgId);
				if (messageInfo == null || messageInfo.isDeleted()) {
					messageInfo = mainModel.getDataManager().getMessageDao()
							.findPreviousMessage(sessionId, msgId + 1);
				}
				tmpMessageInfo = messageInfo;
				MessageInfo oldMessageInfo = mainModel.getDataManager().getMessageDao()
						.getOldLocalMessageInfo(sessionId, msgId);
				if (oldMessageInfo != null && (tmpMessageInfo == null || oldMessageInfo.getMsgId() > tmpMessageInfo.getMsgId())) {
					tmpMessageInfo = oldMessageInfo;
				}
			}
			// For an unpulled deletion record, a chosen message at or below the deletion point is
			// dropped, so history from before the deletion is not shown.
			if (dbMsgId &&  tmpMessageInfo != null && tmpMessageInfo.getMsgId() <= maxMsgId) {
				tmpMessageInfo = null;
			}
		}

		// When no message is found, a deleted-marked placeholder carrying the session's max msg id
		// is returned, so callers get a non-null entry and the session stays listed.
		if( tmpMessageInfo == null ){
			tmpMessageInfo = new MessageInfo();
			tmpMessageInfo.setDeleted();
			tmpMessageInfo.setMsgId(sessionInfo.getMaxMsgId());
		}

		return tmpMessageInfo;
	}

	/**
	 * Returns the union of all sessions' member uids, deduplicated through a HashSet, so the order
	 * is not kept.
	 */
	private List collectMembers(List sessionInfoList) {
		Set uidSet = new HashSet();

		for (int i = 0; i < sessionInfoList.size(); i++) {
			SessionInfo sessionInfo = (SessionInfo) sessionInfoList.get(i);

			uidSet.addAll(sessionInfo.getMember());
		}

		return new ArrayList(uidSet);
	}

	/**
	 * Returns a list index-aligned with sessionInfoList that holds each session's last shown
	 * message. A maxShowId of -1 yields a deleted-marked placeholder; otherwise the stored message
	 * at maxShowId is used. Sessions whose message is not stored are gathered and fetched in one
	 * fetchLastMessages call. Slots the fetch does not fill stay null.
	 */
	private List fillLastMessages(List sessionInfoList) {
		List messageInfoList = new ArrayList(sessionInfoList.size());
		List sessionIds = new ArrayList();

		for (int i = 0; i < sessionInfoList.size(); i++) {
			SessionInfo sessionInfo = (SessionInfo) sessionInfoList.get(i);

			String sessionId = sessionInfo.getSessionId();
			long msgId = sessionInfo.getMaxShowId();
			MessageInfo messageInfo;
			if (msgId != -1L) {
				messageInfo = mainModel.getDataManager().getMessageDao()
						.getMessage(sessionId, msgId);
				if (messageInfo == null) {
					sessionIds.add(sessionId);
				}
			} else {
				messageInfo = new MessageInfo();
				messageInfo.setDeleted();
			}

			messageInfoList.add(messageInfo);
		}


		List<MessageInfo> messageInfos = mainModel.getDataManager().getMessageDao()
				.fetchLastMessages(sessionIds);

		mainModel.getDataManager().saveMessageList(messageInfos);

		if (messageInfos != null) {
			List tmpMessages = new LinkedList<>();
			// Each fetched message replaces the slot of the first session with the same id. If the
			// message is newer than that session's max msg id, the session's max id and active
			// time are raised to it and the session is queued for saving.
			for (MessageInfo info : messageInfos) {
				int k = 0;
				for (SessionInfo sessionInfo : (List<SessionInfo>) sessionInfoList) {
					if (sessionInfo.getSessionId().equals(info.getSessionId())) {
						messageInfoList.set(k, info);
						if (info.getMsgId() > sessionInfo.getMaxMsgId()) {
							sessionInfo.setMaxMsgId(info.getMsgId());
							sessionInfo.setActiveTime(info.getSendTime());
							tmpMessages.add(sessionInfo);

						}
						break;
					}
					k++;
				}

			}
			mainModel.getDataManager().saveSessions(tmpMessages);
		}

		return messageInfoList;
	}

    /**
     * Takes the Pair from a SessionDao update call, whose first is the updated SessionInfo and
     * whose second is a message string. The session is merged and saved through
     * refreshSessionInfo. The callback, if any, then receives Pair(success, message) on the main
     * executor. The returned success tells callers whether to post change notifications.
     */
    private boolean notifyResult(Pair pair, TaskCallback callback) {
        final Pair result = pair;
        final TaskCallback callbackFinal = callback;
        SessionInfo sessionInfo = (SessionInfo) result.first;
        final boolean success = refreshSessionInfo(sessionInfo);
        if (callbackFinal != null)
            TaskManager.getMainExecutor().post(new Task() {
                @Override
                public void run() {
                    callbackFinal.onFinished(new Pair<>(success, (String) result.second));
                }
            });
        return success;
    }

    /**
     * Event processing runs on the calling thread. Only the read mark, set to the highest event id
     * seen, is posted to the global executor.
     */
    public void processEvents() {
        final Pair result = processEventList(mainModel.getDataManager().getMessageDao()
                .fetchEvents());
        if ((Boolean) result.first)
            TaskManager.getGlobalExecutor().post(new Task() {
                @Override
                public void run() {
                    mainModel.getDataManager().getMessageDao()
                            .markEventRead((Long) result.second);
                }
            });
    }

	/**
	 * Applies a batch of server events and returns Pair(processed, max event id). Type 10 adds an
	 * @ mention to the cached map, 11 revokes a message, 13 and 14 remove the session locally, 15
	 * collects voip events and 16 forwards a conference update. A null list, an empty batch or any
	 * exception yields (false, 0), so nothing is marked read. Effects applied before an exception
	 * are kept.
	 */
	public Pair processEventList(JSONArray jsonlist){

		if( jsonlist == null ){
			return new Pair<>(false, (long)0);
		}

		long maxEventId = 0;

		HashMap atMsgIds = mainModel.getDataManager().getMessageDao().loadAtMsgIds();
		List voipEventInfos = null;
		try{
			for(int i = 0; i < jsonlist.size(); i++){
				JSONObject object = jsonlist.getJSONObject(i);

				int eventType = object.getIntValue("eventType");
				long id = object.getLongValue("id");
				// The max is taken before any skip, so skipped voip events still advance the read
				// mark.
				maxEventId = Math.max(id, maxEventId);

				JSONObject content = object.getJSONObject("content");
				if(eventType == 10){
					String sessionId = content.getString("sessionId");

					long msgId = content.getLongValue("msgId");
					boolean reply = content.getBooleanValue("reply");
					mainModel.getDataManager().getMessageDao().addAtMsgId(atMsgIds, sessionId, msgId, reply);
				}else if( eventType == 11){
					String sessionId = content.getString("sessionId");

					long msgId = content.getLongValue("msgId");
					boolean adminRevoke = content.getBooleanValue("adminRevoke");
					mainModel.getMsgModel().revocationByNetwork(sessionId, msgId, adminRevoke);
				}else if(eventType == 13 || eventType == 14){
					final String sessionId = content.getString("sessionId");
					removeSessionLocally(sessionId);
				}
				else if(eventType == 15) { //voip
					VoipInfo voipInfo = UIModel.jsonObjectToVpipInfo(content);

					long sender = content.getLong("sender");
					Integer action = content.getInteger("action");
					String devId = content.getString("devId");
					// The device id is set only on events sent by the account itself.
					if(sender == mainModel.getYdAccountInfo().getGid()) {
						voipInfo.setDeviceId(devId);
					}
					if(Logger.DEBUG) {
						Logger.debug("info:" + content.toJSONString());
					}
					// Events are skipped when the action is missing or out of range, the sender is
					// not positive, or there is no session id. For example, action 3 is skipped
					// when AgoraModel.Action has three values.
					if( action == null || action.intValue() < 0 || action.intValue() >= AgoraModel.Action.values().length || sender <= 0
							|| voipInfo == null || StringUtils.isEmptyOrNull(voipInfo.getSessionId())) {
						continue;
					}
					VoipEventInfo info = new VoipEventInfo(id, sender, AgoraModel.Action.values()[action]);
					info.clone(voipInfo);
					if( voipEventInfos == null ){
						voipEventInfos = new ArrayList();
					}
					voipEventInfos.add(info);
				} else if( eventType == 16 ) { //conference
					ConferenceInfo conferenceInfo = UIModel.jsonObjectToConferenceInfo(content);
					List<ConferenceInfo> infos = new ArrayList<ConferenceInfo>();
					infos.add(conferenceInfo);
					mainModel.getOpenViduModel().onConferenceInfoChange(infos);
				}
			}
		} catch(Exception e){
			Logger.error(e.toString());
			return new Pair<>(false, (long)0);
		}

		// Voip events are sorted by VoipEventInfo's natural order and delivered in one call after
		// the whole batch.
		if(voipEventInfos != null) {
			Collections.sort(voipEventInfos);
			mainModel.getAgoraModel().onVoipInfoChange(voipEventInfos );
		}
		// The @ mention map is saved only when the batch had a non-zero event id.
		if(maxEventId != 0){
			mainModel.getDataManager().getMessageDao().saveAtMsgIds(atMsgIds);
			return new Pair<>(true, maxEventId);
		}
		return new Pair<>(false, (long)0);
	}

	/**
	 * Drops a stored session and its local data in order: its messages and session data are
	 * cleared, leaveForce(null) is called on the Agora model, the sticky flag is cleared and
	 * kExitSession is posted. A failing step is logged and the later steps are skipped. An unknown
	 * session id does nothing.
	 */
	private void removeSessionLocally(String sessionId) {
		SessionInfo sessionInfo = findSessionInfo(sessionId);
		if (sessionInfo == null) {
			return;
		}

		try {
			mainModel.getMsgModel()._clearMessageInfo(sessionId);
			mainModel.getDataManager().deleteSessionData(sessionId);

			mainModel.getAgoraModel().leaveForce(null);

			mainModel.getCollectionModel().updateStickySession(sessionId, false, 0);

			NotificationCenter.post("kExitSession",
					new Object[]{sessionId});
			Logger.info("delete session info :" + sessionId);
		} catch (Exception e) {
			Logger.error(e.toString());
		}
	}

    /**
     * Copies the locally kept fields (last read id, first msg id, visibility, session right) from
     * the stored copy onto the server's version, saves it blocking and returns the save result. A
     * deleted session is only marked deleted, asynchronously, and returns false, as does null.
     */
    private boolean refreshSessionInfo(SessionInfo sessionInfo){
        if( sessionInfo != null ){
            if( !sessionInfo.isDeleted() ){
                SessionInfo originInfo = mainModel.getDataManager().getSessionDao().getSession(sessionInfo.getSessionId(), true);
                sessionInfo.setLastReadMsgId(originInfo.getLastReadMsgId());
				sessionInfo.setFirstMsgId(originInfo.getFirstMsgId());
                sessionInfo.setVisibility(originInfo.getVisibility());
				sessionInfo.setSessionRight(originInfo.getSessionRight());
                return mainModel.getDataManager().saveSessionBlocking(sessionInfo);
            }else{
                signSessionDeleted(sessionInfo.getSessionId());
            }
        }

        return false;
    }

	@Override
	public void pushHasRead(String sessionId) {
		mainModel.getDataManager().markSessionRead(sessionId);
	}

    /**
     * Resets local message-id markers when the server's max msg id falls below the stored native
     * first msg id or below a positive stored max show id. For example, a stored show id of 500
     * against a server max of 300 triggers it. The native first id becomes the server's first msg
     * id, the show id becomes 0 and the message load position is cleared.
     */
    private void resetInvalidMsgIds(List sessionInfoList){
        for(Iterator iterator = sessionInfoList.iterator(); iterator.hasNext();){
            SessionInfo sessionInfo = (SessionInfo)iterator.next();
            String sessionId = sessionInfo.getSessionId();
            long first = mainModel.getDataManager().getSessionDao().getNativeFirstMsgId(sessionId);
            long show = mainModel.getDataManager().getSessionDao().getMaxShowMsgId(sessionId);
			boolean invileflag = false;
            if(first > 0 && sessionInfo.getMaxMsgId() < first){
                invileflag = true;
            }
            if( ( show > 0 && sessionInfo.getMaxMsgId() < show ) || invileflag){
                mainModel.getDataManager().getSessionDao().setNativeFirstMsgId(sessionId, sessionInfo.getFirstMsgId());
                mainModel.getDataManager().getSessionDao().setMaxShowMsgId(sessionId, 0);
                mainModel.getMsgModel().clearLoadMessageId(sessionId);
            }
        }
    }

	/**
	 * Merges list 2 into list 1 by session id, then returns list 1, mutated and sorted by
	 * SessionInfo's natural order. When SessionDb.isNewer holds for a pair, list 2's entry
	 * replaces list 1's. Otherwise list 1's entry is kept, and pushHasRead is called if its last
	 * read id is ahead. List-2 sessions with no match are appended.
	 */
	@SuppressWarnings("rawtypes")
	private List mergeSessions(List sessionInfoList1, List sessionInfoList2) {
		for (int i = 0; i < sessionInfoList2.size(); i++) {
			SessionInfo sessionInfo2 = (SessionInfo) sessionInfoList2.get(i);

			boolean found = false;
			for (int j = 0; j < sessionInfoList1.size(); j++) {
				SessionInfo sessionInfo1 = (SessionInfo) sessionInfoList1
						.get(j);

				if (sessionInfo1.getSessionId().equals(
						sessionInfo2.getSessionId())) {
					if (SessionDb.isNewer(sessionInfo1, sessionInfo2)) {
						sessionInfoList1.set(j, sessionInfo2);
						found = true;
						break;
					} else {
						found = true;
                        if(sessionInfo1.getLastReadMsgId() > sessionInfo2.getLastReadMsgId()){
                            pushHasRead(sessionInfo1.getSessionId());
                        }
					}
				}
			}

			if (!found) {
				sessionInfoList1.add(sessionInfo2);
			}
		}

		Collections.sort(sessionInfoList1);

        return sessionInfoList1;
	}

	/**
	 * Returns Pair(code, sessions). The code is 5010031 with null when requestHistorySnippets(0,
	 * 200) returns null, and 5010032 with null when requestUnreadSnippets does. Otherwise the
	 * merged list comes back with code 0, or with 5010033 when fillSessionDetails reports failure.
	 */
	@SuppressWarnings("rawtypes")
	private Pair pullSessionsFromServer() {
		List sessionInfoList1 = mainModel.getDataManager().getSessionDao()
				.requestHistorySnippets(0, 200);
		if (sessionInfoList1 == null) {
			return new Pair<>(5010031, null);

		}

		List sessionInfoList2 = mainModel.getDataManager().getSessionDao()
				.requestUnreadSnippets();
		if (sessionInfoList2 == null) {
			return new Pair<>(5010032, null);
		}

		Collections.sort(sessionInfoList1);
		Collections.sort(sessionInfoList2);

		List sessionInfoList = mergeSessions(sessionInfoList1, sessionInfoList2);

		boolean ret = mainModel.getDataManager().getSessionDao()
				.fillSessionDetails(sessionInfoList);

		fillSystemTitles(sessionInfoList);

		resetInvalidMsgIds(sessionInfoList);

		return new Pair<>(ret ? 0
				: 5010033, sessionInfoList);
	}

	/**
	 * Gives system and broadcast sessions that lack a title their localized default title.
	 */
	@SuppressWarnings("rawtypes")
	private void fillSystemTitles(List sessionInfoList) {
		for (Iterator iterator = sessionInfoList.iterator(); iterator
				.hasNext();) {
			SessionInfo sessionInfo = (SessionInfo) iterator
					.next();

			if (sessionInfo.isSystem()
					&& StringUtils.isEmptyOrNull(sessionInfo.getTitle())) {
				sessionInfo.setTitle(ResourceUtils.getFormattedString(R.string.systemTitleId));
			}else if( sessionInfo.isBroadcast()
					&& StringUtils.isEmptyOrNull(sessionInfo.getTitle())){
				sessionInfo
						.setTitle(ResourceUtils.getFormattedString(R.string.broadcastTitleId));
			}
		}
	}

	ModelManager mainModel;

	/**
	 * Set together with fileAppRecovered by recoverFileApp when recovery returns a session.
	 * FindSessionsTask then re-adds that session to the list if it is missing.
	 */
	String fileAppSessionId;

	public boolean fileAppRecovered;

	private boolean initialized = true;

	/**
	 * Counts findNewestSessions calls since the last scan started: 1 while a scan runs alone, more
	 * when calls arrive during it. Only FindSessionsDoneTask decrements or resets it.
	 */
	int findNewestCount = 0;

	/**
	 * Maps a session id to the SessionInfo with the highest oldMaxMsgId seen so far. It persists
	 * across restoreOldMaxMsgIds calls and is updated by the old-message sync task.
	 */
	private HashMap oldSessionInfos = new HashMap();

	/**
	 * Passes (session id, max msg id) pairs to findMessagesByKeys in batches of 100, clearing the
	 * list after each call. For example, 250 sessions give calls of 100, 100 and 50.
	 */
	final void saveMaxMsgIds(List sessions){
		List sessionIds = new ArrayList();
		for(Iterator iterator = sessions.iterator(); iterator.hasNext();){
			SessionInfo sessionInfo = (SessionInfo) iterator.next();
			sessionIds.add( new Pair<>(sessionInfo.getSessionId(), sessionInfo.getMaxMsgId()));

			if( sessionIds.size()%100 == 0 ){
				mainModel.getDataManager().getMessageDao().findMessagesByKeys(sessionIds);
				sessionIds.clear();
			}
		}
		if( sessionIds.size() > 0 ){
			mainModel.getDataManager().getMessageDao().findMessagesByKeys(sessionIds);
		}
	}

	/**
	 * Compares each stored session's max msg id with the highest value remembered in
	 * oldSessionInfos. oldMaxMsgId is first raised to the session's own max. A record above the
	 * remembered one replaces it. A record below it means the stored max went backwards: it takes
	 * the remembered value and a sync is scheduled. For example, remembered 800 with stored max
	 * 500 schedules a sync of 501 to 800.
	 */
	final void restoreOldMaxMsgIds(){
		List oldLocalSessions = mainModel.getDataManager().getSessionDao().listSessions();
		Logger.error("deleteOldMessageInfo2 saveOldLocalSessions " + oldLocalSessions.size());
		if( oldLocalSessions.size() > 0 ){
			SessionInfo sessionInfo;
			for(int i = 0; i < oldLocalSessions.size(); i++){
				sessionInfo = (SessionInfo)oldLocalSessions.get(i);
				if( sessionInfo.getMaxMsgId() >= sessionInfo.getOldMaxMsgId() ){
					sessionInfo.setOldMaxMsgId( sessionInfo.getMaxMsgId() );
				}
				if( !oldSessionInfos.containsKey(sessionInfo.getSessionId()) ){
					oldSessionInfos.put(sessionInfo.getSessionId(), sessionInfo);
				} else {
					SessionInfo oldSessionInfo = (SessionInfo) oldSessionInfos.get(sessionInfo.getSessionId());
					if( sessionInfo.getOldMaxMsgId() > oldSessionInfo.getOldMaxMsgId() ){
						oldSessionInfos.put(sessionInfo.getSessionId(), sessionInfo);
					}else if(sessionInfo.getOldMaxMsgId() < oldSessionInfo.getOldMaxMsgId()){
						sessionInfo.setOldMaxMsgId(oldSessionInfo.getOldMaxMsgId());
						scheduleOldMessageSync(sessionInfo);
					}
				}
			}
		}
	}

	/**
	 * Scheduled at most once per session id for the life of this object, because ids are never
	 * removed from oldSyncSessionIds.
	 */
	private void scheduleOldMessageSync(final SessionInfo sessionInfo){
		if( oldSyncSessionIds.contains(sessionInfo.getSessionId()) ){
			return ;
		}
		oldSyncSessionIds.add(sessionInfo.getSessionId());
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			protected void run() {
				List oldMessages = new ArrayList();
				long maxMsgId = sessionInfo.getMaxMsgId();
				long oldMaxMsgId = sessionInfo.getOldMaxMsgId();
				MessageInfo oldMessageInfo = mainModel.getDataManager().getMessageDao().getMessage(sessionInfo.getSessionId(), maxMsgId);
				MessageInfo[] messageInfos = mainModel.getDataManager().getMessageDao().getMessages(sessionInfo.getSessionId(),
						maxMsgId + 1, oldMaxMsgId);
				// Messages from maxMsgId + 1 to oldMaxMsgId are kept. When the message at maxMsgId
				// is stored, only messages sent after it count.
				if( oldMessageInfo != null ){
					long oldMaxSendTime = oldMessageInfo.getSendTime();
					for(MessageInfo messageInfo : messageInfos){
						long msgId = messageInfo.getMsgId();
						long sendTime = messageInfo.getSendTime();
						if(msgId > maxMsgId && sendTime > oldMaxSendTime) {
							oldMessages.add(messageInfo);
						}
					}
				} else {
					for(MessageInfo messageInfo : messageInfos){
						if(messageInfo.getMsgId() > maxMsgId) {
							oldMessages.add(messageInfo);
						}
					}
				}

				if( !oldMessages.isEmpty() ){
					List localMessages = new ArrayList();
					// Each kept message gets a fractional local id between maxMsgId and maxMsgId +
					// 1, and digitScale keeps the fraction below 1. For example, max 500 with 12
					// messages gives scale 100 and ids 500.01 to 500.12.
					double temp = digitScale(oldMessages.size());
					for(int i = 0; i < oldMessages.size(); i++){
						MessageInfo tempMsgInfo = (MessageInfo)oldMessages.get(i);
						//用最大的msgid时加上一个系数，避免本地msgid重复
						double newDoubleMsgId = maxMsgId + (i+1)/temp;
						Logger.info("double msgid :" + newDoubleMsgId);
						tempMsgInfo.setOldLocalMsgId(newDoubleMsgId);
						localMessages.add(tempMsgInfo);
						((MessageInfo) oldMessages.get(i)).setDeleted();
					}
					mainModel.getDataManager().getMessageDao().saveOldLocalMessages(localMessages);
				}

				// When the sync ends, the remembered mark drops to the current max, and messages
				// above it are removed by refreshOldMessages and one more deleteOldMessages call.
				sessionInfo.setOldMaxMsgId(sessionInfo.getMaxMsgId());
				oldSessionInfos.put(sessionInfo.getSessionId(), sessionInfo);

				refreshOldMessages(sessionInfo, maxMsgId, oldMaxMsgId);
				mainModel.getDataManager().getMessageDao().deleteOldMessages(sessionInfo.getSessionId(), sessionInfo.getMaxMsgId());
			}
		});
	}

	/**
	 * Deletes messages above the session's max msg id with three delete methods in turn. Between
	 * them it re-reads the range minMsgId + 1 to maxMsgId and logs the counts against the
	 * original.
	 */
	private void refreshOldMessages(SessionInfo sessionInfo, long minMsgId, long maxMsgId){
		MessageDatabase messageDb = mainModel.getDataManager().getMessageDao();
		MessageInfo[] messageInfos = messageDb.getMessages(sessionInfo.getSessionId(), minMsgId + 1, maxMsgId);
		mainModel.getDataManager().getMessageDao().deleteOldMessages(sessionInfo.getSessionId(), sessionInfo.getMaxMsgId());
		MessageInfo[] messageInfos2 = messageDb.getMessages(sessionInfo.getSessionId(), minMsgId + 1, maxMsgId);
		Logger.info("messageInfos2 :" + messageInfos2.length + " old :" + messageInfos.length);
		mainModel.getDataManager().getMessageDao().deleteOldMessagesRaw(sessionInfo.getSessionId(), sessionInfo.getMaxMsgId());
		MessageInfo[] messageInfos3 = messageDb.getMessages(sessionInfo.getSessionId(), minMsgId + 1, maxMsgId);
		mainModel.getDataManager().getMessageDao().deleteOldMessagesSql(sessionInfo.getSessionId(), sessionInfo.getMaxMsgId());
		Logger.info("messageInfos3 :" + messageInfos3.length + " old :" + messageInfos.length);
	}

	// 返回大于i的位数对应的10的幂
	private int digitScale(int i){
		// For example, 0 gives 1, 9 gives 10, 12 gives 100 and 100 gives 1000, so a count divided
		// by its scale stays below 1.
		int result = 1;
		while( i >= 1 ){
			i /= 10;
			result *= 10;
		}
		return result;
	}

	private List oldSyncSessionIds = new ArrayList();

	/**
	 * Appends the stored session with this id when the list lacks it. Nothing happens if it is
	 * already listed or is not stored.
	 */
	final void addSessionIfMissing(List sessionInfoList, String sessionId) {
		for (int i = 0; i < sessionInfoList.size(); i++) {
			if (((SessionInfo) sessionInfoList.get(i)).getSessionId().equals(sessionId)) {
				return;
			}
		}
		SessionInfo sessionInfo = findSessionInfo(sessionId);
		if (sessionInfo != null) {
			sessionInfoList.add(sessionInfo);
		}
	}

	/**
	 * Passes the message's session id, msg id and send time to updateSessionMaxMsgId, with the
	 * flag set to true.
	 */
	@Override
	protected void updateSessionWithLastMessageInfo(MessageInfo messageInfo) {
		long gid = mainModel.getYdAccountInfo().getGid();
		long sender = messageInfo.getSender();
		mainModel.getDataManager().updateSessionMaxMsgId(messageInfo.getSessionId(),
				messageInfo.getMsgId(), messageInfo.getSendTime(), true);

	}

	@Override
	public SessionInfo findSessionInfo(String sessionId) {
		return mainModel.getDataManager().getSessionDao().getSession(sessionId,true);
	}

	/**
	 * Looks up the stored session on the global executor. When fetch is set and the session is
	 * missing, it is fetched from the server and saved. The sticky time is filled from the app
	 * state cache, and the callback runs on the global executor thread with the session or null.
	 */
	@Override
	public void findSessionInfo(final String sessionId, final boolean fetch, final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				SessionInfo sessionInfo = mainModel.getDataManager()
						.getSessionDao().getSession(sessionId, true);
				if (fetch) {
					if (sessionInfo == null) {
						sessionInfo = mainModel.getDataManager().getSessionDao().fetchSession(sessionId);
						mainModel.getDataManager().saveSession(sessionInfo);
					}
				}

				if( sessionInfo != null ){
					sessionInfo.setStickyTime(mainModel.getDataManager().getAppStateCache().getStickyValue(sessionId));
				}

				if (callback != null) {
					callback.onFinished(sessionInfo);
				}
			}
		});
	}

	/**
	 * Picks the show message for one session the same way as the list scan, with the last of the
	 * session's temporary messages, if any, as the override. A null result means the session is
	 * hidden.
	 */
	@Override
	public MessageInfo findMessageInfo(String sessionId) {
		SessionInfo sessionInfo = findSessionInfo(sessionId);
		List deletedSessionIds = mainModel.getDataManager().getAppStateCache()
				.getDeletedSessions();

		List tempMessageInfos = mainModel.getDataManager().getMessageDao().listTmpMessages(sessionId);
		MessageInfo tempMsgInfo = null;
		if ( tempMessageInfos != null ){
			tempMsgInfo = (MessageInfo) tempMessageInfos.get(tempMessageInfos.size() - 1);
		}
		return findShowMessage(sessionInfo, deletedSessionIds, tempMsgInfo);
	}

	@Override
	public long findNativeFirstMsgId(String sessionId) {
		return mainModel.getDataManager().getSessionDao().getNativeFirstMsgId(sessionId);
	}

	/**
	 * Fetches the session from the server on the global executor, saves it, and returns it to the
	 * callback on the main executor.
	 */
	@Override
	public void pullSessionInfo(final String sessionId, final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				final SessionInfo sessionInfo = mainModel.getDataManager()
						.getSessionDao().fetchSession(sessionId);

				mainModel.getDataManager().saveSession(sessionInfo);

				if (callback != null) {
					TaskManager.getMainExecutor().post(new Task() {
						@Override
						public void run() {
							callback.onFinished(sessionInfo);
						}
					});

				}
			}
		});

	}

	/**
	 * Loads a page of up to 100 history snippets starting from flag, saves them and filters the
	 * list. It then builds an index-aligned list of show messages, dropping hidden sessions. The
	 * callback gets Pair(sessions, messages) on the global executor thread.
	 */
	@Override
	public void pullSessionInfos(final long flag, final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@SuppressWarnings("rawtypes")
			@Override
			public void run() {
				List sessionInfoList = mainModel.getDataManager()
						.getSessionDao().getHistorySnippets(flag, 100);
				if (sessionInfoList == null) {
					sessionInfoList = new ArrayList();
				}

				mainModel.getDataManager().saveSessions(
						new ArrayList<SessionInfo>(sessionInfoList));

				// The saved copy was taken before filterSessions runs on the original list.
				mainModel.getDataManager().getSessionDao()
						.filterSessions(sessionInfoList);

				// Called for its side effects only: missing last messages are fetched and session
				// max ids are raised before findMessageInfo reads them.
				fillLastMessages(sessionInfoList);

				List messageInfoList = new ArrayList(
						sessionInfoList.size());
				for (int i = 0; i < sessionInfoList.size(); i++) {
					MessageInfo messageInfo = findMessageInfo(((SessionInfo)sessionInfoList.get(i)).getSessionId());
					if( messageInfo == null ){
						sessionInfoList.remove(i);
						i--;
						continue;
					}
					messageInfoList.add(messageInfo);
				}

				final Pair ret = new Pair<>(
						sessionInfoList, messageInfoList);
				if (callback != null) {
					callback.onFinished(ret);
				}
			}
		});
	}

	/**
	 * Lists stored sessions for sharing. When none are stored, it pulls from the server, saves,
	 * and re-reads storage. The result is sorted with the file app session first and the rest in
	 * natural order, so [A, file app, B] becomes [file app, A, B] when A precedes B. The callback
	 * runs on the global executor thread.
	 */
	@Override
	public void findNewestSessionsForShare(final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				List sessionInfoList = mainModel.getDataManager()
						.getSessionDao().listSessions();

				if( sessionInfoList == null || sessionInfoList.size() == 0 ) {
					Pair p = pullSessionsFromServer();
					if ( p == null || p.second == null ) {
						sessionInfoList = new ArrayList();
					} else {
						sessionInfoList = (List) p.second;
					}
					if (sessionInfoList.size() > 0) {
						mainModel.getDataManager()
								.saveSessions(sessionInfoList);
						SessionPresenter.setIsLoadSession(true);
						sessionInfoList = mainModel.getDataManager().getSessionDao().listSessions();
					}
				}

				UIModel.setStickyTimeIfExist(sessionInfoList, (Map) mainModel.getDataManager().getAppStateCache().getStickySessions());

				Collections.sort(sessionInfoList, new Comparator<SessionInfo>() {
					public int compare(SessionInfo o1, SessionInfo o2) {
						boolean fileApp1 = o1.isFileApp();
						boolean fileApp2 = o2.isFileApp();
						if (fileApp1 ^ fileApp2) {
							return fileApp1 ? -1 : 1;
						} else {
							return o1.compareTo(o2);
						}
					}
				});

				if (callback != null)
					callback.onFinished(sessionInfoList);
			}
		});
	}

	/**
	 * Filters the caller's list down to shareable sessions and drops single-user sessions whose
	 * other user is deleted. It then drops sessions that findShowMessage would hide, except the
	 * file app, which is kept. The callback gets the result on the global executor thread.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void mergeNewestSessionsForShare(final List sessionInfoList,
			final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				final List sessions = new ArrayList();

				List sessionInfoModelList = (List) sessionInfoList
						.stream()
						.filter(sessionInfo -> isEligibleSession((SessionInfo) sessionInfo))
						.collect(Collectors.toList());

				for (int i = 0; i < sessionInfoModelList.size(); i++) {
					SessionInfo sessionInfo = (SessionInfo) sessionInfoModelList
							.get(i);
					if (!sessionInfo.isSession()) {
						long gid = sessionInfo.getOtherGid();
						// A zero other gid skips the user lookup and keeps the session.
						if (gid != 0L) {
							UserInfo userInfo = mainModel.getOrgModel()
									.findUserInfo(gid, true);
							if (userInfo.isDeleted()) {
								Logger.info("remove");
								continue;
							} else {
								sessions.add(sessionInfo);
							}
						} else {
							sessions.add(sessionInfo);
						}
					} else {
						sessions.add(sessionInfo);
					}
				}

				List deletedSessionIds = mainModel.getDataManager().getAppStateCache().getDeletedSessions();
				HashMap failSendMap = mainModel.getDataManager().getMessageDao().loadLatestTmpMessages();

				// saveMaxMsgIds runs before the hide check, as in FindSessionsTask.
				saveMaxMsgIds(sessions);

				for (int i = 0; i < sessions.size(); i++) {
					if (((SessionInfo) sessions.get(i)).isFileApp()) {
						continue;
					}
					MessageInfo showMessage = findShowMessage((SessionInfo) sessions.get(i), deletedSessionIds,
							(MessageInfo) failSendMap.get(((SessionInfo) sessions.get(i)).getSessionId()));
					if (showMessage == null) {
						sessions.remove(i);
						i--;
						continue;
					}
				}

				if (callback != null)
					callback.onFinished(sessions);
			}

			// Excludes system, broadcast, assistant, deleted and sms sessions, and all app
			// sessions except the file app.
			private static boolean isEligibleSession(SessionInfo sessionInfo) {
				return !sessionInfo.isSystem() && !sessionInfo.isBroadcast() &&
						!sessionInfo.isAssistant() && (!sessionInfo.isAppSession() || sessionInfo.isFileApp()) && !sessionInfo.isDeleted() && !sessionInfo.isSms();
			}
		});
	}

	/**
	 * Coalesces repeated calls. The first posts a FindSessionsTask; later calls while it is
	 * pending only bump the counter, and FindSessionsDoneTask then starts a single rerun. For
	 * example, three calls during a scan leave 3. The done task decrements to 2, resets to 0 and
	 * reruns with the first call's callback, so the later callbacks are not used.
	 */
	@Override
	public void findNewestSessions(final TaskCallback callback) {
		findNewestCount++;
		if (findNewestCount > 1) {
			return;
		}

		TaskManager.getGlobalExecutor().post(new FindSessionsTask(this, callback));
	}

	/**
	 * Reads the stored session only to get isInter for the server call. After a successful save,
	 * both kSessionAdminChangeNotifyCheckMute and kSessionAdminChange are posted.
	 */
	@Override
	public void delAdminList(final String sessionId,final ArrayList list,final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
				SessionInfo info = mainModel.getSessionModel().findSessionInfo(sessionId);
				Pair pair = mainModel.getDataManager().getSessionDao().removeAdmins(info.isInter(), sessionId, list);
				if( notifyResult(pair, callback) ){
					NotificationCenter.post("kSessionAdminChangeNotifyCheckMute", new Object[]{sessionId});
					NotificationCenter.post(
							"kSessionAdminChange",
							new Object[] { sessionId });
				}
			}
		});
	}

	/**
	 * Same flow as delAdminList, using addAdmins.
	 */
	@Override
	public void addAdminList(final String sessionId,final ArrayList list,final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
				SessionInfo info = mainModel.getSessionModel().findSessionInfo(sessionId);
				Pair pair = mainModel.getDataManager().getSessionDao().addAdmins(info.isInter(), sessionId, list);
				if( notifyResult(pair, callback) ){
					NotificationCenter.post("kSessionAdminChangeNotifyCheckMute", new Object[]{sessionId});
					NotificationCenter.post(
							"kSessionAdminChange",
							new Object[] { sessionId });
				}
			}
		});
	}

	@Override
	protected void clearAtMsg() {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				mainModel.getDataManager().getMessageDao().clearAtMsgIdCache();
			}
		});
	}

	/**
	 * Needs no stored session and posts no change notification itself.
	 */
	@Override
	public void updateGroup(final String sessionId,final boolean group, final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
				Pair pair = mainModel.getDataManager().getSessionDao().updateGroupFlag(sessionId, group);
				notifyResult(pair, callback);
			}
		});
	}

	/**
	 * Posts no change notification itself; only the callback reports the result.
	 */
	@Override
	public void updateRight(final String sessionId,final int right, final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
				SessionInfo info = mainModel.getSessionModel().findSessionInfo(sessionId);
				Pair pair = mainModel.getDataManager().getSessionDao().updateRight(info.isInter(), sessionId, right);
                notifyResult(pair, callback);
			}
		});
	}

	/**
	 * Same flow as delAdminList, with updateOwner setting the new owner gid.
	 */
	@Override
	public void updateAdmin(final String sessionId, final long gid, final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
				SessionInfo info = mainModel.getSessionModel().findSessionInfo(sessionId);
				Pair pair = mainModel.getDataManager().getSessionDao().updateOwner(info.isInter(), sessionId, gid);
				if (notifyResult(pair, callback)) {
					NotificationCenter.post("kSessionAdminChangeNotifyCheckMute", new Object[]{sessionId});
					NotificationCenter.post("kSessionAdminChange", new Object[]{sessionId});
				}
			}
		});
	}

	/**
	 * When a session that is not inter would gain members from another enterprise, nothing is
	 * added to it. Instead, a new multi-member session is created from the new and existing
	 * members with the same title, and the callback is not called. The passed members list is
	 * extended in place.
	 */
	@Override
	public void pushUpdateMemberForAdd(final String sessionId,final List members, final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
				SessionInfo info = mainModel.getSessionModel()
						.findSessionInfo(sessionId);
				if (!info.isInter() && DisplayUtils.containsOtherEnt(members)) {
					members.addAll(info.getMember());
					createMutipleSession(members, StringUtils.isEmptyOrNull(info.getTitle())?"":info.getTitle());
					return;
				}
				Pair pair = mainModel
						.getDataManager()
						.getSessionDao()
						.addMembers(info.isInter(), sessionId, members);
				if (notifyResult(pair, callback)) {
                    NotificationCenter.post("kSessionMemberChange", new Object[] { sessionId });
                }
			}
		});
	}

	/**
	 * kSessionMemberChange is posted only after a successful save.
	 */
	@Override
	public void pushUpdateMemberForRemove(final String sessionId,final List members, final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
				SessionInfo info = mainModel.getSessionModel().findSessionInfo(sessionId);
				Pair pair = mainModel
						.getDataManager()
						.getSessionDao()
						.removeMembers(info.isInter(), sessionId, members);
				if( notifyResult(pair, callback) ){
                    NotificationCenter.post("kSessionMemberChange", new Object[] { sessionId });
                }
			}
		});
	}

	/**
	 * kSessionTitleChange carries the requested title, posted after a successful save.
	 */
	@Override
	public void pushUpdateTitle(final String sessionId,final String title, final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
				SessionInfo info = mainModel.getSessionModel().findSessionInfo(sessionId);
				Pair pair = mainModel
						.getDataManager()
						.getSessionDao()
						.updateTitle(info.isInter(), sessionId, title, false);
				if (notifyResult(pair, callback)) {
                    NotificationCenter.post(
                            "kSessionTitleChange",
                            new Object[] { sessionId, title });
                }
			}
		});
	}

	/**
	 * Acts only when no session is stored or the pushed version is newer. The fetched session is
	 * saved and compared with the previous copy to post change notifications.
	 */
	@Override
	protected void receiveSessionChangedPush(final PushSessionInfo push) {
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
				if (Logger.DEBUG) {
					Logger.debug("session msg:" + push.getSessionId() + "," + push.getSessionVer());
				}
				SessionInfo info = findSessionInfo(push.getSessionId());
				if ( info == null || info.getVersion() < push.getSessionVer() ) {
					SessionInfo sessionInfo = mainModel.getDataManager().getSessionDao().fetchSession(push.getSessionId());
					if (sessionInfo == null) {
						return;
					}
					mainModel.getDataManager().saveSessionBlocking(sessionInfo);

					String sessionId = sessionInfo.getSessionId();
					String title = sessionInfo.getTitle();
					if (info == null ||
							(title != null && !title.equals(info.getTitle()))) {
						NotificationCenter.post(
								"kSessionTitleChange",
								new Object[] { sessionId, title });
					}

					// Only member counts are compared, so a change that keeps the count posts no
					// kSessionMemberChange.
					if( info == null || sessionInfo.getMember().size() != info.getMember().size() ) {
						NotificationCenter.post(
								"kSessionMemberChange",
								new Object[] { sessionId });

					}

					if (info != null) {
						// An initiator change posts an admin change, plus the mute check when the
						// account is admin before or after. A right change is reported only when
						// the initiator is unchanged.
						if (info.getInitiator() != sessionInfo.getInitiator()) {
							long gid = mainModel.getDataManager().getAccountInfo().getGid();
							NotificationCenter.post("kSessionAdminChange",
									new Object[]{sessionId});
							if(sessionInfo.isAdmin(gid) || info.isAdmin(gid)){
								NotificationCenter.post("kSessionAdminChangeNotifyCheckMute",
										new Object[]{sessionId});
							}
						} else if (info.getRight() != sessionInfo.getRight()) {
							NotificationCenter.post("kSessionRightChange",
									new Object[]{sessionId});
						}
					}

				}
			}
		});
	}

    /**
     * Starts a pull with after set to false, so the Agora login step is skipped.
     */
    @Override
    public void loginSuccess() {
        pullNewestSessions(false);
    }

    /**
     * Null or empty does nothing. One uid opens a single session; more open a multi-member session
     * with the optional first title.
     */
    @Override
	public void createConversation(final List sessionUids, final String... title) {
		if( sessionUids == null || sessionUids.isEmpty() ){
			return ;
		}
		if( sessionUids.size() == 1 ){
			createSingleSession(((Long)sessionUids.get(0)).longValue());
			return ;
		}
		createMutipleSession(sessionUids, title);
	}

	/**
	 * With the config flag at 1, or fewer than 2 members, a conversation is created directly; if
	 * there are no members, the callback gets 1 instead. Otherwise the callback gets 2 and nothing
	 * is created. The callback is not called when a conversation is created, and it is invoked
	 * without a null check.
	 */
	@Override
	public void createSessionByDeptWithAllMember(final long deptId, final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				List<Long> members = mainModel.getOrgModel().getAllMemberByDeptId(deptId);
				if (DisplayUtils.getConfigEnabledFlag() == 1 || members.size() < 2) {
					if (members.size() > 0) {
						createConversation(members);
					} else {
						TaskManager.getMainExecutor().post(new Task() {
							@Override
							public void run() {
								callback.onFinished(1);
							}
						});
					}
					return;
				}
				TaskManager.getMainExecutor().post(new Task() {
					@Override
					public void run() {
						callback.onFinished(2);
					}
				});
			}
		});
	}

	/**
	 * Members come from the UI department's users, minus the account itself. When it has no users,
	 * they come from the org department's users that are neither deleted nor fake. The same 1/2
	 * decision as createSessionByDeptWithAllMember follows.
	 */
	@Override
	public void createSessionByUiDepartmentInfo(final UIDepartmentInfo departmentInfo, final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				long gid = mainModel.getYdAccountInfo().getGid();
				ArrayList<UISimpleUserInfo> users = departmentInfo.getUsers();
				List members = new ArrayList();
				if (users != null && !users.isEmpty()) {
					for (UISimpleUserInfo userInfo : users) {
						if (userInfo.getGid() != gid) {
							members.add(Long.valueOf(userInfo.getGid()));
						}
					}
				} else {
					for (OrgDeptUserInfo deptUserInfo : (List<OrgDeptUserInfo>) mainModel.getDataManager().getOrgDao()
							.getDeptUsers(0, departmentInfo.getDeptId())) {
						UserInfo userInfo = mainModel.getOrgModel().findUserInfo(deptUserInfo.getGid().longValue());
						if (!userInfo.isDeleted() && !userInfo.isFake()) {
							members.add(deptUserInfo.getGid());
						}
					}
				}
				if (DisplayUtils.getConfigEnabledFlag() == 1 || members.size() < 2) {
					if (members.size() > 0) {
						createConversation(members);
					} else {
						TaskManager.getMainExecutor().post(new Task() {
							@Override
							public void run() {
								callback.onFinished(1);
							}
						});
					}
					return;
				}
				TaskManager.getMainExecutor().post(new Task() {
					@Override
					public void run() {
						callback.onFinished(2);
					}
				});
			}
		});
	}

	@Override
	public void createAppSession(String appId, TaskCallback callback){
		createAppSession(appId, null, callback);
	}

	/**
	 * A fresh UUID keys the error code for this attempt. The callback gets
	 * Pair(mainModel.getErrorCode(actionId), session) on the main executor.
	 */
	@Override
	public void createAppSession(final String appId, final AppInfo appInfo, final TaskCallback callback){
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
				final String actionId = UUID.randomUUID().toString();
				final SessionInfo sessionInfo = createAppSessionInternal(appId, appInfo, actionId);
				if (callback == null)
					return;

				TaskManager.getMainExecutor().post(new Task() {
					@Override
					public void run() {
						callback.onFinished(new Pair<>(mainModel
								.getErrorCode(actionId), sessionInfo));
					}
				});
			}
		});
	}

	/**
	 * The outcome is broadcast as CREATE_SINGLE_SESSION_SUCCESS with (success, session, error
	 * code) rather than returned.
	 */
	@Override
	public void createSingleSession(final long sessionUid) {
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
				String actionId = UUID.randomUUID().toString();
				SessionInfo sessionInfo = createSingleSessionIfNotExist(sessionUid, actionId);
				boolean success = sessionInfo != null;
				notifySingleSessionCreated(success, sessionInfo, mainModel
						.getErrorCode(actionId));
			}
		});
	}

	private void notifySingleSessionCreated(boolean success, SessionInfo sessionInfo, int code) {
		NotificationCenter.post("CREATE_SINGLE_SESSION_SUCCESS", new Object[]{
			success, sessionInfo, code
		});
	}

	private void notifyAppSessionCreated(boolean success, SessionInfo sessionInfo) {
		NotificationCenter.post("CREATE_APP_SESSION_SUCCESS", new Object[]{
			success, sessionInfo
		});
	}

	/**
	 * On failure the status is stored under actionId, but only when actionId is non-empty. It uses
	 * the JSON status code, or getErrorCode when there is no JSON. A successful result is saved
	 * before returning.
	 */
	private SessionInfo createSessionInternal(YDURL.ID id, String req, String actionId) {
		SessionInfo sessionInfo = (SessionInfo) CipherHttpRequests.post(id, req, new YDHttpCallback<SessionInfo>(){
			@Override
			public SessionInfo onFailure(YDHttpResponse response) {
				if (!StringUtils.isEmptyOrNull(actionId)) {
					int status = response.getJson() != null ? response
							.getJsonStatusCode() : response.getErrorCode();
					mainModel.setErrorCode(actionId, status);
				}
				return null;
			}

			@Override
			public SessionInfo onSuccess(YDHttpResponse response) {
				// A successful response must carry a sessInfo object, which parseFullSession turns
				// into the SessionInfo.
				JSONObject json = response.getJson().getJSONObject("sessInfo");

				return mainModel.getDataManager().getSessionDao()
						.parseFullSession(json);
			}
		});
		if(sessionInfo!=null) {
			mainModel.getDataManager().saveSessionBlocking(sessionInfo);
		}
		return sessionInfo;
	}

	/**
	 * Reuses the stored, non-deleted session for this gid pair without a network call. Otherwise
	 * it asks the server, using RCA SessionOpen for a user of another enterprise and
	 * Session.CreateSingle for everyone else.
	 */
	@Override
	protected SessionInfo createSingleSessionIfNotExist(long otherGid, String actionId) {
		long gid = mainModel.getYdAccountInfo().getGid();
		String sessionId = SessionInfo.createSessionId(gid, otherGid);
		SessionInfo sessionInfo = mainModel.getDataManager().getSessionDao().getSession(sessionId, false);
		if (sessionInfo != null && !sessionInfo.isDeleted()) {
			return sessionInfo;
		}

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("member", new long [] {otherGid});

		JSONObject parameter = new JSONObject();
		parameter.put("req", jsonObject);

		YDURL.ID id = UserInfo.isOtherEnt(otherGid) ?
				YDURL.RCA.SessionOpen :
				YDURL.Session.CreateSingle;
		return createSessionInternal(id, parameter.toJSONString(), actionId);
	}

	/**
	 * Runs on the global executor and first removes duplicates from the passed list in place. More
	 * than limit - 1 uids (for example above 199 with limit 200) ends with code 1 and no session.
	 * The result is broadcast as CREATE_MULTIPLE_SESSION_SUCCESS with 0 and the session, or with
	 * the stored error code and null.
	 */
	@Override
	public void createMutipleSession(final List sessionUids,
									 final String... title) {
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
				DisplayUtils.removeDuplicates(sessionUids);
				int limit = DisplayUtils.getConfigLimit();
				if( sessionUids.size() > limit - 1){
					notifyMultiSessionCreated(1, null);
					return;
				}

				// Any uid from another enterprise switches the request to RCA SessionOpen.
				boolean interSession = !DisplayUtils.containsOtherEnt(sessionUids);

				String titleString = title == null || title.length == 0 ? "" : title[0];
				JSONObject object = new JSONObject();
				object.put("title", titleString);
				object.put("isGroup", Boolean.FALSE);
				object.put("member", sessionUids);

				JSONObject parameter = new JSONObject();
				parameter.put("req", object);

				String actionId = UUID
						.randomUUID().toString();
				YDURL.ID id = interSession ? YDURL.Session.CreateMulti : YDURL.RCA.SessionOpen;
				SessionInfo sessionInfo = createSessionInternal(id, parameter.toJSONString(), actionId);
				if(sessionInfo!=null) {
					// The active time is set after createSessionInternal has already saved the
					// session, so only the broadcast object carries it.
					sessionInfo.setActiveTime(System.currentTimeMillis());
					Logger.info(String.format("time is %s", DateUtils.formatDateTime(sessionInfo.getActiveTime())));
				}

				notifyMultiSessionCreated(sessionInfo == null ? mainModel.getErrorCode(actionId) : 0, sessionInfo);
			}
		});
	}

    private void notifyMultiSessionCreated(int code, SessionInfo sessionInfo) {
		NotificationCenter.post("CREATE_MULTIPLE_SESSION_SUCCESS", new Object[] {
			code, sessionInfo
		});
	}

    /**
     * Removes the session on the server using its stored max msg id. On success that id goes to
     * updateSessionMaxMsg and the sticky flag is cleared. DELETE_SESSION_RESULT is posted either
     * way.
     */
    @Override
	public void deleteSession(final String sessionId) {
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
                long maxMsgId = mainModel.getDataManager().getSessionDao().getSession(sessionId, false).getMaxMsgId();
                boolean result = mainModel
						.getDataManager().getSessionDao()
						.removeSession(sessionId, maxMsgId);
                if (result) {
                    mainModel.getDataManager().getAppStateCache().updateSessionMaxMsg(sessionId, maxMsgId, false);
                    mainModel.getCollectionModel().updateStickySession(sessionId, false, 0);
                }
                notifySessionDeleted(result, sessionId);
			}
		});
	}

    private void notifySessionDeleted(boolean result, String sessionId) {
		NotificationCenter.post("DELETE_SESSION_RESULT", new Object[] {
			result, sessionId
		});
	}

	/**
	 * sessionIds holds Pairs whose first is the session id. On success, each session's stored max
	 * msg id goes to updateSessionMaxMsg. DELETE_MULTI_SESSION_RESULT is posted either way.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void deleteSessions(final List sessionIds) {
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
				boolean ret = mainModel.getDataManager().getSessionDao().removeSessions(sessionIds);
                if (ret) {
                    for (int i = 0; i < sessionIds.size(); i++) {
                        long maxMsgId = findSessionInfo(
                                (String) ((Pair) sessionIds.get(i)).first).getMaxMsgId();
                        mainModel.getDataManager().getAppStateCache().updateSessionMaxMsg(
                                (String) ((Pair) sessionIds.get(i)).first, maxMsgId, false);
                    }
                }
                notifyMultiSessionDeleted(ret, sessionIds);
			}
		});
	}

    private void notifyMultiSessionDeleted(boolean ret, List sessionIds) {
		NotificationCenter.post("DELETE_MULTI_SESSION_RESULT", new Object[] {
			ret, sessionIds
		});
	}

	/**
	 * Server code 0 also drops the session locally. The callback gets the raw Pair on the main
	 * executor.
	 */
	@Override
	public void dismiss(final String sessionId, final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				SessionInfo info = mainModel.getSessionModel().findSessionInfo(sessionId);
				final Pair pair = mainModel.getDataManager().getSessionDao().destroySession(info.isInter(), sessionId);
				if (((Integer) pair.first).intValue() == 0) {
					removeSessionLocally(sessionId);
				}
				if (callback != null) {
					TaskManager.getMainExecutor().post(new Task() {
						@Override
						public void run() {
							callback.onFinished(pair);
						}
					});
				}
			}
		});
	}

	/**
	 * Same flow as dismiss, using exitSession.
	 */
	@Override
	public void exit(final String sessionId, final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				SessionInfo info = mainModel.getSessionModel().findSessionInfo(sessionId);
				final Pair pair = mainModel.getDataManager().getSessionDao().exitSession(info.isInter(), sessionId);
				if (((Integer) pair.first).intValue() == 0) {
					removeSessionLocally(sessionId);
				}
				if (callback != null) {
					TaskManager.getMainExecutor().post(new Task() {
						@Override
						public void run() {
							callback.onFinished(pair);
						}
					});
				}
			}
		});
	}

	/**
	 * Does nothing if the session is not stored. Otherwise it flags the session deleted, saves it
	 * blocking and posts SESSION_IS_NOT_EXIST.
	 */
	@Override
	public void signSessionDeleted(final String sessionId) {
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
				SessionInfo info = findSessionInfo(sessionId);
				if( info != null ){
					info.setDeleted(true);
					mainModel.getDataManager().saveSessionBlocking(info);
					NotificationCenter.post( "SESSION_IS_NOT_EXIST", new Object[]{sessionId});
				}
			}
		});
	}

	@Override
	public long findMaxShowMsgId(String sessionId){
		return mainModel.getDataManager().getSessionDao().getMaxShowMsgId(sessionId);
	}

	/**
	 * Drafts are JSONObjects keyed by sessionId. The first match's atList is returned, or null
	 * when the session has no draft.
	 */
	@Override
	public JSONArray findDraftAtList(String sessionId) {
		List draftList = mainModel.getDataManager().getAppStateCache().getDrafts();
		for(int i = 0; i < draftList.size(); i++){
			if(((JSONObject)draftList.get(i)).getString("sessionId").equals(sessionId)){
				JSONArray atJsonList = ((JSONObject) draftList.get(i)).getJSONArray("atList");
				return atJsonList;
			}
		}
		return null;
	}

	@Override
	public JSONObject findDraftReference(String sessionId) {
		List draftList = mainModel.getDataManager().getAppStateCache().getDrafts();
		for(int i = 0; i < draftList.size(); i++){
			if(((JSONObject)draftList.get(i)).getString("sessionId").equals(sessionId)){
				JSONObject refJsonObj = ((JSONObject) draftList.get(i)).getJSONObject("reference");
				return refJsonObj;
			}
		}
		return null;
	}

	/**
	 * Returns an empty string, not null, when the session has no draft.
	 */
	@Override
	public String findDraftString(String sessionId) {
		List draftList = mainModel.getDataManager().getAppStateCache().getDrafts();
		for(int i = 0; i < draftList.size(); i++){
			if(((JSONObject)draftList.get(i)).getString("sessionId").equals(sessionId)){
				String draftString = ((JSONObject) draftList.get(i)).getString("content");
				return draftString;
			}
		}
		return "";
	}

	/**
	 * The ADD_DRAFT payload is the session id, the text, and whether a reference is attached.
	 */
	@Override
	public void addDraft(final String sessionId, final String draffString,final UIReferenceInfo referenceInfo, final List atList) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				mainModel.getDataManager().getAppStateCache().saveDraft(sessionId, draffString,referenceInfo,atList);
				NotificationCenter.post("ADD_DRAFT", new Object[] { sessionId ,draffString
						,referenceInfo==null?false:true,
				});
			}
		});
	}

	@Override
	public void handleEventList() {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() {
				processEvents();
			}
		});
	}

	/**
	 * Runs a full session sync on the global executor, guarded by pulling. It restores old max
	 * ids, pulls and merges sessions, and marks long unread backlogs read. It then fills last
	 * messages, loads member users, applies pending events, resets stale show ids and saves. Next
	 * it posts kSessionInfoList and kLoadSessionEnd and hands the code to callbacks[0] on this
	 * thread; other callbacks are ignored. Afterwards it notifies new messages, prefetches
	 * messages, checks avatars when the code is 0 and updates the assistant.
	 */
	@Override
	public void pullNewestSessions(final boolean after, final TaskCallback ... callbacks) {
		if( pulling ){
			return ;
		}
		pulling = true;
		TaskManager.getGlobalExecutor().post(new Task(){
			@Override
			public void run() {
				NotificationCenter.post("kLoadSessionStart", new Object[0]);
				if( Logger.DEBUG ){
					Logger.debug("network start pull sessions");
				}
				//先检查一下数据库里面是否有未处理的老session
				restoreOldMaxMsgIds();

				Pair p = pullSessionsFromServer();

				if( Logger.DEBUG ){
					Logger.debug("network start check or pull message");
				}

				// The code stays -1 only if the Pair is null; otherwise it is the Pair's code, and
				// a failed pull leaves an empty list.
				int code = -1;
				List sessionInfoList = new ArrayList();
				if( p != null ){
					code = (int) p.first;
					if( p.second != null ) {
						sessionInfoList = (List) p.second;
					}
				}

				saveMaxMsgIds(sessionInfoList);

				boolean debug = Logger.DEBUG;

				List flushList = new LinkedList();
				for(SessionInfo info : (List<SessionInfo>)sessionInfoList) {

					// A session with max msg id 0 has no messages and is not auto-marked read.
					if(info.getMaxMsgId() == 0) {
						continue;
					}

					SessionInfo oldSessionInfo = findSessionInfo(info.getSessionId());
					if(oldSessionInfo != null){
						// Large backlogs are marked read: more than 900 past the stored last read,
						// or more than 1000 past the server's. For example, max 5000 with a stored
						// last read of 4000 gives 1000 > 900. Sessions with no stored copy use
						// only the 1000 rule.
						if(info.getMaxMsgId() - oldSessionInfo.getLastReadMsgId() > 900
								|| info.getMaxMsgId() - info.getLastReadMsgId() > 1000) {

							info.setLastReadMsgId(info.getMaxMsgId());
							oldSessionInfo.setLastReadMsgId(info.getMaxMsgId());
							flushList.add(info);
						}
					} else {
						if(info.getMaxMsgId() - info.getLastReadMsgId() > 1000) {

							info.setLastReadMsgId(info.getMaxMsgId());
							flushList.add(info);
						}
					}

				}

				if(!flushList.isEmpty()) {
					mainModel.getDataManager().saveSessions(flushList);
				}

				// messageInfoList stays index-aligned with sessionInfoList and drives the
				// notification loop below. It reads maxShowId before the reset loop that follows.
				List<MessageInfo> messageInfoList = fillLastMessages(sessionInfoList);
				if (debug) {
					Logger.debug("network start check session's member");
				}
				List sessionUids = collectMembers(sessionInfoList);

				mainModel.getDataManager().getOrgDao()
						.loadUsers(sessionUids, true);

				if (debug) {
					Logger.debug("network start pull at message");
				}
				// Events are applied here on this thread, after member users are loaded.
				processEvents();

				// A stored show id is reset to 0 when the session is not stored or its stored max
				// msg id trails the server's, for example stored 90 against server 100. The result
				// becomes maxShowId on the server copy saved next.
				for( SessionInfo info : (List<SessionInfo>)sessionInfoList) {
					long maxShowMsgId = mainModel.getDataManager().getSessionDao().getMaxShowMsgId(info.getSessionId());
					if( maxShowMsgId != 0 ){
						SessionInfo sess = findSessionInfo(info.getSessionId());
						if( sess == null || sess.getMaxMsgId() < info.getMaxMsgId()) {
							mainModel.getDataManager().getSessionDao().setMaxShowMsgId(info.getSessionId(),0);
							maxShowMsgId = 0;
						}
					}

					info.setMaxShowId(maxShowMsgId);
				}

				if (debug) {
					Logger.debug("network start pull save sessions");
				}
				if (sessionInfoList.size() > 0) {
					mainModel.getDataManager().saveSessions(sessionInfoList);
					SessionPresenter.setIsLoadSession(true);
				}
				if( after ){
					mainModel.getAgoraModel().onLoginSuccess();
				}

				if (debug) {
					Logger.debug("network start pull app infos");
				}

				mainModel.getDataManager().getAppStateCache().loadStickySessions(true);
				mainModel.getCollectionModel().fetchShortCuts(null);

				// Cleared before the notifications and the follow-up loops, so a new pull can
				// start while this task still runs them.
				pulling = false;

				NotificationCenter.post("kSessionInfoList", new Object[]{code});

				NotificationCenter.post("kLoadSessionEnd", new Object[0]);
				if( callbacks.length > 0 ){
					callbacks[0].onFinished(code);
				}

				// Skips null slots (no last message fetched), deleted placeholders, and app
				// sessions whose app info is unknown. The chat that is currently open also gets
				// kPullNewSessionInfo.
				for(int i = 0; i < messageInfoList.size(); i++ ){
					MessageInfo messageInfo = (MessageInfo)messageInfoList.get(i);
					SessionInfo sessionInfo = (SessionInfo)sessionInfoList.get(i);
					if(messageInfo == null || messageInfo.isDeleted() ){
						continue;
					}

					if(sessionInfo.isAppSession()
							&& AppSessionManager.getAccountModel().getCollectionModel().findAppInfo(sessionInfo.getAppId(),false) == null) {
						continue;
					}

					NotificationImpl notificationImpl = YDApiClient.INSTANCE.getNotificationImpl();
					if (notificationImpl != null) {
						if (sessionInfo.getSessionId().equals(notificationImpl.nowChatSessionId())) {
							NotificationCenter.post("kPullNewSessionInfo", new Object[]{sessionInfo});
						}
						notificationImpl.onMessageInfo(messageInfo);
					}
				}
				
				if ( Logger.DEBUG ) {
					Logger.debug("network start beforehandPullMessageInfo");
				}
				// Prefetches ids maxShowMsgId - 20 to maxShowMsgId, for example 130 to 150 for
				// 150. A session whose id contains system- and whose show id is -1 instead has its
				// saved unread count zeroed, and NOTIFICATION_SYSTEM_UNREAD_FINISH is posted.
				for (int i = 0; i < sessionInfoList.size(); i++) {
					SessionInfo sessionInfo = (SessionInfo) sessionInfoList.get(i);
					long maxShowMsgId = sessionInfo.getMaxShowId();
					if (maxShowMsgId != -1) {
						DelegateService.getInstance()
								.beforehandPullMessageInfo(YDApiClient.INSTANCE.getContext(), sessionInfo.getSessionId(), maxShowMsgId - 20, maxShowMsgId);
					} else {
						if (sessionInfo.getSessionId().contains("system-") && maxShowMsgId == -1) {
							SharedPreferences.Editor editor = YDApiClient.INSTANCE.getContext().getSharedPreferences("PermissionCommon", 0).edit();
							editor.putInt("SystemSessionUnreadNumber", 0);
							editor.apply();
							NotificationCenter.post("NOTIFICATION_SYSTEM_UNREAD_FINISH", new Object[0]);
						}
					}
				}

				if( Logger.DEBUG ){
					Logger.debug("network start checkAvatarIfUpdated");
				}

				// Avatars are checked only when the pull code is 0. The key is the session id when
				// isSession holds and the other user's gid otherwise.
				if (code == 0) {
					for (int i = 0; i < sessionInfoList.size(); i++) {
						SessionInfo sessionInfo = (SessionInfo) sessionInfoList.get(i);
						String sessionId = sessionInfo.getSessionId();
						if (!sessionInfo.isSession()) {
							sessionId = sessionInfo.getOtherGid() + "";
						}
						DelegateService.getInstance().checkAvatarIfUpdated(YDApiClient.INSTANCE.getContext(), sessionId);
					}
				}

				mainModel.getAssistantModel().updateSessionInfoIfNeeded(after);
			}
		});
	}

	/**
	 * RecoverCallback records the recovery and delivers the SessionInfo, or null, to callback on
	 * the main executor.
	 */
	@Override
	public void recoverAppSession(final String appId, final TaskCallback callback) {
		createAppSession(appId, new RecoverCallback(this, callback));
	}

	/**
	 * A recovered session sets fileAppRecovered and fileAppSessionId, which FindSessionsTask uses
	 * to keep the file app in the list.
	 */
	@Override
	public void recoverFileApp(){
		recoverAppSession(SessionInfo.FILE_APP_ID, new TaskCallback<SessionInfo>() {
			public void handleSession(SessionInfo sessionInfo) {
				if (sessionInfo != null) {
					fileAppRecovered = true;
					fileAppSessionId = sessionInfo.getSessionId();
				}
			}
			@Override
			public void onFinished(SessionInfo sessionInfo) {
				handleSession(sessionInfo);
			}
		});
	}

	/**
	 * Posts the deleted mark asynchronously, then recreates the session: by members for a user
	 * session, or by app id for an app session. Other kinds are only marked.
	 */
	@Override
	protected void renew(String sessionId) {
		mainModel.getSessionModel().signSessionDeleted(sessionId);
		SessionInfo sessionInfo = mainModel.getDataManager().getSessionDao().getSession(sessionId, true);
		if (sessionInfo.isUser()) {
			renewSessionByMember(sessionId);
		} else if (sessionInfo.isAppSession()) {
			renewSessionByAppId(sessionInfo.getAppId());
		}
	}

	/**
	 * The callback ignores the result; a newly created session is announced only through
	 * CREATE_APP_SESSION_SUCCESS.
	 */
	@Override
	public void renewSessionByAppId(String appId) {
		createAppSession(appId, new TaskCallback<Pair>() {
			@Override
			public void onFinished(Pair result) {
			}
		});
	}

	/**
	 * Removes the first occurrence of the account's own gid from the member list before creating
	 * the conversation, so one remaining member gives a single session.
	 */
	@Override
	public void renewSessionByMember(String sessionId) {
		SessionInfo sessionInfo = mainModel.getDataManager().getSessionDao().getSession(sessionId, true);
		long gid = AppSessionManager.getAccountModel().getYdAccountInfo().getGid();
		List<Long> members = sessionInfo.getMember();
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).longValue() == gid) {
				members.remove(i);
				break;
			}
		}
		createConversation(members);
	}


	/**
	 * The session id is appId-gid, for example app a1 with gid 42 gives a1-42. A stored session,
	 * or else the server's, is reused unless it is missing or deleted; in that case a new one is
	 * created and notify is set. The title comes from findAppInfo, falling back to the passed
	 * appInfo. With neither, null is returned even though a session exists.
	 */
	private SessionInfo createAppSessionInternal(String appId, AppInfo appInfo, String actionId) {
		String sessionId = appId + "-" + mainModel
				.getYdAccountInfo().getGid();
		boolean notify = false;
		SessionInfo sessionInfo = mainModel.getDataManager()
				.getSessionDao().getSession(sessionId, false);
		if (sessionInfo == null) {
			sessionInfo = mainModel.getDataManager().getSessionDao()
					.fetchSession(sessionId);
		}
		if (sessionInfo == null || sessionInfo.isDeleted()) {
			JSONObject object = new JSONObject();
			object.put("appId", appId);
			sessionInfo = createSessionInternal(YDURL.Session.CreateAppSession, object.toJSONString(), actionId);
			notify = true;
		}
		if (sessionInfo != null) {
			AppInfo tmpAppInfo = mainModel.getCollectionModel().findAppInfo(appId, true);
			if (tmpAppInfo != null) {
				appInfo = tmpAppInfo;
			}
			if (appInfo != null) {
				String titleString = appInfo.getAppName();
				sessionInfo.setTitle(titleString);
				mainModel.getDataManager().saveSessionBlocking(sessionInfo);
			} else {
				sessionInfo = null;
			}
		}

		if (sessionInfo != null && notify) {
			notifyAppSessionCreated(true, sessionInfo);
		}

		return sessionInfo;

	}

	/**
	 * kSessionBackgroundChanged is posted only when setBackgroundInfo succeeds.
	 */
	@Override
	public void setDefaultBackground(final String sessionId, final String imgPath , final int textColor) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			protected void run() {
				if (mainModel.getDataManager().getSessionDao().setBackgroundInfo(sessionId, imgPath, textColor)) {
					NotificationCenter.post("kSessionBackgroundChanged", new Object[] {
							sessionId
					});
				}
			}
		});
	}

	@Override
	public Pair findBackground(String sessionId) {
		return mainModel.getDataManager().getSessionDao().getBackgroundInfo(sessionId);
	}

	@Override
	public boolean setBackgroundGlobal() {
		return mainModel.getDataManager().getSessionDao().clearBackgroundInfo();
	}

	/**
	 * createChatBackground must return a (path, color) Pair for the background to be stored. The
	 * callback gets the outcome on the main executor and must be non-null.
	 */
	@Override
	public void setBackground(final String sessionId, final String imgPath ,final TaskCallback callback) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			protected void run() {
				Pair createResult = ImagePresenter.createChatBackground(imgPath);
				boolean ret = createResult != null ? true : false;
				if (ret) {
					ret = mainModel.getDataManager().getSessionDao().setBackgroundInfo(sessionId, (String)createResult.first, (Integer)createResult.second);
				}
				if (ret) {
					NotificationCenter.post("kSessionBackgroundChanged", new Object[] {
							sessionId
					});
				}
				final boolean result = ret;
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
	 * data is Base64 (no wrapping) of UTF-8 JSON holding sessionId and on; a payload without both
	 * keys is ignored. On the main executor, the session's system notifications are cancelled and
	 * kSessionSilentModeChange is posted with (sessionId, on).
	 */
	@Override
	public void onSessionSetNoDisturb(final byte[] data){
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			protected void run() {
				final JSONObject jsonObject = JSON.parseObject(new String(Base64.decode(data, Base64.NO_WRAP), Charset.forName("UTF-8")));
				if(jsonObject==null)
					return;
				if(!jsonObject.containsKey("sessionId") || !jsonObject.containsKey("on"))
					return;
				final String sessionId = jsonObject.getString("sessionId");
				final boolean on = jsonObject.getBooleanValue("on");
				TaskManager.getMainExecutor().post(new Task() {
					@Override
					protected void run() {
						NotificationImpl notificationImpl = YDApiClient.INSTANCE.getNotificationImpl();
						if(notificationImpl!=null){
							notificationImpl.cancel(sessionId);
						}
						NotificationCenter.post("kSessionSilentModeChange", new Object[]{sessionId, on});
					}
				});
			}
		});
	}
}
