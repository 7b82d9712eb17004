/*
 * Records a short video clip and returns its file path to the caller as a `RESULT_OK` extra named
 * "videoPath". A `VideoCameraPreview` is attached to the surface holder and drives the camera, and
 * a `SystemVideoRecorder` built on it does the recording and reports back through the
 * `RecordListener` callbacks. The record button starts and stops recording. While it records, a
 * 100 ms countdown loop shows the time left. When a clip is finished, the camera is closed,
 * `hasRecording` is set, and a thumbnail is loaded on a background executor. The status text
 * cancels a recording in progress, discards a finished clip or leaves the screen. Pausing the
 * activity discards any recording still running.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.ui.R;
import im.xinda.youdu.ui.utils.ViewAnimations;
import im.xinda.youdu.ui.widget.VideoCameraPreview;
import im.xinda.youdu.ui.widget.SystemVideoRecorder;

import app.chat.view.AppNavigator;

public class VideoCaptureActivity extends BaseActivity implements View.OnClickListener, SystemVideoRecorder.RecordListener {
    private SurfaceView surfaceView;
    private ImageView focusButton;
    private ImageView torchButton;
    private ImageView recordButton;
    private ImageView retakeButton;
    private ImageView thumbnail;
    private SurfaceHolder surfaceHolder;
    private VideoCameraPreview cameraPreview;
    private TextView statusText;
    private TextView confirmButton;
    private TextView timerText;

    private SystemVideoRecorder recorder;
    private String videoPath;
    /**
     * Countdown value in milliseconds. It is set back to 60 000 each time recording starts, and
     * the countdown loop lowers it toward 0.
     */
    private long remainingMillis = 60 * 1000;
    /**
     * Time of the last accepted tap on the focus button. Taps within 1000 ms of it are ignored.
     */
    private long lastFocusTime = 0;
    /**
     * Set when recording starts, so that a stop request less than 3000 ms later can be refused.
     */
    private long recordStartTime = 0;
    /**
     * True while a finished clip is on screen. It stops `updateRecordingUi` from bringing back the
     * focus and torch buttons, and stops `onResume` from reattaching the preview.
     */
    private boolean hasRecording;

    /**
     * Re-posts itself every 100 ms until the recorder stops recording. Each run shows the current
     * value and then subtracts the time since the previous run. For example, a run posted at t=0
     * that fires at t=105 shows 60 000 and leaves 59 895, so the label lags one tick behind the
     * stored value.
     */
    private void startCountdown(final long nextRunAt) {
        if (!recorder.isRecording()) return;

        TaskManager.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() {
                timerText.setText(DateUtils.formatDuration(remainingMillis));
                remainingMillis -= System.currentTimeMillis() - nextRunAt;
                // Clamped so the label never shows a negative time. Reaching 0 does not stop
                // anything here; the loop keeps running while the recorder records.
                if (remainingMillis < 0) remainingMillis = 0;
                startCountdown(System.currentTimeMillis());
            }
        }, 100);
    }

    /**
     * Needs `surfaceHolder` to be set already. The preview becomes a surface callback, so the
     * camera follows surface creation and destruction, and the recorder is built on top of that
     * same preview.
     */
    private void setupRecorder() {
        cameraPreview = new VideoCameraPreview();
        surfaceHolder.addCallback(cameraPreview);
        recorder = new SystemVideoRecorder(cameraPreview);
        recorder.setRecordListener(this);
    }

    /**
     * Opens the finished clip in the video viewer. It is wired to the retake image.
     */
    private void openPreview(View v) {
        AppNavigator.openVideoView(this, videoPath);
    }

    private void updateTorchIcon(String flashMode) {
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            torchButton.setImageResource(R.mipmap.video_torch_active);
        } else {
            torchButton.setImageResource(R.mipmap.video_torch);
        }
    }

    /**
     * Call this after every change to the recording state. It reads `recorder.isRecording()` to
     * decide which controls to show. Starting also resets the countdown to 60 s and starts its
     * loop.
     */
    private void updateRecordingUi() {
        if (recorder.isRecording()) {
            ViewAnimations.fadeOutAndHide(focusButton, 200);
            ViewAnimations.fadeOutAndHide(torchButton, 200);

            timerText.setVisibility(View.VISIBLE);
            remainingMillis = 60 * 1000;
            startCountdown(System.currentTimeMillis());
        } else {
            // After a clip is finished, the focus and torch buttons stay hidden until the clip is
            // discarded.
            if (!hasRecording) {
                ViewAnimations.fadeInWithListener(focusButton, 200, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Visibility is set explicitly when the fade ends, so the button stays
                        // shown after the animation.
                        focusButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                ViewAnimations.fadeInWithListener(torchButton, 200, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        torchButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            timerText.setVisibility(View.GONE);
        }
    }

    /**
     * Extracts a video frame on the global executor, then posts the bitmap back to the main
     * executor, because views may only be touched there.
     */
    private void loadThumbnail() {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                final Bitmap bm = ImagePresenter.getVideoFrame(videoPath);
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        thumbnail.setImageBitmap(bm);
                    }
                });
            }
        });
    }

    /**
     * Runs from the recorder callbacks once a clip has been saved. Closing the camera here, and
     * setting `hasRecording`, keeps `onResume` from reattaching the preview while the clip is
     * shown.
     */
    void showRecordingComplete() {
        statusText.setText(getString(R.string.capture_complete));
        confirmButton.setVisibility(View.VISIBLE);

        cameraPreview.closeCamera();
        hasRecording = true;

        recordButton.setVisibility(View.GONE);
        retakeButton.setVisibility(View.VISIBLE);
        thumbnail.setVisibility(View.VISIBLE);

        loadThumbnail();
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public void findViewsId() {
        ChatViewUtils.INSTANCE.applyStatusBarColor(getWindow(), 0xFF000000, true);
        surfaceView = findViewById(R.id.surface);
        focusButton = findViewById(R.id.btn_focus);
        torchButton = findViewById(R.id.btn_flash);
        recordButton = findViewById(R.id.btn_record);
        statusText = findViewById(R.id.text_status);
        confirmButton = findViewById(R.id.text_confirm);
        statusText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        focusButton.setOnClickListener(this);
        timerText = findViewById(R.id.text_timer);
        retakeButton = findViewById(R.id.image_retake);
        thumbnail = findViewById(R.id.image_preview);
        retakeButton.setVisibility(View.GONE);
        // Tapping the retake image plays back the finished clip; it does not record again.
        retakeButton.setOnClickListener(this::openPreview);
        thumbnail.setVisibility(View.GONE);
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    /**
     * The keep-screen-on flag is added here, before the layout is inflated, so the display stays
     * on while recording.
     */
    @Override
    public int getContentViewId() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_video_capture;
    }

    @Override
    public void initSetting(ToolbarConfig toolbarConfig) {

    }

    /**
     * The holder is fetched before `setupRecorder()`, which registers the preview as its callback.
     * The record and torch buttons are bound only here, after `recorder` exists, because their
     * handlers use it.
     */
    @Override
    public void loadDataAndBindListeners() {
        surfaceHolder = surfaceView.getHolder();
        setupRecorder();

        recordButton.setOnClickListener(this);
        torchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();

        if (vid == R.id.btn_record) {
            if (!recorder.isRecording()) {
                statusText.setText(getString(R.string.capture_hint_stop));
                recordStartTime = System.currentTimeMillis();
                recorder.startRecording();
                recordButton.setImageResource(R.mipmap.video_capture_button_active);
            } else {
                // Example: a stop tap 2500 ms after the start shows a hint and returns early, so
                // recording continues and the UI is left unchanged.
                if (System.currentTimeMillis() - recordStartTime < 3000) {
                    // hint
                    showHint(getString(R.string.recording_too_short_hint), false);
                    return;
                }

                // delegate to camera recorder
                recorder.stopRecording(true);
                recordButton.setImageResource(R.mipmap.video_capture_button);
            }

            updateRecordingUi();
        } else if (vid == R.id.text_status) {
            statusText.setText(getString(R.string.capture_hint_start));
            FileUtils.deleteFile(videoPath);

            if (hasRecording) {
                hasRecording = false;
                recordButton.setImageResource(R.mipmap.video_capture_button);

                recordButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                // The preview is re-registered and the camera is restarted directly, because the
                // camera was closed in `showRecordingComplete`.
                surfaceHolder.addCallback(cameraPreview);
                cameraPreview.startCamera();

                retakeButton.setVisibility(View.GONE);
                thumbnail.setVisibility(View.GONE);
            } else {
                if (recorder.isRecording()) {
                    // delegate to camera recorder
                    recorder.stopRecording(false);
                } else {
                    finish();
                }
            }

            updateRecordingUi();
        } else if (vid == R.id.text_confirm) {
            // Disabled first so that a second tap cannot deliver the result twice.
            confirmButton.setEnabled(false);
            finishWithResult(videoPath);
        } else if (vid == R.id.btn_flash) {
            cameraPreview.toggleFlash();
            updateTorchIcon(cameraPreview.getFlashMode());
        } else if (vid == R.id.btn_focus) {
            // Example: a second tap 600 ms after the last accepted one is ignored. A tap at 1200
            // ms switches the camera again and resets the timer.
            if (System.currentTimeMillis() - lastFocusTime < 1000) {
                return;
            }
            lastFocusTime = System.currentTimeMillis();
            cameraPreview.switchCamera();
        }
    }

    /**
     * `onReachMaxDuration`, `onMaxFileSizeReached` and `onComplete` all keep the clip in the same
     * way: store the path, reset the button icon, show the finished state.
     */
    @Override
    public void onReachMaxDuration(String path) {
        videoPath = path;
        recordButton.setImageResource(R.mipmap.video_capture_button);
        showRecordingComplete();
    }

    @Override
    public void onCancel(String path) {
        // A cancelled clip's file is deleted right away, and the finished-clip UI is never shown.
        videoPath = path;
        recordButton.setImageResource(R.mipmap.video_capture_button);
        FileUtils.deleteFile(videoPath);
    }

    @Override
    public void onMaxFileSizeReached(String path) {
        videoPath = path;
        recordButton.setImageResource(R.mipmap.video_capture_button);
        showRecordingComplete();
    }

    @Override
    public void onComplete(String path) {
        videoPath = path;
        recordButton.setImageResource(R.mipmap.video_capture_button);
        showRecordingComplete();
    }

    /**
     * Clears the path, so a later delete or confirm has no file to act on.
     */
    @Override
    public void onEncounterError() {
        videoPath = null;
        recordButton.setImageResource(R.mipmap.video_capture_button);
        hasRecording = false;
    }

    private void finishWithResult(String path) {
        final Intent data = new Intent();
        data.putExtra("videoPath", path);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A recording running when the screen goes to the background is stopped and discarded.
     * Removing the callback keeps surface events that arrive while paused from reaching the closed
     * preview.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (recorder.isRecording()) {
            recorder.stopRecording(false);
            statusText.setText(getString(R.string.capture_hint_start));
            updateRecordingUi();
        }
        cameraPreview.closeCamera();
        surfaceHolder.removeCallback(cameraPreview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attached again unless a clip is shown, so the recreated surface reopens the camera.
        if (!hasRecording) {
            surfaceHolder.addCallback(cameraPreview);
        }
    }
}
