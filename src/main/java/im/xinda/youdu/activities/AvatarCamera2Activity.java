/*
 * Lets the user take an avatar photo through a camera2-based CameraFragment, then shows it
 * zoomable under a crop overlay and sends the cropped image to the avatar preview screen.
 * bindDataAndSetListeners adds the fragment and calls initCamera, which reads the camera id list
 * and whether the first camera has a flash. Clicks cycle the flash mode, switch between the first
 * two ids or ask the fragment for a picture. The finished picture's bytes come back through
 * onPictureTaken and go to a SavePictureTask. onActivityResult closes the screen on success or
 * rebuilds the layout and restores the stored drawable on cancel.
 */
package im.xinda.youdu.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.camera.CameraFragment;
import im.xinda.youdu.camera.PictureTakenListener;
import im.xinda.youdu.helper.BitmapUtils;
import im.xinda.youdu.helper.Navigator;
import im.xinda.youdu.lib.task.GlobalExecutor;
import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.utils.BaseActivity;

import io.togoto.imagezoomcrop.cropoverlay.CropOverlayView;
import io.togoto.imagezoomcrop.photoview.PhotoView;

import java.io.File;

public class AvatarCamera2Activity extends BaseActivity implements View.OnClickListener, PictureTakenListener {

	private ImageView flashButton;
	private ImageView takePictureButton;
	private ImageView switchCameraButton;
	private TextView cropButton;
	private TextView cancelButton;
	private TextView titleView;
	private PhotoView picture;
	private RelativeLayout pictureLayout;
	CropOverlayView cropOverlay;
	CameraFragment cameraFragment;
	/**
	 * Id of the camera in use, set to the first listed id in initCamera; showPreview compares it
	 * with "1" to decide on rotation.
	 */
	private String cameraId;
	/**
	 * Filled from CameraManager.getCameraIdList; switching only ever toggles between index 0 and
	 * index 1.
	 */
	private String[] cameraIds;
	// 闪光模式：2 自动，0 关闭，3 常开
	private int flashModeValue = 2;
	/**
	 * Read only for the first camera id in initCamera and not rechecked after switching; while
	 * false, setFlashMode does nothing.
	 */
	private boolean hasFlash;
	private LinearLayout cameraContainer;
	/**
	 * Kept after a picture is shown so onActivityResult can put the same image back after the
	 * layout is rebuilt.
	 */
	private Drawable drawable;

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.avatar_camera2);

	}

	@Override
	public void setToolbar() {

	}

	@Override
	public void findViewIds() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		cancelButton = (TextView) findViewById(R.id.tvCancle);
		flashButton = (ImageView) findViewById(R.id.flashMode);
		takePictureButton = (ImageView) findViewById(R.id.ivTakePicture);
		pictureLayout = (RelativeLayout) findViewById(R.id.ivPictureLL);
		picture = (PhotoView) findViewById(R.id.ivPicture);
		cropOverlay = (CropOverlayView) findViewById(R.id.overLay);
		cropButton = (TextView) findViewById(R.id.cropImage);
		switchCameraButton = (ImageView) findViewById(R.id.switchCamera);
		cameraContainer = (LinearLayout) findViewById(R.id.cameraContainer);

		// Bounds callbacks from the PhotoView go to a listener object holding this activity.
		picture.setImageBoundsListener(new CameraBoundsListener(this));

		cropButton.setOnClickListener(this);
		takePictureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		flashButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);


	}

	@Override
	public void bindDataAndSetListeners() {
		cameraFragment = new CameraFragment();
		// commitAllowingStateLoss lets the commit go through even if the activity state was
		// already saved; the fragment replaces whatever sits in cameraContainer.
		getSupportFragmentManager ().beginTransaction ().replace (R.id.cameraContainer, cameraFragment).commitAllowingStateLoss ();

		initCamera ();
	}

	private void initCamera() {

		CameraManager cameraManager = (CameraManager) getSystemService (Context.CAMERA_SERVICE);

		try {
			cameraIds = cameraManager.getCameraIdList ();
			// The first id listed by the system becomes the default camera.
			cameraId = cameraIds[0];
			// The switch button is made visible only when at least two ids exist, which keeps
			// onClick's use of cameraIds[1] in range.
			if (cameraIds.length > 1) {
				switchCameraButton.setVisibility (View.VISIBLE);
			}


			CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics (cameraId);
			Boolean available = characteristics.get (CameraCharacteristics.FLASH_INFO_AVAILABLE);
			// FLASH_INFO_AVAILABLE can be null; null is treated as no flash, so the flash button
			// is hidden.
			hasFlash = available == null ? false : available;
			if (hasFlash) {
				flashButton.setVisibility (View.VISIBLE);
			} else {
				flashButton.setVisibility (View.GONE);
			}


		} catch (CameraAccessException exception) {
			exception.printStackTrace ();
		}


	}

	private void showPreview(String path) {
		// Disabling the shutter keeps a second capture from starting while the preview is showing.
		takePictureButton.setEnabled (false);

		titleView.setVisibility (View.VISIBLE);

		switchCameraButton.setVisibility (View.GONE);
		flashButton.setVisibility (View.GONE);

		pictureLayout.setVisibility (View.VISIBLE);
		cameraContainer.setVisibility (View.GONE);

		File file = new File(path);
		Bitmap bitmap = BitmapUtils.getBitmap(this, Uri.fromFile(file));
		// Only the camera whose id is the string "1" has its bitmap passed through changeBitmap
		// with 180; pictures from any other id are shown as decoded.
		if ("1".equals (cameraId)) {
			bitmap = BitmapUtils.changeBitmap (bitmap, 180);

		}
		drawable = new BitmapDrawable(this.getResources(), bitmap);

		// The scale that fits the whole image becomes the minimum; medium and maximum are 2x and
		// 3x of it, so a fit scale of 0.5 gives 1.0 and 1.5, and the view starts fully zoomed out.
		float minScale = picture.setMinimumScaleToFit(drawable);
		picture.setMediumScale(minScale * 2);
		picture.setMaximumScale(minScale * 3);
		picture.setScale(minScale);

		picture.setImageBitmap(bitmap);

		cropButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void setPart() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId ()) {
		case R.id.flashMode:
			// Cycles 2 → 0 → 3 → 2; any other value is left unchanged but still passed on.
			if (flashModeValue == 2) {
				flashModeValue = 0;
			} else if (flashModeValue == 0) {
				flashModeValue = 3;
			} else if (flashModeValue == 3) {
				flashModeValue = 2;
			}
			setFlashMode (flashModeValue);
			break;
		case R.id.switchCamera:
			// Toggles between the first two ids and keeps the field and the fragment in step; a
			// third id is never selected.
			if (cameraId.equals (cameraIds[0])) {
				cameraId = cameraIds[1];
				cameraFragment.setCameraId (cameraIds[1]);
			} else {
				cameraId = cameraIds[0];
				cameraFragment.setCameraId (cameraIds[0]);
			}
			break;
		case R.id.tvCancle:
			finish();
			break;
		case R.id.ivTakePicture:

			// Passing this as the listener makes the picture arrive in onPictureTaken.
			cameraFragment.takePicture (this);

			break;
		case R.id.cropImage:

			cropAndPreview ();
			break;
		}
	}

	private void setFlashMode(int mode) {
		// Without a flash neither the camera mode nor the icon changes, so flashModeValue can move
		// on while the icon stays the same.
		if (hasFlash) {
			cameraFragment.setAFMode (mode);
			if (mode == 2) {
				flashButton.setImageResource (R.drawable.a1000_006);
			} else if (mode == 0) {
				flashButton.setImageResource (R.drawable.a1000_007);
			} else if (mode == 3) {
				flashButton.setImageResource (R.drawable.a1000_005);
			}
		}

	}

	@Override
	public void onPictureTaken(byte[] data) {
		// The raw bytes are handed to a SavePictureTask on the global executor instead of being
		// handled inside the callback.
		GlobalExecutor.getGlobalExecutor().post(new
				SavePictureTask(this, data));
	}

	private void cropAndPreview() {
		// The cropped image from the PhotoView is what the preview screen receives.
		Navigator.gotoAvatarPreview(this, picture.getCroppedImage());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 4097 returning RESULT_OK closes this screen as well.
		if (requestCode == 4097 && resultCode == Activity.RESULT_OK) {
			finish();
		} else {
			if (resultCode == Activity.RESULT_CANCELED) {
				// Re-running setContentView and findViewIds replaces every view reference, so the
				// preview state below has to be applied again to the new views.
				setContentView ();
				findViewIds ();
				// drawable is only set once a picture was shown, so a cancel before any capture
				// just leaves the freshly inflated layout.
				if (drawable != null) {

					if (picture != null) {
						takePictureButton.setEnabled (false);
						pictureLayout.setVisibility (View.VISIBLE);
						cameraContainer.setVisibility (View.GONE);
						cropButton.setVisibility (View.VISIBLE);
						takePictureButton.setVisibility (View.GONE);
						titleView.setVisibility (View.VISIBLE);
						flashButton.setVisibility (View.GONE);
						switchCameraButton.setVisibility (View.GONE);
						picture.setVisibility (View.VISIBLE);
						picture.setImageDrawable (drawable);
						// Scales are recomputed for the new PhotoView, using the same 1x, 2x and
						// 3x steps as showPreview.
						float minScale = picture.setMinimumScaleToFit (drawable);
						Logger.info ("test:scale" + minScale);
						picture.setMediumScale (minScale * 2);
						picture.setMaximumScale (minScale * 3);
						picture.setScale (minScale);
					}

				}
			}
		}
	}
}
