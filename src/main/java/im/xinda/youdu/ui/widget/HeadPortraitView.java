/*
 * Displays an avatar and implements the Thumbnail callbacks: a loader stores the uri, marks
 * whether the avatar is common, asks isLarge whether to fetch the large image, and hands back a
 * bitmap or drawable that is shown through the rounded image view. On each draw the corners are
 * rounded to a tenth of the width. A common avatar also gets a rounded overlay bitmap stretched
 * over the whole view; that bitmap is loaded once into a static field.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.loader.Thumbnail;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.RUtilsKt;

import im.xinda.youdu.R;

/**
 * <br>
 * 用户头像.
 * <br>
 * <br>
 * <br>
 *
 */

public class HeadPortraitView extends RoundedImageView implements
    Thumbnail {

  /**
   * Shared by every instance, built on the first draw that needs it, and never released.
   */
  private static Bitmap commonBitmap;

  public boolean roundCorners = true;
  public boolean noCommonOverlay = false;
  Paint paint = new Paint();
  private boolean common;
  /**
   * The large head of a profile page: the loader then fetches the large image (isLarge).
   */
  private boolean header;
  /**
   * 用户头像id
   */
  private String uri;

  public HeadPortraitView(Context context) {
    super(context, null);
  }

  public HeadPortraitView(Context context, AttributeSet attrs) {
    this(context, attrs, -103218);
  }

  public HeadPortraitView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setBorderColor(ContextCompat.getColor(context, R.color.head_border));
  }

  private Bitmap getCommonBitmap() {
    if (commonBitmap == null) {
      commonBitmap = RUtilsKt.getBitmap(R.drawable.head_common_overlay);
      // The overlay radius is a tenth of its own width minus one, so a 100 px overlay gets radius
      // 9.
      commonBitmap = ImagePresenter.getRoundedBitmap(commonBitmap,
          commonBitmap.getWidth() / 10 - 1);
    }
    return commonBitmap;
  }

  @Override
  public String getUri() {
    return uri;
  }

  public boolean isHeader() {
    return header;
  }

  public void setHeader(boolean header) {
    this.header = header;
  }

  @Override
  public boolean isLarge() {
    // Reports the header flag, so only header views request the large image.
    return header;
  }

  @Override
  public void onDownloading() {
    Thumbnail.super.onDownloading();
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (roundCorners) {
      // Recomputed on every draw so the radius follows the current width; a 48 px view gets radius
      // 4 by integer division.
      setCornerRadius(getWidth() / 10);
    }
    // Any exception from drawing or from loading the overlay is logged and swallowed, so the view
    // stays partly drawn instead of crashing.
    try {
      super.onDraw(canvas);
      // The overlay needs all three conditions: common set, rounding on and noCommonOverlay off.
      if (common && roundCorners && !noCommonOverlay) {
        Bitmap bitmap = getCommonBitmap();
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, src, dst, paint);
      }
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  @Override
  public void setBitmap(Bitmap bitmap, boolean animation) {
    // The animation flag is ignored and the bitmap is shown at once.
    setImageBitmap(bitmap);
  }

  @Override
  public void setCommon(boolean common) {
    this.common = common;
  }

  @Override
  public void setDrawable(Drawable drawable) {
    setImageDrawable(drawable);
  }

  /**
   * Selection has no visible effect on this view.
   */
  @Override
  public void setSelect(boolean select) {

  }

  @Override
  public void setUri(String uri) {
    this.uri = uri;
  }
}
