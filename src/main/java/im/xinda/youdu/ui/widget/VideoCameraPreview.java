/*
 * Drives a legacy android.hardware.Camera preview bound to a SurfaceHolder, acting as that
 * surface's callback. The surface callbacks gate everything: surfaceCreated stores the holder,
 * marks the surface ready and opens the camera, and startCamera returns early until both hold.
 * Opening reads the camera's parameters into a shared field, and configureParameters adjusts them
 * before they are written back; the flash methods later reuse the same object. Switching cameras
 * releases the current one and reopens with the same setup. surfaceDestroyed only clears the
 * holder and the flag, so the camera stays open until releaseCamera or closeCamera is called.
 */
package im.xinda.youdu.ui.widget;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.Pair;
import android.view.SurfaceHolder;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.DeviceUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;

import java.io.IOException;
import java.util.List;

public class VideoCameraPreview implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera.Parameters parameters;
    private Camera camera;
    private SurfaceHolder holder;
    protected boolean surfaceReady;
    protected int cameraId = 0;
    private Pair frameRateRange = new Pair<>(15, 25);

    /**
     * Returns null when parameters are unset or none of the three modes is supported.
     * Continuous-picture is preferred only on the listed models, and only if supported; otherwise
     * continuous-video wins over auto.
     */
    private String pickFocusMode() {
        if (parameters != null) {
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (Build.MODEL.startsWith("GT-I950")
                    || Build.MODEL.endsWith("SCH-I959")
                    || Build.MODEL.endsWith("MEIZU MX3")) {
                if (containsMode(supportedFocusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                    return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            }
            if (containsMode(supportedFocusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            if (containsMode(supportedFocusModes, Camera.Parameters.FOCUS_MODE_AUTO))
                return Camera.Parameters.FOCUS_MODE_AUTO;
        }
        return null;
    }

    /**
     * A null list counts as not containing the mode, so callers need no null check of their own.
     */
    private boolean containsMode(List list, String mode) {
        return list != null && list.contains(mode);
    }

    /**
     * Only edits the parameters object; nothing reaches the camera until the caller passes it to
     * setParameters. Any exception, including a null size list, is logged and ends configuration
     * early, leaving the later settings unapplied.
     */
    private void configureParameters() {
        if (parameters == null)
            return;

        try {
            Camera.Parameters prm = parameters;
            int previewWidth = 0;
            int previewHeight = 0;

            List<Camera.Size> sizes = prm.getSupportedPreviewSizes();
            if (sizes.size() > 1) {
                for (Camera.Size size : sizes) {
                    // The running bounds start at zero, so the first listed size passes this test
                    // and the loop stops at it.
                    if (size.width >= previewWidth && size.height >= previewHeight) {
                        previewWidth = size.width;
                        previewHeight = size.height;
                        break;
                    }
                }
            }

            prm.setPreviewSize(previewWidth, previewHeight);
            prm.setPreviewFrameRate(3);
            prm.setPictureFormat(ImageFormat.JPEG);
            prm.set("jpeg-quality", 85);
            prm.setPictureSize(previewWidth, previewHeight);

            //focus
            String focusMode = pickFocusMode();
            // A null or empty focus mode leaves the camera's own default focus mode in place.
            if (!StringUtils.isEmptyOrNull(focusMode)) {
                parameters.setFocusMode(focusMode);
            }

            if (containsMode(parameters.getSupportedWhiteBalance(), Camera.Parameters.WHITE_BALANCE_AUTO))
                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

            if ("true".equals(parameters.get("video-stabilization-supported")))
                parameters.set("video-stabilization", "true");

            // The vendor key cam_mode is set on every device except the three listed models.
            if (!DeviceUtils.isDevice("GT-N7100", "GT-I9308", "GT-I9300"))
                parameters.set("cam_mode", 1);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Only torch and off are written to the camera; any other mode is ignored yet still returns
     * true. False means the camera or parameters are missing, or that setParameters threw.
     */
    private boolean applyFlashMode(String mode) {
        if (parameters == null || camera == null)
            return false;

        try {
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(mode)
                    || Camera.Parameters.FLASH_MODE_OFF.equals(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
            return true;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    public Camera getCamera() {
        return camera;
    }

    public String getFlashMode() {
        if (parameters != null)
            return parameters.getFlashMode();
        return null;
    }

    public SurfaceHolder getHolder() {
        return holder;
    }

    /**
     * Needs both parameters and camera, so it runs only after startCamera has opened and
     * configured the camera. The buffer holds one frame: a 640 by 480 preview in a 12-bit format
     * needs 640*480*12/8 = 460800 bytes. With buffered callbacks, frames are delivered only while
     * a buffer is queued.
     */
    protected void setupPreviewCallback() {
        Camera.Size previewSize = parameters.getPreviewSize();
        if (previewSize != null) {
            PixelFormat pixelInfo = new PixelFormat();
            PixelFormat.getPixelFormatInfo(parameters.getPreviewFormat(), pixelInfo);
            int bufferSize = previewSize.width * previewSize.height * pixelInfo.bitsPerPixel / 8;
            try {
                camera.addCallbackBuffer(new byte[bufferSize]);
                camera.setPreviewCallbackWithBuffer(this);
            } catch (OutOfMemoryError e) {
            }
        } else {
            camera.setPreviewCallback(this);
        }
    }

    /**
     * Camera id 0 uses the no-argument open, and other ids open by index. The display rotation is
     * fixed at 90 degrees for portrait display, and any failure is logged.
     */
    public void startCamera() {
        if (holder == null || !surfaceReady)
            return;

        try {
            if (cameraId == 0) {
                camera = Camera.open();
            } else {
                camera = Camera.open(cameraId);
            }
            camera.setDisplayOrientation(90);

            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Logger.error(e);
            }

            // Parameters are read after the preview display is attached, then written back before
            // the callback buffer is sized from them.
            parameters = camera.getParameters();
            configureParameters();
            camera.setParameters(parameters);
            setupPreviewCallback();
            camera.startPreview();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void closeCamera() {
        releaseCamera();
    }

    public void releaseCamera() {
        if (camera != null) {
            try {
                // The preview callback is cleared before release so no more frames reach this
                // object. Errors are swallowed so that the field is cleared in every case.
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            } catch (Exception e) {
            }
            camera = null;
        }
    }

    public void switchCamera() {
        if (cameraId == 0) {
            selectCamera(1);
        } else {
            selectCamera(0);
        }
    }

    public void selectCamera(int camera) {
        // Ids other than 0 and 1 are ignored. The reopen only happens while the surface is ready;
        // otherwise the stored id is used at the next surfaceCreated.
        if (camera == 0 || camera == 1) {
            cameraId = camera;
            closeCamera();
            startCamera();
        }
    }

    /**
     * Turns the torch on or off.
     *
     * @return true if the camera parameters were available and the flash mode was read without error
     */
    public boolean toggleFlash() {
        boolean success = false;
        if (parameters != null) {
            try {
                String flashMode = parameters.getFlashMode();
                // An empty or null mode counts as off, so the first toggle turns the torch on.
                if (StringUtils.isEmptyOrNull(flashMode) || Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                    applyFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    applyFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                success = true;
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return success;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the holder is refreshed here; a change of size or format does not restart the
        // preview.
        this.holder =  holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

}
