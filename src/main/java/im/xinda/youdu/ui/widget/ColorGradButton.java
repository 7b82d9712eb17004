/*
 * Draws a rounded button with its own fill, stroke and text colors taken from one of three color
 * schemes, and fades between its disabled and enabled look when the enabled state changes. The
 * fade level lives in animAlpha, from 0 (disabled look) to 255 (enabled look). showTask and
 * hideTask step that level on the global task executor and post each redraw through a Handler,
 * while onDraw layers the two looks by it. The volatile animating flag lets a fade in one
 * direction stop one still running in the other. A press, tracked in onTouchEvent, replaces the
 * fade with the pressed colors while the button is enabled.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import helper.DensityUtils;

import im.xinda.youdu.R;

import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;

public class ColorGradButton extends AppCompatButton {

    private int fillColor, strokeColor, textColor, baseColor;
    private int pressedFillColor, pressedStrokeColor, pressedTextColor;
    private int disabledStrokeColor, disabledTextColor;
    private int cornerRadius = 30;
    private Paint paint = new Paint();
    private boolean pressed;
    /**
     * Set true by showTask and false by hideTask as each starts, so a fade running in the other
     * direction sees the change and breaks on its next step.
     */
    private volatile boolean animating;
    private RectF fillRect, strokeRect;
    /**
     * Bound to the Looper of the thread that constructs the view; the fade tasks post their
     * invalidations through it.
     */
    private Handler handler = new Handler();
    private volatile int animAlpha;
    /**
     * The last state passed to setEnabled. It starts as the enabled state after construction.
     */
    private boolean enabledState;

    private void show() {
        TaskManager.getGlobalExecutor().post(showTask);
    }

    private void hide() {
        TaskManager.getGlobalExecutor().post(hideTask);
    }

    /**
     * Mixes each ARGB channel linearly, with fraction 0 giving c1 and 255 giving c2. For a channel
     * going from 0 to 200, fraction 128 gives 0 + 200 × 128 / 255 = 100 after integer division.
     */
    private int blendColor(int c1, int c2, int fraction) {
        int a1 = c1 >>> 24;
        int r1 = (c1 & 0x00ff0000) >> 16;
        int g1 = (c1 & 0x0000ff00) >> 8;
        int b1 = c1 & 0x000000ff;

        int a2 = c2 >>> 24;
        int r2 = (c2 & 0x00ff0000) >> 16;
        int g2 = (c2 & 0x0000ff00) >> 8;
        int b2 = c2 & 0x000000ff;

        int v1 = a1 + (a2 - a1) * fraction / 255;
        int v2 = r1 + (r2 - r1) * fraction / 255;
        int v3 = g1 + (g2 - g1) * fraction / 255;
        int v4 = b1 + (b2 - b1) * fraction / 255;
        return Color.argb(v1, v2, v3, v4);
    }

    /**
     * Keeps the RGB channels of color and replaces its alpha.
     */
    private int withAlpha(int color, int alpha) {
        int r = (color & 0x00ff0000) >> 16;
        int g = (color & 0x0000ff00) >> 8;
        int b = color & 0x000000ff;
        return Color.argb(alpha, r, g, b);
    }

    Task hideTask = new Task() {

        private void redraw() {
            invalidate();
        }

        @Override
        public void run() {
            // Starts at 256 so sixteen steps of 16 land exactly on 0 (240, 224, … 0), taking about
            // 640 ms at 40 ms per step.
            int alpha = 256;
            animating = false;
            for (int i = 1; i <= 16; i++) {
                if (animating) {
                    break;
                }
                alpha -= 16;
                animAlpha = alpha;
                // The redraw is posted to the handler instead of being called here, so invalidate
                // runs on the handler's thread.
                handler.post(() -> redraw());
                try {
                    Thread.sleep(40);
                } catch (Exception e) {
                }
            }
            animating = true;
        }
    };

    Task showTask = new Task() {

        private void redraw() {
            invalidate();
        }

        @Override
        public void run() {
            // Starts at -1 so sixteen steps of 16 end exactly on 255 (15, 31, … 255).
            int alpha = -1;
            animating = true;
            for (int i = 1; i <= 16; i++) {
                if (!animating) {
                    break;
                }
                alpha += 16;
                animAlpha = alpha;
                handler.post(() -> redraw());
                try {
                    Thread.sleep(40);
                } catch (Exception e) {
                }
            }
            animating = false;
        }
    };

    /**
     * Reads the corner radius in dp and the color scheme, both defaulting to 0, then clears the
     * background so only the shapes drawn in onDraw show. The fade level starts at the current
     * enabled state, 255 or 0, with no animation.
     */
    public ColorGradButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ColorGradButton);
        int cornerDP = arr.getInteger(R.styleable.ColorGradButton_CORNER_RADIUS, 0);
        int colorScheme = arr.getInteger(R.styleable.ColorGradButton_COLOR_SCHEME, 0);
        arr.recycle();
        applyColorScheme(colorScheme);
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        cornerRadius = DensityUtils.dpToPx(context, cornerDP);
        enabledState = isEnabled();
        animAlpha = enabledState ? 255 : 0;
    }

    /**
     * Values other than 0, 1 or 2 leave every color at its default of 0, which is fully
     * transparent.
     */
    private void applyColorScheme(int colorScheme) {
        switch (colorScheme) {
            case 0:
                baseColor = ContextCompat.getColor(getContext(), R.color.grad0_base);
                pressedFillColor = ContextCompat.getColor(getContext(), R.color.grad0_pressed_fill);
                fillColor = ContextCompat.getColor(getContext(), R.color.grad0_fill);
                strokeColor = ContextCompat.getColor(getContext(), R.color.grad0_stroke);
                pressedStrokeColor = ContextCompat.getColor(getContext(), R.color.grad0_pressed_stroke);
                disabledStrokeColor = ContextCompat.getColor(getContext(), R.color.grad0_disabled_stroke);
                textColor = ContextCompat.getColor(getContext(), R.color.grad0_text);
                pressedTextColor = ContextCompat.getColor(getContext(), R.color.grad0_pressed_text);
                disabledTextColor = ContextCompat.getColor(getContext(), R.color.grad0_disabled_text);
                break;
            case 1:
                baseColor = ContextCompat.getColor(getContext(), R.color.grad1_base);
                pressedFillColor = ContextCompat.getColor(getContext(), R.color.grad1_pressed_fill);
                fillColor = ContextCompat.getColor(getContext(), R.color.grad1_fill);
                strokeColor = ContextCompat.getColor(getContext(), R.color.grad1_stroke);
                pressedStrokeColor = ContextCompat.getColor(getContext(), R.color.grad1_pressed_stroke);
                disabledStrokeColor = ContextCompat.getColor(getContext(), R.color.grad1_disabled_stroke);
                textColor = ContextCompat.getColor(getContext(), R.color.grad1_text);
                pressedTextColor = ContextCompat.getColor(getContext(), R.color.grad1_pressed_text);
                disabledTextColor = ContextCompat.getColor(getContext(), R.color.grad1_disabled_text);
                break;
            case 2:
                baseColor = ContextCompat.getColor(getContext(), R.color.grad2_base);
                pressedFillColor = ContextCompat.getColor(getContext(), R.color.grad2_pressed_fill);
                fillColor = ContextCompat.getColor(getContext(), R.color.grad2_fill);
                strokeColor = ContextCompat.getColor(getContext(), R.color.grad2_stroke);
                pressedStrokeColor = ContextCompat.getColor(getContext(), R.color.grad2_pressed_stroke);
                disabledStrokeColor = ContextCompat.getColor(getContext(), R.color.grad2_disabled_stroke);
                textColor = ContextCompat.getColor(getContext(), R.color.grad2_text);
                pressedTextColor = ContextCompat.getColor(getContext(), R.color.grad2_pressed_text);
                disabledTextColor = ContextCompat.getColor(getContext(), R.color.grad2_disabled_text);
                break;
        }
    }

    // Disables the button without running the fade animation.
    public void lockDisabled() {
        // Marks the state as enabled before disabling, so animAlpha keeps the enabled look and a
        // later setEnabled(true) sees no change and skips the fade. A button that is already
        // disabled is left as it is.
        if (isEnabled()) {
            enabledState = true;
            super.setEnabled(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2f);
        // The rectangles are built on first draw from the current size and rebuilt after any
        // layout change. The stroke rect is inset 1 px so the 2 px stroke stays inside the view.
        if (fillRect == null) {
            fillRect = new RectF(0f, 0f, getWidth(), getHeight());
        }
        if (strokeRect == null) {
            strokeRect = new RectF(1f, 1f, getWidth() - 1, getHeight() - 1);
        }
        // Pressed colors apply only while the button is enabled.
        if (pressed && isEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pressedFillColor);
            canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(pressedStrokeColor);
            canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, paint);
            setTextColor(pressedTextColor);
        } else {
            // Layers the disabled look under the enabled one drawn at animAlpha: at 0 only the
            // disabled layer is drawn, at 255 only the enabled one, and in between both, with the
            // enabled stroke always opaque. The text color moves from the disabled color to the
            // normal one by the same level.
            if (animAlpha != 255) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fillColor);
                canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(disabledStrokeColor);
                canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, paint);
            }
            if (animAlpha != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(withAlpha(baseColor, animAlpha));
                canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(strokeColor);
                canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, paint);
            }
            setTextColor(blendColor(disabledTextColor, textColor, animAlpha));
        }
        // Called last so the text sits above the shapes.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            strokeRect = null;
            fillRect = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN, UP and CANCEL change the pressed flag, and moves leave it as is. Every event
        // still goes to the superclass so clicks work.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Acts only on a real change of state. If fillRect is null, as before the first draw or
        // after a layout change, the level jumps straight to 255 or 0; otherwise a fade task
        // starts.
        if (enabledState ^ enabled) {
            enabledState = enabled;
            if (fillRect != null) {
                if (enabled) {
                    show();
                } else {
                    hide();
                }
            } else {
                if (enabled) {
                    animAlpha = 255;
                } else {
                    animAlpha = 0;
                }
            }
        }
        super.setEnabled(enabled);
    }
}
