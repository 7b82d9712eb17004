package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.camera.CameraInstance;

/**
 * The avatar camera's preview. Besides showing the camera like CameraPreview, it hands out the
 * opened camera, whose parameters (flash) and takePicture the capture screen uses; null until the
 * camera is open.
 */
public class AvatarCameraPreview extends CameraPreview {

    public AvatarCameraPreview(Context context) {
        super(context);
    }

    public AvatarCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CameraInstance createCameraInstance() {
        CameraInstance instance = new OpenCameraInstance(getContext());
        instance.setCameraSettings(getCameraSettings());
        return instance;
    }

    public Camera getCamera() {
        CameraInstance instance = getCameraInstance();
        return instance instanceof OpenCameraInstance ? ((OpenCameraInstance) instance).getCamera() : null;
    }

    private static class OpenCameraInstance extends CameraInstance {
        OpenCameraInstance(Context context) {
            super(context);
        }

        Camera getCamera() {
            return getCameraManager().getCamera();
        }
    }
}
