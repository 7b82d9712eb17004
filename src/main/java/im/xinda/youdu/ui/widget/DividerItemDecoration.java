/*
 * Item decoration that reserves space after each item and paints the given drawable into it: below
 * each child in vertical lists, to its right in horizontal ones. getItemOffsets and onDraw pick
 * the side from the same orientation, so the painted band always matches the reserved gap. Its
 * thickness is the custom size if that is positive, otherwise the drawable's intrinsic size.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    private int customHeight;
    private int customWidth;

    private int orientation;

    /**
     * The drawable must not be null, because every size lookup and every draw calls it.
     */
    public DividerItemDecoration(Context context, int orientation, Drawable resId) {
        divider = resId;
        setOrientation(orientation);
    }

    private int getDividerHeight() {
        // Example: a custom height of 0 with a drawable of intrinsic height 2 gives a 2 px gap;
        // setDividerHeight(4) makes it 4 px.
        return customHeight > 0 ? customHeight : divider.getIntrinsicHeight();
    }

    private int getDividerWidth() {
        return customWidth > 0 ? customWidth : divider.getIntrinsicWidth();
    }


    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts at the child's right edge plus margin plus current translation,
            // so it follows children while they animate. It spans the parent's padded height.
            final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
            final int right = left + getDividerWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same as the horizontal case: below the child plus margin plus translation, across
            // the padded width.
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + getDividerHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Zero or a negative value restores the intrinsic height. The change takes effect on the next
     * layout and draw.
     */
    public void setDividerHeight(int height){
        customHeight = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, getDividerHeight());
        } else {
            outRect.set(0, 0, getDividerWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void setOrientation(int orientation) {
        // Only LinearLayoutManager.HORIZONTAL or VERTICAL is accepted; any other value throws.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
