/*
 * A ScrollView whose height is capped at a fraction of the screen height. The height spec it gets
 * is replaced by an AT_MOST limit. The fraction comes from a styled attribute, must lie in (0, 1],
 * and is 0.3 otherwise.
 */
package com.garsadex.sdk.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.garsadex.sangforsdk.R;

/**
 * 高度最多为屏幕高度乘以sangforMaxHeight (取值(0, 1], 默认0.3) 的ScrollView
 */
public class AdapterScrollView extends ScrollView {
  private float maxHeightRatio = 0.3f;
  private Context context;

  /**
   * Built without attributes, so the ratio stays at 0.3.
   */
  public AdapterScrollView(final Context context) {
    super(context);
    setContext(context);
  }

  private void setContext(Context context) {
    this.context = context;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // E.g. a 2000 px screen with ratio 0.3 gives an AT_MOST limit of 600. The parent's own height
    // spec is discarded, so the limit depends only on the screen.
    int maxHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * maxHeightRatio);
    int shrinkHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, shrinkHeightSpec);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    if (attrs == null) {
      return;
    }
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdapterScrollView);
    maxHeightRatio = typedArray.getFloat(R.styleable.AdapterScrollView_garsadexMaxHeight, 0.3f);
    // Zero, negative or above-one values fall back to 0.3 instead of being clamped.
    if (maxHeightRatio <= 0 || maxHeightRatio > 1) {
      maxHeightRatio = 0.3f;
    }
    typedArray.recycle();
  }

  public AdapterScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setContext(context);
    readAttributes(context, attrs);
  }

  public AdapterScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setContext(context);
    readAttributes(context, attrs);
  }
}
