/*
 * Draws two single points at a height given by DensityUtils.dpToPx for 48: one at the left edge
 * coloured from setBuin's value, one in the screen's last column coloured from setGid's value.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import helper.DensityUtils;

public class WaterMarkView extends View {

    Paint paint = new Paint();
    private int leftColor;
    private int rightColor;

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(DensityUtils.resolveColor(leftColor));
        canvas.drawPoint(0, DensityUtils.dpToPx(getContext(), 48), paint);
        paint.setColor(DensityUtils.resolveColor(rightColor));
        // The x is screen width minus one, the last pixel column, so 1080 pixels wide gives x
        // 1079.
        canvas.drawPoint(DensityUtils.screenWidth(this.getContext()) - 1, DensityUtils.dpToPx(getContext(), 48),
                paint);
    }

    /**
     * Only stores the value, which is read at the next onDraw.
     */
    public void setBuin(int buin) {
        this.leftColor = buin;
    }

    public void setGid(int gid) {
        this.rightColor = gid;
    }
}
