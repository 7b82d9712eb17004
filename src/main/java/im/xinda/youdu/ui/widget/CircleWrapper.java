/*
 * Draws a translucent overlay whose circle grows with a 0–100 progress value, by painting a bitmap
 * from ImagePresenter over the whole view on each draw.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.activity.SdkBootstrap;

import helper.DensityUtils;

import im.xinda.youdu.sdk.presenter.ImagePresenter;

public class CircleWrapper extends View {

    private int wrapperColor = Color.argb(179, 0, 0, 0);
    private int progress; // 0-100
    Paint paint = new Paint();

    /**
     * Measured from the application context when the view is created, not from the view's own
     * context.
     */
    private int inset = DensityUtils.dpToPx(SdkBootstrap.getAppContext(), 5);

    public CircleWrapper(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleWrapper(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The diagonal less twice the inset; the value passed on is size/2 × progress/100. A
        // 100×100 px view with a 10 px inset gives about 141.4 − 20 = 121.4, and progress 50 then
        // gives about 30.4.
        float size = (float) Math.sqrt(width * width + height * height) - inset * 2;
        paint.setColor(wrapperColor);
        paint.setAntiAlias(true);

        canvas.drawBitmap(ImagePresenter.getCircleBitmap(width, height, size / 2 * progress / 100, 0, wrapperColor), 0f, 0f, paint);
    }

    private boolean skipHide = false;

    /**
     * When skipHide is set, one request for GONE is dropped and the flag cleared; every other
     * request passes through.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.GONE && skipHide) {
            skipHide = false;
        } else {
            super.setVisibility(visibility);
        }
    }

    /**
     * Takes effect at the next redraw, since unlike setProgress it does not invalidate.
     */
    public void setWrapperColor(int wrapperColor) {
        this.wrapperColor = wrapperColor;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
