/*
 * Scanner overlay that shades everything outside a centered square window and can lay a bitmap
 * into that window. The window is recomputed on every draw from the canvas size and exposed
 * through getCropWindowRect, which is null until the first draw. An OnDrawListener set beforehand
 * fires once, after the next window is computed, and is then dropped. Attaching a CameraPreview
 * makes the overlay redraw when the preview reports its size.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.journeyapps.barcodescanner.CameraPreview;

import im.xinda.youdu.R;

public class FigureView extends View {

    protected static final int[] SCAN_ALPHAS = {0, 64, 128, 192, 255, 192, 128, 64};

    protected CameraPreview cameraPreview;

    protected int shapeType;
    private int shadowLevel = 0;
    private int overlayAlpha = 43;

    protected Bitmap overlayBitmap;
    private Rect clipBounds = new Rect();

    protected final int frameColor;
    protected final int overlayColor;
    protected final int backgroundColor;
    protected final Paint maskPaint;

    private boolean paused;

    private RectF cropWindowRect;
    private OnDrawListener drawListener;

    public RectF getCropWindowRect() {
        return cropWindowRect;
    }

    public FigureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.I4);
        // Each color comes from an XML attribute, falling back to a color resource.
        frameColor = ta.getColor(R.styleable.I4_L4, ContextCompat.getColor(context, R.color.A0));
        overlayColor = ta.getColor(R.styleable.I4_K4, ContextCompat.getColor(context, R.color.z0));
        backgroundColor = ta.getColor(R.styleable.I4_J4, ContextCompat.getColor(context, R.color.y0));
        ta.recycle();

        shapeType = 0;
    }

    public OnDrawListener getDrawListener() {
        return drawListener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The side is 87% of the width, centered both ways. Width 1000 and height 1600 give a side
        // of 870, offsets 65 and 365, and the window (65, 365, 935, 1235).
        final int frameSize = width * 87 / 100;
        final int leftOffset = (width - frameSize) / 2;
        final int topOffset = (height - frameSize) / 2;
        cropWindowRect = new RectF(leftOffset, topOffset, leftOffset + frameSize,
                topOffset + frameSize);
        // Called after the window is known, so the listener can read getCropWindowRect. It is
        // cleared so it runs only once per setDrawListener.
        if (drawListener != null) {
            drawListener.onDrawn();
            drawListener = null;
        }
        // Draw the exterior (i.e. outside the framing rect) darkened
        maskPaint.setColor(overlayBitmap != null ? overlayColor : frameColor);
        // Four bands are drawn: the top at full width, the left and right beside the window, and
        // the bottom at full width. The side and bottom bands start one pixel past the window's
        // right and bottom edges.
        canvas.drawRect(0, 0, width, cropWindowRect.top, maskPaint);
        canvas.drawRect(0, cropWindowRect.top, cropWindowRect.left, cropWindowRect.bottom + 1, maskPaint);
        canvas.drawRect(cropWindowRect.right + 1, cropWindowRect.top, width, cropWindowRect.bottom + 1,
                maskPaint);
        canvas.drawRect(0, cropWindowRect.bottom + 1, width, height, maskPaint);

        if (overlayBitmap != null) {
            maskPaint.setAlpha(0xA0);
            // The bitmap is scaled to fill the window at alpha 0xA0.
            canvas.drawBitmap(overlayBitmap, null, cropWindowRect, maskPaint);
        }
    }

    public void setCameraPreview(CameraPreview view) {
        this.cameraPreview = view;
        // Redraws when the camera preview reports previewSized() in its state callbacks.
        view.addStateListener(new CameraPreview.StateListener() {
            @Override
            public void previewSized() {
                FigureView.this.invalidate();
            }

            @Override
            public void previewStarted() {

            }

            @Override
            public void cameraError(Exception e) {

            }

            @Override
            public void previewStopped() {

            }

            @Override
            public void cameraClosed() {

            }
        });
    }

    public void setDrawListener(OnDrawListener listener) {
        drawListener = listener;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public interface OnDrawListener {
        void onDrawn();
    }
}
