package app.ui.list

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.activity.SdkBootstrap
import app.res.IdRes
import app.ui.gesture.a_2
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.widget.LoadPreView
import im.xinda.youdu.ui.widget.LoadSuccessView
import im.xinda.youdu.ui.widget.LoadingView
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrUIHandler
import kotlin.math.min

/**
 * @description: 自定义刷新界面
 */
class RefreshHeaderHandler : PtrUIHandler {

    private var mPreView: LoadPreView? = null
    private var mBezierPreView: LoadPreView? = null
    private var mLoadingView: LoadingView? = null
    private var mSuccessView: LoadSuccessView? = null
    private var mLastDelay = -1f

    override fun a(frame: PtrFrameLayout) {
    }

    override fun b(frame: PtrFrameLayout) {
        mPreView = frame.findViewById(IdRes.preView)
        // The bezier, loading and success views are found in the frame's parent, not the frame
        // itself; a missing view makes the !! below throw.
        mBezierPreView = (frame.parent as ViewGroup).findViewById(IdRes.bezierPreView)
        mLoadingView = (frame.parent as ViewGroup).findViewById(IdRes.loadingView)
        mSuccessView = (frame.parent as ViewGroup).findViewById(IdRes.successView)

        mPreView!!.visibility = View.VISIBLE
        mBezierPreView!!.visibility = View.INVISIBLE
        mSuccessView!!.visibility = View.GONE
        mLoadingView!!.visibility = View.GONE

        mBezierPreView!!.setDelay(0f)
        setLoadingTopMargin(DisplayUtils.dpToPx(SdkBootstrap.getContext(), 14f))

        // Reset so the first position change after b always applies its delay.
        mLastDelay = -1f
    }

    override fun c(frame: PtrFrameLayout) {
        // While the success view is showing, c leaves the other views as they are.
        if (mSuccessView != null && mSuccessView!!.getVisibility() == View.VISIBLE) return
        mBezierPreView?.visibility = View.GONE
        mLoadingView?.visibility = View.VISIBLE
    }

    override fun onUIPositionChange(
        frame: PtrFrameLayout,
        isUnderTouch: Boolean,
        status: Byte,
        indicator: a_2
    ) {
        if (mLoadingView != null && mLoadingView!!.visibility == View.VISIBLE) {
            // The margin follows indicator.f() scaled by c(), capped at 1, minus 38dp; with c() at
            // or above 1 the cap holds it fixed.
            setLoadingTopMargin((indicator.f() * min(1f, indicator.c()) - DisplayUtils.dpToPx(SdkBootstrap.getContext(), 38f)).toInt())
        } else if (mBezierPreView != null && mPreView != null &&
            (mPreView!!.visibility == View.VISIBLE || mBezierPreView!!.visibility == View.VISIBLE)
        ) {
            // For c() = 1.0: (1.0 - 0.692) * 1.488 ≈ 0.458, times 32dp in pixels; the factor is
            // capped at 1.5.
            var delay = min(1.5f, (indicator.c() - 0.692f) * 1.488f) * DisplayUtils.dpToPx(
                SdkBootstrap.getContext(),
                32f
            )
            // Nothing changes when the drag leaves the computed delay unchanged.
            if (delay != mLastDelay) {
                if (delay > 0) {
                    if (mPreView!!.visibility == View.VISIBLE) {
                        mPreView!!.visibility = View.GONE
                        mBezierPreView!!.visibility = View.VISIBLE
                    }
                    mLastDelay = delay
                    // Exact float equality: the listener is attached only when delay matches
                    // getMaxBezierLength() exactly.
                    if (delay == mBezierPreView!!.getMaxBezierLength()) {
                        mBezierPreView!!.setLoadListener { c(frame) }
                    }
                    mBezierPreView!!.setDelay(delay)
                } else {
                    if (mBezierPreView!!.visibility == View.VISIBLE) {
                        mPreView!!.visibility = View.VISIBLE
                        mBezierPreView!!.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun e(frame: PtrFrameLayout) {
        mPreView?.visibility = View.VISIBLE
        mBezierPreView?.visibility = View.GONE
        mSuccessView?.visibility = View.GONE
        mLoadingView?.visibility = View.GONE

        // Cleared so the ?. calls elsewhere do nothing until b looks the views up again.
        mPreView = null
        mBezierPreView = null
        mSuccessView = null
        mLoadingView = null
    }

    fun showSuccess(frame: PtrFrameLayout, isSuccess: Boolean) {
        mLoadingView?.visibility = View.GONE
        mSuccessView?.setResult(isSuccess)
        mSuccessView?.visibility = View.VISIBLE
        // Shows the result for 700 ms, then runs frame.x() on the frame's message queue.
        frame.postDelayed({ frame.x() }, 700)
    }

    fun showSuccessWithCode(frame: PtrFrameLayout, isSuccess: Boolean, errorCode: Int) {
        mLoadingView?.visibility = View.GONE
        mSuccessView?.setStatus(isSuccess, errorCode)
        mSuccessView?.visibility = View.VISIBLE
        frame.postDelayed({ frame.x() }, 700)
    }

    private fun setLoadingTopMargin(margin: Int) {
        val layoutParams = mLoadingView!!.layoutParams as FrameLayout.LayoutParams
        if (layoutParams.topMargin == margin) {
            return
        }
        // All four margins get the same value, although only the top margin is checked above.
        layoutParams.setMargins(margin, margin, margin, margin)
        mLoadingView!!.layoutParams = layoutParams
    }

}
