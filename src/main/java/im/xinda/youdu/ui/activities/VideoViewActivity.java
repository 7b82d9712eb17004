/*
 * Plays a video, either from a local path passed in the intent or by downloading an attachment by
 * file id. Encrypted files are first decrypted into the account's decryption "video" directory on
 * the global executor. Playback then goes through a `VideoView`: `startPlayback` sets the source,
 * and `onPrepared` starts play and the progress loop. That loop re-posts itself every 50 ms until
 * the static `isStop` flag is set, and reads the `MediaPlayer` that the prepare and completion
 * callbacks store. Download progress, download results, message revocation and favourite results
 * arrive through `NotificationHandler` methods filtered by this screen's file or message ids. A
 * long press on the overlay offers forwarding, favouriting and saving. A headset receiver pauses
 * or resumes playback. `onDestroy` ends the loop, deletes decrypted copies and unregisters the
 * receiver.
 */
package im.xinda.youdu.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.loader.AttachmentDownloader;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.R;
import im.xinda.youdu.ui.dialog.ListDialog;
import im.xinda.youdu.ui.utils.ViewAnimations;
import im.xinda.youdu.ui.widget.SectorProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.chat.view.AppNavigator;

public class VideoViewActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener {
    long duration = 0;
    /**
     * Static, so one flag is shared by every instance of this activity. It is the stop flag for
     * the progress loop: `true` means no loop should be running. `resumePlayback` starts a loop
     * only when it finds the flag set.
     */
    public static boolean isStop = true;

    /**
     * 系统播放器
     */
    private VideoView videoView;
    private HeadsetReceiver headsetReceiver;
    private TextView currentTimeText;
    private TextView durationText;
    private SeekBar progressBar;
    private MediaPlayer mediaPlayer;
    /**
     * True while the user drags the seek bar. It keeps the progress loop from moving the thumb
     * under the finger.
     */
    private boolean isSeeking;
    /**
     * When set from the intent, the screen closes as soon as playback completes.
     */
    private boolean finishImmediately;
    /**
     * Set just before a tap on the overlay closes the screen. It makes the progress loop skip view
     * updates from then on.
     */
    private boolean isClosing;
    private RelativeLayout downloadLayout;
    private LinearLayout controlsLayout;

    private String sessionId;
    /**
     * Zero or less means no message is attached. Revocation handling and the favourite option both
     * depend on this.
     */
    private long msgId;

    private String videoPath;

    /**
     * 文档、视频等文件id
     */
    private String fileId;

    private String fileName;

    private boolean isFromMessage;
    private ImageView playButton;
    private SectorProgressView progressView;
    private ImageView previewImage;
    /**
     * Path of the decrypted copy, if any. Saving to the album prefers it over the original path.
     */
    private String decryptedPath;
    /**
     * Guards against starting a second decryption while one is still running.
     */
    private boolean isDecrypting;
    private FrameLayout overlayLayout;

    /**
     * Nothing is saved when the path is null. A hint is shown only when the result is
     * `Boolean.TRUE`, so a failure or a null result shows nothing.
     */
    private void saveToAlbum(String path) {
        if (path == null) {
            return;
        }
        YDApiClient.INSTANCE.getModelManager().getAttachmentModel().saveVideoToAlbum(
            decryptedPath != null ? decryptedPath : path, (result) -> {
                showSaveResult(result);;
            });
    }

