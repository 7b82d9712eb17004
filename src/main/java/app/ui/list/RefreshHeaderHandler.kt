/*
 * Drives a pull-to-refresh header through four views: a static preview, a stretching bezier
 * preview, a loading spinner and a result view. onUIRefreshPrepare looks the views up and sets
 * their starting visibility. Position changes then swap the two previews and stretch the bezier,
 * or move the spinner once it is showing. showSuccess and showSuccessWithCode show the result
 * before the frame completes, and onUIRefreshComplete restores the preview and drops every view
 * reference, so prepare must run again before the next pull.
 */
package app.ui.list

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.activity.SdkBootstrap
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.widget.LoadPreView
import im.xinda.youdu.ui.widget.LoadSuccessView
import im.xinda.youdu.ui.widget.LoadingView
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrUIHandler
import `in`.srain.cube.views.ptr.indicator.PtrIndicator
import kotlin.math.min

/**
 * @description: 自定义刷新界面
 */
class RefreshHeaderHandler : PtrUIHandler {

    private var mPreView: LoadPreView? = null
    private var mBezierPreView: LoadPreView? = null
    private var mLoadingView: LoadingView? = null
    private var mSuccessView: LoadSuccessView? = null
    /**
     * Holds the last applied bezier delay; its starting value of -1 differs from any positive
     * delay, so the first positive value always gets through.
     */
    private var mLastDelay = -1f

    override fun onUIReset(frame: PtrFrameLayout) {
    }

    override fun onUIRefreshPrepare(frame: PtrFrameLayout) {
        // The static preview is found inside the frame and the other three views in its parent; a
        // missing view, or a parent that is not a ViewGroup, makes the lines below throw.
        mPreView = frame.findViewById(IdRes.preView)
        mBezierPreView = (frame.parent as ViewGroup).findViewById(IdRes.bezierPreView)
        mLoadingView = (frame.parent as ViewGroup).findViewById(IdRes.loadingView)
        mSuccessView = (frame.parent as ViewGroup).findViewById(IdRes.successView)

        mPreView!!.visibility = View.VISIBLE
        mBezierPreView!!.visibility = View.INVISIBLE
        mSuccessView!!.visibility = View.GONE
        mLoadingView!!.visibility = View.GONE

        mBezierPreView!!.setDelay(0f)
        setLoadingTopMargin(DisplayUtils.dpToPx(SdkBootstrap.getAppContext(), 14f))

        // Reset so the first position change after onUIRefreshPrepare always applies its delay.
        mLastDelay = -1f
    }

    override fun onUIRefreshBegin(frame: PtrFrameLayout) {
        // Keeps the result view on screen instead of switching back to the spinner while a result
        // is being shown.
        if (mSuccessView != null && mSuccessView!!.getVisibility() == View.VISIBLE) return
        mBezierPreView?.visibility = View.GONE
        mLoadingView?.visibility = View.VISIBLE
    }

    override fun onUIPositionChange(
        frame: PtrFrameLayout,
        isUnderTouch: Boolean,
        status: Byte,
        indicator: PtrIndicator
    ) {
        // For example, a 200 px header at percent 0.5, with 38dp equal to 76 px, sets a 24 px
        // margin on all four sides.
        if (mLoadingView != null && mLoadingView!!.visibility == View.VISIBLE) {
            // The margin follows the header height scaled by the current percent, capped at 1,
            // minus 38dp; with the percent at or above 1 the cap holds it fixed.
            setLoadingTopMargin((indicator.headerHeight * min(1f, indicator.currentPercent) - DisplayUtils.dpToPx(SdkBootstrap.getAppContext(), 38f)).toInt())
        } else if (mBezierPreView != null && mPreView != null &&
            (mPreView!!.visibility == View.VISIBLE || mBezierPreView!!.visibility == View.VISIBLE)
        ) {
            // For a percent of 1.0: (1.0 - 0.692) * 1.488 ≈ 0.458, times 32dp in pixels; the factor is
            // capped at 1.5.
            var delay = min(1.5f, (indicator.currentPercent - 0.692f) * 1.488f) * DisplayUtils.dpToPx(
                SdkBootstrap.getAppContext(),
                32f
            )
            // Skips repeated positions. The delay is positive only once the percent passes 0.692,
            // and the 1.5 cap is reached near a percent of 1.70.
            if (delay != mLastDelay) {
                if (delay > 0) {
                    if (mPreView!!.visibility == View.VISIBLE) {
                        mPreView!!.visibility = View.GONE
                        mBezierPreView!!.visibility = View.VISIBLE
                    }
                    mLastDelay = delay
                    // This is an exact float match with the bezier's maximum length; only then
                    // does the bezier get a listener that switches to the spinner through
                    // onUIRefreshBegin.
                    if (delay == mBezierPreView!!.getMaxBezierLength()) {
                        mBezierPreView!!.setLoadListener { onUIRefreshBegin(frame) }
                    }
                    mBezierPreView!!.setDelay(delay)
                } else {
                    // Once the delay is back at or below the threshold, the static preview returns
                    // in place of the bezier.
                    if (mBezierPreView!!.visibility == View.VISIBLE) {
                        mPreView!!.visibility = View.VISIBLE
                        mBezierPreView!!.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onUIRefreshComplete(frame: PtrFrameLayout) {
        mPreView?.visibility = View.VISIBLE
        mBezierPreView?.visibility = View.GONE
        mSuccessView?.visibility = View.GONE
        mLoadingView?.visibility = View.GONE

        // Cleared so the ?. calls elsewhere do nothing until onUIRefreshPrepare looks the views up again.
        mPreView = null
        mBezierPreView = null
        mSuccessView = null
        mLoadingView = null
    }

    fun showSuccess(frame: PtrFrameLayout, isSuccess: Boolean) {
        mLoadingView?.visibility = View.GONE
        mSuccessView?.setResult(isSuccess)
        mSuccessView?.visibility = View.VISIBLE
        // Shows the result for 700 ms, then completes the refresh on the frame's message queue.
        frame.postDelayed({ frame.refreshComplete() }, 700)
    }

    /**
     * Works like showSuccess, but hands the error code to the result view through setStatus
     * instead of setResult.
     */
    fun showSuccessWithCode(frame: PtrFrameLayout, isSuccess: Boolean, errorCode: Int) {
        mLoadingView?.visibility = View.GONE
        mSuccessView?.setStatus(isSuccess, errorCode)
        mSuccessView?.visibility = View.VISIBLE
        frame.postDelayed({ frame.refreshComplete() }, 700)
    }

    /**
     * Sets one value on all four margins but checks only the top margin, so it can skip
     * reassigning layoutParams, which would request a new layout. Callers must have looked up the
     * loading view first.
     */
    private fun setLoadingTopMargin(margin: Int) {
        val layoutParams = mLoadingView!!.layoutParams as FrameLayout.LayoutParams
        if (layoutParams.topMargin == margin) {
            return
        }
        layoutParams.setMargins(margin, margin, margin, margin)
        mLoadingView!!.layoutParams = layoutParams
    }

}
