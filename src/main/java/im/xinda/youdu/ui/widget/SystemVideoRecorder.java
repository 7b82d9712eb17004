/*
 * Records camera video with sound to a new mp4 file, using the camera and preview surface of a
 * VideoCameraPreview. startRecording configures and starts a MediaRecorder. Each way out (a
 * stopRecording call, the 60 second limit, a size-limit report or an error) goes through
 * stopCapture, which releases the recorder and relocks the camera. Then it notifies the
 * RecordListener, passing the output path where the callback takes one.
 */
package im.xinda.youdu.ui.widget;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import im.xinda.youdu.sdk.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Records camera video through MediaRecorder to an mp4 under FileUtils.APP_VIDEO_PATH, borrowing
 * the camera from a VideoCameraPreview.
 */
public class SystemVideoRecorder implements MediaRecorder.OnErrorListener {

    private MediaRecorder mediaRecorder;
    private Camera camera;
    private boolean recording;
    private String outputPath;
    private VideoCameraPreview cameraProvider;
    private RecordListener recordListener;
    Runnable idleRunnable = () -> {
    };

    /**
     * Reached only through the info listener set in startRecording; recording is stopped before
     * the listener hears of it.
     */
    private void onRecordInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopCapture();
            if (recordListener != null) {
                recordListener.onReachMaxDuration(outputPath);
            }
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stopCapture();
            if (recordListener != null) {
                recordListener.onMaxFileSizeReached(outputPath);
            }
        }

    }

    /**
     * Also used for failures inside startRecording, so recording is false afterwards.
     */
    private void reportError() {
        stopCapture();
        if (recordListener != null) {
            recordListener.onEncounterError();
        }
    }

    public interface RecordListener {
        void onCancel(String path);

        void onComplete(String path);

        void onMaxFileSizeReached(String path);

        void onReachMaxDuration(String path);

        void onEncounterError();
    }

    public SystemVideoRecorder(VideoCameraPreview cameraProvider) {
        this.cameraProvider = cameraProvider;
    }

    private String createOutputPath() {
        String appPath = FileUtils.APP_VIDEO_PATH;
        File video = new File(appPath);
        if (!FileUtils.isFileExists(appPath)) {
            video.mkdirs();
        }

        // The file name is the current time in milliseconds with an .mp4 suffix, inside the video
        // folder, which is created first if missing.
        return FileUtils.combineFilePath(appPath, System.currentTimeMillis() + ".mp4");
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    private void stopCapture() {
        if (mediaRecorder != null) {
            // The error listener is removed before stop() so a failing stop cannot call back into
            // reportError; a stop() exception is ignored and the recorder is still released.
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                mediaRecorder.stop();
            } catch (Exception ignored) {
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }

        if (camera != null) {
            try {
                // Relocks the camera that startRecording unlocked so its owner can use it again; a
                // failure here is ignored.
                camera.lock();
            } catch (RuntimeException ignored) {
            }
        }
        recording = false;
    }

    public void startRecording() {
        // Ignored while a recording runs; outputPath is replaced for each new recording.
        if (recording) {
            return;
        }
        outputPath = createOutputPath();

        try {
            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setOnErrorListener(this);
            } else {
                // A recorder left from an earlier run is reset and reconfigured instead of
                // recreated.
                mediaRecorder.reset();
            }
            camera = cameraProvider.getCamera();
            // The camera must be unlocked before MediaRecorder can take it over.
            camera.unlock();
            mediaRecorder.setCamera(camera);

            mediaRecorder.setPreviewDisplay(cameraProvider.getHolder().getSurface());
            // MediaRecorder needs the sources before the output format, and the format before
            // size, encoders and output file, so this order must be kept.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);

            mediaRecorder.setVideoSize(640, 480);
            mediaRecorder.setAudioEncodingBitRate(44100);
            // cap the video bit rate at 1 Mbit/s
            if (profile.videoBitRate > 1024 * 1024) {
                mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            } else {
                mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
            }
            mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.setOrientationHint(90);
            // Sixty seconds; reaching it raises MEDIA_RECORDER_INFO_MAX_DURATION_REACHED in
            // onRecordInfo.
            mediaRecorder.setMaxDuration(60000);

            mediaRecorder.setOnInfoListener((mr, what, extra) -> onRecordInfo(mr, what, extra));
            mediaRecorder.prepare();
            mediaRecorder.start();

            // Set only after start() succeeds; any exception above leads to reportError instead.
            recording = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            reportError();
        } catch (IOException e) {
            e.printStackTrace();
            reportError();
        } catch (Exception e) {
            e.printStackTrace();
            reportError();
        }
    }

    /**
     * complete selects onComplete or onCancel; both get the path of the latest recording, and no
     * file is deleted here.
     */
    public void stopRecording(boolean complete) {
        stopCapture();
        if (recordListener != null) {
            if (!complete) {
                recordListener.onCancel(outputPath);
            } else {
                recordListener.onComplete(outputPath);
            }
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        reportError();
    }
}
