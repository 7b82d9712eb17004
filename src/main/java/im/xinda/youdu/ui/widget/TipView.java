/*
 * Text view that draws a filled circle in the tipDot colour, centred, with a radius of half the
 * view width.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import im.xinda.youdu.R;

public class TipView extends AppCompatTextView {
    Paint paint = new Paint();

    public TipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(this.getContext(), R.color.tipDot));
        // Drawn after super.onDraw, so it covers the text; int division rounds the centre and
        // radius down.
        canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, (this.getWidth() / 2), paint);
    }
}
