/*
 * ViewPager that lets its first and last page be pulled past the edge at half the finger's travel
 * and animates them back on release. pageBounds holds the layout bounds from before the drag and
 * is empty while nothing is displaced, and restored mirrors that state. The caller must keep
 * currentIndex and pagerCount current through the setters, because the edge checks use these
 * fields rather than the adapter. lastX is seeded in onInterceptTouchEvent on each down and
 * advanced on each move in onTouchEvent.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose first and last page can be dragged past the edge and spring back on release.
 */
public class DispatchViewPager extends ViewPager {
    private Rect pageBounds = new Rect();
    /**
     * Stays 3 until setPagerCount is called; the last page index is pagerCount - 1.
     */
    private int pagerCount = 3;
    private int currentIndex = 0;
    public boolean restored = true;
    private float lastX = 0.0f;
    private boolean intercepting = false;

    public DispatchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps one page on each side of the current one attached.
        setOffscreenPageLimit(1);
    }

    //Restore all to the original location
    private void handleRelease() {
        if (!pageBounds.isEmpty())
            restoreLayout();
    }

    //restore
    private void restoreLayout() {
        // The layout jumps back at once while the animation starts from the current offset and
        // slides to zero. For example, a left edge 40 px past the saved left starts the animation
        // at 40 and ends at 0 after 200 ms.
        TranslateAnimation anim = new TranslateAnimation(getLeft() - pageBounds.left, 0, 0, 0);
        anim.setDuration(200);
        startAnimation(anim);
        layout(pageBounds.left, pageBounds.top, pageBounds.right, pageBounds.bottom);
        // Emptied so the next drag records fresh bounds, and so handleRelease does nothing until a
        // drag starts.
        pageBounds.setEmpty();
        restored = true;
    }

    //Set scroll
    private void dragLayout(float xOffset) {
        // Bounds are saved only on the first step of a drag, so they always hold the undisplaced
        // position.
        if (pageBounds.isEmpty())
            pageBounds.set(getLeft(), getTop(), getRight(), getBottom());
        restored = false;
        // The pager moves by half the finger distance: dx 30 moves it 15 px.
        int left = getLeft() + (int) (xOffset * 0.5f);
        int right = getRight() + (int) (xOffset * 0.5f);
        layout(left, getTop(), right, getBottom());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //Guard against an invalid pointer index
        try {
            int action = event.getActionMasked();
            // Down events use the pointer that just went down; all other events use the last
            // pointer.
            int pointerIndex = 0;
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                pointerIndex = event.getActionIndex();
            } else {
                pointerIndex = event.getPointerCount() - 1;
            }
            // An index outside the pointer count means no interception.
            if (pointerIndex >= 0 && pointerIndex < event.getPointerCount()) {
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                    float x = event.getX(pointerIndex);
                    lastX = x;
                }
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        boolean result = true;
        try {
            result = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only the first and last page can be dragged past the edge; a move on any other
                // page counts as restored.
                if (currentIndex == 0 || currentIndex == pagerCount - 1) {
                    float x = event.getX();
                    float dx = x - lastX;
                    lastX = x;
                    if (currentIndex == 0 && dx > 0) {
                        // A move of 10 px or less starts no drag. It only continues a drag already
                        // under way, and only while the view stays on its saved side.
                        if (dx > 10)//judge move or click
                            dragLayout(dx);
                        else if (!restored) {
                            int left = getLeft() + (int) (dx * 0.5f);
                            if (left >= pageBounds.left)//Keep within view area
                                layout(getLeft() + (int) (dx * 0.5f), getTop(), getRight() + (int) (dx * 0.5f), getBottom());
                        }
                    }
                    if (currentIndex == pagerCount - 1 && dx < 0) {
                        if (dx < -10)//judge move or click
                            dragLayout(dx);
                        else if (!restored) {
                            int right = getRight() + (int) (dx * 0.5f);
                            if (right <= pageBounds.right)//Keep within view area
                                layout(getLeft() + (int) (dx * 0.5f), getTop(), getRight() + (int) (dx * 0.5f), getBottom());
                        }
                    }
                } else {
                    restored = true;
                }
                // While the pager is displaced, the event is consumed here so the ViewPager does
                // not also scroll.
                if (!restored)
                    return true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up or cancel snaps the pager back if a drag happened.
                handleRelease();
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Also clears the intercept flag.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        this.intercepting = false;
    }

    public void setIntercept(boolean intercept) {
        this.intercepting = intercept;
    }

    public void setPagerCount(int pagerCount) {
        this.pagerCount = pagerCount;
    }

}
