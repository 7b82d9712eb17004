package im.xinda.youdu.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlin.math.max
import pulltorefresh.ScrollHelper
import app.ui.list.RefreshHeaderHandler
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes

/**
 * Pull-to-refresh container that hosts one content child view and delegates the
 * pull gesture and progress indicator to [PtrFrameLayout].
 */
class YDRefreshLayout : FrameLayout {
    /** PTR gesture layout wrapping the content container. */
    private lateinit var ptrFrame: PtrFrameLayout

    /** Container that owns the refreshable content child. */
    private lateinit var contentContainer: FrameLayout

    /** UI handler used to show refresh progress and completion states. */
    private lateinit var ptrUiHandler: RefreshHeaderHandler

    /** Delays the completion UI until at least 300 ms after the refresh began. */
    private var refreshCompleteListener =
        object : OnRefreshCompleteListener {
            /**
             * Completes the refresh with a result code for the header UI.
             *
             * @param reason result code passed to the header UI
             */
            override fun onRefreshCompleteDelayed(reason: Int) {
                // The completion UI is held until 300 ms after lastRefreshTime. If the refresh
                // began 120 ms ago, the post waits 180 ms; if it began 500 ms ago, max clamps -200
                // to 0. Before any refresh, lastRefreshTime is 0, so the delay is 0.
                val now = System.currentTimeMillis()
                postDelayed(
                    {
                        notifyUiRefreshCompleteDelayed(this@YDRefreshLayout, reason)
                    },
                    max(300 - (now - lastRefreshTime), 0L),
                )
            }

            /**
             * Completes the refresh with a success flag.
             *
             * @param success success flag passed to the header UI
             */
            override fun onRefreshCompleteWithResult(success: Boolean) {
                val now = System.currentTimeMillis()
                postDelayed(
                    {
                        notifyUiRefreshComplete(this@YDRefreshLayout, success)
                    },
                    max(300 - (now - lastRefreshTime), 0L),
                )
            }

            /**
             * Updates the pull UI with the success flag.
             *
             * @param ui pull-to-refresh parent layout
             * @param success success flag passed to the header UI
             */
            private fun notifyUiRefreshComplete(
                ui: YDRefreshLayout,
                success: Boolean,
            ) {
                ui.ptrUiHandler.showSuccess(ui.ptrFrame, success)
            }

            /**
             * Updates the pull UI with a result code.
             *
             * @param ui pull-to-refresh parent layout
             * @param reason result code passed to the header UI
             */
            private fun notifyUiRefreshCompleteDelayed(
                ui: YDRefreshLayout,
                reason: Int,
            ) {
                // The result-code path always reports success as false.
                ui.ptrUiHandler.showSuccessWithCode(ui.ptrFrame, false, reason)
            }
        }

    /** Epoch millis when the current pull-refresh cycle started. */
    private var lastRefreshTime: Long = 0

    /** Called when PTR decides the content may begin refreshing. */
    var onRefreshBeginListener: OnRefreshBeginListener? = null
    /**
     * When set, its answer replaces ScrollHelper.canRefresh in deciding whether a pull may start.
     */
    var checkCanPullDownListener: CheckCanPullDownListener? = null

    // ---- Lifecycle ----

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflate first, because ptrFrame and contentContainer exist only afterwards. Every other
        // method relies on both being set.
        LayoutInflater.from(context).inflate(LayoutRes.refresh_layout, this)
        ptrFrame = findViewById(IdRes.ptr_frame)
        contentContainer = findViewById(IdRes.content_container)

        ptrUiHandler = RefreshHeaderHandler()
        ptrFrame.addPtrUIHandler(ptrUiHandler)
        ptrFrame.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                // Recorded before the listener runs, so the 300 ms minimum counts from the start
                // of this pull.
                lastRefreshTime = System.currentTimeMillis()
                // With no begin listener set, the refresh completes as successful by itself, still
                // after the 300 ms minimum.
                onRefreshBeginListener?.onRefreshBegin()
                    ?: refreshCompleteListener.onRefreshCompleteWithResult(true)
            }

            override fun checkCanDoRefresh(
                frame: PtrFrameLayout,
                content: View,
                header: View,
            ): Boolean = checkCanPullDownListener?.canPullDown() ?: ScrollHelper.canRefresh(frame, content, header)
        })
        ptrFrame.setKeepHeaderWhenRefresh(true)
    }

    /**
     * Replaces the refreshable content with [view].
     */
    fun setContentView(view: View) {
        // Removing first keeps contentContainer at a single child.
        contentContainer.removeAllViews()
        contentContainer.addView(view)
    }

    /**
     * Completes the refresh, passing a result code to the header UI.
     *
     * @param refreshType result code passed to the header UI
     */
    fun completeRefresh(refreshType: Int) {
        // The update is posted with the same 300 ms minimum as the Boolean overload, so the header
        // never changes synchronously here.
        refreshCompleteListener.onRefreshCompleteDelayed(refreshType)
    }

    /**
     * Completes the refresh with a success flag.
     *
     * @param isDataLoaded success flag passed to the header UI
     */
    fun completeRefresh(isDataLoaded: Boolean) {
        refreshCompleteListener.onRefreshCompleteWithResult(isDataLoaded)
    }
}
