/*
 * Plays one voice message at a time through an AudioPlayRecorder and animates the bound ImageView
 * while it plays. A caller binds a message with setView and injects the recorder with
 * setAudioRecThread before any playback call, because isPlaying, stop, replay and doCompletion use
 * the recorder without a null check. The recorder reports back through completeHandler on the main
 * looper: message 4 starts the frame loop and takes audio focus, 2 ends playback and notifies the
 * completion listener, and 5 forwards progress. AudioSpeaker mode changes switch the speakerphone
 * and pick the output stream used by replay, and focus loss stops playback.
 */
package im.xinda.youdu.sdk.loader;

import im.xinda.youdu.R;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.AudioPlayRecorder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

public class ChatMediaPlayer {

    /**
     * Frame counter used modulo the frame array length; it is reset to 1 and grows by one each 150
     * ms tick.
     */
    private int frameSize;          // 播放音效的帧
    private ImageView voice;       // 显示播放动画的图标
    private String fileId;
    private boolean isMine;
    private AudioPlayRecorder audioRecThread;
    private AudioSpeaker audioSpeaker;
    private OnCompletionListener mOnCompleteListener;    // 音效播放完成监听器
    // 音频焦点变化监听
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = null;
    private String key;
    private Context context;
    private AudioManager mAudioMgr;

    /**
     * Frames for others' messages; right holds the frames for the user's own messages, and both
     * arrays must have the same length because startAnimation takes the index from right.length.
     */
    private int[] left = {R.drawable.leftVoiceFrame0, R.drawable.leftVoiceFrame1,
            R.drawable.leftVoiceFrame2, R.drawable.leftVoiceFrame3, R.drawable.leftVoiceFrame4};
    private int[] right = {R.drawable.rightVoiceFrame0, R.drawable.rightVoiceFrame1,
            R.drawable.rightVoiceFrame2, R.drawable.rightVoiceFrame3, R.drawable.rightVoiceFrame4};
    /**
     * True from the recorder's start message until stopUI or setView; repeatVoice and the
     * focus-loss handler check it.
     */
    private boolean isStart;
    /**
     * Generation number for the frame loop: each start message bumps it, so ticks still queued
     * from an earlier loop see a stale id and stop.
     */
    private int voiceLoopId;

