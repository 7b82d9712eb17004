/*
 * Draws a scanner viewfinder: a square framing rectangle centred in the view, with everything
 * outside it painted in the mask colour, or in the result colour once a result bitmap is set, and
 * that bitmap shown semi-transparently inside the frame. onDraw recomputes the frame every time
 * and getCropWindowRect exposes it. A drawListener set beforehand is called once after the frame
 * is computed and then dropped. drawViewfinder clears and recycles the result bitmap,
 * drawResultBitmap sets it, and both trigger a redraw.
 */
package im.xinda.youdu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.journeyapps.barcodescanner.CameraPreview;

import im.xinda.youdu.R;
import im.xinda.youdu.ProgressStyles;

public class FigureView extends View {

    protected static final String logTag = FigureView.class.getSimpleName();
    protected static final int[] laserAlphas = {0, 64, 128, 192, 255, 192, 128, 64};
    protected CameraPreview cameraPreview;
    protected final Paint paint;
    protected Bitmap resultBitmap;
    protected final int maskColor;
    protected final int resultColor;
    protected final int pointColor;
    private Bitmap laserBitmap;
    private RectF framingRect;
    private int laserPosition = 0;
    private int laserSpeed = 43;
    private boolean paused;
    private OnViewDrawnListener drawListener;
    protected int scanOffset;

    public FigureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ProgressStyles.zxing_finder);
        // Each colour falls back to a colour resource when the attribute is not set in XML.
        this.maskColor = typedArray.getColor(3, resources.getColor(R.color.zxing_viewfinder_mask));
        this.resultColor = typedArray.getColor(1, resources.getColor(R.color.zxing_result_view));
        this.pointColor = typedArray.getColor(0, resources.getColor(R.color.zxing_possible_result_points));
        typedArray.recycle();
        this.scanOffset = 0;
    }

    public void setCameraPreview(CameraPreview cameraPreview) {
        this.cameraPreview = cameraPreview;
        cameraPreview.addStateListener(new CameraStateListener(this));
    }

    private Rect tempRect = new Rect();

    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The frame side is 87% of the width and is used for both dimensions: for a 1000 x 1600
        // canvas, frameWidth is 870, leftOffset 65 and topOffset 365.
        int frameWidth = 87 * width / 100;
        int leftOffset = (width - frameWidth) / 2;
        int topOffset = (height - frameWidth) / 2;

        framingRect = new RectF(leftOffset, topOffset, leftOffset + frameWidth, topOffset + frameWidth);
        // Called after framingRect is set, so the listener can read getCropWindowRect; clearing
        // the field makes the call happen once per setDrawListener.
        if (drawListener != null) {
            drawListener.onViewDrawn();
            drawListener = null;
        }

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands cover the area above the frame, left of it, right of it and below it; the
        // right and bottom bands start one pixel past the frame edge.
        canvas.drawRect(0, 0, width, framingRect.top, paint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, paint);
        canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, paint);
        canvas.drawRect(0, framingRect.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the result bitmap semi-transparently over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, framingRect, paint);
        }
    }

    public void drawViewfinder() {
        Bitmap resultBitmap = this.resultBitmap;
        this.resultBitmap = null;
        if (resultBitmap != null) {
            // Recycled only after the field is cleared, so onDraw no longer reaches it.
            resultBitmap.recycle();
        }
        invalidate();
    }

    public void drawResultBitmap(Bitmap bitmap) {
        resultBitmap = bitmap;
        invalidate();
    }

    public void drawLaserBitmap(Bitmap bitmap) {
        laserBitmap = bitmap;
        invalidate();
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public RectF getCropWindowRect() {
        // Null until the first onDraw.
        return framingRect;
    }

    public OnViewDrawnListener getDrawListener() {
        return drawListener;
    }

    public void setDrawListener(OnViewDrawnListener drawListener) {
        this.drawListener = drawListener;
    }
}
