/*
 * Shows a full-screen preview of either a user's avatar, chosen by useGid, or an app's logo,
 * chosen by useAppId. The image zooms between a source rectangle and the parent rectangle over a
 * black background. The caller sets the target and then calls showFrom with the rectangles; the
 * open animation starts there or, if the view does not exist yet, from onCreateView. The bitmap
 * comes from the local file, then the cached head, then a generated default. For a user whose
 * attachment size type is below 1, a download is requested and the avatar-downloaded notification
 * swaps in the new image. A tap closes the preview with a second zoom between the same rectangles.
 */
package im.xinda.youdu.ui.fragment;

import im.xinda.youdu.R;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.AvatarInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.AppInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.AvatarHelper;
import im.xinda.youdu.ui.utils.ViewAnimations;
import im.xinda.youdu.ui.widget.AdjustSelfImageView;
import im.xinda.youdu.ui.widget.YDProgressbar;


public class HeadPreviewFragment extends Fragment{

    private AdjustSelfImageView imageView;
    private View rootView;
    private View backgroundView;
    private YDProgressbar progressBar;

    /**
     * Saved and restored through the instance state, so a recreated fragment can replay its
     * animations.
     */
    private Rect sourceRect;
    private Rect parentRect;

    private long gid;
    /**
     * 0 selects a user by gid and 1 selects an app by appId; any other value makes ensureBitmap
     * load nothing.
     */
    private int type;
    private String appId;
    private Bitmap avatarBitmap;
    
    /**
     * Set by showFrom and cleared when a close animation starts; in between it blocks a second
     * showFrom.
     */
    private boolean animating;
    private long lastOpenTime;
    
    /**
     * Together with downloading, this keeps requestAvatarDownload from issuing a second request.
     */
    private boolean avatarLoaded;
    private boolean downloading;

    @NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
    private void onNewUserAvatarDownloaded(String userId) {
        // Only user previews react. The id arrives as a string, so gid is turned into a string for
        // the comparison.
        if (type == 0) {
            if (userId.equals("" + gid) && getActivity() != null) {
                progressBar.setVisibility(View.GONE);
                avatarLoaded = true;
                downloading = false;
                // avatarLoaded is already true here, so this reload cannot start another download.
                Bitmap bm = loadAvatarBitmap();
                if (bm != null) {
                    avatarBitmap = bm;
                    setImage(avatarBitmap);
                }
            }
        }
    }

    private void requestAvatarDownload() {
        if (!avatarLoaded && !downloading) {
            downloading = true;
            progressBar.setVisibility(View.VISIBLE);
            // Completion arrives through the NEW_USER_AVATAR_DOWNLAODED notification handled
            // above.
            YDApiClient.INSTANCE.getModelManager().getAvatarModel().checkHeadAndDownload(gid + "", true, true);
        }
    }

    private void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
    