    public ChatMediaPlayer(Context context) {
        this.context = context;
        mAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioSpeaker = new AudioSpeaker(context);
        audioSpeaker.setOnAudioModeChanged(new OnAudioModeChanged() {
            @Override
            public boolean onModeChanged(@NotNull AudioSpeaker.Mode oldMode, @NotNull AudioSpeaker.Mode currentMode) {
                // Moving to the earpiece while the speaker was playing restarts the clip from the
                // beginning, because the stream type is fixed when playback starts and replay
                // picks STREAM_VOICE_CALL only in Earpiece mode.
                if (currentMode == AudioSpeaker.Mode.Earpiece) {
                    boolean isPlaying = isPlaying() && (oldMode == AudioSpeaker.Mode.Speaker);
                    if (isPlaying)
                        audioRecThread.stopPlayback();
                    closeSpeaker();
                    if (isPlaying) {
                        playForEarNear();
                    }
                } else if (currentMode == AudioSpeaker.Mode.Speaker) {
                    openSpeaker();
                }
                return true;
            }
        });
        mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Only a permanent loss stops playback, and only while the animation runs;
                // transient losses are ignored.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (isStart && isPlaying()) {
                        audioRecThread.stopPlayback();
                        audioSpeaker.onPause();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    audioSpeaker.onResume();
                }
            }
        };

        // Reflection on android.media classes that are not part of the public API; any exception
        // from the lookups, construction or invocation is caught at the end and ignored, so the
        // constructor still completes.
        try {
            Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
            Class<?> cSubtitleTrackAnchor = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> cSubtitleTrackListener = Class.forName("android.media.SubtitleController$Listener");

            Constructor constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, cSubtitleTrackListener});

            Object subtitleInstance = constructor.newInstance(context, null, null);

            Field f = cSubtitleController.getDeclaredField("mHandler");

            f.setAccessible(true);
            try {
                f.set(subtitleInstance, new Handler());
            } catch (IllegalAccessException e) {
            } finally {
                f.setAccessible(false);
            }

            Method setSubtitleAnchor = getClass().getMethod("setSubtitleAnchor", cSubtitleController, cSubtitleTrackAnchor);

            setSubtitleAnchor.invoke(this, subtitleInstance, null);

        } catch (Exception e) {/* Do nothing. */}
    }

    /**
     * Resumes the speaker before replay so the stream type and routing match the current mode.
     */
    public void play() {
        if (audioSpeaker != null) {
            audioSpeaker.onResume();
        }
        replay();
    }

    public void playForEarNear() {
        replay();
    }

    /**
     * doCompletion(true) stops without calling the completion listener; the try also absorbs a
     * failure when no recorder has been set yet.
     */
    public void onPause() {
        try {
            doCompletion(true);
        } catch (Exception e) {
        }
        audioSpeaker.onPause();
    }

    /**
     * Acts only when the speakerphone is on, so repeated calls do not reset the audio mode.
     */
    private void closeSpeaker() {
        try {
            if (mAudioMgr.isSpeakerphoneOn()) {
                mAudioMgr.setSpeakerphoneOn(false);
                mAudioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    private void openSpeaker() {
        try {
            // The wired headset check keeps sound in the headset: speakerphone is switched on only
            // when none is plugged in.
            if (!mAudioMgr.isSpeakerphoneOn()) {
                mAudioMgr.setMode(AudioManager.MODE_NORMAL);
                if (!mAudioMgr.isWiredHeadsetOn())
                    mAudioMgr.setSpeakerphoneOn(true);
                else
                    mAudioMgr.setSpeakerphoneOn(false);
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }


    /**
     * Always starts from the beginning of the stored fileId; the recorder's messages come back to
     * completeHandler.
     */
    public void replay() {
        frameSize = 1;
        audioRecThread.play(context, audioSpeaker != null && audioSpeaker.getCurrentMode() == AudioSpeaker.Mode.Earpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC, fileId, completeHandler);
    }

    public boolean isStart() {
        return isStart;
    }

    /**
     * Stops the old view's animation before switching, so the previous icon is left on its default
     * frame.
     */
    public void setView(String fileId, ImageView v, boolean isMine) {
        this.isStart = false;
        if (voice != null) {
            stopUI();
        }
        this.fileId = fileId;
        this.voice = v;
        this.isMine = isMine;
    }

    public boolean isPlaying() {
        return audioRecThread.isPlaying();
    }

    public boolean isPlayingState() {
        return audioRecThread.isTrackPlaying();
    }

    /**
     * Pausing forces speaker mode and releases focus; resume requests focus again and also forces
     * speaker mode.
     */
    public void pause() {
        stopUI();
        if (audioSpeaker != null) {
            audioSpeaker.changeToSpeakerMode();
        }
        abandonAudioFocus();
        if (audioRecThread != null) {
            audioRecThread.pausePlayback();
        }
    }

    public void resume() {
        frameSize = 1;
        if (audioSpeaker != null) {
            Logger.info("audio speaker onresume");
            audioSpeaker.changeToSpeakerMode();
        }
        requestAudioFocus();
        if (audioRecThread != null) {
            audioRecThread.resumePlayback();
        }
    }

    public void setAudioRecThread(AudioPlayRecorder audioRecThread) {
        this.audioRecThread = audioRecThread;
    }

    public void stop() {
        audioRecThread.stopPlayback();
    }

    /**
     * fileId must be non-null. The current clip is always stopped first; a different id then
     * starts play, which plays the fileId stored by setView rather than the argument. The same id
     * clears the recorder's current id, so a second tap stops and a third tap plays again.
     */
    public void playOrPause(String fileId) {
        if (audioRecThread != null) {
            // 关闭音频播放,恢复图片icon
            doCompletion(true);
            if (!fileId.equals(audioRecThread.getCurrentFileId())) {
                play();
            } else {
                audioRecThread.setCurrentFileId(null);
            }
        }
    }

    // 停止播放动画,恢复默认帧
    public void stopUI() {
        // frameSize 1 gives index 1 % 5 = 1, so the resting icon shows frame 1.
        isStart = false;
        frameSize = 1;
        startAnimation();
    }

    // 播放音频播放完毕时图片的帧动画回调
    public void doCompletion(boolean notify) {
        audioRecThread.stopPlayback();
        stopUI();
        abandonAudioFocus();
        if (!notify) {
            if (mOnCompleteListener != null) {
                mOnCompleteListener.onCompletion();
            }
        }
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompleteListener = listener;
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    private void requestAudioFocus() {
        if (mAudioMgr != null) {
            Logger.info("ChatMediaPlayerRequest audio focus");
            // Requests transient focus on the music stream; a refusal is only logged and playback
            // continues.
            int retval = mAudioMgr.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (retval != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Logger.info("ChatMediaPlayerrequest audio focus fail. " + retval);
            }
        }
    }

    private void abandonAudioFocus() {
        if (mAudioMgr != null) {
            Logger.info("ChatMediaPlayerAbandon audio focus");
            mAudioMgr.abandonAudioFocus(mAudioFocusChangeListener);
        }
    }

    // 处理播放状态消息: 2 播放完毕, 4 开始播放, 5 播放进度
    private Handler completeHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Returning false leaves the message to the Handler's own handleMessage as well.
        @Override
        public boolean handleMessage(Message msg) {
            int msgWhat = msg.what;
            switch (msgWhat) {
                case 2:
                    doCompletion(false);
                    break;
                case 4:
                    isStart = true;
                    if (playBackListener != null) {
                        playBackListener.onPrepared();
                    }
                    requestAudioFocus();
                    // Bumping the id before repeatVoice ends any loop left from an earlier start.
                    voiceLoopId++;
                    repeatVoice();
                    break;
                case 5:
                    if (playBackListener != null) {
                        int index = msg.arg1;
                        playBackListener.onProgress(index);
                    }
                    break;
            }
            return false;
        }
    });
    private PlayBackListener playBackListener;

    /**
     * The loop ends on the first tick after isStart turns false in stopUI or setView, or after a
     * newer loop has started. A task that is already posted still runs once but returns immediately.
     */
    private void repeatVoice() {
        if (!isStart) {
            return;
        }
        // Increment then draw: from frameSize 1 the frames shown are 2, 3, 4, 0, 1, 2 and so on,
        // one every 150 ms.
        frameSize = frameSize + 1;
        startAnimation();
        final int loopId = voiceLoopId;
        TaskManager.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() throws Exception {
                if (loopId == voiceLoopId) {
                    repeatVoice();
                }
            }
        }, 150);
    }

    public void startAnimation() {
        // Index wraps with modulo, for example frameSize 7 gives 7 % 5 = 2; nothing is drawn when
        // no view is bound.
        int index = frameSize % right.length;
        if (voice != null) {
            if (isMine) {
                voice.setImageDrawable(ContextCompat.getDrawable(context, right[index]));
            } else {
                voice.setImageDrawable(ContextCompat.getDrawable(context, left[index]));
            }
        }
    }

    public void setPlayBackListener(PlayBackListener playBackListener) {
        this.playBackListener = playBackListener;
    }


    public interface PlayBackListener {
        void onPrepared();

        void onProgress(int posSec);
    }

}
