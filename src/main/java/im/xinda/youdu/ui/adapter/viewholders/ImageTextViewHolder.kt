/*
 * Holds a row with an avatar, title, group tag and status label. updateState toggles the tag and
 * the label, and narrows the title when either one is shown. getLeft reports a fixed 10dp offset.
 */
package im.xinda.youdu.ui.adapter.viewholders

import app.activity.SdkBootstrap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.adapter.base.OnItemDecoration
import im.xinda.youdu.ui.widget.HeadPortraitView

import res.R

class ImageTextViewHolder(view: View) : RecyclerView.ViewHolder(view), OnItemDecoration {
    val container: LinearLayout = view.findViewById(R.id.image_text_container)
    val avatarView: HeadPortraitView = view.findViewById(R.id.avatar)
    val titleView: TextView = view.findViewById(R.id.title)
    val groupTagView: TextView = view.findViewById(R.id.group_tag)
    private val highlightView: TextView = view.findViewById(R.id.status_label)

    override fun getLeft(): Int {
        return basePadding
    }

    fun updateState(highlight: Boolean, isDeptGroup: Boolean) {
        highlightView.visibility = if (highlight) View.VISIBLE else View.GONE
        groupTagView.visibility = if (isDeptGroup) View.VISIBLE else View.GONE

        // This value is used below as a dp count, and integer division by 360 makes the cap rise
        // in steps. Example: 1080px gives (3 - 1) * 55 + 145 = 255dp, 720px gives 200dp, and
        // anything under 360px gives 90dp.
        val sWidthPx = DisplayUtils.getScreenWidth(SdkBootstrap.appContext)
        val newWidth: Int = if (highlight || isDeptGroup) {
            ((sWidthPx / 360 - 1) * 55 + 145)
        } else {
            // With neither label shown, the raw pixel width is converted as dp. At a density of 1
            // or more, that cap is never narrower than the screen.
            sWidthPx
        }
        titleView.maxWidth = DisplayUtils.dpToPx(SdkBootstrap.appContext, newWidth.toFloat())
    }

    companion object {

        private val basePadding = DisplayUtils.dpToPx(SdkBootstrap.appContext, 10f)

        fun create(context: Context, parent: ViewGroup): ImageTextViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.holder_image_text, parent, false)
            return ImageTextViewHolder(view)
        }
    }
}
