package im.xinda.youdu.ui.widget.compose

import android.app.Activity
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import im.xinda.youdu.R

/**
 * The compose view that a full-screen dialog draws in, laid over the activity's decor view and found
 * again by its id.
 */
object ActivityComposeViews {

    fun findComposeView(activity: Activity): ComposeView? =
        activity.window.decorView.findViewById(R.id.activity_decor_compose_view)

    fun getOrCreateComposeView(activity: Activity): ComposeView? {
        findComposeView(activity)?.let { return it }
        val content = activity.window.decorView as? ViewGroup ?: return null
        val composeView = ComposeView(activity)
        composeView.id = R.id.activity_decor_compose_view
        content.addView(composeView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return composeView
    }
}
