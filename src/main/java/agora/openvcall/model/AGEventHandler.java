package agora.openvcall.model;

/**
 * Receives the RTC engine's events that YouduEngineEventHandler passes on to each registered
 * handler (AgoraModel.addEventHandler).
 */
public interface AGEventHandler {

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    /**
     * Other events, by type: 8 the speakers' volumes, 9 an error and its description, 13 the
     * connection interrupted or lost, 18 the audio route.
     */
    void onExtraCallback(int type, Object... data);
}
