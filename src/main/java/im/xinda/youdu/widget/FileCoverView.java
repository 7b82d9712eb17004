/*
 * An ImageView usable as an ImageTarget that, when marked collected, draws a tag bitmap stretched
 * over its whole area on top of the image. The tag bitmap is decoded once from the app resources
 * and held in a static field shared by every instance. setBitmap and setDrawable pass straight
 * through to the ImageView setters.
 */
package im.xinda.youdu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import im.xinda.youdu.R;
import im.xinda.youdu.app.YouduApp;
import im.xinda.youdu.loader.ImageTarget;

public class FileCoverView extends ImageView implements ImageTarget {

    /**
     * Loaded by getCommonBitmap on first need and kept for the life of the process, shared by all
     * instances.
     */
    private static Bitmap commonBitmap;

    private boolean collected;

    public FileCoverView(Context context) {
        super(context);
    }

    public FileCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isCollected() {
        return this.collected;
    }

    public void setCollected(boolean tag) {
        this.collected = tag;
    }

    private Bitmap getCommonBitmap() {
        if (commonBitmap == null) {
            BitmapDrawable bitmapDrawable =
                    (BitmapDrawable) YouduApp.getContext().getResources().getDrawable(R.drawable.head_common_tag);
            commonBitmap = bitmapDrawable.getBitmap();
        }
        return commonBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            super.onDraw(canvas);
            Paint paint = new Paint();
            // The source rect is the whole tag bitmap and the destination is the whole view, so
            // the tag is scaled to the view's size whatever its own dimensions.
            RectF rect = new RectF(0.0F, 0.0F, getWidth(), getHeight());
            if (this.isCollected()) {
                Bitmap tagBitmap = getCommonBitmap();
                canvas.drawBitmap(tagBitmap, new Rect(0, 0, tagBitmap.getWidth(),
                        tagBitmap.getHeight()), rect, paint);
            }
        } catch (Exception e) {
            // A failure while drawing the tag is logged, and the image drawn by the super class
            // stays on screen.
            Log.e("FileCoverView", "Failed to draw cover", e);
        }
    }

    public void setBitmap(Bitmap bitmap, boolean flag) {
        setImageBitmap(bitmap);
    }

    @Override
    public void setUri(String path) {

    }

    @Override
    public String getUri() {
        return null;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    @Override
    public void setSelect(boolean b) {

    }
}
