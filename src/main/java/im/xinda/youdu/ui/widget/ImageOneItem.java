/*
 * A square grid cell that shows one media thumbnail, an optional check box, and a badge marking a
 * pickable photo or video. Loader callbacks from Thumbnail either put in a centered drawable
 * placeholder or a center-cropped bitmap, which can fade in. Tapping the check box toggles
 * selection and reports the add or remove to the hosting album or photo-preview activity. The
 * check mark changes only when that activity accepts the change. In browser mode the check box is
 * hidden and selection calls are ignored.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.CommonConfig;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.loader.Thumbnail;
import im.xinda.youdu.sdk.loader.ThumbnailDefaults;
import im.xinda.youdu.sdk.utils.RUtilsKt;
import im.xinda.youdu.ui.activities.AlbumActivity;
import im.xinda.youdu.ui.activities.BaseActivity;
import im.xinda.youdu.ui.activities.ChatPhotoPreviewActivity;
import im.xinda.youdu.ui.utils.ViewAnimations;

import im.xinda.youdu.R;

public class ImageOneItem extends FrameLayout implements Thumbnail {
    private Context context;
    private boolean browserMode;

    private boolean selected;

    public AsyImageView imageView;
    private ImageView checkBox;
    private ImageView iconView;
    private boolean selectable;
    private boolean video;

    /**
     * Runs the three-argument constructor first, so the layout is inflated before the mode and
     * badge are applied. The badge starts hidden and the item is not a video.
     */
    public ImageOneItem(Context context, boolean mode) {
        this(context, null, 0);
        setIsBrowserMode(mode);
        setMediaState(false,false);
    }

    public ImageOneItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The check box is not looked up here. setIsBrowserMode finds it the first time it is called.
     */
    public ImageOneItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.image_one_item, this);
        imageView = (AsyImageView) findViewById(R.id.image_view);

        iconView = findViewById(R.id.media_icon);

    }

    public void setMediaState(boolean isSelectable, boolean isVideo){
        selectable = isSelectable;
        // video can only be true when the item is selectable, so items that cannot be picked never
        // reach the video upload check in setChecked.
        video = isSelectable && isVideo;
        iconView.setVisibility(isSelectable ? VISIBLE : GONE);
        if (isSelectable){
            iconView.setImageDrawable(RUtilsKt.getDrawable(video ? R.drawable.video_badge : R.drawable.media_badge));
        }
    }

    private void onItemClicked(View vv) {
        toggleChecked();
    }

    public void toggleChecked() {
        setChecked(!selected);
    }

    @Override
    public String getUri() {
        return imageView.getUri();
    }

    @Override
    public boolean isLarge() {
        return ThumbnailDefaults.isLarge(this);
    }

    @Override
    public void onDownloading() {
        ThumbnailDefaults.onDownloading(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width is also used as an exact height spec for the children. For example, a
        // 300px-wide column cell is laid out as 300x300.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();
        //高度和宽度一样
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void setBitmap(Bitmap bitmap, boolean animation) {
        // The scale type is set before either branch, so both paths crop. With animation, the call
        // goes to the one-argument overload, which fades the image in over 150 ms.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!animation){
            imageView.setImageBitmap(bitmap);
        }else {
            setBitmap(bitmap);
        }
    }

    @Override
    public void setBorderColor(int color) {
        ThumbnailDefaults.setBorderColor(this, color);
    }

    @Override
    public void setBorderWidth(int width) {
        ThumbnailDefaults.setBorderWidth(this, width);
    }

    /**
     * Asks the host activity to add or remove this URI first, and changes the visual state only
     * after that.
     */
    public void setChecked(boolean checked) {

        boolean success = true;
        if (checked) {

            if (context instanceof AlbumActivity) {

                if (selectable && video) {
                    CommonConfig cfg = YDApiClient.INSTANCE.getModelManager().getSettingModel().getVideoUploadCfg();
                    // A selectable video is refused when a config exists and uploads are disabled
                    // or the configured value is below the file length. A hint is then shown and
                    // nothing changes. A null config lets the video through.
                    if (cfg != null && (!cfg.isEnable()  || cfg.getValueByMB() < FileUtils.getFileLength(imageView.getUri()))) {
                        ((BaseActivity) context).showHint(RUtilsKt.getString(R.string.video_upload_not_allowed), false);
                        return;
                    }
                }

                success = ((AlbumActivity) context).add(imageView.getUri());
            } else if (context instanceof ChatPhotoPreviewActivity) {
                success = ((ChatPhotoPreviewActivity) context).add(imageView.getUri());
            } else {
                // Any other host context leaves the selection untouched.
                return;
            }
        } else {
            if (context instanceof AlbumActivity) {
                success = ((AlbumActivity) context).remove(imageView.getUri());
            } else if (context instanceof ChatPhotoPreviewActivity) {
                success = ((ChatPhotoPreviewActivity) context).remove(imageView.getUri());
            } else {
                return;
            }
        }

        // A false result from add or remove keeps the old check mark, so the view matches the
        // activity's list.
        if (success){
            setSelect(checked);
        }
    }

    @Override
    public void setCommon(boolean common) {
        ThumbnailDefaults.setCommon(this, common);
    }

    @Override
    public void setDrawable(Drawable drawable) {
        if (imageView != null) {
            // Placeholders are shown centered without scaling, unlike loaded bitmaps.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageDrawable(drawable);
        }
    }

    public void setIsBrowserMode(boolean mode) {
        this.browserMode = mode;
        if (checkBox == null) {
            checkBox = (ImageView) findViewById(R.id.check_box);
        }
        if (!mode) {
            checkBox.setVisibility(View.VISIBLE);
            // Resets the flag without redrawing the check box image.
            selected = false;
            checkBox.setOnClickListener((v) -> {
                onItemClicked(v);
            });

        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelect(boolean select) {
        // In browser mode, selected stays at its last value and the filter is not applied.
        if (browserMode) {
            return;
        }
        selected = select;

        if (select) {
            // A half-transparent white filter (alpha 125 of 255) lightens a selected image.
            imageView.setColorFilter(Color.argb(125, 255, 255, 255));
            checkBox.setImageResource(R.drawable.check_box_checked);
        } else {
            imageView.setColorFilter(null);
            checkBox.setImageResource(R.drawable.check_box_unchecked);
        }
    }

    @Override
    public void setUri(String uri) {
        imageView.setUri(uri);
    }

    public void setBitmap(final Bitmap bitmap){
        if (imageView != null){
            imageView.setImageBitmap(bitmap);
            ViewAnimations.fadeIn(imageView, 150L);
        }
    }
}
