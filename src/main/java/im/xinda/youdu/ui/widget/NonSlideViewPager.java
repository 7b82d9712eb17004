package im.xinda.youdu.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager that the user cannot swipe: its pages change only through setCurrentItem, so the
 * pages' own horizontal gestures (web pages, lists) reach them.
 */
public class NonSlideViewPager extends ViewPager {
    public NonSlideViewPager(Context context) {
        super(context);
    }

    public NonSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
