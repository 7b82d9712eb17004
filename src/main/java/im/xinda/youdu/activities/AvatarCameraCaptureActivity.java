/*
 * Takes an avatar photo with the legacy android.hardware.Camera API through a barcode-scanner
 * CameraPreview widget, then shows it zoomable under a crop overlay for cropping. The preview is
 * resumed in bindDataAndSetListeners and onResume and paused in onPause. setFlashMode waits until
 * the preview has opened a Camera, then updates the flash icon and the camera parameters. The
 * shutter calls Camera.takePicture with three callback objects. showCapturedPicture pauses the
 * preview, rotates the saved picture according to the facing in use and shows it. onActivityResult
 * either closes the screen or rebuilds the layout and restores the last picture.
 */
package im.xinda.youdu.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import im.xinda.youdu.R;
import im.xinda.youdu.helper.BitmapUtils;
import im.xinda.youdu.helper.Navigator;
import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.utils.BaseActivity;

import io.togoto.imagezoomcrop.cropoverlay.CropOverlayView;
import io.togoto.imagezoomcrop.photoview.PhotoView;

import java.io.File;
import java.util.List;

public class AvatarCameraCaptureActivity extends BaseActivity implements View.OnClickListener {
	private CameraPreview cameraPreview;
	private ImageView takePictureButton;
	private ImageView flashButton;
	private ImageView switchCameraButton;
	private TextView cropButton;
	private TextView cancelButton;
	private TextView titleView;
	CropOverlayView cropOverlay;
	private PhotoView picture;
	private RelativeLayout cameraContainer;
	private RelativeLayout pictureLayout;
	/**
	 * Parameters read from the camera during the last setFlashMode call that found an open camera.
	 */
	private Camera.Parameters cameraParameters;
	/**
	 * Current flash mode string; null until setFlashMode first reaches an open camera.
	 */
	private String flashMode;
	/**
	 * Holds a Camera.CameraInfo facing constant; 0 is CAMERA_FACING_BACK, so the back camera is
	 * assumed at start.
	 */
	private int cameraFacing = 0;


