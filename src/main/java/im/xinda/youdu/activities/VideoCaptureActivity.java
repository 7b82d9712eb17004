/*
 * Records a short video clip over a camera preview and returns the file path to the caller. Taps
 * on the record button start and stop recording through a RecordController that wraps a
 * VideoRecorder drawing into the preview surface. The controller reports back through the
 * RecorderListener methods when a clip ends, fails or is cancelled. A finished clip moves the
 * screen into a review state (hasRecorded true): the record button is hidden, a thumbnail is built
 * on an executor, and confirm returns the path with RESULT_OK. Retry deletes the clip and restarts
 * the preview, and onPause and onResume detach and reattach the recorder from the surface.
 */
package im.xinda.youdu.activities;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.permission.PermissionHelper;
import im.xinda.youdu.lib.executor.GlobalExecutor;
import im.xinda.youdu.lib.util.FileUtils;
import im.xinda.youdu.utils.AnimationUtils2;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.widget.LoadingDialog;
import im.xinda.youdu.widget.RecordController;
import im.xinda.youdu.widget.RecorderListener;
import im.xinda.youdu.widget.VideoRecorder;

public class VideoCaptureActivity extends BaseActivity implements View.OnClickListener, RecorderListener {
    private SurfaceView previewView;
    private SurfaceHolder surfaceHolder;
    ImageView flashModeButton;
    private ImageView recordButton;
    ImageView switchCameraButton;
    private TextView retryButton;
    private TextView confirmButton;
    private VideoRecorder recorder;
    private RecordController recordController;
    /**
     * True while a finished clip is on screen waiting for confirm or retry; it decides whether
     * onResume reattaches the preview and what the retry button does.
     */
    private boolean hasRecorded;
    ImageView videoImage;
    /**
     * Path from the latest recorder callback, or null after an error; it is the value returned to
     * the caller and the file deleted on retry or cancel.
     */
    String videoPath;
    TextView titleView;
    private ImageView videoIcon;
    private LoadingDialog loadingDialog;
    /**
     * Recording time limit in milliseconds (60 * 1000 = 60 s); updateRecordingUi resets it to the
     * same value each time recording starts.
     */
    long maxDurationMillis = 60 * 1000;

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void setContentView() {
        // Keeps the display awake so the screen does not turn off during a long preview or
        // recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.video_capture);
    }

    @Override
    public void setToolbar() {

    }

    @Override
    public void findViewIds() {
        previewView = (SurfaceView) findViewById(R.id.video_preview);
        switchCameraButton = (ImageView) findViewById(R.id.switchCamera);
        flashModeButton = (ImageView) findViewById(R.id.flashMode);
        recordButton = (ImageView) findViewById(R.id.ivRecord);
        retryButton = (TextView) findViewById(R.id.tvRetryOrBack);
        confirmButton = (TextView) findViewById(R.id.tvConfirm);
        retryButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        videoIcon = (ImageView) findViewById(R.id.video_icon);
        videoImage = (ImageView) findViewById(R.id.video_img);

        // The thumbnail views stay hidden until a clip is finished; initToolbarViews shows them.
        videoIcon.setVisibility(View.GONE);
        videoIcon.setOnClickListener(new ThumbnailClickListener(this));
        videoImage.setVisibility(View.GONE);
    }

    @Override
    public void bindDataAndSetListeners() {
        surfaceHolder = previewView.getHolder();
        // The holder must be fetched before initRecorder, which hands it to the new recorder.
        initRecorder();

        recordButton.setOnClickListener(this);
        flashModeButton.setOnClickListener(this);

        // Camera permission is requested only after the recorder is set up; the result goes to
        // permissionsCallback.
        PermissionHelper.checkPermission(permissionsCallback, PermissionHelper.CAMERA_PERMISSIONS, 6);
    }

    /**
     * Builds the recorder, attaches the preview surface to it and wraps it in the controller,
     * whose callbacks land in this activity's RecorderListener methods.
     */
    private void initRecorder() {
        recorder = new VideoRecorder();
        recorder.setSurfaceHolder(surfaceHolder);
        recordController = new RecordController(recorder);
        recordController.setRecorderListener(this);
    }

    @Override
    public void setPart() {

    }

    /**
     * The time-limit, completion and file-size callbacks all do the same thing: store the path,
     * show the idle record icon and switch to review through initToolbarViews.
     */
    @Override
    public void onReachMaxDuration(String path) {
        videoPath = path;
        recordButton.setImageResource(R.drawable.a1000_013_001);
        initToolbarViews();
    }

    /**
     * A failed recording clears the path and does not enter review, so the record button stays
     * visible and the screen remains in capture mode.
     */
    @Override
    public void onEncounterError() {
        videoPath = null;
        recordButton.setImageResource(R.drawable.a1000_013_001);
        hasRecorded = false;
    }

    @Override
    public void onComplete(String path) {
        videoPath = path;
        recordButton.setImageResource(R.drawable.a1000_013_001);
        initToolbarViews();
    }

    @Override
    public void onMaxFileSizeReached(String videoFileName) {
        videoPath = videoFileName;
        recordButton.setImageResource(R.drawable.a1000_013_001);
        initToolbarViews();
    }

    /**
     * A cancelled clip is never reviewed; its file is deleted straight away.
     */
    @Override
    public void onCancel(String videoFileName) {
        videoPath = videoFileName;
        recordButton.setImageResource(R.drawable.a1000_013_001);
        FileUtils.deleteFile(videoPath);
    }