    /**
     * Starts the download, then checks on a background thread whether the file is already present.
     * The download progress UI is shown at 0% only when the path is not usable. The preview frame
     * path is then looked up, and the bitmap is decoded and shown on the main executor. Playback
     * starts later, from `updateForDownloadVideo`.
     */
    private void downloadAndShowPreview() {
        AttachmentDownloader.downloadVideo(fileId, fileName);

        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                String filePath = YDApiClient.INSTANCE.getModelManager().getAttachmentModel().requestFile(fileId).getFilePath();

                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        if(!FileUtils.pathIsOK(filePath)) {
                            downloadLayout.setVisibility(View.VISIBLE);
                            progressView.setVisibility(View.VISIBLE);
                            progressView.setPercent(0);
                        }
                    }
                });

                String previewPath = YDApiClient.INSTANCE.getModelManager().getAttachmentModel().getVideoPreviewPath(fileId, true);

                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        Bitmap bitmap = ImagePresenter.getVideoPreview(previewPath);
                        previewImage.setImageBitmap(bitmap);
                        previewImage.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Does nothing once the activity is finishing. An encrypted file that does not exist is
     * ignored silently, with no hint shown.
     */
    private void playVideo(String path) {
        if (isFinishing()) {
            return;
        }

        if (FileUtils.isEncryptionFile(path)) {
            if (isDecrypting) {
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            isDecrypting = true;
            showLoadingDialog(getString(R.string.decrypting));

            TaskManager.getGlobalExecutor().post(new Task() {
                @Override
                public void run() {
                    // The decrypted copy always gets the same file name inside the directory that
                    // `onDestroy` deletes. Each decryption writes to that one path.
                    String directory = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/video";
                    decryptedPath = FileUtils.decryptFile(path, directory, "video_view.mp4");

                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            // The flag is cleared and the dialog dismissed on the main thread,
                            // before playback starts.
                            isDecrypting = false;
                            dismissLoadingDialog();
                            startPlayback(decryptedPath);
                        }
                    });
                }
            });
        } else {
            startPlayback(path);
        }
    }

    /**
     * Only sets the source and listeners; play begins in `onPrepared`. It also swaps the download
     * overlay for the playback controls.
     */
    private void startPlayback(String absolutePath) {
        // 设置视频播放器的地址
        videoView.setVideoURI(Uri.parse(absolutePath));
        // 使视频播放器获得焦点
        videoView.requestFocus();
        // 设置显示的位置
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        ViewAnimations.fadeOutAndHide(downloadLayout, 300);
        progressView.setVisibility(View.GONE);
        ViewAnimations.fadeInWithListener(controlsLayout, 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set explicitly when the fade ends, so the controls stay shown.
                controlsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void showSaveResult(Boolean result) {
        if (Boolean.TRUE.equals(result)) {
            showHint(getString(R.string.saved_to_gallery), true);
        }
    }

    /**
     * Bound to the play button. Each helper checks `isPlaying()` again, so a stale tap does
     * nothing.
     */
    private void togglePlayPause(View v) {
        if (videoView.isPlaying()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    private void onCloseClick(View v) {
        isClosing = true;
        finish();
    }

    /**
     * Returns true to consume the long press, so the overlay's click handler, which closes the
     * screen, is not also triggered.
     */
    private boolean onOverlayLongClick(View v) {
        showOptions(videoPath);
        return true;
    }

    /**
     * Closes the screen only when the pressed button's text matches the localized acknowledge
     * string.
     */
    private void onRevokeConfirmed(String result){
        if(result.equals(getString(R.string.i_know))){
            finish();
        }
    }

    @NotificationHandler(name = "ADD_FAV_MSG_RESULT")
    private void onAddFavMsgResult(int code, int successCount) {
        // Each result code from 0 to 4 maps to its own hint. Code 0 shows the number of messages
        // that were favourited. Any other code shows nothing.
        switch (code) {
            case 0:
                showHint(getString(R.string.favourite_partially_added) + "，" + getString(R.string.contains_few_effective_fav_msg, String.valueOf(successCount)), false);
                break;
            case 1:
                showHint(getString(R.string.favourite_added), true);
                break;
            case 2:
                showHint(getString(R.string.fav_fail), false);
                break;
            case 3:
                showHint(getString(R.string.favourite_before), false);
                break;
            case 4:
                showHint(getString(R.string.file_size_exceed), false);
                break;
        }
    }

    @NotificationHandler(name = "NONOTIFICATION_REVOCATION_MESSAGE")
    private void onRevocationMessage(Integer error, MessageInfo messageInfo) {
        // Ignores errors, null messages, screens opened without a message (no session, or `msgId`
        // ≤ 0), and revocations of any other message.
        if (error != 0) {
            return;
        }

        if (messageInfo == null) {
            return;
        }

        if (StringUtils.isEmptyOrNull(sessionId) || msgId <= 0) {
            return;
        }

        if (!messageInfo.getSessionId().equals(sessionId) || messageInfo.getMsgId() != msgId) {
            return;
        }

        showConfirmDialog(getString(R.string.video_msg_revoked), this::onRevokeConfirmed, getString(R.string.i_know));
        videoView.pause();
    }

    /**
     * Options are matched by their localized titles, which must stay equal to the strings
     * `showOptions` adds.
     */
    private void onOptionSelected(String path, String title) {
        if (title.equals(getString(R.string.save_to_gallery))) {
            saveToAlbum(path);
        } else if (title.equals(getString(R.string.to_favourite))) {
            YDApiClient.INSTANCE.getModelManager().getCollectionModel().addCollectForMsg(sessionId, msgId);
        } else if (title.equals(getString(R.string.to_friend))) {
            AppNavigator.shareMessage(this, sessionId, msgId, 7);
        }
    }

    /**
     * Does nothing when already paused, so repeated pause triggers, such as the unplug and noisy
     * broadcasts, are harmless.
     */
    private void pausePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.mipmap.video_start);
        }
    }

    /**
     * Forwarding needs a message origin and a session id. Favouriting additionally needs `msgId` >
     * 0. Saving depends on the file-save setting. If none of these hold, the dialog is shown with
     * an empty list.
     */
    private void showOptions(String path) {
        List<String> options = new ArrayList<>();
        if (isFromMessage && sessionId != null) {
            options.add(getString(R.string.to_friend));
            if (msgId > 0) {
                options.add(getString(R.string.to_favourite));
            }
        }
        boolean isSaveToAlbumEnabled = YDApiClient.INSTANCE.getModelManager().getSettingModel().enableFileSave();
        if (isSaveToAlbumEnabled) {
            options.add(getString(R.string.save_to_gallery));
        }

        ListDialog dialog = new ListDialog(this, options);
        dialog.setItemClickListener((title) -> {
            onOptionSelected(path, title);
        });
        dialog.show();
    }

    /**
     * Moves playback and the seek bar back to the start. The `videoView` null check makes this a
     * no-op before the views are bound.
     */
    private void resetPlayback() {
        if (videoView != null) {
            videoView.seekTo(0);
            progressBar.setProgress(0);
        }
    }

    /**
     * A new progress loop is started only when `isStop` shows none is running. Example: pause,
     * then resume while the loop still runs, and `isStop` is still false, so no second loop is
     * posted.
     */
    private void resumePlayback() {
        if (!videoView.isPlaying()) {
            videoView.start();
            playButton.setImageResource(R.mipmap.video_stop);
            if (isStop) {
                isStop = false;
                scheduleProgressUpdate();
            }
        }
    }

    /**
     * Called from `onPrepared`. It always marks the loop as running and schedules it.
     */
    private void startPlaybackAndTrack   () {
        videoView.start();
        isStop = false;
        playButton.setImageResource(R.mipmap.video_stop);
        scheduleProgressUpdate();
    }

    /**
     * Stops re-posting once `isStop` is true. While `isClosing` or `isSeeking` is set, or no
     * player is stored yet, a tick skips its view updates but still re-posts. The seek bar uses
     * milliseconds as both its max and its progress.
     */
    private void scheduleProgressUpdate() {
        if (isStop) {
            return;
        }

        TaskManager.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() {
                if (!isClosing && !isSeeking && mediaPlayer != null) {
                    try {
                        progressBar.setProgress(mediaPlayer.getCurrentPosition());
                        progressBar.setMax(mediaPlayer.getDuration());
                        currentTimeText.setText(DateUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                        durationText.setText(DateUtils.formatDuration(mediaPlayer.getDuration()));
                    } catch (IllegalStateException ignored) {
                    }
                }
                scheduleProgressUpdate();
            }
        }, 50);
    }

    /**
     * The "message" extra defaults to true, so the forward option appears unless the caller says
     * otherwise.
     */
    @Override
    public boolean handleIntent(Intent intent) {
        sessionId = intent.getStringExtra("sessionId");
        msgId = intent.getLongExtra("msgId", 0);

        fileId = intent.getStringExtra("fileId");
        fileName = intent.getStringExtra("fileName");

        videoPath = intent.getStringExtra("videoPath");
        isFromMessage = intent.getBooleanExtra("message", true);
        finishImmediately = intent.getBooleanExtra("finishImmediately", false);

        return false;
    }

    @Override
    public void findViewsId() {
        ChatViewUtils.INSTANCE.applyStatusBarColor(getWindow(), 0xFF000000, true);
        videoView = findViewById(R.id.videoview);
        currentTimeText = findViewById(R.id.text_current_time);
        durationText = findViewById(R.id.text_duration);
        progressBar = findViewById(R.id.video_progress);
        playButton = findViewById(R.id.btn_play);
        overlayLayout = findViewById(R.id.container);

        downloadLayout = findViewById(R.id.frame_download);
        controlsLayout = findViewById(R.id.controls);
        previewImage = findViewById(R.id.image_preview);
        progressView = downloadLayout.findViewById(R.id.progress);
        progressView.setBorderColor(Color.rgb(230, 255, 255));
        progressView.setProgressBarColor(Color.argb(230, 255, 255, 255));
        progressView.setBorder(DisplayUtils.dpToPx(this, 1.5f));
        progressView.setProgressBarWidth(DisplayUtils.dpToPx(this, 3));
        progressView.setTextColor(Color.WHITE);

    }

    /**
     * Every close path, including the overlay tap, the revoke dialog and completion, uses this
     * slide-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.noslide_out_bottom);
    }

    @Override
    public void initSecondaryIfOvermuch() {
        overridePendingTransition(R.anim.noslide_in_bottom, R.anim.stay);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_videoview;
    }

    @Override
    public void initSetting(ToolbarConfig toolbarConfig) {

    }

    /**
     * The receiver registered here is unregistered in `onDestroy`. With no local path, the video
     * is downloaded first; otherwise it plays at once.
     */
    @Override
    public void loadDataAndBindListeners() {
        headsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);

        progressBar.setProgress(0);
        progressBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this::togglePlayPause);
        overlayLayout.setOnClickListener(this::onCloseClick);
        overlayLayout.setOnLongClickListener(this::onOverlayLongClick);

        if (StringUtils.isEmptyOrNull(videoPath)) {
            downloadAndShowPreview();
        } else {
            playVideo(videoPath);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stores the player and resets the screen to the start. Setting `isStop` ends the progress
        // loop until playback resumes.
        mediaPlayer = mp;
        // 更新播放按钮图片
        playButton.setImageResource(R.mipmap.video_start);
        resetPlayback();
        isStop = true;
        if (finishImmediately) {
            finish();
        }
    }

    /**
     * Returns false, which leaves the error to the `VideoView`'s default handling.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // The decrypted copies live in one fixed directory, which is deleted when the screen is
        // destroyed.
        super.onDestroy();
        // Ends the progress loop, which would otherwise re-post itself after the screen is gone.
        isStop = true;
        FileUtils.deleteDirectory(new File(FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/video"));
        unregisterReceiver(headsetReceiver);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The player is stored so that the progress loop and the seek handler can read its
        // position and duration.
        mediaPlayer = mp;
        duration = mp.getDuration();
        progressBar.setMax(mp.getDuration());
        currentTimeText.setText(DateUtils.formatDuration(mp.getCurrentPosition()));
        durationText.setText(DateUtils.formatDuration(mp.getDuration()));

        // 开始播放
        startPlaybackAndTrack();
    }

    /**
     * Only drags by the user seek. The loop's own `setProgress` calls arrive with `fromUser`
     * false, so they do not cause a seek back into playback.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (videoView != null && mediaPlayer != null) {
                videoView.seekTo(progress);
                currentTimeText.setText(DateUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                durationText.setText(DateUtils.formatDuration(mediaPlayer.getDuration()));
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
    }

    /**
     * Download progress is shown only for this screen's file id.
     */
    @NotificationHandler(name = "DOWNLOAD_ATTACHMENT_PROGRESS")
    public void updateForDownload(String fileId, int percent){
        if (fileId.equals(this.fileId)) {
            downloadLayout.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setPercent(percent);
        }
    }

    /**
     * The result is matched by the attachment's id, not by the first argument. Failures show a
     * hint and leave the preview in place. Success plays the downloaded path, which may still need
     * decrypting.
     */
    @NotificationHandler(name = "ON_VIDEO_DOWNLOADED")
    public void updateForDownloadVideo(String fileId, Attachment attachment){
        if (!attachment.getFileId().equals(this.fileId)) {
            return;
        }

        progressView.setVisibility(View.GONE);

        if (attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
            showHint(getString(R.string.download_fail_file_not_in_svr), false);
        } else if (attachment.getFileState() == Attachment.AttachmentState.FAILED.getValue()) {
            showHint(getString(R.string.download_fail), false);
        } else {
            videoPath = attachment.getFilePath();
            playVideo(videoPath);
        }
    }

    /**
     * Plugging in a headset (state 1) resumes playback, even if the user had paused it. Unplugging
     * (state 0) or an audio-becoming-noisy broadcast pauses it. A missing state (-1) or any other
     * value is ignored.
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0: // headset unplugged
                        pausePlayback();
                        break;
                    case 1: // headset plugged in
                        resumePlayback();
                        break;
                }
            }
            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                pausePlayback();
            }
        }
    }
}
