package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import im.xinda.youdu.sdk.loader.Thumbnail;

/**
 * Image view that the image loaders fill asynchronously: it remembers the uri it shows, so a recycled
 * view takes only the picture of its latest request.
 */
public class AsyImageView extends AppCompatImageView implements Thumbnail {
    private String uri;

    public AsyImageView(Context context) {
        super(context);
    }

    public AsyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public void setBitmap(Bitmap bitmap, boolean animation) {
        setImageBitmap(bitmap);
    }

    @Override
    public void setDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    @Override
    public void setBorderColor(int color) {
        // This view draws no border.
    }

    @Override
    public void setBorderWidth(int width) {
        // This view draws no border.
    }

    @Override
    public void setSelect(boolean select) {
        setSelected(select);
    }

    @Override
    public boolean isLarge() {
        return false;
    }

    @Override
    public void onDownloading() {
    }

    @Override
    public void setCommon(boolean is) {
        // No overlay marks a common image here.
    }
}
