/*
 * Image view that, while flagged as collected, paints one shared bitmap stretched over its whole
 * area on top of its normal image. The bitmap is loaded on first use into a static field and
 * shared by every instance for the life of the process.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.utils.ResourceUtils;

import im.xinda.youdu.R;

public class FileCoverView extends AppCompatImageView {
    Paint paint = new Paint();
    private static Bitmap cachedBitmap;
    private boolean collected;

    public FileCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Bitmap getCommonBitmap() {
        // Loaded only once; later calls return the same object.
        if (cachedBitmap == null) {
            cachedBitmap = ResourceUtils.getBitmap(R.drawable.l2);
        }
        return cachedBitmap;
    }
    public boolean isCollected() {
        return collected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Any exception while drawing the mark is logged, and the image drawn before it stays on
        // screen.
        try {
            Bitmap bitmap;
            super.onDraw(canvas);
            RectF rect = new RectF(0, 0, getWidth(), getHeight());

            if (isCollected()) {
                bitmap = getCommonBitmap();
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, src, rect, paint);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    /**
     * No redraw is requested here, so the change shows the next time the view draws.
     */
    public void setCollected(boolean collected) {
        this.collected = collected;
    }

}
