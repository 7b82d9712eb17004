/*
 * Shows the cropped avatar bitmap, taken from the static BitmapHolder.bitmap slot, in two image
 * views and offers confirm and cancel buttons through separate listener objects. The upload result
 * arrives as the NOTIFICATION_UPLOADAVATAR_RESULT notification. On success it shows a toast, sets
 * RESULT_OK and closes; on failure it shows a hint and stays open.
 */
package im.xinda.youdu.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import im.xinda.youdu.R;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BitmapHolder;
import im.xinda.youdu.widget.LoadingDialog;

public class AvatarPreviewActivity extends BaseActivity {

	private ImageView previewImage;
	private ImageView previewRtxImage;
	TextView confirmButton;
	TextView cancelButton;
	LoadingDialog loadingDialog;
	Bitmap bitmap;

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.avatar_preview);
		// Notification handlers are registered together with the layout, so the upload result can
		// reach onAvatarUplodaResult.
		NotificationCenter.scanHandlers(this);
	}

	@Override
	public void setToolbar() {

	}

	@Override
	public void findViewIds() {
		previewImage = (ImageView) findViewById(R.id.ivPreview);
		previewRtxImage = (ImageView) findViewById(R.id.ivPreviewRtx);
		confirmButton = (TextView) findViewById(R.id.confirm);
		cancelButton = (TextView) findViewById(R.id.tvCancle);
	}

	@Override
	public void bindDataAndSetListeners() {
		// The dialog is created here; onAvatarUplodaResult dismisses it, so it must exist before
		// any result arrives.
		loadingDialog = new LoadingDialog(this);
		bitmap = BitmapHolder.bitmap;
		// The holder is cleared right after reading, so the static slot stops referencing the
		// bitmap and a later read gets null.
		BitmapHolder.bitmap = null;
		previewImage.setImageBitmap(bitmap);

		previewRtxImage.setImageBitmap(bitmap);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		cancelButton.setOnClickListener(new CancelPreviewClickListener(this));
	}

	@Override
	public void setPart() {

	}

	@NotificationHandler(name = "NOTIFICATION_UPLOADAVATAR_RESULT")
	void onAvatarUplodaResult(boolean result) {
		loadingDialog.dismiss();
		if(result) {
			Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
			// RESULT_OK is reported only after a successful upload; the failure branch sets no
			// result and keeps the screen open.
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			showHint("上传失败");
		}
	}
}
