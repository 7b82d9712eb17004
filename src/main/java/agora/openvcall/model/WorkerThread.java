package agora.openvcall.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceView;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.AgoraInfo;
import im.xinda.youdu.sdk.item.MediaChatInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.AgoraModel;
import im.xinda.youdu.sdk.presenter.YouduEngineEventHandler;
import im.xinda.youdu.sdk.utils.TaskCallback;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.concurrent.CountDownLatch;

/**
 * Runs the RTC engine on its own looper thread; the engine calls are posted to it. The engine is
 * created once, with the app id of AgoraModel's AgoraInfo, and its events go to the
 * YouduEngineEventHandler.
 */
public class WorkerThread extends Thread {
    private final Context mContext;
    private final MediaChatInfo mMediaChatInfo;
    private final YouduEngineEventHandler mEngineEventHandler;
    private final CountDownLatch mReady = new CountDownLatch(1);
    /**
     * Remote video views by uid, so a uid's video keeps one view wherever it is shown.
     */
    private final SparseArray<SurfaceView> mRemoteViews = new SparseArray<>();
    private SurfaceView mLocalView;
    private Handler mHandler;
    private RtcEngine mRtcEngine;

    public WorkerThread(Context context, MediaChatInfo mediaChatInfo) {
        mContext = context.getApplicationContext();
        mMediaChatInfo = mediaChatInfo;
        mEngineEventHandler = new YouduEngineEventHandler(mContext);
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new Handler(Looper.myLooper());
        mReady.countDown();
        Looper.loop();
    }

    /**
     * Blocks until run has set up the looper, so posts made after it are not lost.
     */
    public void waitForReady() {
        try {
            mReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public YouduEngineEventHandler getEventHandler() {
        return mEngineEventHandler;
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    /**
     * The callback gets, on the main thread, whether the engine exists.
     */
    public void initRtcEngine(final TaskCallback<Boolean> callback) {
        mHandler.post(() -> {
            final boolean ok = ensureRtcEngine() != null;
            TaskManager.getMainExecutor().post(new Task() {
                @Override
                public void run() {
                    callback.onFinished(ok);
                }
            });
        });
    }

    private RtcEngine ensureRtcEngine() {
        if (mRtcEngine == null) {
            AgoraInfo info = YDApiClient.INSTANCE.getModelManager().getAgoraModel().getAgoraInfo();
            if (info == null || !info.isOk()) {
                return null;
            }
            try {
                mRtcEngine = RtcEngine.create(mContext, info.getAppId(), mEngineEventHandler.getRtcEventHandler());
                mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
                mRtcEngine.enableVideo();
                if (mMediaChatInfo.getConfig() != null) {
                    mRtcEngine.setVideoEncoderConfiguration(mMediaChatInfo.getConfig());
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return mRtcEngine;
    }

    /**
     * An empty encryption key leaves the channel unencrypted.
     */
    public void configEngine(final VideoEncoderConfiguration config, final String encryptionKey, final String encryptionMode) {
        mHandler.post(() -> {
            RtcEngine engine = ensureRtcEngine();
            if (engine == null) {
                return;
            }
            engine.setVideoEncoderConfiguration(config);
            if (!StringUtils.isEmptyOrNull(encryptionKey)) {
                engine.setEncryptionSecret(encryptionKey);
                engine.setEncryptionMode(encryptionMode);
            }
        });
    }

    /**
     * Joins with a token made from the app certificate, or with none when no certificate is set.
     */
    public void joinChannel(final String channel, final int uid) {
        mHandler.post(() -> {
            RtcEngine engine = ensureRtcEngine();
            if (engine == null) {
                return;
            }
            AgoraInfo info = YDApiClient.INSTANCE.getModelManager().getAgoraModel().getAgoraInfo();
            String token = StringUtils.isEmptyOrNull(info.getCert()) ? null
                    : AgoraModel.calcToken(info.getAppId(), channel, info.getCert());
            mEngineEventHandler.initMutedVideoMap();
            engine.joinChannel(token, channel, "", uid);
        });
    }

    public void leaveChannel(final String channel) {
        mHandler.post(() -> {
            if (mRtcEngine != null) {
                mRtcEngine.leaveChannel();
            }
        });
        mRemoteViews.clear();
        mLocalView = null;
    }

    /**
     * start true shows the local camera in view as uid; false stops the preview.
     */
    public void preview(final boolean start, final SurfaceView view, final int uid) {
        mHandler.post(() -> {
            RtcEngine engine = ensureRtcEngine();
            if (engine == null) {
                return;
            }
            if (start) {
                engine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                engine.startPreview();
            } else {
                engine.stopPreview();
            }
        });
    }

    /**
     * Called on the main thread: the view the uid's remote video is drawn in.
     */
    public SurfaceView renderRemoteViewFor(int uid) {
        SurfaceView view = mRemoteViews.get(uid);
        if (view == null) {
            view = RtcEngine.CreateRendererView(mContext);
            mRemoteViews.put(uid, view);
            final SurfaceView remoteView = view;
            mHandler.post(() -> {
                RtcEngine engine = ensureRtcEngine();
                if (engine != null) {
                    engine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                }
            });
        }
        return view;
    }

    /**
     * Called on the main thread: a new view previewing the local camera, kept as the local view.
     */
    public SurfaceView renderLocalView() {
        mLocalView = RtcEngine.CreateRendererView(mContext);
        preview(true, mLocalView, mMediaChatInfo.getUid());
        return mLocalView;
    }

    public SurfaceView getLocalView() {
        return mLocalView;
    }

    /**
     * The view renderRemoteViewFor made for the uid, or null when there is none.
     */
    public SurfaceView getRenderView(int uid) {
        return mRemoteViews.get(uid);
    }

    /**
     * Destroys the engine and ends the thread's looper; join() then returns.
     */
    public void exit() {
        mHandler.post(() -> {
            if (mRtcEngine != null) {
                RtcEngine.destroy();
                mRtcEngine = null;
            }
            Looper.myLooper().quit();
        });
    }
}
