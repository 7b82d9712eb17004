/*
 * Shades everything outside a given rectangle with one colour, leaving that rectangle uncovered,
 * and swallows every touch. setRect stores the rectangle and schedules a redraw; onDraw covers the
 * rest of the view with four bands around it.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 在tipRect以外的区域绘制提示颜色
 */

public class RectTipView extends View {

    /**
     * Shared by all four bands; its colour is reset from tipColor at the start of each draw.
     */
    Paint paint = new Paint();

    private Rect tipRect;

    private int tipColor ;

    public RectTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // setTipColor does not invalidate, so a new colour shows only at the next redraw.
        paint.setColor(tipColor);

        // Full-width band from the top edge down to tipRect.top. Together with the other three
        // bands it covers the whole view except tipRect.
        Rect leftRect = new Rect(0, 0, this.getWidth(), tipRect.top);
        // Strip left of tipRect, between its top and bottom.
        Rect topRect = new Rect(0, tipRect.top, tipRect.left, tipRect.bottom);
        Rect rightRect = new Rect(tipRect.right, tipRect.top, this.getWidth(), tipRect.bottom);
        // Full-width band from tipRect.bottom to the bottom edge.
        Rect bottomRect = new Rect(0, tipRect.bottom, this.getWidth(), this.getHeight());

        canvas.drawRect(leftRect, paint);
        canvas.drawRect(topRect, paint);
        canvas.drawRect(rightRect, paint);
        canvas.drawRect(bottomRect, paint);

    }

    public void setRect(Rect rect) {
        this.tipRect = rect;
        this.invalidate();
    }

    public void setTipColor(int tipColor) {
        this.tipColor = tipColor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so views underneath this overlay receive none.
        return true;
    }
}
