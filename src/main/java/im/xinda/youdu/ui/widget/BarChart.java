package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import java.util.List;

/**
 * A horizontal bar in parts: each element of the data is a Pair of colour (Integer) and value
 * (Long), drawn left to right in proportion. setPercent shows a two-part bar as done / left.
 * While indeterminate, a band of the first colour runs along the bar instead.
 */
public class BarChart extends View {
    private List data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean indeterminate;
    private float bandStart;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List data) {
        this.data = data;
        invalidate();
    }

    public void setPercent(int percent) {
        if (data == null || data.size() < 2) {
            return;
        }
        data.set(0, new Pair(((Pair) data.get(0)).first, (long) percent));
        data.set(1, new Pair(((Pair) data.get(1)).first, (long) (100 - percent)));
        invalidate();
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        if (indeterminate) {
            float band = getWidth() / 3f;
            paint.setColor((Integer) ((Pair) data.get(data.size() - 1)).first);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setColor((Integer) ((Pair) data.get(0)).first);
            canvas.drawRect(bandStart - band, 0, bandStart, getHeight(), paint);
            bandStart = (bandStart + getWidth() / 60f) % (getWidth() + band);
            postInvalidateOnAnimation();
            return;
        }
        long total = 0;
        for (Object o : data) {
            total += (Long) ((Pair) o).second;
        }
        if (total <= 0) {
            return;
        }
        float left = 0;
        for (Object o : data) {
            Pair part = (Pair) o;
            float width = getWidth() * (Long) part.second / (float) total;
            paint.setColor((Integer) part.first);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
            left += width;
        }
    }
}
