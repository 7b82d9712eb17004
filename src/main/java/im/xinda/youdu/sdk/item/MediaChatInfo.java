/*
 * Tracks the state of one audio or video call: its type, whether this side was called, the session
 * and channel ids, the mute, speaker and camera flags, and the time the conversation began.
 * initCalled or initCalling moves the call from Idle to Connecting, connected stamps the start
 * time and moves it to Conversational, and reset returns it to Idle. isConversational and
 * getConnectTime both depend on that start time, so a call counts as in conversation only after
 * connected has run.
 */
package im.xinda.youdu.sdk.item;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class MediaChatInfo {

    public enum Type {

        None, DoubleMeeting, VideoConference
    }

    public enum State {

        Idle, Connecting, Conversational
    }

    private String channel;
    private boolean called;
    private int uid;
    private State state = State.Idle;
    private Type type = Type.None;
    private boolean floatWindow;
    private String sessionId;
    private int otherGid;

    private VideoEncoderConfiguration config;

    private boolean mutedVideo;
    private boolean mutedAudio;
    private int videoProfile;

    /**
     * Wall-clock milliseconds when connected ran; 0 means no conversation has started.
     */
    private long connectStartTime;
    private boolean speaker;
    private boolean backCamera;

    public void connected() {
        connectStartTime = System.currentTimeMillis();
        state = State.Conversational;
    }

    public String getChannel() {
        return channel;
    }

    public VideoEncoderConfiguration getConfig() {
        return config;
    }

    /**
     * Returns whole seconds since connected. It returns 0 when the call is not in conversation or
     * when the clock reads earlier than the stored start; for example, 65,400 ms elapsed gives 65.
     */
    public int getConnectTime() {
        if (!isConversational()) {
            return 0;
        }
        long now = System.currentTimeMillis();
        if (connectStartTime == 0 || connectStartTime > now) {
            return 0;
        }
        return (int) (now - connectStartTime) / 1000;
    }

    public int getOtherGid() {
        return otherGid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public State getState() {
        return state;
    }

    public Type getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public int getVideoProfile() {
        return videoProfile;
    }

    /**
     * Enters Connecting for the given session with called set to true; initCalling below differs
     * only in setting it to false. Neither method touches connectStartTime.
     */
    public void initCalled(String callSessionId, boolean muteVideo) {
        state = State.Connecting;
        sessionId = callSessionId;
        called = true;
        mutedVideo = muteVideo;
    }

    public void initCalling(String callSessionId, boolean muteVideo) {
        state = State.Connecting;
        sessionId = callSessionId;
        called = false;
        mutedVideo = muteVideo;
    }

    public boolean isBackCamera() {
        return backCamera;
    }

    public boolean isCalled() {
        return called;
    }

    public boolean isConnecting() {
        return State.Connecting == state;
    }

    /**
     * Calling setState(Conversational) alone is not enough; connectStartTime must also have been
     * set by connected.
     */
    public boolean isConversational() {
        return State.Conversational == state && connectStartTime > 0;
    }

    public boolean isFloatWindow() {
        return floatWindow;
    }

    public boolean isIdle() {
        return State.Idle == state;
    }

    public boolean isMutedAudio() {
        return mutedAudio;
    }

    public boolean isMutedVideo() {
        return mutedVideo;
    }

    public boolean isSpeaker() {
        return speaker;
    }

    /**
     * Clears the per-call state but leaves called, uid, otherGid, config, videoProfile and
     * backCamera as they were. sessionId becomes an empty string, not null.
     */
    public void reset() {
        channel = null;
        state = State.Idle;
        type = Type.None;
        floatWindow = false;
        sessionId = "";
        connectStartTime = 0;
        mutedVideo = false;
        mutedAudio = false;
        speaker = false;
    }

    public void setCalled(boolean called) {
        this.called = called;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setConfig(VideoEncoderConfiguration config) {
        this.config = config;
    }

    public void setFloatWindow(boolean floatWindow) {
        this.floatWindow = floatWindow;
    }

    public void setMutedAudio(boolean mutedAudio) {
        this.mutedAudio = mutedAudio;
    }

    public void setMutedVideo(boolean mutedVideo) {
        this.mutedVideo = mutedVideo;
    }

    public void setOtherGid(int otherGid) {
        this.otherGid = otherGid;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSpeaker(boolean speaker) {
        this.speaker = speaker;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setVideoProfile(int videoProfile) {
        this.videoProfile = videoProfile;
    }

    @Override
    public String toString() {
        return "state:" + state + ",called:" + called + ",sessionId:" + sessionId + ",floatWindow:" + floatWindow + ",mutedVideo:" + mutedVideo + ",mutedAudio:" + mutedAudio + ",time:" + connectStartTime;
    }

    /**
     * Flips backCamera. reset leaves this flag unchanged, so the choice carries over to the next
     * call.
     */
    public void toggleCamera() {
        this.backCamera = !backCamera;
    }

}
