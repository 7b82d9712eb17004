/*
 * Draws a button as a rounded rectangle in fillColor, with borderColor laid over it at a variable
 * alpha and a faint white layer when overlayVisible and focused are both set, all beneath the
 * normal button text. The XML constructor reads both colours and the corner radius from styled
 * attributes and makes the stock background transparent so only the rounded shapes show. setFocus
 * starts a FadeInTask or FadeOutTask on a new thread whenever the focus flag actually changes, and
 * onDraw reads the package-visible alpha field, which no method of this class assigns.
 */
package im.xinda.youdu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import im.xinda.youdu.ProgressStyles;
import im.xinda.youdu.utils.DensityUtils;

public class ColorGradButton extends Button {

    private Context context;

    private int fillColor;
    private int borderColor;

    /**
     * Alpha of the borderColor layer, 0 to 255: at 0 only the fill is drawn, at 255 only the
     * border-colour layer is drawn.
     */
    int alpha;

    private RectF rect;

    private boolean overlayVisible;

    boolean highlighted;

    private boolean focused;

    private int cornerRadius = 30;

    Handler handler = new Handler();

    public ColorGradButton(Context context) {
        super(context);
        this.context = context;
        focused = false;
    }

    public ColorGradButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ProgressStyles.GuidePoint);
        fillColor = typedArray.getColor(1, 0);
        borderColor = typedArray.getColor(2, 0);
        typedArray.recycle();
        TypedArray buttonArray = context.obtainStyledAttributes(attrs, ProgressStyles.ColorGradButton);
        // Read as dp and converted to pixels below; this local shadows the field, so the field's
        // default of 30 only holds for the one-argument constructor.
        int cornerRadius = buttonArray.getInteger(0, 0);
        buttonArray.recycle();
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        this.cornerRadius = DensityUtils.dip2px(context, cornerRadius);
        focused = false;
    }


    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(fillColor);
        paint.setAntiAlias(true);

        rect = new RectF(0, 0, getWidth(), getHeight());
        if (alpha != 255) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        if (alpha != 0) {
            // second color drawn over the first with the current alpha
            int red = (borderColor & 0xff0000) >> 16;
            // For a borderColor of 0xFF3366CC this gives red 51, green 102, blue 204; the colour's
            // own alpha byte is dropped in favour of the alpha field.
            int green = (borderColor & 0xff00) >> 8;
            int blue = (borderColor & 0xff);
            paint.setColor(Color.argb(alpha, red, green, blue));
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        if (overlayVisible && focused) {
            paint.setColor(Color.argb(40, 255, 255, 255));
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        super.onDraw(canvas);
    }


    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setFocus(boolean flag) {
        // XOR is true only when flag differs from the current state, so repeated calls with the
        // same value start no thread.
        if (focused ^ flag) {
            focused = flag;
            if (focused) {
                startFadeIn();
            } else {
                startFadeOut();
            }
        }
    }

    private void startFadeOut() {
        new Thread(new FadeOutTask(this)).start();
    }

    private void startFadeIn() {
        new Thread(new FadeInTask(this)).start();
    }
}
