/*
 * Draws a square circular indicator: a border ring and, while scanning, a rotating arc on that
 * ring, an inner filled disc and centred text. startScan() sets running and begins a chain of
 * Handler posts every 20 ms. Each tick advances the arc start by 20 degrees and requests a redraw,
 * and the chain keeps going while running is true. onDraw derives all geometry from the canvas
 * size, the border width and padding, so the setters take effect on the next draw.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ScanProgressView extends View
{

    private int borderColor;
    private int borderWidth;
    private float runAngle = 30;
    private int runColor;
    private int padding;
    private int textSize;
    private int textColor;
    private String text;
    private int fillColor;
    /**
     * Degrees where the moving arc begins. It only grows, by 20 per tick, so a full turn takes 18
     * ticks, about 360 ms.
     */
    float arcStart = 0;
    boolean running = false;
    Handler handler = new Handler();
    public ScanProgressView(Context context)
    {
        super(context);
    }

    public ScanProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScanProgressView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setBorderColor(int borderColor){
        this.borderColor = borderColor;
    }

    public void setBorderWidth(int borderWidth){
        this.borderWidth = borderWidth;
    }

    public void setRunAngle(float runAngle) {
        this.runAngle = runAngle;
    }

    public void setText(String text) {
        this.text = text;
    }
    public void setTextColor(int color){
        textColor = color;
    }
    public void setTextSize(int size){
        textSize = size;
    }

    public void setRunColor(int runColor) {
        this.runColor = runColor;
    }
    /**
     * padding 为分母单位
     * @param padding
     */
    public void setPadding(int padding) {
        // padding divides the width in onDraw (inset = width / padding), so it must be nonzero or
        // drawing throws ArithmeticException.
        this.padding = padding;
    }

    public void startScan() {
        running = true;
        // Any pending tick is dropped first, so only one chain runs at a time.
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, 20);
    }
    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            arcStart += 20;
            postInvalidate();
            // stopScan() only clears the flag, so one already-posted tick still runs before the chain
            // ends.
            if(running)
            handler.postDelayed(this, 20);
        }
    };

    public void stopScan() {
       running = false;
    }

    /**
     * Does not call the superclass, so the view's own background is left unchanged; the colour
     * only fills the inner disc drawn in onDraw.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.fillColor = color;
    }

    /**
     * Measures to the offered width, then passes that width as an exact spec for both dimensions,
     * so the view is always square; for example, 300 px wide gives 300 x 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),getDefaultSize(0, heightMeasureSpec));
       int childWidthSize =getMeasuredWidth();
       widthMeasureSpec =MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
       super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int s = canvas.getWidth();
        int h = canvas.getHeight();
        // Integer division: a 300 px canvas with padding 10 gives an inset of 30 px on every side.
        int am = s / padding;

        // The arc's oval is inset by the same half-border plus padding as the ring's radius, so
        // the arc lies exactly on the ring.
        RectF progressOval = new RectF(0.0f + borderWidth/ 2f + am , 0.0f + borderWidth/ 2f + am,
                s  - borderWidth/ 2f -am, h  - borderWidth/ 2f -am);
        // With width 300, border 6 and inset 30, the radius is 150 - 3 - 30 = 117.
        float radius = Math.min(s /2f , h/ 2f ) - borderWidth /2f -am;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        canvas.drawCircle(s / 2f, h/2f, radius, paint);
        if(running) {
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(runColor);
            canvas.drawArc(progressOval, arcStart, runAngle, false, paint);
        }
        // The fill disc's radius is one full border width less than the ring's, so a gap of half a
        // border remains between them; for example, 117 - 6 = 111.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawCircle(s / 2f, h / 2f, radius - borderWidth, paint);
        if(running){
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textSize);
            // The baseline is lowered by half the text size so the text sits roughly centred
            // vertically.
            canvas.drawText(text, s/2f, h / 2f+ textSize /2f , paint);
        }
    }
}
