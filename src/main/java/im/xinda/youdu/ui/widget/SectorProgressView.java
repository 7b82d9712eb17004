/*
 * Draws a circular progress indicator. It paints a translucent dark disc, then a border ring, then
 * a filled pie wedge whose angle is proportional to the current percent. onMeasure makes the view
 * square, using the measured width for both sides, and the drawing code relies on that by using
 * width for every radius. Only setPercent triggers a redraw, so the other setters take effect on
 * the next draw.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import im.xinda.youdu.sdk.utils.ResourceUtils;

public class SectorProgressView extends View {
    private Handler handler = new Handler();

    private int textColor;
    private int textSize = ResourceUtils.sp2px(15f);
    /**
     * Canvas angles are measured clockwise from the 3 o'clock position, so -90 starts the wedge at
     * 12 o'clock.
     */
    private float startAngle = -90;
    private int border;

    private int borderColor;

    private int progressBarColor;

    private int progressBarWidth;
    private Integer percent = 0;

    public SectorProgressView(Context context) {
        super(context);
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectorProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 开始的角度
     * @param startAngle
     */
    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * 边框宽度
     * @param border
     */
    public void setBorder(int border) {
        this.border = border;
    }


    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setProgressBarColor(int progressBarColor) {
        this.progressBarColor = progressBarColor;
    }


    public void setProgressBarWidth(int progressBarWidth) {
        this.progressBarWidth = progressBarWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {

        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        // The width spec is reused as the height spec, so the view ends up square at the measured
        // width; for example, a width of 200 gives a 200 by 200 view whatever height was offered.
        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        heightMeasureSpec = widthMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setPercent(int percent) {
        // Values outside 0 to 100 are dropped silently, keeping the previous percent and skipping
        // the redraw.
        if (percent < 0 || percent > 100) {
            return;
        }
        this.percent = percent;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        RectF rectF = new RectF(border / 2.0f, border / 2.0f, width - border / 2.0f, height - border / 2.0f);
        // The wedge's bounds are inset by the border plus half the bar width. For width 100,
        // border 4 and bar width 6, the bounds run from 7 to 93 on both axes.
        RectF progressRectF = new RectF(border + progressBarWidth / 2.0f, border + progressBarWidth / 2.0f,
                width - border - progressBarWidth / 2.0f, height - border - progressBarWidth / 2.0f);


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);



        // 绘制背景色
        paint.setColor(Color.argb(64, 0, 0, 0));
        // The radius is taken from width alone, which is correct only because onMeasure keeps the
        // view square.
        canvas.drawCircle(width / 2.0f, height / 2.0f, width / 2.0f - border / 2.0f, paint);


        // 绘制边框
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(borderColor);
        // The stroke is centred on radius width/2 - border/2, so its outer edge meets the view
        // bounds. For width 100 and border 4, the radius is 48 and the ring covers 46 to 50.
        canvas.drawCircle(width / 2.0f, height / 2.0f, width / 2.0f - border / 2.0f, paint);


        // 绘制扇形
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(progressBarWidth);
        paint.setColor(progressBarColor);
        // Each percent is 3.6 degrees, so 100 gives a full 360; for example, 25 gives 90 degrees,
        // a quarter turn clockwise from startAngle.
        float sweepAngle = percent * 3.6f;

        // Passing true for useCenter closes the arc through the centre, which yields a filled pie
        // wedge rather than an arc.
        canvas.drawArc(progressRectF, startAngle, sweepAngle, true, paint);
    }
}
