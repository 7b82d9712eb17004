/*
 * Animated loading spinner of twelve rounded spokes set 30 degrees apart, each drawn with rising
 * opacity. A repeating ValueAnimator feeds onAnimationUpdate, which snaps the angle to a 30-degree
 * step and invalidates. draw then rotates the cached spoke path around the center.
 */
package smartrefresh;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

public class SpinnerDrawable extends PaintDrawable implements Animatable, ValueAnimator.AnimatorUpdateListener {
    protected int cachedWidth = 0;
    protected int cachedHeight = 0;
    protected int angle = 0;
    protected ValueAnimator animator;
    protected Path path = new Path();

    public SpinnerDrawable() {
        // Values run from 30 to 3600 over 10 seconds and repeat forever; the progression is linear
        // because a null interpolator means linear.
        animator = ValueAnimator.ofInt(30, 3600);
        animator.setDuration(10000);
        animator.setInterpolator(null);
        animator.setRepeatCount(-1);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        float w = width;
        // Spoke thickness is a 22nd of the width, but at least 1; for example, width 220 gives 10.
        float stroke = Math.max(1.0f, w / 22.0f);

        // One spoke: a rounded bar near the right edge, rotated 12 times below
        if (cachedWidth != width || cachedHeight != height) {
            path.reset();
            float outerX = w - stroke;
            float centerY = height / 2.0f;
            Path.Direction direction = Path.Direction.CW;
            path.addCircle(outerX, centerY, stroke, direction);
            // With width 220, the bar spans x 170 to 210 and is capped by circles of radius 10.
            float innerX = w - (stroke * 5);
            path.addRect(innerX, centerY - stroke, outerX, stroke + centerY, direction);
            path.addCircle(innerX, centerY, stroke, direction);

            cachedWidth = width;
            cachedHeight = height;
        }

        canvas.save();
        canvas.rotate(angle, w / 2.0f, height / 2.0f);
        for (int i = 0; i < 12; i++) {
            // Alpha is (i + 5) * 17, starting at 85 and rising with each later spoke.
            mPaint.setAlpha(((i + 5) * 17));
            canvas.rotate(30.0f, w / 2.0f, height / 2.0f);
            canvas.drawPath(path, mPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Integer division snaps the value to multiples of 30, so 75 becomes 60 and the rotation
        // advances by whole spoke spacings.
        angle = ((int) animation.getAnimatedValue()) / 30 * 30;
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!animator.isRunning()) {
            // The running check keeps the listener from being added twice.
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator.isRunning()) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }
}