    public void startOpenAnimation() {
        // Runs before the view is shown so that a bitmap exists; for type 0 or 1, a generated
        // default image is the last resort.
        ensureBitmap();
        imageView.setImageBitmap(avatarBitmap);
        imageView.resetToFit();
        lastOpenTime = System.currentTimeMillis();
        rootView.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
        // The background starts fully opaque black and fades in over 150 ms while the image zooms
        // over 200 ms.
        backgroundView.setBackgroundColor(Color.argb(255, 0, 0, 0));
        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                setImage(avatarBitmap);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };
        ViewAnimations.zoomBetweenRects(imageView, sourceRect, parentRect,
                0, 0, 200, false , listener);
        ViewAnimations.fadeIn(backgroundView, 150);
    }
    
    public void closePreview(boolean animation) {
        // A non-animated request is ignored unless an open is in progress. An animated request
        // always proceeds when the image view exists.
        if (!animating && animation == false) return;
        if (imageView != null) {
            Animation.AnimationListener l = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    rootView.setVisibility(View.GONE);
                    setImage(avatarBitmap);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // Cleared as soon as the close animation starts, so showFrom can be used again
                    // once closing begins.
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            imageView.resetToFit();
            ViewAnimations.zoomBetweenRects(imageView, sourceRect, parentRect,
                    0, 0, 200, true , l);
            ViewAnimations.fadeOutAndHide(backgroundView, 150);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers annotated methods such as onNewUserAvatarDownloaded; onDestroy clears them.
        NotificationCenter.scanHandlers(this);
        // The bitmap itself is not saved; ensureBitmap reloads it from gid or appId.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
            gid = savedInstanceState.getLong("gid");
            appId = savedInstanceState.getString("appId");
            sourceRect = savedInstanceState.getParcelable("rect");
            parentRect = savedInstanceState.getParcelable("parentRect");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_head_preview, null);
        imageView = rootView.findViewById(R.id.head_preview_image);
        backgroundView = rootView.findViewById(R.id.head_preview_background);
        progressBar = rootView.findViewById(R.id.head_preview_progress);
        imageView.setAction(new AdjustSelfImageView.ActionListener() {
            @Override
            public void onClick() {
                final long INTERVAL = 800;
                // Ignores taps within 800 ms of opening. If the preview opened at time t, a tap at
                // t+500 gives t+500-800 < t, so the method returns.
                if (System.currentTimeMillis() - INTERVAL < lastOpenTime) return;
                closePreview(true);
            }
            @Override
            public void onLongPress() {}
            @Override
            public void onDrag(int step) {}
        });
        startOpenAnimation();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.clearHandlers(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("gid", gid);
        outState.putInt("type", type);
        outState.putString("appId", appId);
        outState.putParcelable("rect", sourceRect);
        outState.putParcelable("parentRect", parentRect);
        super.onSaveInstanceState(outState);
    }

    public Bitmap loadAppBitmap() {
        YDApiClient ydCore = YDApiClient.INSTANCE;
        AppInfo appInfo = ydCore.getModelManager().getCollectionModel().findAppInfo(appId, false);
        Bitmap bitmap = null;
        if (appInfo != null && appInfo.getLogoId() != null) {
            Attachment attachment = ydCore.getModelManager().getAttachmentModel().requestFile(appInfo.getLogoId());
            // A logo the server reports as missing yields null, so ensureBitmap falls back to the
            // cached head or to a default.
            if (attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
                return null;
            }
            String filePath = attachment.getFilePath();
            // An OutOfMemoryError while decoding is caught and leaves bitmap null, so a fallback
            // image is used instead.
            try {
                bitmap = ImagePresenter.getLargeHeadBitmap(filePath);
                if (bitmap != null) {
                    // Cached under the id with an _original suffix, which is separate from the
                    // plain key that ensureBitmap reads.
                    ImageLoader.getInstance().addHead(appId + "_original", bitmap);
                }
            } catch (OutOfMemoryError e) {

            }
        }
        return bitmap;
    }

    public Bitmap loadAvatarBitmap() {
        String fileId = null;
        YDApiClient ydCore = YDApiClient.INSTANCE;
        AvatarInfo avatarInfo = ydCore.getModelManager().getAvatarModel().requestFileId(gid + "");
        if (avatarInfo != null && avatarInfo.getFileId() != null) {
            fileId = avatarInfo.getFileId();
            // An empty file id falls back to the newer id from the same record; if both are empty,
            // the method returns null.
            if ("".equals(fileId)) {
                fileId = avatarInfo.getTheNewFileId();
            }
        }
        Bitmap bitmap = null;
        if (StringUtils.isEmptyOrNull(fileId)) {
            return null;
        }
        Attachment attachment = ydCore.getModelManager().getAttachmentModel().requestFile(fileId);
        String filePath = attachment.getFilePath();
        try {
            bitmap = ImagePresenter.getLargeHeadBitmap(filePath);
            if (bitmap != null) {
                ImageLoader.getInstance().addHead(gid + "_original", bitmap);
            }
        } catch (OutOfMemoryError e) {

        }
        // A size type below 1 triggers a download even when a bitmap was decoded, so the image on
        // screen can be replaced later.
        if (attachment.getSizeType() < 1) {
            requestAvatarDownload();
        }
        return bitmap;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void ensureBitmap() {
        if (type == 0) {
            if (avatarBitmap == null) {
                avatarBitmap = loadAvatarBitmap();
            }
            if (avatarBitmap == null) {
                avatarBitmap = ImageLoader.getInstance().getHead(gid + "");
            }
            if (avatarBitmap == null) {
                avatarBitmap = ((BitmapDrawable) AvatarHelper.getUserAvatar(gid)).getBitmap();
            }
        } else if (type == 1) {
            if (avatarBitmap == null) {
                avatarBitmap = loadAppBitmap();
            }
            if (avatarBitmap == null) {
                avatarBitmap = ImageLoader.getInstance().getHead(appId + "");
            }
            if (avatarBitmap == null) {
                avatarBitmap = ((BitmapDrawable) AvatarHelper.getAssistantAvatar(appId)).getBitmap();
            }
        }
    }

    public void useAppId(String appId) {
        this.appId = appId;
        this.type = 1;
    }

    public void useGid(long gid) {
        this.gid = gid;
        this.type = 0;
    }

    public void showFrom(Rect rect, Rect parentRect) {
        // Ignored while an open is in progress, so repeated taps on the source view start only one
        // animation.
        if (animating) return;
        animating = true;
        this.sourceRect = rect;
        this.parentRect = parentRect;
        if (rootView != null) {
            startOpenAnimation();
        }
    }

}
