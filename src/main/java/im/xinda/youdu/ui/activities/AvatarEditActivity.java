/*
 * Lets the user pan and zoom a picture loaded from a file path inside a crop frame, then sends the
 * cropped bitmap on to a preview screen. The intent's flag picks one of two crop overlays, and the
 * photo view asks the visible overlay for its bounds through a listener. The image is decoded on a
 * background executor and then handed to the main executor for display with a fixed zoom ladder.
 * When the preview returns OK with the preview request code, this screen closes; when it is
 * cancelled, the layout is rebuilt and the already decoded drawable is shown again.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.presenter.ImagePresenter;

import io.togoto.imagezoomcrop.cropoverlay.CropOverlayView;
import io.togoto.imagezoomcrop.photoview.PhotoView;

import java.io.File;

import app.chat.view.AppNavigator;

import im.xinda.youdu.R;

public class AvatarEditActivity extends BaseActivity {

    private PhotoView photoView;

    private CropOverlayView cropOverlay;

    private CropOverlayView headCropOverlay;

    private TextView confirmButton;

    private TextView cancelButton;

    private String imagePath;

    private String sessionId;

    private boolean isSessionHeadPreview = false;

    /**
     * Decoded image, kept so a cancelled preview can redisplay it without decoding again; it stays
     * null if decoding failed.
     */
    private BitmapDrawable bitmapDrawable;

    private Rect getHeadCropImageBounds() {
        return headCropOverlay.getImageBounds();
    }

    private Rect getCropImageBounds() {
        return cropOverlay.getImageBounds();
    }

    private void saveAvatar(View view) {
        // The crop uses whichever overlay bounds listener findViewsId installed, so it follows the
        // flag's value at binding time.
        Bitmap bitmap = photoView.getCroppedImage();
        if (isSessionHeadPreview) {
            AppNavigator.previewSessionAvatar(this, bitmap, sessionId);
        } else {
            AppNavigator.previewAvatar(this, bitmap);
        }
    }

    private void cancelEdit(View view) {
        finish();
    }

    @Override
    public void findViewsId() {
        photoView = (PhotoView) findViewById(R.id.photo_view);
        cropOverlay = (CropOverlayView) findViewById(R.id.crop_overlay);
        headCropOverlay = (CropOverlayView) findViewById(R.id.head_crop_overlay);
        // Reads isSessionHeadPreview, so the intent has to be handled before views are bound, or
        // the default overlay is shown.
        if (isSessionHeadPreview) {
            cropOverlay.setVisibility(View.GONE);
            headCropOverlay.setVisibility(View.VISIBLE);
            photoView.setImageBoundsListener(this::getHeadCropImageBounds);
        } else {
            cropOverlay.setVisibility(View.VISIBLE);
            headCropOverlay.setVisibility(View.GONE);
            photoView.setImageBoundsListener(this::getCropImageBounds);
        }
        confirmButton = (TextView) findViewById(R.id.confirm_button);
        cancelButton = (TextView) findViewById(R.id.cancel_button);
        confirmButton.setOnClickListener(this::saveAvatar);
        cancelButton.setOnClickListener(this::cancelEdit);
    }

    @Override
    public void initSetting(ToolbarConfig toolbarConfig) {

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_avatar_edit;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // Missing extras give null for the path and session id, and false for the flag.
        imagePath = intent.getStringExtra("path");
        isSessionHeadPreview = intent.getBooleanExtra("isSessionHeadPreview", false);
        sessionId = intent.getStringExtra("sessionId");
        return false;
    }

    @Override
    public void loadDataAndBindListeners() {

        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {

                ImagePresenter.getImageWidthAndHeight(imagePath);

                try {
                    // Decoding runs off the main thread. Any failure is logged and the task stops,
                    // so the photo view stays empty and bitmapDrawable remains null.
                    Bitmap bitmap = ImagePresenter.getBitmap(AvatarEditActivity.this, Uri.fromFile(new File(imagePath)));
                    bitmapDrawable = new BitmapDrawable(AvatarEditActivity.this.getResources(), bitmap);
                } catch (Exception e) {
                    Logger.error(e);
                    return;
                }

                // View updates are posted back to the main executor because Android views may only
                // be touched on the UI thread.
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        photoView.setImageDrawable(bitmapDrawable);
                        // Zoom levels scale from the fit value: with a minimum of 0.5, the medium
                        // step is 1.0 and the maximum 1.5, and the view starts fully fitted.
                        float minScale = photoView.setMinimumScaleToFit(bitmapDrawable);
                        photoView.setMediumScale(minScale * 2f);
                        photoView.setMaximumScale(minScale * 3f);
                        photoView.setScale(minScale);
                    }
                });


            }
        });

    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful upload from the preview ends the edit flow as well.
        if (requestCode == AvatarPreviewActivity.REQUEST_CODE_AVATAR_PREVIEW && resultCode == RESULT_OK) {
            finish();
        } else if (resultCode == RESULT_CANCELED && bitmapDrawable != null && photoView != null) {
            setContentView(getContentViewId());
            findViewsId();
            photoView.setImageDrawable(bitmapDrawable);
            float minScale = photoView.setMinimumScaleToFit(bitmapDrawable);
            photoView.setMediumScale(minScale * 2f);
            photoView.setMaximumScale(minScale * 3f);
            photoView.setScale(minScale);
        }
    }
}
