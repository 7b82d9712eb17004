/*
 * Paints an optional background colour and a tiled watermark across the view, with the tiles
 * shifted by the accumulated vertical scroll. The tile image is either a bitmap given to
 * setCustomWaterMarker or a bitmap made from the text and kept in ImagePresenter.WaterMarker. That
 * static field is shared and is built only while it is null.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;

public class TextWaterMarkView extends View {
    private Paint paint = new Paint();
    private String text = null;
    private int waterMarkColor = 0;
    private int backgroundColor = 0;
    private int scrollOffset = 0;
    private boolean scrollOnLayout = false;
    private boolean alignEnd = false;
    private Bitmap customBitmap = null;

    public TextWaterMarkView(Context context) {
        this(context, null);
    }

    @RequiresApi(api = 23)
    public TextWaterMarkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @RequiresApi(api = 23)
    public TextWaterMarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TextWaterMarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Default watermark colour: grey at alpha 76 of 255.
        waterMarkColor = Color.argb(76, 190, 190, 190);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Adds each vertical scroll delta, so scrollOffset tracks the total scroll since
                // construction.
                scrollOffset += scrollY - oldScrollY;
            }
        });
    }
   public void scrollToBottom(){
        // Scrolls down by a large fixed amount, which the listener above adds to scrollOffset.
        scrollBy(0,0x3fffffff);
   }

    public void setTextAndBackground(String text, int backgroundColor) {
        this.backgroundColor = backgroundColor;

        if (text != null) {
            // The text is cut to 36 characters, then shortened one character at a time until
            // DisplayUtils.getTextWidth reports at most 36; null passes through and clears the
            // text.
            if (text.length() > 36) {
                text = text.substring(0, 36);
            }

            while (DisplayUtils.getTextWidth(text) > 36) {
                text = text.substring(0, text.length() - 1);
            }
        }
        this.text = text;
        this.invalidate();
    }

    public int getWaterMarkColor() {
        return waterMarkColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (backgroundColor != 0) {
            paint.setColor(backgroundColor);
            // Fills down to one pixel above the bottom edge; a background of 0 draws nothing.
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight() - 1, paint);
        }

        if (customBitmap != null) {

            if (this.text != null) {
                // With alignEnd the tiles ignore scrolling and use offset 0; a custom bitmap is
                // drawn even without text, with the literal "null" as text.
                ChatViewUtils.INSTANCE.drawWatermarkTiles(canvas, text, paint, alignEnd ? 0 : scrollOffset, customBitmap);
            } else {
                ChatViewUtils.INSTANCE.drawWatermarkTiles(canvas, "null", paint, alignEnd ? 0 : scrollOffset, customBitmap);
            }

        } else if (this.text != null) {
            // The shared bitmap is built from the first text and colour seen here; later text or
            // colour changes do not rebuild it.
            if (ImagePresenter.WaterMarker == null) {
                if (Logger.DEBUG) {
                    Logger.debug("WaterMarkText:" + text);
                }
                ImagePresenter.WaterMarker = ChatViewUtils.INSTANCE.createWatermarkBitmap(this.text,
                        DisplayUtils.dpToSp(getContext(), 13), waterMarkColor);
            }
            ChatViewUtils.INSTANCE.drawWatermarkTiles(canvas, text, paint, alignEnd ? 0 : scrollOffset, ImagePresenter.WaterMarker);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Scrolls to the bottom only when the layout actually changed and scrollOnLayout is set.
        if (changed && scrollOnLayout) {
            scrollToBottom();
        }
    }

    public void setCustomWaterMarker(Bitmap bitmap) {
        // The view takes over the bitmap: the previous one is recycled unless it is already
        // recycled, and null falls back to the text watermark.
        if (this.customBitmap != null && !this.customBitmap.isRecycled()) {
            this.customBitmap.recycle();
        }
        this.customBitmap = bitmap;
        invalidate();
    }

    public void setWaterMarkColor(int waterMarkColor) {
        // Does not redraw, and affects only a shared bitmap that has not been built yet.
        this.waterMarkColor = waterMarkColor;
    }

    public void setWaterMarkText(String text) {
        this.setTextAndBackground(text, 0);
    }
}
