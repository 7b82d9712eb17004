/*
 * Adds a long-touch mode to a ViewPager on pages outside noLongTouchRange. A touch-down on such a
 * page starts a 400 ms timer. If the pager has not scrolled when the timer fires, mode becomes 2
 * and later moves go to the listener instead of paging. A scroll sets mode 1 and cancels the
 * timer. Lifting the finger before either of these reports onLongTouchRelease.
 */
package im.xinda.youdu.ui.widget

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class TouchViewPager : ViewPager {
    /**
     * 0 while a touch waits for the timer, 1 once the pages have scrolled, and 2 once a long touch
     * has begun; the timer and the touch handlers both read it.
     */
    var mode = 0
    /**
     * Half-open item range [first, second) in which the pager acts as a plain ViewPager; the
     * default (0, 0) matches no item.
     */
    var noLongTouchRange: Pair<Int, Int> = Pair(0, 0)
    private var longTouchListener: OnLongTouchListener? = null
    private val touchPoint: PointF = PointF()

    private val longTouchRunnable =
        Runnable {
             onLongTouchTimeout(this)
        }

    /**
     * Also cancels any pending timer and resets mode, so a long touch that has only half started
     * is dropped inside the range.
     */
    private fun isInNoLongTouchRange(): Boolean {
        if (currentItem < noLongTouchRange.second && currentItem >= noLongTouchRange.first) {
            handler?.removeCallbacks(longTouchRunnable)
            mode = 0
            return true
        } else {
            return false
        }
    }

    /**
     * The mode check ignores the timeout if a scroll has already set mode to 1.
     */
    private fun onLongTouchTimeout(pager: TouchViewPager) {
        if (pager.mode == 0) {
            pager.mode = 2

            pager.notifyLongTouch(pager.touchPoint, true, false)
        }
    }

    private fun notifyLongTouch(
        point: PointF,
        enable: Boolean,
        stop: Boolean,
    ) {
        longTouchListener?.onLongTouchMove(this, point, enable, stop)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Outside the range every event is intercepted, so child pages never receive touches there.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isInNoLongTouchRange()) {
            super.onInterceptTouchEvent(ev)
        } else {
            true
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int,
    ) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        // Only the first nonzero offset of a gesture reports stop, because mode stays 1 until the
        // next down or up resets it.
        if (positionOffsetPixels != 0 && mode != 1) {
            mode = 1
            handler?.removeCallbacks(longTouchRunnable)
            notifyLongTouch(touchPoint, false, true)
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (isInNoLongTouchRange()) {
            return super.onTouchEvent(ev)
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchPoint.set(ev.x, ev.y)
                // The timer is posted only if handler is non-null, so no long touch can start
                // without one.
                handler?.postDelayed(longTouchRunnable, 400)
                notifyLongTouch(touchPoint, false, false)
                mode = 0
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                handler?.removeCallbacks(longTouchRunnable)
                notifyLongTouch(PointF(ev.x, ev.y), false, true)
                // Here mode 0 means the finger lifted before 400 ms passed and without any scroll.
                if (ev.action == MotionEvent.ACTION_UP && mode == 0) {
                    longTouchListener?.onLongTouchRelease(this, PointF(ev.x, ev.y))
                }
                mode = 0
            }
        }
        // In long-touch mode every event that is not an up or cancel goes to the listener and is
        // consumed, so it does not page.
        if (mode == 2) {
            notifyLongTouch(PointF(ev.x, ev.y), true, false)
            return true
        }
        return super.onTouchEvent(ev)
    }

    var onLongTouchListener: OnLongTouchListener?
        get() = longTouchListener
        set(listener) {
            this.longTouchListener = listener
        }

    interface OnLongTouchListener {
        fun onLongTouchMove(
            pager: TouchViewPager,
            point: PointF,
            enable: Boolean,
            stop: Boolean,
        )

        fun onLongTouchRelease(
            pager: TouchViewPager,
            point: PointF,
        )
    }
}
