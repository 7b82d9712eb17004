/*
 * Sizes a RecyclerView from its content: onMeasure measures every adapter item in turn and adds up
 * their sizes along the layout orientation. The cross-axis size is taken from the first item only.
 * Each measurement is written into the shared measuredChildSizes buffer, which onMeasure reads
 * right after each measureChild call.
 */
package im.xinda.youdu.ui.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LoginLinearLayoutManager extends LinearLayoutManager {

    // [0] = measured width, [1] = measured height of the last measured child, margins included
    private int[] measuredChildSizes = new int[2];

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] measuredDimension){
        // The view is measured with the given width spec and with a height spec resolved against
        // the vertical padding and its own layout height. It is then recycled so the real layout
        // pass can reuse it. If no view comes back, the buffer keeps its previous values.
        View childView= recycler.getViewForPosition(position);
        if(childView!=null){
            RecyclerView.LayoutParams p= (RecyclerView.LayoutParams) childView.getLayoutParams();
            childView.measure(widthSpec, ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop()+getPaddingBottom(), p.height));
            measuredDimension[0]=childView.getMeasuredWidth()+p.leftMargin+p.rightMargin;
            measuredDimension[1]=childView.getMeasuredHeight()+p.bottomMargin+p.topMargin;
            recycler.recycleView(childView);
        }
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthSize= View.MeasureSpec.getSize(widthSpec);
        int widthModel= View.MeasureSpec.getMode(widthSpec);
        int heightSize=View.MeasureSpec.getSize(heightSpec);
        int heightModel=View.MeasureSpec.getMode(heightSpec);
        int width=0;
        int height=0;
        for (int i=0;i<getItemCount();++i)
        {
            try {
                measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i,View.MeasureSpec.UNSPECIFIED)
                , measuredChildSizes);
            }catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }
            // For example, in vertical orientation, items measuring 300x40, 280x50 and 320x60 give
            // height 150 and width 300, taken from item 0. If measuring an item throws, the buffer
            // still holds the previous item's sizes (zeros at first), and those are added again.
            if(getOrientation()==HORIZONTAL){
                width=width+measuredChildSizes[0];
                if(i==0)
                    height=measuredChildSizes[1];
                }else {
                height=height+measuredChildSizes[1];
                if(i==0)
                    width=measuredChildSizes[0];
            }
        }
        // Only EXACTLY mode takes the parent's size; AT_MOST and UNSPECIFIED both report the
        // summed content size, without capping it.
        setMeasuredDimension(widthModel== View.MeasureSpec.EXACTLY?widthSize:width,heightModel== View.MeasureSpec.EXACTLY?heightSize:height);

    }


    protected LoginLinearLayoutManager() {
        super(null);
    }
}
