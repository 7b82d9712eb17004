/*
 * Shows a cropped avatar bitmap taken from the shared Const slot and uploads it on request, either
 * as the user's own avatar or as the avatar of the session named in the intent. The upload result
 * arrives asynchronously through a named notification handler. That handler closes the loading
 * dialog and, on success, returns RESULT_OK so the calling editor can finish too.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.Const;

import im.xinda.youdu.R;

public class AvatarPreviewActivity extends BaseActivity {

    private ImageView avatarView;

    TextView uploadButton;

    TextView closeButton;

    /**
     * Request code the editor checks in onActivityResult to close itself after a successful
     * upload.
     */
    public static final int REQUEST_CODE_AVATAR_PREVIEW = 0X1001;
    private boolean isSessionHeadPreview = false;

    private String sessionId;

    private void onUploadClick(final View view) {
        showLoadingDialog(getString(R.string.uploading_avatar));

        // A non-session upload passes an empty session id, and the loading dialog stays up until
        // the result notification arrives.
        YDApiClient.INSTANCE.getModelManager().getAvatarModel().uploadAvatar(avatarBitmap, isSessionHeadPreview ? sessionId : "");
    }

    private void onCloseClick(final View view) {
        finish();
    }

    @Override
    public void findViewsId() {
        ChatViewUtils.INSTANCE.applyStatusBarColor(getWindow(), Color.BLACK, true);
        avatarView = (ImageView) findViewById(R.id.avatar_image);
        uploadButton = (TextView) findViewById(R.id.upload_button);
        closeButton = (TextView) findViewById(R.id.cancel_button);
    }

    @Override
    public void initSetting(ToolbarConfig toolbarConfig) {

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_avatar_preview;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        isSessionHeadPreview = intent.getBooleanExtra("isSessionHeadPreview", false);
        sessionId = intent.getStringExtra("sessionId");
        return false;
    }

    Bitmap avatarBitmap;

    @Override
    public void loadDataAndBindListeners() {
        // Take over the shared bitmap and clear the static reference
        avatarBitmap = Const.bitmap;
        Const.bitmap = null;
        // Relies on a bitmap having been stored in Const.bitmap before this screen started; if the
        // slot was empty, the view shows nothing.
        avatarView.setImageBitmap(avatarBitmap);
        uploadButton.setOnClickListener(this::onUploadClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    @NotificationHandler(name = "NOTIFICATION_UPLOADAVATAR_RESULT")
    void onAvatarUplodaResult(boolean result) {
        dismissLoadingDialog();

        if (result) {
            showToast(getString(R.string.upload_avatar_success));
            setResult(RESULT_OK);
            finish();
        } else {
            showHint(getString(R.string.upload_avatar_failed), false);
        }
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }
}
