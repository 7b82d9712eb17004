/*
 * Lets the user crop an existing image into an avatar: the path from the intent's "path" extra is
 * loaded by a LoadPathTask on the global executor, and the result is shown in a PhotoView under a
 * crop overlay. The crop and cancel buttons use separate listener objects that hold the activity.
 * Notification handlers are registered in setToolbar and cleared in onDestroy. onActivityResult
 * closes the screen after request 4097 returns RESULT_OK, and after a cancel rebuilds the layout
 * around the stored drawable.
 */
package im.xinda.youdu.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.lib.task.GlobalExecutor;
import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.utils.BaseActivity;

import io.togoto.imagezoomcrop.cropoverlay.CropOverlayView;
import io.togoto.imagezoomcrop.photoview.PhotoView;

public class AvatarEditActivity extends BaseActivity {

	CropOverlayView cropOverlay;
	PhotoView picture;
	private TextView cropButton;
	private TextView cancelButton;
	/**
	 * Package-visible and only read here, for restoring the image after a cancel; it stays null
	 * until something else assigns it.
	 */
	BitmapDrawable drawable;

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.avatar_edit);

	}

	@Override
	public void setToolbar() {
		// Handler registration is placed here and matched by clearHandlers in onDestroy.
		NotificationCenter.scanHandlers(this);

	}

	@Override
	public void findViewIds() {
		picture = (PhotoView) findViewById(R.id.ivPicture);
		cropOverlay = (CropOverlayView) findViewById(R.id.overLay);

		picture.setImageBoundsListener(new EditBoundsListener(this));

		cropButton = (TextView) findViewById(R.id.cropImage);
		cancelButton = (TextView) findViewById(R.id.tvCancle);

		cropButton.setOnClickListener(new CropClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));
	}

	@Override
	public void bindDataAndSetListeners() {
		// A missing extra gives null, which is logged and passed to the task unchanged.
		String loadPath = getIntent().getStringExtra("path");
		Logger.info("test:path" + loadPath);
		GlobalExecutor.getGlobalExecutor().post(new LoadPathTask(this, loadPath));

	}

	@Override
	public void setPart() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 4097 && resultCode == Activity.RESULT_OK) {
			finish();
		} else {
			// Only rebuilds when an image was already loaded; otherwise a cancel leaves the
			// current screen as it is.
			if(resultCode == Activity.RESULT_CANCELED&& drawable != null) {
					if(picture != null) {
						// setContentView and findViewIds replace the old views, so the image and
						// its scales have to be set again on the new PhotoView.
						setContentView();
						findViewIds();
						picture.setImageDrawable(drawable);
						float minScale = picture.setMinimumScaleToFit(drawable);
						Logger.info("test:scale" + minScale);
						// Medium and maximum zoom are 2x and 3x the fit scale, the same steps used
						// by the camera screens.
						picture.setMediumScale(minScale * 2);
						picture.setMaximumScale(minScale * 3);
						picture.setScale(minScale);
					}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		NotificationCenter.clearHandlers(this);
	}
}
