/*
 * RecyclerView that paints an optional background fill and a tiled watermark in onDraw, beneath
 * the child rows drawn afterwards. The watermark tiles shift by the total vertical scroll gathered
 * by a scroll listener, unless lockWatermarkOffset pins them at zero. A caller-supplied bitmap
 * takes priority; otherwise a bitmap built from the text is cached in the shared
 * ImagePresenter.WaterMarker. enableScrollToBottom makes every changed layout jump to the end
 * until disableScrollToBottom clears it.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;

public class YDRecyclerView extends RecyclerView {
    private Paint paint = new Paint();
    private String waterMarkText = null;
    private int waterMarkColor = 0;
    private int backgroundColor = 0;
    /**
     * Net vertical scroll in pixels since construction, accumulated from each dy.
     */
    private int scrollDistance = 0;
    private boolean scrollToBottomPending = false;
    private boolean watermarkOffsetLocked = false;
    private Bitmap customWaterMarker = null;

    public YDRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YDRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.waterMarkColor = WaterMarkView.Companion.getDefaultColor();
        setOverScrollMode(OVER_SCROLL_NEVER);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDistance += dy;
            }
        });
    }

    public void scrollToBottom() {
        // RecyclerView stops at the end of its content, so half of Integer.MAX_VALUE acts as
        // scrolling as far as possible.
        scrollBy(0, Integer.MAX_VALUE / 2);
    }

    public void enableScrollToBottom() {
        this.scrollToBottomPending = true;
    }

    public void lockWatermarkOffset() {
        this.watermarkOffsetLocked = true;
    }

    public void disableScrollToBottom() {
        this.scrollToBottomPending = false;
    }

    public int getWaterMarkColor() {
        return waterMarkColor;
    }

    /**
     * Recycles the previous bitmap, so the view owns any bitmap passed in and callers must not
     * draw the old one afterwards.
     */
    public void setCustomWaterMarker(Bitmap customWaterMarker) {
        if (this.customWaterMarker != null && !this.customWaterMarker.isRecycled()) {
            this.customWaterMarker.recycle();
        }
        this.customWaterMarker = customWaterMarker;
        invalidate();
    }

    /**
     * Affects only a bitmap created later; an existing shared ImagePresenter.WaterMarker keeps its
     * color, and no redraw is requested.
     */
    public void setWaterMarkColor(int waterMarkColor) {
        this.waterMarkColor = waterMarkColor;
    }

    public void setWaterMarkText(String waterMarkText) {
        setWaterMarkTextAndColor(waterMarkText, 0);
    }

    /**
     * A backgroundColor of 0 disables the fill; setWaterMarkText passes 0 and so clears any fill.
     */
    public void setWaterMarkTextAndColor(String waterMarkText, int backgroundColor) {
        this.backgroundColor = backgroundColor;

        if (waterMarkText != null) {
            // Cut to 36 characters, then trimmed one character at a time until
            // DisplayUtils.getTextWidth reports at most 36; e.g. a 50-character name first drops
            // to 36.
            if (waterMarkText.length() > 36) {
                waterMarkText = waterMarkText.substring(0, 36);
            }
            while (DisplayUtils.getTextWidth(waterMarkText) > 36) {
                int length = waterMarkText.length();
                waterMarkText = waterMarkText.substring(0, length - 1);
            }
        }
        this.waterMarkText = waterMarkText;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (backgroundColor != 0) {
            paint.setColor(backgroundColor);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight() - 1, paint);
        }
        if (customWaterMarker != null) {
            // With a custom bitmap, a null text is replaced by a single space before tiling.
            if (waterMarkText != null) {
                ChatViewUtils.INSTANCE.drawWatermarkTiles(canvas, waterMarkText, paint, watermarkOffsetLocked ? 0 : scrollDistance, customWaterMarker);
            } else {
                ChatViewUtils.INSTANCE.drawWatermarkTiles(canvas, " ", paint, watermarkOffsetLocked ? 0 : scrollDistance, customWaterMarker);
            }
        } else if (waterMarkText != null) {
            // Built once from the first text drawn and shared across instances; a later text
            // change does not rebuild this bitmap.
            if (ImagePresenter.WaterMarker == null) {
                if (Logger.DEBUG) {
                    Logger.debug("WaterMarkText:" + waterMarkText);
                }
                ImagePresenter.WaterMarker = ChatViewUtils.INSTANCE.createWatermarkBitmap(waterMarkText, DisplayUtils.dpToSp(getContext(), 13), waterMarkColor);
            }
            ChatViewUtils.INSTANCE.drawWatermarkTiles(canvas, waterMarkText, paint, watermarkOffsetLocked ? 0 : scrollDistance, ImagePresenter.WaterMarker);
        }
        // Called last, so the background and watermark lie under item decorations and under the
        // children drawn after onDraw.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only layouts that change bounds trigger the jump, and only while the pending flag is
        // set.
        if (changed && scrollToBottomPending) {
            scrollToBottom();
        }
    }
}