	private Drawable drawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.avatar_camera_capture);
	}

	@Override
	public void setToolbar() {

	}

	@Override
	public void findViewIds() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		takePictureButton = (ImageView) findViewById(R.id.ivTakePicture);
		cameraPreview = (CameraPreview) findViewById(R.id.cameraView);
		picture = (PhotoView) findViewById(R.id.ivPicture);
		cameraContainer = (RelativeLayout) findViewById(R.id.cameraContainer);
		cropButton = (TextView) findViewById(R.id.cropImage);
		cropOverlay = (CropOverlayView) findViewById(R.id.overLay);
		cancelButton = (TextView) findViewById(R.id.tvCancle);
		flashButton = (ImageView) findViewById(R.id.flashMode);
		switchCameraButton = (ImageView) findViewById(R.id.switchCamera);
		pictureLayout = (RelativeLayout) findViewById(R.id.ivPictureLL);

		
		takePictureButton.setOnClickListener(this);
		cropButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		flashButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);

		picture.setImageBoundsListener(new CaptureBoundsListener(this));

	}

	@Override
	public void bindDataAndSetListeners() {
		cameraPreview.resume();

		// Requests auto flash at start; if the camera is not open yet, setFlashMode retries later.
		setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);

		// 如果有前后摄像头，显示切换按钮

		if (Camera.getNumberOfCameras() > 1) {
			switchCameraButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An empty or null flashMode argument keeps the camera's current mode; otherwise the first
	 * element is used.
	 */
	private void setFlashMode(String... flashMode) {

		if (cameraPreview.getCameraInstance() != null) {
			// The preview opens its camera asynchronously, so while getCamera is still null the
			// same request is retried after 500 ms through FlashRetryTask; this can repeat until
			// the camera exists.
			if (cameraPreview.getCameraInstance().getCameraManager().getCamera() == null) {

				Handler handler=new Handler();
				handler.postDelayed(new FlashRetryTask(this, flashMode), 500);
			} else {
				cameraParameters = cameraPreview.getCameraInstance().getCameraManager().getCamera().getParameters();

				if (flashMode != null && flashMode.length > 0) {
					this.flashMode = flashMode[0];
				} else {
					this.flashMode = cameraParameters.getFlashMode();
				}

				// Only "off" and "on" have their own icons; auto and every other mode share the
				// third icon.
				if (this.flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
					flashButton.setImageResource(R.drawable.a1000_007);
				} else if (this.flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
					flashButton.setImageResource(R.drawable.a1000_005);
                } else {
                    flashButton.setImageResource(R.drawable.a1000_006);
                }

                List<String> supportedFlashModes = cameraParameters.getSupportedFlashModes();
                // The mode is written to the camera only if the device lists it as supported;
                // otherwise the field and icon change but the camera keeps its previous mode, for
                // example when getSupportedFlashModes returns null.
                if (supportedFlashModes != null && supportedFlashModes.contains(this.flashMode)) {
                    cameraParameters.setFlashMode(this.flashMode);
                    cameraPreview.getCameraInstance().getCameraManager().getCamera().setParameters(cameraParameters);
                }
            }
        }
	}


	@Override
	public void setPart() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the pause in onPause so the camera follows the activity's foreground state.
		cameraPreview.resume();


	}

	@Override
	protected void onPause() {
		super.onPause();

		cameraPreview.pause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 4097 && resultCode == Activity.RESULT_OK) {
			finish();
		} else {
			if(resultCode == Activity.RESULT_CANCELED) {
				setContentView();
				// Rebuilding the layout replaces every view reference, including cameraPreview, so
				// the captured-picture state below must be reapplied to the new views.
				findViewIds();
				// drawable exists only after showCapturedPicture ran, so a cancel before any
				// capture leaves the new layout as inflated.
				if(drawable != null) {

					if(picture != null) {
						takePictureButton.setEnabled(false);
						pictureLayout.setVisibility(View.VISIBLE);
						cameraContainer.setVisibility(View.GONE);
						cropButton.setVisibility(View.VISIBLE);
						takePictureButton.setVisibility(View.GONE);
						titleView.setVisibility(View.VISIBLE);
						flashButton.setVisibility(View.GONE);
						switchCameraButton.setVisibility(View.GONE);
						picture.setImageDrawable(drawable);
						float minScale = picture.setMinimumScaleToFit(drawable);
						Logger.info("test:scale" + minScale);
						picture.setMediumScale(minScale * 2);
						picture.setMaximumScale(minScale * 3);
						picture.setScale(minScale);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flashMode:
			// Cycles auto → off → on → auto, then applies the new value through setFlashMode.
			if (flashMode == "auto") {
				flashMode = "off";
			} else if (flashMode == "off") {
				flashMode = "on";
			} else if (flashMode == "on") {
				flashMode = "auto";
			}
				setFlashMode(flashMode);
				break;
			case R.id.switchCamera:
				// The preview is paused before the settings change and resumed after, so the
				// camera reopens with the new requested id.
				cameraPreview.pause();
				CameraSettings cameraSettings = cameraPreview.getCameraSettings();
				// The facing constant is passed directly as the camera id, so back uses id 0 and
				// front id 1.
				if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					cameraSettings.setRequestedCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
					cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
				} else {
					cameraSettings.setRequestedCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
					cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
				}
				cameraPreview.setCameraSettings(cameraSettings);
				cameraPreview.resume();

				break;
			case R.id.tvCancle:
				finish();
				break;
			case R.id.ivTakePicture:
				// The shutter is disabled before capture so a second takePicture call cannot start
				// before the callbacks finish.
				takePictureButton.setEnabled(false);
				Logger.info("camera take picture");
				// Each of the shutter, raw and JPEG callbacks gets this activity.
				cameraPreview.getCameraInstance().getCameraManager().getCamera().takePicture(new ShutterCallback(this),
						new RawPictureCallback(this),
						new JpegPictureCallback(this));

				break;
			case R.id.cropImage:

				// The current crop from the PhotoView is handed to the avatar preview screen.
				Navigator.gotoAvatarPreview(this, picture.getCroppedImage());
				break;
		}
	}


	private void showCapturedPicture(String data) {
		// The preview is paused as soon as a picture is shown, and every camera control is hidden.
		cameraPreview.pause();
		takePictureButton.setEnabled(false);
		pictureLayout.setVisibility(View.VISIBLE);
		cameraContainer.setVisibility(View.GONE);
		cropButton.setVisibility(View.VISIBLE);
		takePictureButton.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);
		flashButton.setVisibility(View.GONE);
		switchCameraButton.setVisibility(View.GONE);
		File file = new File(data);
		Bitmap bitmap = BitmapUtils.getBitmap(this, Uri.fromFile(file));
		// Back-facing pictures (facing 0) go through changeBitmap with 90 and front-facing ones
		// with 270.
		if (cameraFacing == 0) {
			bitmap = BitmapUtils.changeBitmap(bitmap, 90);
		} else {
			bitmap = BitmapUtils.changeBitmap(bitmap, 270);
		}
		// Stored so onActivityResult can show the same image again after a cancel.
		drawable = new BitmapDrawable(this.getResources(), bitmap);
		picture.setImageBitmap(bitmap);

		// The fit scale is the minimum, with medium at 2x and maximum at 3x; for example 0.4 gives
		// 0.8 and 1.2.
		float minScale = picture.setMinimumScaleToFit(drawable);
		picture.setMediumScale(minScale * 2);
		picture.setMaximumScale(minScale * 3);
		picture.setScale(minScale);
	}

}
