/*
 * Fans out Agora RTC engine callbacks to a set of registered AGEventHandler listeners and tracks
 * each remote uid's video mute state. The engine is given the inner handler returned by
 * getRtcEventHandler. Each callback walks the listener map and forwards either to a matching
 * listener method or to onExtraCallback with a numeric code. Video decode and mute callbacks fill
 * the mute map, isMutedVideo reads it, and initMutedVideoMap empties it.
 */
package im.xinda.youdu.sdk.presenter;

import agora.openvcall.model.AGEventHandler;

import android.content.Context;

import androidx.collection.LongSparseArray;

import im.xinda.youdu.sdk.lib.notification.NotificationCenter;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class YouduEngineEventHandler {
    private final Context mContext;
    /**
     * Used as a set: the value is always 0, and a handler added twice is stored once.
     */
    private final ConcurrentHashMap<AGEventHandler, Integer> mEventHandlerList = new ConcurrentHashMap<>();
    /**
     * Maps a remote uid to whether its video is muted. A uid with no entry has had no recorded
     * video event.
     */
    private final LongSparseArray<Boolean> mutedVideoMap = new LongSparseArray<>();


    public YouduEngineEventHandler(Context ctx) {
        this.mContext = ctx;
    }

    public void addEventHandler(AGEventHandler handler) {
        this.mEventHandlerList.put(handler, 0);
    }

    public void removeEventHandler(AGEventHandler handler) {
        this.mEventHandlerList.remove(handler);
    }

    public void initMutedVideoMap() {
        mutedVideoMap.clear();
    }

    /**
     * Returns null, not false, for a uid with no recorded event, so callers must check for null
     * before unboxing.
     */
    public Boolean isMutedVideo(long mVideoMuted) {
        return mutedVideoMap.get(mVideoMuted);
    }

    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        public void onUserJoined(final int uid, final int elapsed) {
            Iterator<AGEventHandler> it;
            // Iterating the keys of a ConcurrentHashMap never throws
            // ConcurrentModificationException. A handler added or removed during dispatch may or
            // may not be called.
            for (it = YouduEngineEventHandler.this.mEventHandlerList.keySet().iterator(); it.hasNext(); ) {
                it.next().onUserJoined(uid, elapsed);
            }
        }

        // Ignored, as are onLeaveChannel, onFirstLocalVideoFrame, onRtcStats and onWarning.
        public void onLastmileQuality(final int quality) {
        }

        public void onLeaveChannel(RtcStats stats) {
        }

        public void onAudioRouteChanged(final int routing) {
            Iterator<AGEventHandler> it;
            for (it = YouduEngineEventHandler.this.mEventHandlerList.keySet().iterator(); it.hasNext(); ) {
                // Forwarded as extra callback code 18 with the new route.
                it.next().onExtraCallback(18, routing);
            }
        }

        public void onAudioVolumeIndication(final AudioVolumeInfo[] speakers, final int totalVolume) {
            // A null speaker array is dropped. Otherwise the array is wrapped in a one-element
            // Object[] before it is forwarded.
            if (speakers == null)
                return;
            Iterator<AGEventHandler> it;
            for (it = YouduEngineEventHandler.this.mEventHandlerList.keySet().iterator(); it.hasNext(); ) {
                it.next().onExtraCallback(8, new Object[]{speakers});
            }
        }

        public void onConnectionInterrupted() {
            Iterator<AGEventHandler> it;
            for (it = YouduEngineEventHandler.this.mEventHandlerList.keySet().iterator(); it.hasNext(); ) {
                // Interruption and loss both send code 13 with 3, so listeners cannot tell them
                // apart.
                it.next().onExtraCallback(13, 3);
            }
        }

        public void onConnectionLost() {
            Iterator<AGEventHandler> it;
            for (it = YouduEngineEventHandler.this.mEventHandlerList.keySet().iterator(); it.hasNext(); ) {
                it.next().onExtraCallback(13, 3);
            }
        }

        public void onError(int err) {
            Iterator<AGEventHandler> it;
            for (it = YouduEngineEventHandler.this.mEventHandlerList.keySet().iterator(); it.hasNext(); ) {
                // Each handler receives the error code together with the engine's description text
                // for it.
                it.next().onExtraCallback(9, err, RtcEngine.getErrorDescription(err));
                // Because this check sits inside the loop, the notification is posted once per
                // registered handler, and not at all when no handler is registered.
                if(err == 101) {
                    //声网appId无效或appId为空
                    NotificationCenter.post("kAgoraAppIdErrorNotificaiton", new Object[0]);
                }
            }
        }

        public void onFirstLocalVideoFrame(final int width, final int height, final int elapsed) {
        }

        public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed) {
            Iterator<AGEventHandler> it;
            for (it = YouduEngineEventHandler.this.mEventHandlerList.keySet().iterator(); it.hasNext(); ) {
                it.next().onFirstRemoteVideoDecoded(uid, width, height, elapsed);
                // The uid is marked unmuted inside the loop, so when no handler is registered the
                // mute map is not updated.
                mutedVideoMap.put(uid, false);
            }
        }

        public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
            Iterator<AGEventHandler> it;
            for (it = YouduEngineEventHandler.this.mEventHandlerList.keySet().iterator(); it.hasNext(); ) {
                it.next().onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        public void onRejoinChannelSuccess(final String channel, final int uid, final int elapsed) {
            Iterator<AGEventHandler> it;
            for (it = YouduEngineEventHandler.this.mEventHandlerList.keySet().iterator(); it.hasNext(); ) {
                // A rejoin reaches listeners through onJoinChannelSuccess, the same call as a
                // first join.
                it.next().onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        public void onRemoteVideoStats(final RemoteVideoStats stats) {
            Iterator<AGEventHandler> it;
            for (it = YouduEngineEventHandler.this.mEventHandlerList.keySet().iterator(); it.hasNext(); ) {
                it.next().onExtraCallback(10, stats);
            }
        }

        public void onRtcStats(RtcStats stats) {
        }

        public void onStreamMessage(int uid, int streamId, byte[] data) {
            Iterator<AGEventHandler> it;
            for (it = YouduEngineEventHandler.this.mEventHandlerList.keySet().iterator(); it.hasNext(); ) {
                it.next().onExtraCallback(3, uid, data);
            }
        }

        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            Iterator<AGEventHandler> it;
            for (it = YouduEngineEventHandler.this.mEventHandlerList.keySet().iterator(); it.hasNext(); ) {
                it.next().onExtraCallback(9, error,
                        "on stream msg error " + (uid & 0xFFFFFFFFL) + " " + missed + " " + cached);
            }
        }

        public void onUserMuteVideo(final int uid, final boolean muted) {
            Iterator<AGEventHandler> it;
            for (it = YouduEngineEventHandler.this.mEventHandlerList.keySet().iterator(); it.hasNext(); ) {
                it.next().onExtraCallback(6, uid, muted);
                // As with the decode callback, the mute state is stored only when at least one
                // handler is registered.
                mutedVideoMap.put(uid, muted);
            }
        }

        public void onUserOffline(final int uid, final int reason) {
            Iterator<AGEventHandler> it;
            for (it = YouduEngineEventHandler.this.mEventHandlerList.keySet().iterator(); it.hasNext(); ) {
                it.next().onUserOffline(uid, reason);
            }
        }

        public void onWarning(int warn) {
        }
    };

    /**
     * Pass this handler to the RTC engine; without it none of the callbacks above reach the
     * listeners.
     */
    public IRtcEngineEventHandler getRtcEventHandler() {
        return mRtcEventHandler;
    }
}
