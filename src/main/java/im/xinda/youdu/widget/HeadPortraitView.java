/*
 * Shows an avatar image with rounded corners and, when marked common, overlays a badge bitmap
 * stretched over the whole view. A loader can deliver content through the ImageTarget methods,
 * which pass bitmaps and drawables straight to the image view and store the uri. The badge is
 * loaded and rounded once, then cached in a static field shared by every instance.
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

import im.xinda.youdu.R;
import im.xinda.youdu.app.YouduApp;
import im.xinda.youdu.image.BitmapUtils;
import im.xinda.youdu.loader.ImageTarget;

public class HeadPortraitView extends RoundedImageView implements ImageTarget {
    private boolean common;
    private String uri;
    /**
     * Static, so the badge is built once per process and reused by all instances.
     */
    private static Bitmap commonTag;

    public HeadPortraitView(Context context) {
        super(context, null );
    }

    public HeadPortraitView(Context context, AttributeSet attrs) {
        this(context, attrs, -103218);
    }

    public HeadPortraitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBorderColor(getResources().getColor(R.color.app_background));
    }
    private Bitmap getCommonBitmap(){
        if(commonTag == null){
            commonTag = ((BitmapDrawable)YouduApp.getContext().getResources().
                    getDrawable(R.drawable.head_common_tag)).getBitmap();
            // The tag's corner radius is one twentieth of its width minus one, close to the width
            // / 20 used for the view, so the overlay's corners match the avatar's.
            commonTag = BitmapUtils.getRoundedBitmap(commonTag, commonTag.getWidth() / 20 -1);
        }
        return commonTag;
    }

    @Override
    public void setBitmap(Bitmap bitmap, boolean isFirst) {
        this.setImageBitmap(bitmap);
    }

    @Override
    public void setDrawable(Drawable drawable) {
        this.setImageDrawable(drawable);
    }

    @Override
    public void setSelect(boolean isSelected) {

    }

    public void setCommon(boolean common) {
        this.common = common;
    }

    /**
     * Only stores the uri; this view loads nothing from it.
     */
    @Override
    public void setUri(String uri) {

        this.uri = uri;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Recomputed on every draw so the corners follow the current size: a 100 px view gets 5 px
        // corners.
        setCornerRadius(getWidth() /20);
        try{
            super.onDraw(canvas);
            Paint paint = new Paint();
            RectF rectF = new RectF(0, 0, getWidth(), getHeight());
            // The badge is scaled to the whole view rectangle, whatever its own size.
            if(common){
                Bitmap bitmap = getCommonBitmap();
                canvas.drawBitmap(bitmap,
                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectF , paint);
            }
        }catch (Exception e){
            // Drawing failures are logged and swallowed, so an exception does not propagate out of
            // onDraw.
            Log.e("HeadPortraitView", "onDraw failed", e);
        }
    }
}