    /**
     * Enters review: the retry label becomes "重拍", confirm appears, the recorder stops, the record
     * button hides and the thumbnail views show while the preview image is built.
     */
    void initToolbarViews() {
        retryButton.setText("重拍");
        confirmButton.setVisibility(View.VISIBLE);
        recorder.stop();
        hasRecorded = true;
        recordButton.setVisibility(View.GONE);
        videoIcon.setVisibility(View.VISIBLE);
        videoImage.setVisibility(View.VISIBLE);
        generateThumbnail();
    }

    /**
     * ThumbnailTask is posted to the global executor instead of running inside the recorder
     * callback.
     */
    private void generateThumbnail() {
        GlobalExecutor.getGlobalExecutor().post(new ThumbnailTask(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving mid-recording stops the clip with the same stopRecord(false) call as the cancel
        // tap, then restores the "返回" label and the controls.
        if (recordController.isRecording()) {
            recordController.stopRecord(false);
            retryButton.setText("返回");
            updateRecordingUi();
        }
        // On every pause the recorder is stopped and removed as a surface callback; onResume
        // reattaches it.
        recorder.stop();
        surfaceHolder.removeCallback(recorder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In review the preview is not restarted, so the finished clip stays on screen until
        // retry.
        if (!hasRecorded) {
            recorder.setSurfaceHolder(surfaceHolder);
        }
    }

    /**
     * Returns the clip path under the "videoPath" extra with RESULT_OK and closes; the loading
     * dialog is dismissed first so it does not outlive the window.
     */
    private void finishWithResult(String path) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Intent intent = new Intent();
        intent.putExtra("videoPath", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flashMode:
                recorder.toggleFlashMode();
                // The icon follows the mode the recorder reports after toggling, not a local flag.
                updateFlashIcon(recorder.getFlashMode());
                break;
            case R.id.switchCamera:
                recorder.switchCamera();
                break;
            // One button acts as retry in review, cancel while recording and back otherwise,
            // chosen by hasRecorded and isRecording.
            case R.id.tvRetryOrBack:
                retryButton.setText("返回");
                FileUtils.deleteFile(videoPath);
                if (hasRecorded) {
                    hasRecorded = false;
                    recordButton.setImageResource(R.drawable.a1000_013_001);
                    recordButton.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.GONE);
                    // Reattaching the holder and restarting the preview returns the screen to
                    // capture mode after the finished clip is dropped.
                    recorder.setSurfaceHolder(surfaceHolder);
                    recorder.startPreview();
                    videoIcon.setVisibility(View.GONE);
                    videoImage.setVisibility(View.GONE);
                } else {
                    // While recording, stopRecord(false) ends the clip; with nothing recorded and
                    // no recording running, the tap closes the screen without a result.
                    if (recordController.isRecording()) {
                        recordController.stopRecord(false);
                    } else {
                        finish();
                    }
                }
                updateRecordingUi();
                break;
            case R.id.ivRecord:
                // Starting sets the label to "取消" and shows the recording icon; a second tap stops
                // with stopRecord(true), unlike the false passed on cancel and pause.
                if (!recordController.isRecording()) {
                    retryButton.setText("取消");
                    recordController.startRecord();
                    recordButton.setImageResource(R.drawable.a1000_013_002);
                } else {
                    recordController.stopRecord(true);
                    recordButton.setImageResource(R.drawable.a1000_013_001);
                }
                updateRecordingUi();
                break;
            case R.id.tvConfirm:
                // Disabling confirm first keeps a second tap from calling finishWithResult again
                // before the activity closes.
                confirmButton.setEnabled(false);
                if (loadingDialog == null)
                    loadingDialog = new LoadingDialog(this);
                loadingDialog.show("");
                finishWithResult(videoPath);
                break;
        }
    }

    /**
     * Reads isRecording after the caller's start or stop. While recording, the camera and flash
     * buttons fade out over 200 ms and the timer starts from now. Otherwise they fade back in
     * unless a clip is under review.
     */
    private void updateRecordingUi() {
        if (recordController.isRecording()) {
            AnimationUtils2.setAlphaOut(switchCameraButton, 200L);
            AnimationUtils2.setAlphaOut(flashModeButton, 200L);
            titleView.setVisibility(View.VISIBLE);
            maxDurationMillis = 60 * 1000;
            updateRecordTime(System.currentTimeMillis());
        } else {
            if (!hasRecorded) {
                AnimationUtils2.setAlphaIn(switchCameraButton, 200L, new FadeInEndListener(this));
                AnimationUtils2.setAlphaIn(flashModeButton, 200L, new FadeInEndListener2(this));
            }
            titleView.setVisibility(View.GONE);
        }
    }

    // Refreshes the recording time every 100 ms while recording.
    private void updateRecordTime(long startTime) {
        if (recordController.isRecording()) {
            GlobalExecutor.getMainExecutor().postDelayed(new RecordTimeTask(this, startTime), 100L);
        }
    }

    private void updateFlashIcon(String flashMode) {
        // Only torch mode gets the lit icon; every other flash mode the recorder reports shows the
        // other image.
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            flashModeButton.setImageResource(R.drawable.a1000_005);
        } else {
            flashModeButton.setImageResource(R.drawable.a1000_007);
        }
    }
}
