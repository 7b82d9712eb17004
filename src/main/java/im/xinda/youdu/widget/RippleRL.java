/*
 * A RelativeLayout that paints a ripple on touch. On ACTION_DOWN, when no ripple is running, it
 * picks a centre (the touch point or the view centre) and starts a background thread that steps
 * every unitSize ms. Each step sets baseRadius from the chosen growth curve and posts a redraw.
 * onDraw paints the background colour and, while animating is true, a circle or the bitmap of
 * radius baseRadius + maxRadius. The thread and the UI share animating, baseRadius and
 * rippleGeneration under the paint lock, and each new ripple bumps the generation so older threads
 * stop.
 */
package im.xinda.youdu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import im.xinda.youdu.ProgressStyles;
import im.xinda.youdu.utils.DensityUtils;

public class RippleRL extends RelativeLayout
{
    private float centerX, centerY;
    private int style, paintColor, startMode, backgroundColor;
    
    private Paint paint;
    /**
     * mode 0 grows the radius by equal steps; mode 1 grows it by triangular numbers, so it
     * accelerates. animationTime is the growth duration in ms.
     */
    private int mode, animationTime = 884;
    int unitSize = 40;
    /**
     * 40 * 6 = 240 ms, that is, six extra steps after growth ends.
     */
    private int defaultExtraTime = unitSize * 6;
    private int maxRadius;
    float baseRadius;
    boolean animating = false;
    /**
     * Incremented for each ripple; a worker thread exits when it sees a value other than the one
     * it started with.
     */
    private int rippleGeneration;
    Handler handler = new Handler();
    private boolean haveAnimation = true;
    private int extraTime = defaultExtraTime;
    private Bitmap bitmap;
    public static final int TRANSPARENT = Color.argb(0, 0, 0, 0);
    public static final int SEMI_WHITE = Color.argb(125, 255, 255, 255);

    /**
     * -1 grows to the farthest corner, -2 to the farthest edge, -3 to the nearest edge; any other
     * value is a distance in dip.
     */
    private int endDistance;
    private PointF touchPoint = new PointF();

    public RippleRL(Context context)
    {
        super(context);
        this.context = context;
        this.setWillNotDraw(false);
        mode = 0;
        startMode = 0;
        endDistance = -1;
        style = 0;
        paintColor = SEMI_WHITE;
        backgroundColor = TRANSPARENT;
        paint = new Paint();
        paint.setStrokeWidth(20);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(paintColor);
        // Uses the size at construction time; it is not recomputed on layout.
        maxRadius = Math.min(this.getWidth(), this.getHeight()) * 2 / 5;
    }

