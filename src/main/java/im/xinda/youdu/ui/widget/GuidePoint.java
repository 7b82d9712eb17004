/*
 * Shows a horizontal row of page-indicator dots. The constructor reads the dot count, two drawable
 * resources and a dot size from XML attributes, then setSize builds one ImageView child per dot
 * and gives the first the pressed drawable. setCurrentItem moves the highlight by giving the
 * previous dot the normal drawable and the new one the pressed drawable. The drawable setters
 * change only dots drawn afterwards, because existing children keep whatever drawable they already
 * hold.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.xinda.youdu.sdk.utils.RUtilsKt;
import im.xinda.youdu.sdk.utils.DisplayUtils;

import im.xinda.youdu.R;

public class GuidePoint extends LinearLayout {

  /**
   * 当前位置
   */
  private int currentItem = 0;
  /**
   * 上一个位置
   */
  private int previousItem;
  /**
   * 总长度
   */
  private int size;
  /**
   * id
   */
  private int normalId;
  private int pressId;
  /**
   * 大小
   */
  private int dotSize;
  private Context context;
  private Drawable normalDrawable;
  private Drawable pressDrawable;


  /**
   * A missing drawable attribute yields -1, which leaves that drawable null. dotSize is a plain
   * integer in dp and is converted to pixels only when the dots are built.
   */
  public GuidePoint(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.GuidePoint);
    size = attributes.getInt(R.styleable.GuidePoint_size, 0);
    normalId = attributes.getResourceId(R.styleable.GuidePoint_normalDrawable, -1);
    pressId = attributes.getResourceId(R.styleable.GuidePoint_pressDrawable, -1);
    dotSize = attributes.getInt(R.styleable.GuidePoint_dotSize, 9);
    attributes.recycle();
    if (normalId != -1) {
      normalDrawable = RUtilsKt.getDrawable(normalId);
    }
    if (pressId != -1) {
      pressDrawable = RUtilsKt.getDrawable(pressId);
    }
    setSize(size);

  }

  public int getSize() {
    return size;
  }

  /**
   * Does nothing when there are fewer than two dots or when item is outside 0..size-1. Otherwise
   * only two children are touched: moving from 0 to 2 sets child 0 to normal and child 2 to
   * pressed.
   */
  public void setCurrentItem(int item){
    if(size <=  1){
      return;
    }else{
      if(item >= 0 && item < size){
        previousItem = currentItem;
        currentItem = item;
      }else{
        return;
      }
    }
    ImageView previousDot = (ImageView) this.getChildAt(previousItem);
    previousDot.setImageDrawable(normalDrawable);
    ImageView currentDot = (ImageView) this.getChildAt(currentItem);
    currentDot.setImageDrawable(pressDrawable);
  }

  public void setNormalDrawable(Drawable normalDrawable) {
    this.normalDrawable = normalDrawable;
  }

  /**
   * Changing the id loads the drawable from it; -1 clears it.
   */
  public void setNormalId(int normalId) {
    // Existing dots are not redrawn here, so the new drawable shows only on dots set later.
    if(this.normalId != normalId) {
      this.normalId = normalId;
      normalDrawable = normalId != -1 ? RUtilsKt.getDrawable(normalId) : null;
    }
  }

  public void setPress(Drawable pressDrawable) {
    this.pressDrawable = pressDrawable;
  }

  public void setPressId(int pressId) {
    if(this.pressId != pressId) {
      this.pressId = pressId;
      pressDrawable = pressId != -1 ? RUtilsKt.getDrawable(pressId) : null;
    }
  }

  /**
   * Returns early when the count already equals the number of children. A count of 0 or 1 leaves
   * the row empty, and setCurrentItem then ignores every call.
   */
  public void setSize(int size) {
    if(size == getChildCount()){
      return;
    }
    this.removeAllViews();
    this.size = size;
    if( size <= 1){
      return;
    }
    // Resetting to 0 matches the first dot being drawn pressed below.
    currentItem = 0;
    for(int i =0; i < size; i++) {
      ImageView iv = new ImageView(context);
      iv.setPadding(10,0,10,0);
      int dotPx = DisplayUtils.dpToPx(context, dotSize);
      // The width adds the 10 px left and right padding to the dot size, so if dpToPx returns 18
      // each cell is 38 px wide and 18 px high.
      iv.setLayoutParams(new ViewGroup.LayoutParams(dotPx + 20, dotPx));
      iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      if(i == 0){
        iv.setImageDrawable(pressDrawable);
      }else{
        iv.setImageDrawable(normalDrawable);
      }
      this.addView(iv);
    }
  }

}
