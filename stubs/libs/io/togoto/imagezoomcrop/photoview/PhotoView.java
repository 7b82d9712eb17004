package io.togoto.imagezoomcrop.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stand-in for the ImageZoomCrop library's PhotoView (not served by the registry): an image that
 * is dragged and pinched between a minimum and a maximum scale, and cropped to the frame that its
 * IGetImageBounds listener gives.
 */
public class PhotoView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private IGetImageBounds boundsListener;
    private float minimumScale = 1f, mediumScale = 2f, maximumScale = 3f, scale = 1f;
    private float offsetX, offsetY, lastX, lastY;
    private boolean placed;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setImageBoundsListener(IGetImageBounds listener) {
        boundsListener = listener;
    }

    /** The scale at which the drawable just covers the crop frame; it becomes the minimum scale. */
    public float setMinimumScaleToFit(Drawable drawable) {
        Rect frame = frame();
        float w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
        minimumScale = Math.max(frame.width() / w, frame.height() / h);
        return minimumScale;
    }

    public void setMediumScale(float scale) {
        mediumScale = scale;
    }

    public void setMaximumScale(float scale) {
        maximumScale = scale;
    }

    public void setScale(float scale) {
        this.scale = Math.max(minimumScale, Math.min(maximumScale, scale));
        apply();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        placed = false;
        apply();
    }

    /** The part of the shown image under the crop frame, at screen resolution. */
    public Bitmap getCroppedImage() {
        Rect frame = frame();
        Bitmap whole = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(whole));
        frame.intersect(0, 0, whole.getWidth(), whole.getHeight());
        if (frame.isEmpty()) {
            return whole;
        }
        return Bitmap.createBitmap(whole, frame.left, frame.top, frame.width(), frame.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placed = false;
        apply();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            offsetX += event.getX() - lastX;
            offsetY += event.getY() - lastY;
            lastX = event.getX();
            lastY = event.getY();
            apply();
        }
        return true;
    }

    private Rect frame() {
        Rect frame = boundsListener == null ? null : boundsListener.getImageBounds();
        if (frame == null || frame.isEmpty()) {
            int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
            frame = new Rect(0, 0, w, h);
        }
        return new Rect(frame);
    }

    // Centres the image on the first placement, then keeps the crop frame covered.
    private void apply() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0) {
            return;
        }
        float w = d.getIntrinsicWidth() * scale, h = d.getIntrinsicHeight() * scale;
        if (!placed) {
            offsetX = (getWidth() - w) / 2;
            offsetY = (getHeight() - h) / 2;
            placed = true;
        }
        Rect frame = frame();
        offsetX = Math.min(frame.left, Math.max(frame.right - w, offsetX));
        offsetY = Math.min(frame.top, Math.max(frame.bottom - h, offsetY));
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        setImageMatrix(matrix);
    }
}