    public RippleRL(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        this.context = context;
        this.setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs,
                ProgressStyles.RippleRL);
        // Reads attribute indexes 0 to 8 of ProgressStyles.RippleRL; this path defaults mode to 1,
        // while the one-argument constructor uses 0.
        mode = a.getInt(0, 1);
        startMode = a.getInt(1, 0);
        endDistance = a.getInt(2, -1);
        style = a.getInt(3, 0);
        paintColor = a.getInt(4, SEMI_WHITE);
        animationTime = a.getInt(5, animationTime);
        extraTime = a.getInt(7, defaultExtraTime);
        backgroundColor = a.getInt(8, TRANSPARENT);
        int resID = a.getResourceId(6, -1);
        if(resID != -1){
        	bitmap = ((BitmapDrawable)getResources().getDrawable(resID)).getBitmap();
        }
        a.recycle();
        paint = new Paint();
        paint.setStrokeWidth(20);
        paint.setColor(paintColor);
        maxRadius = Math.min(this.getWidth(), this.getHeight()) * 2 / 5;
        if (style == 0)
			paint.setStyle(Paint.Style.FILL);
		else
			paint.setStyle(Paint.Style.STROKE);
    }
    private Context context;
    public RippleRL(Context context,AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);
        this.context = context;
        this.setWillNotDraw(false);
        paint = new Paint();
        paint.setStrokeWidth(20);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(paintColor);
    }

    /**
     * Integer division: 884 ms gives 22 steps, dropping the leftover 4 ms.
     */
    private int toUnits(int milliSeconds)
    {
        return milliSeconds / unitSize;
    }

    private float distance(float x, float y, float x1, float y1)
    {
        return (float)Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));
    }
    private float maxOfFour(float a, float b, float c, float d)
    {
        return Math.max(a, Math.max(b, Math.max(c, d)));
    }
    /**
     * Returns how many pixels the ripple must grow beyond maxRadius to reach the target chosen by
     * endDistance, or 0 if maxRadius already reaches it. Example on a 400 x 200 view touched at
     * (100, 50): the farthest corner is about 335.4 px away, the farthest edge 300 px and the
     * nearest edge 50 px.
     */
    private int boundaryOffset(float x, float y)
    {
        float something = maxRadius;
        switch (endDistance)
        {
        case -1:
            float left_top = distance(x, y, 0, 0);
            float left_bottom = distance(x, y, 0, this.getHeight());
            float right_top = distance(x, y, this.getWidth(), 0);
            float right_bottom = distance(x, y, this.getWidth(), 
                    this.getHeight());
            something = maxOfFour(left_top, left_bottom, right_bottom, 
                right_top);
            break;
        case -3 :
        case -2:
            float xNegative = Math.abs(x );
            float yNegative = Math.abs(y );
            float xPositive = Math.abs(this.getWidth() - x );
            float yPositive = Math.abs(this.getHeight() - y );
            if (endDistance == -2)
            {
				something = maxOfFour(xNegative, yPositive, yNegative,
						xPositive);
			} else
			{
				// Negating, taking the maximum and negating back yields the minimum, which is the
				// nearest edge.
				xNegative *= -1;
				yNegative *= -1;
				xPositive *= -1;
				yPositive *= -1;
				something = maxOfFour(xNegative, yPositive, yNegative,
						xPositive) * -1;
			}
            break;
        default:
            something = (float)DensityUtils.dip2px(context, endDistance);
        }
        return something > maxRadius ? (int) Math.ceil(something ) - maxRadius 
            :0;
    }
    /**
     * Returns a per-step size such that extentOf at the last step equals the pixel offset passed
     * in. With 22 steps, mode 0 gives offset / 22 per step. Mode 1 gives 2 * offset / (23 * 22),
     * and at step 22 there are 22 * 23 / 2 = 253 such units, which sum back to the offset.
     */
    private float stepRatio(int maxSteps)
    { 
        int mSteps = toUnits(animationTime);
        float result = 20;
        switch (this.mode)
        {
        case 0:
            result = 1.0f * maxSteps / mSteps;
            break;
        case 1:
            result = 2.0f * maxSteps / (mSteps + 1) / mSteps;
        }
        return result;
    }
    private float extentOf(int currentStep, float stepSize)
    {
        float result = 0;
        switch (this.mode)
        {
        case 0:
            result = currentStep * stepSize;
            break;
        case 1:
            // (n + 1) * n is always even, so the integer halving is exact before the float
            // multiply.
            result = (currentStep + 1) * currentStep * 1 / 2 * stepSize;
        }
        return result;
    }
    public void showAnimation(float x, float y)
    {
        this.centerX = x;
        // The last recorded touch y is used instead of the argument unless it is 0; x always comes
        // from the argument.
        this.centerY = touchPoint.y != 0 ? touchPoint.y : y;
        this.startRipple(centerX, centerY);
    }
    private void startRipple(final float x, final float y)
    {
        final int generation;
        // The paint object serves as the lock shared with the worker thread.
        synchronized (paint)
        {
            animating = true;
            generation = ++rippleGeneration;
        }
        final int boundOffset = boundaryOffset(x, y);
        final float milliStepRatio = stepRatio(boundOffset);
        final int maxStep = toUnits(animationTime);
        // Extra frames still update baseRadius and invalidate, but animating is already false
        // after maxStep. They draw only the background, and a new ACTION_DOWN can start another
        // thread meanwhile, which ends this one.
        final int maxExtraStep = maxStep + toUnits(extraTime);
        new Thread(new Runnable(){
			@Override
			public void run()
			{
				// Runs maxExtraStep + 1 iterations and sleeps unitSize ms after each; with 884 ms
				// and 240 ms extra, that is 22 + 6 + 1 = 29 iterations.
				for (int i = 0; i <= maxExtraStep; i++)
				{
					synchronized (paint)
					{
						// A newer startRipple has raised the generation, so this thread stops
						// without touching the radius.
						if (generation != rippleGeneration)
						{
							return;
						}
						baseRadius = extentOf(i, milliStepRatio);
						postInvalidate();
						if (i == maxStep)
						{
							animating = false;
						}
					}
					synchronized (Thread.currentThread())
					{
						try
						{
							Thread.currentThread().sleep(unitSize);
						}
						catch (InterruptedException e)
						{
							// An interrupt is only printed, and the loop continues with the next
							// step.
							e.printStackTrace();
						}
					}
				}
			}
        }).start();
    }

    @Override 
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    	Paint p = new Paint();
		p.setColor(backgroundColor);
		// The background colour is painted on every frame, even between ripples.
		canvas.drawRect(0, 0, getWidth(), getHeight(), p);
        if (animating)
        {    
        	if (bitmap == null){
        		canvas.drawCircle(this.centerX, this.centerY, baseRadius 
        				+ maxRadius, paint);
        	}else{
        		Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        		// The bitmap is scaled into the square that bounds the ripple circle, so it grows
        		// with baseRadius.
        		Rect destRect = new Rect((int)(centerX - baseRadius - maxRadius), (int)(centerY - baseRadius - maxRadius),
        				(int)(centerX + maxRadius + baseRadius), (int)(centerY + maxRadius + baseRadius));
        		canvas.drawBitmap(bitmap, srcRect, destRect, paint);
        	}
        } 
    }
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        this.touchPoint.x = event.getX();
        this.touchPoint.y = event.getY();
        // The touch point is recorded before this check, so showAnimation can still use it.
        if(!haveAnimation)
            return false;
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // While a ripple is running, further presses are ignored here.
            if (!animating)
            {
            	switch (this.startMode)
                {
                case 0:
                	centerX =  event.getX();
                	centerY = event.getY();
                    break;
                case 1:
                	centerX = this.getWidth() / 2f;
                	centerY = this.getHeight() / 2f;
                }
                startRipple(centerX, centerY);
                if(this.touchListener != null){
                    touchListener.onTouchEvent();
                }
            }
            break;
        }
        // Returning false from ACTION_DOWN means this view receives no further events of that
        // gesture.
        return false;
    }
    public void setAnimationTime(int t)
    {
        animationTime = t;
    }
    /**
     * true selects mode 1 (accelerating triangular growth); false selects mode 0 (equal steps).
     */
    public void setMode(boolean linearEasing)
    {
        mode = linearEasing ? 1 : 0;
    }
    /**
     * true centres ripples on the touch point; false centres them on the view centre.
     */
    public void setStartMode(boolean isTouchpoint)
    {
        startMode = isTouchpoint ? 0 : 1;
    }
    public void setCover()
    {
        endDistance = -1;
    }
    public void setAllBoundary()
    {
        endDistance =  - 2;
    }
    public void setOneBoundary()
    {
        endDistance = -3;
    }
    public void setEndDistance(int to)
    {
        endDistance = to;
    }
    public void setPaintStyle(boolean fill)
    {
    	if (fill)
			paint.setStyle(Paint.Style.FILL);
		else
			paint.setStyle(Paint.Style.STROKE);
    }
    public void setPaintColor(int paintColor)
    {
    	this.paintColor = paintColor;
    	paint.setColor(paintColor);
    }
    public void setExtraTime(int extraTime)
    {
        this.extraTime = extraTime;
    }
    public int getExtraTime(){
        return extraTime;
    }

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	/**
	 * Sets the colour painted over the whole view on each draw; the View background itself is not
	 * changed.
	 */
	public void setBackgourndColor(int color){
		backgroundColor = color;
	}
	
	
	OnRippleTouchListener touchListener;
	/**
	 * The listener is called after a ripple starts on ACTION_DOWN. This overload takes an
	 * OnRippleTouchListener, not a View.OnTouchListener.
	 */
	public void setOnTouchListener(OnRippleTouchListener listener){
		touchListener = listener;
	}
    /**
     * When false, touches are only recorded and no ripple starts.
     */
    public void setHaveAnimation(boolean have){
        haveAnimation = have;
    }
}
