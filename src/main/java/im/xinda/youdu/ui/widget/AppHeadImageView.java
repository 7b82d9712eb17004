/*
 * Shows an app icon with corners rounded to a tenth of the view width. After setIsNewApp(true), it
 * also draws a badge bitmap in the top-right corner.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import im.xinda.youdu.sdk.loader.Thumbnail;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.RUtilsKt;
import res.R;

/**
 * 用于圆角图片的显示
 */
public class AppHeadImageView extends RoundedImageView implements Thumbnail {

    private String uri;
    private Paint paint = new Paint();
    private boolean newApp;
    /**
     * Shared by all instances. It is built on the first draw of any of them, using that view's
     * width for its corner radius.
     */
    private static Bitmap badgeBitmap;

    public AppHeadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AppHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getUri() {
        return uri;
    }

    public boolean isLarge() {
        return Thumbnail.super.isLarge();
    }

    public void onDownloading() {
        Thumbnail.super.onDownloading();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is recomputed on every draw with integer division. For example, width 95
        // gives 9.
        setCornerRadius(getWidth() / 10);

        super.onDraw(canvas);
        if (badgeBitmap == null) {
            Bitmap badge = RUtilsKt.getBitmap(R.drawable.new_app_badge);
            badgeBitmap = ImagePresenter.getRoundedBitmap(badge, getWidth() / 10, 4);
        }
        if (newApp) {
            // Drawn flush with the right and top edges.
            canvas.drawBitmap(badgeBitmap, getWidth() - badgeBitmap.getWidth(), 0, paint);
        }
    }

    /**
     * The animation flag is ignored and the bitmap is set directly.
     */
    public void setBitmap(Bitmap bitmap, boolean animation) {
        setImageBitmap(bitmap);
    }

    public void setCommon(boolean isCommon) {
        Thumbnail.super.setCommon(isCommon);
    }

    public void setDrawable(Drawable drawable) {
        // Accepts only a BitmapDrawable. Any other drawable type fails the cast with
        // ClassCastException.
        setBitmap(((BitmapDrawable) drawable).getBitmap(), false);
    }

    public void setIsNewApp(boolean newApp) {
        this.newApp = newApp;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public void setSelect(boolean is) {

    }
}
