/*
 * Lets the user take a photo with the front or back camera, crop it and pass the cropped bitmap to
 * an avatar preview screen. previewMode switches the screen between the live camera and the
 * captured image. On capture, the image bytes go to SaveCaptureTask on the global executor, which
 * writes them to a temporary file. That task then posts ShowCapturedImageTask back to the main
 * executor, which calls showCapturedImage. The flash button cycles through auto, off and on via
 * applyFlashMode, and intent extras choose between a plain avatar crop and a session avatar crop.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.journeyapps.barcodescanner.camera.CameraSettings;

import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.ui.R;

import io.togoto.imagezoomcrop.cropoverlay.CropOverlayView;
import io.togoto.imagezoomcrop.photoview.PhotoView;

import java.io.File;
import java.util.List;

import app.chat.view.AppNavigator;

public class AvatarCameraCaptureActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "im.xinda.youdu.ui.activities.AvatarCameraCaptureActivity";
    /**
     * True while the captured image is shown for cropping; the live preview is paused during that
     * time.
     */
    private boolean previewMode = false;
    private AvatarCameraPreview cameraPreview;
    private TextView hintText;
    private RelativeLayout controlLayout;
    private ImageView captureButton;
    private TextView saveText;

    private CropOverlayView cropOverlay;
    private TextView actionText;
    private RelativeLayout confirmLayout;
    private ImageView flashButton;
    /**
     * The flash mode last shown on the button. It stays null until applyFlashMode first reaches an
     * opened camera, and the flash button ignores taps until then.
     */
    private String flashMode;
    private Camera.Parameters cameraParameters;
    private PhotoView photoView;
    private Drawable captureDrawable;
    private ImageView switchCameraButton;
    /**
     * The camera id requested from the preview. It is toggled between back and front, and it also
     * chooses the rotation used in showCapturedImage.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private CropOverlayView headCropOverlay;
    /**
     * Set in handleIntent. It selects headCropOverlay and the session preview target instead of
     * the plain ones.
     */
    private boolean isSessionHeadPreview = false;
    private String sessionId;

    /**
     * Returns true when it left preview mode, which lets the back key and the action button
     * consume the event. False means there was nothing to undo.
     */
    private boolean exitPreviewMode() {
        if (previewMode) {
            previewMode = false;
            updatePreviewUi();
            return true;
        }
        return false;
    }

    /**
     * Takes an optional mode. With no argument, it uses the camera's current flash mode.
     */
    private void applyFlashMode(String... s) {
        if (isFinishing()) {
            return;
        }
        // Without a camera instance there is nothing to configure, and no retry is scheduled.
        if (cameraPreview.getCameraInstance() == null) {
            return;
        }
        // camera not opened yet, try again later
        if (cameraPreview.getCamera() == null) {
            // Retries every 500 ms with the same argument until the camera opens or the activity
            // is finishing.
            TaskManager.getMainExecutor().postDelayed(new Task() {
                @Override
                protected void run() {
                    applyFlashMode(s);
                }
            }, 500);
            return;
        }

        cameraParameters = cameraPreview.getCamera().getParameters();

        if (s != null && s.length > 0) {
            flashMode = s[0];
        } else {
            flashMode = cameraParameters.getFlashMode();
        }

        // Any value other than these three, such as FLASH_MODE_TORCH, falls to the default case
        // and is shown and stored as auto.
        switch (flashMode) {
            case Camera.Parameters.FLASH_MODE_AUTO:
                flashButton.setImageResource(R.mipmap.ic_camera_flashlight_auto);
                break;
            case Camera.Parameters.FLASH_MODE_OFF:
                flashButton.setImageResource(R.mipmap.ic_camera_flashlight_close);
                break;
            case Camera.Parameters.FLASH_MODE_ON:
                flashButton.setImageResource(R.mipmap.ic_camera_flashlight_open);
                break;
            default:
                flashMode = Camera.Parameters.FLASH_MODE_AUTO;
                flashButton.setImageResource(R.mipmap.ic_camera_flashlight_auto);
                break;
        }
        // Written back so the camera uses the same mode the button shows, if the camera has it.
        List<String> supportedFlashModes = cameraParameters.getSupportedFlashModes();
        // A camera that reports no flash modes, or lacks the chosen one, keeps its setting while
        // the button still changes.
        if (supportedFlashModes != null && supportedFlashModes.contains(flashMode)) {
            cameraParameters.setFlashMode(flashMode);
            cameraPreview.getCamera().setParameters(cameraParameters);
        }
    }

    private void updatePreviewUi() {
        // Disabling capture in preview mode keeps a second takePicture from starting on a paused
        // camera.
        captureButton.setEnabled(!previewMode);
        confirmLayout.setVisibility(previewMode ? View.VISIBLE : View.GONE);
        saveText.setVisibility(previewMode ? View.VISIBLE : View.GONE);
        hintText.setVisibility(previewMode ? View.VISIBLE : View.GONE);

        controlLayout.setVisibility(previewMode ? View.GONE : View.VISIBLE);
        captureButton.setVisibility(previewMode ? View.GONE : View.VISIBLE);
        flashButton.setVisibility(previewMode ? View.GONE : View.VISIBLE);
        switchCameraButton.setVisibility(previewMode ? View.GONE : View.VISIBLE);


        actionText.setText(getString(previewMode ? R.string.app_confirm : R.string.ydavt_take_photo_hint));
        // Pausing stops the live preview behind the captured image, and resuming restarts it when
        // the user returns to the camera.
        if (previewMode) {
            cameraPreview.pause();
        } else {
            cameraPreview.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraPreview.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera stays paused on resume while a captured image is shown, matching
        // updatePreviewUi.
        if (!previewMode) {
            cameraPreview.resume();
        }
    }

    /**
     * Supplied to PhotoView through setImageBoundsListener, so the crop matches the overlay that
     * is visible.
     */
    private Rect getHeadCropBounds() {
        return headCropOverlay.getImageBounds();
    }

    private Rect getCropBounds() {
        return cropOverlay.getImageBounds();
    }

    @Override
    public void findViewsId() {
        ChatViewUtils.INSTANCE.applyStatusBarColor(getWindow(), Color.BLACK, true);
        hintText = findViewById(R.id.camera_hint);
        captureButton = findViewById(R.id.camera_capture);
        cameraPreview = findViewById(R.id.camera_cameraPreview);
        photoView = findViewById(R.id.camera_photoView);
        controlLayout = findViewById(R.id.camera_controlLayout);
        saveText = findViewById(R.id.camera_save);
        cropOverlay = findViewById(R.id.camera_cropOverlay);
        headCropOverlay = findViewById(R.id.camera_head_CropOverlay);
        actionText = findViewById(R.id.camera_action_btn);
        flashButton = findViewById(R.id.camera_flash);
        switchCameraButton = findViewById(R.id.camera_switch);
        confirmLayout = findViewById(R.id.camera_confirmLayout);
        captureButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        actionText.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);

        // Only one of the two overlays is visible, and PhotoView reads its bounds from that same
        // overlay.
        if (isSessionHeadPreview) {
            cropOverlay.setVisibility(View.GONE);
            headCropOverlay.setVisibility(View.VISIBLE);
            photoView.setImageBoundsListener(this::getHeadCropBounds);
        } else {
            cropOverlay.setVisibility(View.VISIBLE);
            headCropOverlay.setVisibility(View.GONE);
            photoView.setImageBoundsListener(this::getCropBounds);
        }

    }

    @Override
    public void loadDataAndBindListeners() {
        cameraPreview.resume();
        // Starts in auto flash. If the camera is not open yet, this retries on its own.
        applyFlashMode(Camera.Parameters.FLASH_MODE_AUTO);

        // The switch button is shown only when the device has more than one camera.
        if (Camera.getNumberOfCameras() > 1) {
            switchCameraButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen once the preview screen reports success, so the user does not come
        // back to the camera.
        if (requestCode == AvatarPreviewActivity.REQUEST_CODE_AVATAR_PREVIEW && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_capture) {
            // Disabled right away so that repeated taps do not start a second capture before
            // preview mode begins.
            captureButton.setEnabled(false);
            cameraPreview.getCamera().takePicture(null, null, this::onPictureTaken);
        } else if (v.getId() == R.id.camera_save) {
            // The crop uses the bounds of the visible overlay, and the drawing cache is released
            // once the bitmap is taken.
            Bitmap bitmap = photoView.getCroppedImage();
            photoView.destroyDrawingCache();
            if (isSessionHeadPreview) {
                AppNavigator.openSessionAvatarPreview(this, bitmap, sessionId);
            } else {
                AppNavigator.openAvatarPreview(this, bitmap);
            }
        } else if (v.getId() == R.id.camera_action_btn) {
            // In preview mode this goes back to the live camera; otherwise it closes the screen.
            if (!exitPreviewMode()) {
                finish();
            }
        } else if (v.getId() == R.id.camera_flash) {
            if (flashMode == null) {
                return;
            }
            // The cycle is auto, then off, then on, then auto again. For example, a tap while on
            // auto sets off, and applyFlashMode updates both the icon and the camera.
            switch (flashMode) {
                case Camera.Parameters.FLASH_MODE_AUTO: //转换为关闭模式
                    flashMode = Camera.Parameters.FLASH_MODE_OFF;
                    break;
                case Camera.Parameters.FLASH_MODE_OFF: //转换为常开模式
                    flashMode = Camera.Parameters.FLASH_MODE_ON;
                    break;
                case Camera.Parameters.FLASH_MODE_ON: //转换为自动开模式
                    flashMode = Camera.Parameters.FLASH_MODE_AUTO;
                    break;
            }
            applyFlashMode(flashMode);

        } else if (v.getId() == R.id.camera_switch) {
            // The preview is paused so that the new camera id takes effect when resume opens the
            // camera again.
            cameraPreview.pause();
            CameraSettings settings = cameraPreview.getCameraSettings();
            cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            settings.setRequestedCameraId(cameraFacing);
            cameraPreview.setCameraSettings(settings);
            cameraPreview.resume();

            // The flash button is hidden for the front camera. Returning to the back camera
            // reapplies the last flash mode.
            if (cameraFacing != Camera.CameraInfo.CAMERA_FACING_BACK) {
                flashButton.setVisibility(View.GONE);
            } else {
                flashButton.setVisibility(View.VISIBLE);
                applyFlashMode(flashMode);
            }
        }
    }

    private void onPictureTaken(byte[] bytes, Camera camera) {
        // The bytes come from takePicture's JPEG callback. Writing them is moved off the main
        // thread.
        TaskManager.getGlobalExecutor().post(new SaveCaptureTask(this, bytes));
    }

    final void showCapturedImage(String path) {
        previewMode = true;
        updatePreviewUi();

        Bitmap bitmap = ImagePresenter.getBitmap(this, Uri.fromFile(new File(path)));
        // The back camera image is passed to changeBitmap with 90 and the front camera image with
        // 270 before it is shown.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            bitmap = ImagePresenter.changeBitmap(bitmap, 90);
        } else {
            bitmap = ImagePresenter.changeBitmap(bitmap, 270);
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        captureDrawable = drawable;

        photoView.setImageBitmap(bitmap);
        // The minimum scale fits the image, and the medium and maximum scales are twice and three
        // times that. For example, a fit scale of 0.5 allows zooming up to 1.5.
        float scale = photoView.setMinimumScaleToFit(drawable);
        photoView.setMediumScale(scale * 2);
        photoView.setMaximumScale(scale * 3);
        photoView.setScale(scale);
    }


    @Override
    public int getContentViewId() {
        return R.layout.activity_avatar_cameraview;
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    @Override
    public boolean handleIntent(Intent intent) {
        // A missing extra means the plain avatar mode; sessionId may then be null.
        isSessionHeadPreview = intent.getBooleanExtra("isSessionHeadPreview", false);
        sessionId = intent.getStringExtra("sessionId");
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {

    }


    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // The first back press leaves preview mode; the next one gets the default handling.
        if (i == KeyEvent.KEYCODE_BACK && exitPreviewMode()) {
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }
}
