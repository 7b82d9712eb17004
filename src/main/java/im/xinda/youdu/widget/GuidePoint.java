/*
 * A horizontal row of indicator dots: one ImageView per item, with the current one showing the
 * press drawable and the rest the normal drawable. The XML constructor reads the dot count, both
 * drawable resources and the dot size in dp, then builds the row through setSize. setCurrentItem
 * swaps drawables on the old and new dots only, so a drawable changed later through the setters
 * appears on a dot only when that dot is rebuilt or switched.
 */
package im.xinda.youdu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.xinda.youdu.ProgressStyles;
import im.xinda.youdu.utils.DensityUtils;

public class GuidePoint extends LinearLayout {

    private int dotSizeDp;
    private int currentItem = 0;
    private int previousItem;
    private int size;
    /**
     * Normal &amp; Press resId
     */
    private int normalResId;
    private int pressResId;
    private Drawable normalDrawable;
    private Drawable pressDrawable;
    private Context context;

    public GuidePoint(Context context) {
        super(context);
        this.context = context;
    }

    public GuidePoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ProgressStyles.GuidePoint);
        size = typedArray.getInt(0, 0);
        normalResId = typedArray.getResourceId(1, -1);
        pressResId = typedArray.getResourceId(2, -1);
        // Dot size defaults to 5 dp; a resource id of -1 means no drawable, which leaves those
        // dots without an image.
        dotSizeDp = typedArray.getInt(3, 5);
        typedArray.recycle();

        if (normalResId != -1) {
            normalDrawable = getResources().getDrawable(normalResId);
        }
        if (pressResId != -1) {
            pressDrawable = getResources().getDrawable(pressResId);
        }

        setSize(size);
    }


    public void setSize(int count) {
        // Dots are rebuilt only when the count changes, and a rebuild moves the current dot back
        // to 0. setCurrentItem checks against the size field, which this method sets to the count.
        size = count;
        // Comparing with the child count leaves an existing row of the same length, and its
        // current dot, as it is.
        if (count != getChildCount()) {
            removeAllViews();
            currentItem = 0;
            for (int i = 0; i < count; ++i) {
                ImageView dotView = new ImageView(context);
                dotView.setPadding(10, 0, 10, 0);
                // The width adds 20 px for the 10 px left and right padding so the image area
                // stays square: if dip2px gives 10 px, each dot is 30 by 10.
                dotView.setLayoutParams(new ViewGroup.LayoutParams(
                        DensityUtils.dip2px(context, dotSizeDp) + 20,
                        DensityUtils.dip2px(context, dotSizeDp)));

                dotView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (i == currentItem) {
                    dotView.setImageDrawable(pressDrawable);
                } else {
                    dotView.setImageDrawable(normalDrawable);
                }

                addView(dotView);
            }
        }
    }


    public int getSize() {
        return this.size;
    }


    public void setCurrentItem(int currentItem) {
        // Out-of-range indices, including any index when size is 0, are logged and ignored.
        if ((currentItem < 0) || (currentItem >= this.size)) {
            Log.e("GuidePoint", "size must >= 0 and < size");
            return;
        }
        previousItem = this.currentItem;
        this.currentItem = currentItem;

        ((ImageView) getChildAt(previousItem)).setImageDrawable(normalDrawable);
        ((ImageView) getChildAt(this.currentItem)).setImageDrawable(pressDrawable);
    }


    public void setNormalId(int normalId) {
        if (this.normalResId != normalId) {
            normalResId = normalId;
            // Existing dots keep their old drawable until setSize rebuilds them or setCurrentItem
            // touches them.
            normalDrawable = normalId != -1 ? getResources().getDrawable(normalId) : null;
        }
    }

    public void setNormalDrawable(Drawable normalDrawable) {
        this.normalDrawable = normalDrawable;
    }

    public void setPressId(int pressId) {
        if (this.pressResId != pressId) {
            pressResId = pressId;
            pressDrawable = pressId != -1 ? getResources().getDrawable(pressId) : null;
        }
    }

    public void setPress(Drawable pressDrawable) {
        this.pressDrawable = pressDrawable;
    }

}
