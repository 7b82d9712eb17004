/*
 * Manages the audio/video calling side of the SDK. It fetches the call-service app id and
 * certificate after login. It keeps a map from session id to the latest room state, built from
 * server pulls and pushed VoIP events. It drives the single current call through the shared
 * MediaChatInfo and a lazily started WorkerThread that owns the RtcEngine. Network requests run on
 * the global executor and results return to callers on the main executor. State changes reach the
 * UI as NotificationCenter posts and VideoConferenceHelper calls.
 */
package im.xinda.youdu.sdk.model;

import agora.openvcall.model.AGEventHandler;
import agora.openvcall.model.WorkerThread;

import android.widget.Toast;

import im.xinda.youdu.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.analytics.YDAnalytics;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.VideoConferenceHelper;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.AgoraInfo;
import im.xinda.youdu.sdk.item.MediaChatInfo;
import im.xinda.youdu.sdk.item.VoipEventInfo;
import im.xinda.youdu.sdk.item.VoipInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.DeviceUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.sdk.utils.ResourceUtils;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AgoraModel extends YDAgoraModel {
    ModelManager modelMgr;

    /**
     * Latest VoipInfo per session id, filled by pushed events and room pulls; onLoginSuccess swaps
     * in a rebuilt map rather than editing this one.
     */
    private HashMap<String, VoipInfo> map = new HashMap<>();
    private WorkerThread mWorkerThread;
    private AgoraInfo agoraInfo;
    /**
     * State of the one call this device is in, shared with the worker thread; leave() resets it.
     */
    private MediaChatInfo mediaChatInfo = new MediaChatInfo();

    /**
     * Analytics event key started when a call begins (a successful create or an incoming invite)
     * and consumed by leave(Reason) when the call ends.
     */
    String uuidKey;
    boolean isVideo;

    /**
     * Notification names posted through NotificationCenter; several carry the session id, sender
     * and device id as extra arguments.
     */
    public static final String kVoipUserReuse           = "kVoipUserReuse";
    public static final String kOnPullVoipSessions      = "kOnPullVoipSessions";
    public static final String kVoipTypeChanged         = "kVoipTypeChanged";
    public static final String kVoipInfoChanged         = "kVoipInfoChanged";
    public static final String kReceiverVoipInvite      = "kReceiverVoipInvite";
    public static final String kAgoraAppIdErrorNotificaiton = "kAgoraAppIdErrorNotificaiton";
    public static final String kVoipUserJoin            = "kVoipUserJoin";
    public static final String kVoipUserLeave           = "kVoipUserLeave";

    protected AgoraModel(ModelManager modelMgr) {
        this.modelMgr = modelMgr;
    }

    public AgoraInfo getAgoraInfo() {
        return agoraInfo;
    }

    /**
     * Stamps the current account's gid as the uid on every call, so callers always see this
     * account's id even after a reset.
     */
    public MediaChatInfo getMediaChatInfo() {
        mediaChatInfo.setUid((int) modelMgr.getYdAccountInfo().getGid());
        return mediaChatInfo;
    }

    public RtcEngine getRtcEngine() {
        return getWorkerThread().getRtcEngine();
    }

    /**
     * Returns 0 when the session is unknown, or when the room can be left but is inactive. Returns
     * 1 when the room is active, or when it is still open and this account has not joined. Returns
     * 2 when the room is still open and this account has joined.
     */
    public int getSessionVoipType(String sessionId) {
        int result;
        VoipInfo voipInfo = getVoipInfo(sessionId);
        if (voipInfo != null) {
            if (voipInfo.canLeave()) {
                result = voipInfo.isActive() ? 1 : 0;
            } else {
                result = voipInfo.isJoin(modelMgr.getYdAccountInfo().getGid()) ? 2 : 1;
            }
        } else {
            result = 0;
        }

        return result;
    }

    public VoipInfo getVoipInfo(String sessionId) {
        return map.get(sessionId);
    }

    /**
     * Synchronized so that concurrent callers get one shared thread; the first call starts it and
     * blocks until it reports ready.
     */
    public synchronized WorkerThread getWorkerThread() {
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread(YDApiClient.INSTANCE.getContext(), mediaChatInfo);
            mWorkerThread.start();
            mWorkerThread.waitForReady();
        }

        return mWorkerThread;
    }

    /**
     * For the local uid the answer comes from mediaChatInfo. For others it comes from the event
     * handler's record, and an unknown uid counts as muted when isOpen is false. This reads
     * mWorkerThread directly, so the worker thread must already exist.
     */
    public boolean isMutedVideo(long uid, boolean isOpen) {
        if (uid == getMediaChatInfo().getUid()) {
            return getMediaChatInfo().isMutedVideo();
        }

        Boolean isFinded = mWorkerThread.getEventHandler().isMutedVideo(uid);
        return isFinded != null ? isFinded.booleanValue() : !isOpen;
    }

    @Override
    public boolean isOpen() {
        return agoraInfo != null && agoraInfo.isOk();
    }

    public void addEventHandler(AGEventHandler handler) {
        getWorkerThread().getEventHandler().addEventHandler(handler);
    }

    /**
     * Always asks the server for voice type (changeVoipType with false); the request runs off the
     * main thread and the callback, which must be non-null, runs on the main thread.
     */
    public void changeVoipType(final String sessionId, final TaskCallback<Boolean> callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                final boolean result = changeVoipType(sessionId, false);

                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        callback.onFinished(result);
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread because it hides a view and shows a Toast after leaving with
     * Reason.Leave.
     */
    public void closeFloatView() {
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            public void run() {
                YDApiClient yd = YDApiClient.INSTANCE;
                yd.getVideoConferenceHelper().hideFloatView();
                leave(Reason.Leave);
                Toast.makeText(yd.getContext(), ResourceUtils.getFormattedString(R.string.call_ended_tip), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void configEngine(VideoEncoderConfiguration config, String skipFrameVendor, String vendorOption) {
        getWorkerThread().configEngine(config, skipFrameVendor, vendorOption);
    }

    public void createMultiRoom(final String sessionId, final List<Long> members, final boolean isVideo, final TaskCallback<Integer> callback) {
        TaskManager.getGlobalExecutor().post(new CreateRoomTask(this, sessionId, members, isVideo, callback));
    }

    public void createSingleRoom(final String sessionId, final long member, final boolean isVideo, final TaskCallback<Integer> callback) {
        List<Long> members = new ArrayList<Long>();
        members.add(member);
        createMultiRoom(sessionId, members, isVideo, callback);
    }

    /**
     * Precondition: the worker thread must exist. Joining waits for it to finish so a later
     * getWorkerThread call starts a fresh one.
     */
    public synchronized void deInitWorkerThread() {
        mWorkerThread.exit();
        try {
            mWorkerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mWorkerThread = null;
    }

    /**
     * Blocking request, so it is called from a background task. It drops this account from the
     * given list before sending, and returns 0 on success, the JSON status code on a failure with
     * a body, or -1 otherwise.
     */
    final int createVoipRoom(String sessionId, List<Long> members, boolean isVideo) {
        members.remove(modelMgr.getYdAccountInfo().getGid());

        JSONObject json = new JSONObject();
        json.put("sessionId", sessionId);
        json.put("members", members);
        json.put("voipType", isVideo ? 1 : 0);

        JSONObject req = new JSONObject();
        req.put("req", json);
        String postBody = req.toJSONString();

        return (Integer) CipherHttpRequests.post(YDURL.VOIP.CreateRoom, postBody, new YDHttpCallback<Integer>() {
            @Override
            public Integer onSuccess(YDHttpResponse response) {
                return 0;
            }

            @Override
            public Integer onFailure(YDHttpResponse response) {
                return response.getJson() != null ? response.getJsonStatusCode() : -1;
            }
        });
    }

    /**
     * The analytics key and video flag are set before the helper check, so they are updated even
     * when no VideoConferenceHelper is present.
     */
    private void gotoConferenceForce(final String sessionId, final long sender, final boolean isVideo) {
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            public void run() {
                uuidKey = YDAnalytics.getInstance().startEvent();
                AgoraModel.this.isVideo = isVideo;

                VideoConferenceHelper videoHelper = YDApiClient.INSTANCE.getVideoConferenceHelper();
                if (videoHelper == null) {
                    return;
                }

                videoHelper.onVideoConference(sessionId, sender, isVideo);
            }
        });
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first; masking handles negative
     * bytes, e.g. -1 (0xFF) gives "ff" and {0x0A, 0x10} gives "0a10".
     */
    public static String hexlify(byte[] e) {
        char result[] = new char[e.length << 1];
        char dict[] = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        int i = 0;
        for (byte b : e) {
            result[i++] = dict[(b & 0xF0) >>> 4];
            result[i++] = dict[b & 0x0F];
        }
        return String.valueOf(result);
    }

    /**
     * Blocking request; true only when the server reports success.
     */
    private boolean joinVoipRoom(String sessionId) {
        JSONObject json = new JSONObject();
        json.put("sessionId", sessionId);

        JSONObject req = new JSONObject();
        req.put("req", json);
        String postBody = req.toJSONString();

        return (Boolean) CipherHttpRequests.post(YDURL.VOIP.JoinRoom, postBody, new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                return true;
            }

            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }
        });
    }

    /**
     * Returns at once while in float-window mode, without resetting state or invoking the
     * callback. A null reason tears down the local call but skips the server request and never
     * invokes the callback. getRtcEngine goes through getWorkerThread, so this may start the
     * worker thread.
     */
    private void leave(Reason reason, TaskCallback<Boolean> callback) {
        if (mediaChatInfo.isFloatWindow()) {
            return;
        }

        YDApiClient.INSTANCE.getVideoConferenceHelper().cancelVideoConference();

        // Without an engine there is no channel to leave, so only local state is cleared and
        // failure is reported.
        if (getRtcEngine() == null) {
            mediaChatInfo.reset();
            if (callback != null) {
                callback.onFinished(false);
            }

            return;
        }

        getWorkerThread().preview(false, null, 0);

        if (reason != null) {
            if (!StringUtils.isEmptyOrNull(mediaChatInfo.getSessionId())) {
                // The callback reports true once the server request finishes, whatever its
                // outcome; leaveRoom captured the session id, so the reset below does not affect
                // it.
                leaveRoom(mediaChatInfo.getSessionId(), reason, callback != null ? new TaskCallback<Boolean>() {
                    @Override
                    public void onFinished(Boolean aBoolean) {
                        callback.onFinished(true);
                    }
                } : null);
            } else {
                if (callback != null) {
                    callback.onFinished(false);
                }
            }
        }

        if (!StringUtils.isEmptyOrNull(mediaChatInfo.getChannel())) {
            getWorkerThread().leaveChannel(mediaChatInfo.getChannel());
        }

        // Reset comes last because the lines above still read the session id and channel.
        mediaChatInfo.reset();
    }

    /**
     * The reason is sent as Reason's ordinal (Leave 0, Cancel 1, Refuse 2), so reordering that
     * enum changes what the server receives.
     */
    private boolean leaveVoipRoom(String sessionId, int reason) {
        JSONObject json = new JSONObject();
        json.put("sessionId", sessionId);
        json.put("reason", reason);

        JSONObject req = new JSONObject();
        req.put("req", json);
        String postBody = req.toJSONString();

        return (Boolean) CipherHttpRequests.post(YDURL.VOIP.LeaveRoom, postBody, new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                return true;
            }

            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }
        });
    }

    /**
     * Returns 32 lowercase hex characters of the MD5 digest, or an empty string if the runtime has
     * no MD5 provider.
     */
    public static String md5hex(byte[] e) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(e);
            return hexlify(messageDigest.digest());
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        return "";
    }

    /**
     * Unlike the other requests, the body is not wrapped in "req". Returns null when the call
     * fails or the response has no "rsp" object.
     */
    private AgoraInfo pullAgoraInfo() {
        JSONObject json = new JSONObject();
        json.put("version", 0);

        return (AgoraInfo) CipherHttpRequests.post(YDURL.VOIP.Config, json.toJSONString(), new YDHttpCallback<AgoraInfo>() {
            @Override
            public AgoraInfo onSuccess(YDHttpResponse response) {
                if (response.getJson() != null) {
                    JSONObject object = response.getJson().getJSONObject("rsp");
                    if (object != null) {
                        String appId = object.getString("appId");
                        String cert = object.getString("cert");
                        return new AgoraInfo(appId, cert);
                    }
                }

                return null;
            }

            @Override
            public AgoraInfo onFailure(YDHttpResponse response) {
                return null;
            }
        });
    }

    /**
     * Returns null on failure or when "sessList" is absent, which callers treat differently from
     * an empty list.
     */
    private List<String> pullAllVoipSessions() {
        return (List<String>) CipherHttpRequests.get(YDURL.VOIP.Session, new YDHttpCallback<List>() {
            @Override
            public List onSuccess(YDHttpResponse response) {
                if (response.getJson() != null) {
                    JSONArray array = response.getJson().getJSONArray("sessList");
                    if (array != null) {
                        return array.toJavaList(String.class);
                    }
                }

                return null;
            }

            @Override
            public List onFailure(YDHttpResponse response) {
                return null;
            }
        });
    }

    private VoipInfo pullMyRoomInfo() {
        return (VoipInfo) CipherHttpRequests.get(YDURL.VOIP.MyRoom, new YDHttpCallback<VoipInfo>() {
            @Override
            public VoipInfo onSuccess(YDHttpResponse response) {
                if (response.getJson() != null) {
                    return UIModel.jsonObjectToVpipInfo(response.getJson().getJSONObject("rsp"));
                }

                return null;
            }

            @Override
            public VoipInfo onFailure(YDHttpResponse response) {
                return null;
            }
        });
    }

    private VoipInfo pullVoipRoomInfo(String sessionId) {
        JSONObject json = new JSONObject();
        json.put("sessionId", sessionId);

        JSONObject req = new JSONObject();
        req.put("req", json);

        return (VoipInfo) CipherHttpRequests.post(YDURL.VOIP.GetRoomInfo, req.toJSONString(), new YDHttpCallback<VoipInfo>() {
            @Override
            public VoipInfo onSuccess(YDHttpResponse response) {
                if (response.getJson() != null) {
                    return UIModel.jsonObjectToVpipInfo(response.getJson().getJSONObject("rsp"));
                }

                return null;
            }

            @Override
            public VoipInfo onFailure(YDHttpResponse response) {
                return null;
            }
        });
    }

    /**
     * The callback must be non-null; it receives the join result on the main thread.
     */
    public void joinRoom(final String sessionId, final TaskCallback<Boolean> callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                final boolean result = joinVoipRoom(sessionId);

                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        callback.onFinished(result);
                    }
                });
            }
        });
    }

    /**
     * leave() does nothing while mediaChatInfo reports a float window, so the float view is hidden
     * first and then the call is left with Reason.Leave.
     */
    public void leaveForce(TaskCallback<Boolean> callback) {
        YDApiClient.INSTANCE.getVideoConferenceHelper().hideFloatView();

        leave(Reason.Leave, callback);
    }

    /**
     * Unlike joinRoom, a null callback is allowed here.
     */
    public void leaveRoom(final String sessionId, final Reason reason, final TaskCallback<Boolean> callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                final boolean result = leaveVoipRoom(sessionId, reason.ordinal());

                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinished(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * After login this refreshes the config and then room state. A failed config pull keeps the
     * previous AgoraInfo. Nothing more happens when the config is not usable or audio/video is
     * hidden in settings.
     */
    void onLoginSuccess() {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                AgoraInfo agoraInfo = pullAgoraInfo();
                if (agoraInfo != null) {
                    AgoraModel.this.agoraInfo = agoraInfo;
                }

                if (AgoraModel.this.agoraInfo == null || !AgoraModel.this.agoraInfo.isOk()) {
                    return;
                }

                if (!modelMgr.getSettingModel().showAudioVideo()) {
                    return;
                }

                List<String> sessionIds = pullAllVoipSessions();

                if (sessionIds != null) {
                    // Rebuilt from the server list: existing entries are reused and marked active,
                    // new ones start active, and sessions missing from the list are dropped. A
                    // null list leaves the old map untouched.
                    HashMap<String, VoipInfo> voipInfoHashMap = new HashMap<String, VoipInfo>();
                    for (String sessionId : sessionIds) {
                        VoipInfo voipInfo = map.get(sessionId);
                        if (voipInfo == null) {
                            voipInfo = new VoipInfo(true);
                            voipInfo.setSessionId(sessionId);
                        } else {
                            voipInfo.setActive(true);
                        }
                        voipInfoHashMap.put(sessionId, voipInfo);
                    }
                    map = voipInfoHashMap;
                }

                // With no active sessions there is no own room to fetch and no notification is
                // posted.
                if (sessionIds == null || sessionIds.isEmpty()) {
                    return;
                }

                VoipInfo voipInfo = pullMyRoomInfo();
                if (voipInfo != null) {
                    // This account's own room info replaces the placeholder entry for that
                    // session.
                    map.put(voipInfo.getSessionId(), voipInfo);
                }

                NotificationCenter.post(kOnPullVoipSessions);
            }
        });
    }

    public void onNewAgoraInfo(AgoraInfo agoraInfo) {
        this.agoraInfo = agoraInfo;
    }

    /**
     * Handles a batch of pushed VoIP events. Each event overwrites the session's map entry and may
     * pick an invite to open or a type change to apply. Sessions touched by the batch are
     * announced once, and a call whose room can now be left is ended. The invite and type change
     * are acted on only after the whole batch, so later events can cancel them.
     */
    public void onVoipInfoChange(List<VoipEventInfo> voipInfos) {
        if (!modelMgr.getSettingModel().showAudioVideo()) {
            return;
        }

        if (!isOpen()) {
            return;
        }

        if (Logger.DEBUG) {
            Logger.debug("onVoipInfoChange " + voipInfos.size() + "," + this.mediaChatInfo.getState());
        }

        Set<String> sessionIdSet = new HashSet<String>();

        long uid = modelMgr.getAccountInfo().getGid();

        VoipEventInfo inviteInfo = null;
        VoipInfo changedInfo = null;

        for (VoipEventInfo voipInfo : voipInfos) {
            // A pushed event may lack a device id; it inherits the one from the session's previous
            // record before replacing it.
            if (voipInfo.getDeviceId() == null) {
                VoipInfo record = map.get(voipInfo.getSessionId());
                if (record != null) {
                    voipInfo.setDeviceId(record.getDeviceId());
                }
            }

            map.put(voipInfo.getSessionId(), voipInfo);

            switch (voipInfo.getAction()) {
                case Invite: {
                    // Only an invite that includes this account, comes from another user and
                    // arrives while idle opens the conference; the last such one in the batch
                    // wins.
                    if (mediaChatInfo.isIdle()
                            && voipInfo.contain(uid)
                            && voipInfo.getSender() != uid) {
                        inviteInfo = voipInfo;
                    }

                    // While connecting with video on, a voice-type invite (type 0) is treated as a
                    // type change.
                    if (mediaChatInfo.isConnecting()
                            && !mediaChatInfo.isMutedVideo()
                            && voipInfo.getType() == 0) {
                        changedInfo = voipInfo;
                    }
                }
                // Invite falls through; the join checks below only act on Join
                case Join: {
                    if (voipInfo.getAction() == Action.Join && mediaChatInfo.isConnecting() && voipInfo.getSessionId().equals(mediaChatInfo.getSessionId())) {
                        // When this account is the called party and its own Join comes from
                        // another device, the local call is dropped without a server request (null
                        // reason) and the join is still announced.
                        if (mediaChatInfo.isCalled() && voipInfo.getSender() == uid && DeviceUtils.isOtherDevice(YDApiClient.appImpl.getContext(), voipInfo.getDeviceId())) {
                            leave(null);
                            NotificationCenter.post(kVoipUserJoin, voipInfo.getSessionId(), voipInfo.getSender());
                        } else if (!mediaChatInfo.isCalled() && voipInfo.getSender() != uid) {
                            NotificationCenter.post(kVoipUserJoin, voipInfo.getSessionId(), voipInfo.getSender());
                        }
                    }

                    // This account joining the invited session in the same batch cancels the
                    // pending invite. For example, with idle state and events [Invite S from 7 to
                    // 5, Join S from 5] for uid 5, the invite is set and then cleared, so no
                    // conference opens.
                    if (voipInfo.getAction() == Action.Join
                            && voipInfo.getSender() == uid
                            && inviteInfo != null
                            && inviteInfo.getSessionId().equals(voipInfo.getSessionId())) {
                        inviteInfo = null;
                        changedInfo = null;
                    }
                    break;
                }
                case TimeOut: case Leave: case Refuse: {
                    break;
                }
                // continue skips the shared checks below, so a type change alone does not add its
                // session to the kVoipInfoChanged set.
                case TypeChange: {
                    changedInfo = voipInfo;
                    continue;
                }
                default:
                    continue;
            }

            sessionIdSet.add(voipInfo.getSessionId());

            // A leave or refusal by this account, or one that makes the room leavable, cancels the
            // pending invite for that session.
            if ((voipInfo.getAction() == Action.Leave || voipInfo.getAction() == Action.Refuse)
                    && inviteInfo != null
                    && voipInfo.getSessionId().equals(inviteInfo.getSessionId())
                    && (voipInfo.getSender() == uid || voipInfo.canLeave())) {
                inviteInfo = null;
                changedInfo = null;
            }

            // Refusal in the session being connected: if it came from this account on another
            // device the local call is dropped; the refusal is announced either way.
            if (voipInfo.getAction() == Action.Refuse
                    && voipInfo.getSessionId().equals(mediaChatInfo.getSessionId())
                    && mediaChatInfo.isConnecting()) {
                if (voipInfo.getSender() == uid
                        && DeviceUtils.isOtherDevice(YDApiClient.appImpl.getContext(), voipInfo.getDeviceId())) {
                    leave(null);
                }
                NotificationCenter.post(kVoipUserReuse, voipInfo.getSessionId(), voipInfo.getSender(), voipInfo.getDeviceId());
            }
        }

        for (String sessionId : sessionIdSet) {
            NotificationCenter.post(kVoipInfoChanged, sessionId);

            if (sessionId.equals(this.mediaChatInfo.getSessionId())) {
                VoipInfo voipInfo = map.get(sessionId);
                // Once the current session's room can be left, the call ends: the float view is
                // closed, or otherwise the call is left with Leave if a conversation was under
                // way, else with Refuse.
                if (voipInfo != null && voipInfo.canLeave()) {
                    if (mediaChatInfo.isFloatWindow()) {
                        closeFloatView();
                    } else if (!mediaChatInfo.isIdle()) {
                        leave(mediaChatInfo.isConversational() ? Reason.Leave : Reason.Refuse);
                    }
                }
            }
        }

        if (inviteInfo != null) {
            if (Logger.DEBUG) {
                Logger.debug("invite:" + inviteInfo.getSender());
            }

            // The session id is set here, before the main-thread task in gotoConferenceForce runs.
            getMediaChatInfo().setSessionId(inviteInfo.sessionId);
            gotoConferenceForce(inviteInfo.getSessionId(), inviteInfo.getSender(), inviteInfo.getType() == 1);
        }

        // Type changes for sessions other than the current call are ignored.
        if (changedInfo != null && changedInfo.getSessionId().equals(mediaChatInfo.getSessionId())) {
            NotificationCenter.post(kVoipTypeChanged, changedInfo.getSessionId());

            // In a float window during a two-party meeting, the switch to voice turns video off on
            // the main thread and then swaps the float view.
            if (mediaChatInfo.isFloatWindow()
                    && mediaChatInfo.getType() == MediaChatInfo.Type.DoubleMeeting
                    && mediaChatInfo.getSessionId().equals(changedInfo.getSessionId())) {
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        setRtcState(false, false);

                        VideoConferenceHelper videoHelper = YDApiClient.INSTANCE.getVideoConferenceHelper();
                        if (videoHelper != null) {
                            videoHelper.changeFloatView();
                        }
                    }
                });
            }
        }
    }

    public void removeEventHandler(AGEventHandler handler) {
        getWorkerThread().getEventHandler().removeEventHandler(handler);
    }

    /**
     * mediaChatInfo's muted flag is always !enable. The full state keeps the video module on and
     * mutes or unmutes only the local stream, with the speakerphone on. Otherwise disabling turns
     * the video module and speakerphone off, and enabling turns only video back on.
     */
    public void setRtcState(boolean enable, boolean isFullState) {
        mediaChatInfo.setMutedVideo(!enable);

        if (isFullState) {
            getRtcEngine().enableVideo();
            getRtcEngine().muteLocalVideoStream(!enable);
            getRtcEngine().setDefaultAudioRoutetoSpeakerphone(false);
            getRtcEngine().setEnableSpeakerphone(true);
        } else {
            if (!enable) {
                getRtcEngine().disableVideo();
                getRtcEngine().setEnableSpeakerphone(false);
            } else {
                getRtcEngine().enableVideo();
            }
        }
    }

    /**
     * Disabling mutes every remote video stream, e.g. while only the float view is shown.
     */
    public void setRtcStateForFloatView(boolean enable) {
        getRtcEngine().muteAllRemoteVideoStreams(!enable);
    }

    /**
     * A failed pull keeps the previous AgoraInfo.
     */
    public void updateAgoraInfo() {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                AgoraInfo agoraInfo = pullAgoraInfo();
                if (agoraInfo == null) {
                    return;
                }

                AgoraModel.this.agoraInfo = agoraInfo;
            }
        });
    }

    /**
     * The setting is checked both before posting and again on the worker thread. The callback
     * receives the cached VoipInfo, possibly null, before the fresh pull. The fresh result only
     * updates the map and posts kVoipInfoChanged; the callback is not called again.
     */
    public void updateVoipInfo(final String sessionId, final TaskCallback<VoipInfo> callback) {
        if (!modelMgr.getSettingModel().showAudioVideo()) {
            callback.onFinished(null);
            return;
        }

        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                if (!modelMgr.getSettingModel().showAudioVideo()) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            callback.onFinished(null);
                        }
                    });
                    return;
                }

                final VoipInfo oldVoipInfo = getVoipInfo(sessionId);
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        callback.onFinished(oldVoipInfo);
                    }
                });

                VoipInfo voipInfo = pullVoipRoomInfo(sessionId);
                if (voipInfo != null && !StringUtils.isEmptyOrNull(voipInfo.getSessionId())) {
                    map.put(voipInfo.getSessionId(), voipInfo);
                    NotificationCenter.post(kVoipInfoChanged, sessionId);
                }
            }
        });
    }

    /**
     * Blocking request that sets the session's type, 1 for video and 0 for voice; true only on
     * success.
     */
    private boolean changeVoipType(String sessionId, boolean isVideo) {
        JSONObject json = new JSONObject();
        json.put("sessionId", sessionId);
        json.put("voipType", isVideo ? 1 : 0);

        JSONObject req = new JSONObject();
        req.put("req", json);
        String postBody = req.toJSONString();

        return (Boolean) CipherHttpRequests.post(YDURL.VOIP.ChangeType, postBody, new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                return true;
            }

            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }
        });
    }

    @Override
    public void leave(Reason reason) {
        // Captured before leave resets mediaChatInfo, since the analytics lookup below needs it.
        String sessionId = mediaChatInfo.getSessionId();
        leave(reason, null);
        YDAnalytics.MsgEventInfo eventInfo = new YDAnalytics.MsgEventInfo();
        eventInfo.setContentType(YDAnalytics.EventContentType.VOIP);
        eventInfo.setErr_co(0);
        eventInfo.setIs_receipt(false);
        // Only Reason.Leave counts as success. The event is recorded even when leave returned
        // early in float-window mode.
        eventInfo.setIs_success(reason == Reason.Leave);

        // The member count comes from the room's members when known, otherwise from the session
        // record; if neither is found the count is left unset.
        VoipInfo info = map.get(sessionId);
        if (info != null) {
            eventInfo.setNumber(info.getMembers().size());
        } else {
            SessionInfo sInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId);
            if (sInfo != null) {
                eventInfo.setNumber(sInfo.getMemberSize());
            }
        }
        eventInfo.setSize(0L);
        eventInfo.setSubtype("");
        eventInfo.setEventType(YDAnalytics.EventType.MESSAGE);
        eventInfo.setContentType(YDAnalytics.EventContentType.VOIP);
        YDAnalytics.getInstance().recordEvent(uuidKey, eventInfo);
    }

    /**
     * Produces "1:appId:expire:hash", where expire is the current Unix second plus 3600 and hash
     * is the MD5 hex of certificate + appId + channelName + expire; e.g. at 5000 ms the expire
     * value is 3605.
     */
    public static String calcToken(String appId, String channelName, String certificate) {
        long expireTime = System.currentTimeMillis() / 1000 + 3600;
        String temp = appId + channelName + expireTime;
        String hmac = md5hex((certificate + temp).getBytes());
        String ver = "1";
        return ver + ":" + appId + ":" + expireTime + ":" + hmac;
    }

    /**
     * Server-side reasons, sent by ordinal in leaveVoipRoom.
     */
    public enum Reason {
        Leave, Cancel, Refuse
    }

    /**
     * Kinds of pushed VoIP events handled in onVoipInfoChange.
     */
    public enum Action {
        Invite(0), Refuse(1), Join(2), Leave(3), TypeChange(4), TimeOut(5);

        private int code;
        Action(int code) {
            this.code = code;
        }
    }
}
