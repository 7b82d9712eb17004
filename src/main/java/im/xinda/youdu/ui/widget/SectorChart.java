/*
 * Draws a pie chart from a list of Pair entries whose first value is an Integer colour and whose
 * second is a Long amount. setData stores the list, sums the amounts and resets percent to 0.
 * startAnimation then posts a 20 ms Handler tick that raises percent by 5 until it reaches 100,
 * and each step redraws. onDraw sweeps the slices clockwise from startAngle only up to percent of
 * the full circle, so the pie unfolds over about 20 ticks. When a main colour is set, its slices
 * are drawn at full size and the others inset.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import java.util.List;

public class SectorChart extends View
{

    private float startAngle = -90;
    /**
     * Each element must be a Pair with an Integer first (colour) and a Long second (amount); other
     * types fail the casts in setData and onDraw.
     */
    private List data;
    Integer percent;
    private Long total;
    private int mainColor;
    float animationScale;
    private boolean hasMainColor;
    Handler handler = new Handler();
    private int border;
    private int borderColor;

    public SectorChart(Context context)
    {
        super(context);
    }

    public SectorChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SectorChart(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setStartAngle(float startAngle)
    {
        this.startAngle = startAngle;
    }
    public void setData(List data)
    {
        this.data = data;
        // Because percent resets to 0, nothing is swept until startAnimation or setPercent runs.
        percent = 0;
        total = 0l ;
        for (int i = 0;i<data.size();i++){
            total += ((Long)((Pair)data.get(i)).second);
        }
    }
    public void setMainColor(int color)
    {
        hasMainColor = true;
        this.mainColor = color;
    }
    public void cancelMainColor()
    {
        hasMainColor = false;
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),getDefaultSize(0, heightMeasureSpec));
        int childWidthSize =getMeasuredWidth();

        widthMeasureSpec =MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
    Runnable animator = new Runnable()
    {
        @Override
        public void run()
        {
            // Goes 5, 10, ..., 100: twenty ticks, about 400 ms, and the chain stops once 100 is
            // reached.
            percent += 5;
            setPercent(percent);
            if(percent < 100){
                handler.postDelayed(this, 20);
            }
        }
    };
    public void startAnimation(){
        percent = 0;
        animationScale = 1;
        handler.postDelayed(animator,20);
    }
    public void setPercent(int percent){
        this.percent = percent;
        this.invalidate();
    }
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(data == null)return;
        int s = canvas.getWidth();
        int h = canvas.getHeight();

        RectF fullOval = new RectF(0.0f, 0.0f, s , h);
        RectF strokeOval = new RectF(0.0f + border /2f, 0.0f + border /2f, s - border / 2f,h - border / 2f);
        // Inset for non-main slices; integer division gives 10 px on a 360 px chart.
        int mainpadding = s / 36;



        RectF fullMainOval = new RectF(0.0f, 0.0f, s , h);
        RectF pieMainOval = !hasMainColor?fullMainOval:new RectF(mainpadding,mainpadding, s -mainpadding,h - mainpadding);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        float start = startAngle;
        // At percent 50 with the default start of -90, the sweep ends at 90 degrees.
        float end = 360f * percent / 100 + startAngle;
        for(int i = 0;i < data.size();i++){

            paint.setColor((int)((Pair)data.get(i)).first);

            float ratio = 1.0f * (Long)((Pair)data.get(i)).second / total;
            // Slices of 3% or less are drawn as 3% so tiny values stay visible. The slices can
            // then add up to more than 360 degrees, and the clipping below cuts the last ones.
            // Example: amounts 99 and 1 give 356.4 and 10.8 degrees; at 100% the first covers -90
            // to 266.4 and the second is cut to 3.6.
            if( ratio * 100 <= 3f ){
                ratio = 0.03f;
            }
            float angle = ratio * 360f;
            if(start + angle > end){
                angle = end - start;
            }
            // A slice whose colour equals mainColor uses the full oval and the others use the
            // inset one, so main slices stand out by s / 36 px.
            canvas.drawArc((hasMainColor && (int)((Pair)data.get(i)).first == mainColor)?
                    fullOval :pieMainOval, start,angle ,true,paint);
            start += angle;
            if(start >= end) break;
        }
        // The ring is inset by half its stroke width so the stroke stays inside the view's bounds.
        if(border > 0){
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(border);
            paint.setColor(borderColor);
            canvas.drawArc(strokeOval ,0 , 360f  ,false,paint);
        }
    }
}
