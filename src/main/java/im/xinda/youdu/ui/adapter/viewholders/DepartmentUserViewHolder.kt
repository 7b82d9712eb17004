/*
 * Binds one user row in a department list: a status or subtitle on the left, a position or
 * subtitle on the right, and a divider. A setting read at bind time chooses between two text
 * layouts. setIndent moves the row's left padding and also feeds getLeft, so it should run before
 * the offset is read.
 */
package im.xinda.youdu.ui.adapter.viewholders

import app.activity.SdkBootstrap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.UISimpleUserInfo
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.model.YDSettingModel
import im.xinda.youdu.sdk.model.YDStateModel
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.adapter.base.OnItemDecoration
import im.xinda.youdu.ui.widget.HeadPortraitView

import res.R

class DepartmentUserViewHolder(view: View) : RecyclerView.ViewHolder(view), OnItemDecoration {

    val container: LinearLayout = view.findViewById(R.id.container_head_and_info)
    val nameView: TextView = view.findViewById(R.id.name)
    val leftTextView: TextView = view.findViewById(R.id.left_textview)
    val rightTextView: TextView = view.findViewById(R.id.right_textview)
    val avatarView: HeadPortraitView = view.findViewById(R.id.head_protrait)
    val iconView: ImageView = view.findViewById(R.id.head_protrait_icon)
    val divider: View = view.findViewById(R.id.divider)

    /**
     * Starts at 5dp and is replaced by setIndent; getLeft uses whatever value is current.
     */
    private var indent = DisplayUtils.dpToPx(SdkBootstrap.appContext, 5f)

    /**
     * Example: after setIndent(true) with the icon visible, the offset is 5 + 67 + 30 = 102dp in
     * pixels. With the icon GONE and no second level, it is 5 + 5 = 10dp.
     */
    override fun getLeft(): Int {
        return basePadding + indent + if (iconView.visibility != View.GONE) DisplayUtils.dpToPx(SdkBootstrap.appContext, 30f) else 0
    }

    init {
        // Clears any handlers already registered for this instance before scanning it again.
        NotificationCenter.clearHandlers(this)
        NotificationCenter.scanHandlers(this)
    }

    fun setIndent(isSecond: Boolean) {
        val pad = DisplayUtils.dpToPx(SdkBootstrap.appContext, 5f)
        indent = DisplayUtils.dpToPx(SdkBootstrap.appContext, if (isSecond) 67f else 5f)
        container.setPadding(indent, pad, pad, pad)
    }


    fun bindUserInfo(hidePosition: Boolean, uiSimpleUserInfo: UISimpleUserInfo) {
        val start = YDStateModel.getUserStateString(uiSimpleUserInfo.stateIndex)
        if (YDApiClient.modelManager.settingModel.enableMobileOrgMultiInfo()) {
            // 获取配置项
            val st = YDApiClient.modelManager.settingModel
                .getOrgShowCfgByPos(YDSettingModel.OrgShowCfgPos.OrgSubTitleLeft)
            val rightCfg = YDApiClient.modelManager.settingModel
                .getOrgShowCfgByPos(YDSettingModel.OrgShowCfgPos.OrgSubTitleRight)

            val subTitleLeft = uiSimpleUserInfo.orgSubTitleLeft

            // When the left slot is set to "online", the state is always bracketed, even when it
            // is empty. Otherwise the subtitle gets a trailing space, and a null or empty subtitle
            // yields "" so the view is hidden below.
            val leftHint: kotlin.String = if (st == "online") {
                // 选中显示的是online，则显示其状态前缀
                "[$start]"
            } else {
                if (subTitleLeft.isNullOrEmpty()) "" else subTitleLeft + " "
            }

            leftTextView.text = leftHint
            leftTextView.visibility = if (leftHint.isEmpty()) View.GONE else View.VISIBLE

            // Only the "position" setting takes the position field; any other value falls back to
            // the right subtitle.
            val cf = if (rightCfg == "position") uiSimpleUserInfo.position else uiSimpleUserInfo.orgSubTitleRight

            if (rightCfg == "online") {
                rightTextView.text = "[$start]"
            } else {
                rightTextView.text = cf
            }
            // Right text visibility depends only on hidePosition, not on whether the chosen text
            // is empty.
            rightTextView.visibility = if (hidePosition) View.GONE else View.VISIBLE
        } else {
            // Without the multi-info setting, an empty state string hides the left view instead of
            // showing "[]".
            leftTextView.text = if (start.isEmpty()) start else "[$start]"
            leftTextView.visibility = if (start.isEmpty()) View.GONE else View.VISIBLE
            rightTextView.text = uiSimpleUserInfo.position
            rightTextView.visibility = if (hidePosition) View.GONE else View.VISIBLE
        }

        // The divider shows only for state index 0.
        divider.visibility = if (uiSimpleUserInfo.stateIndex == 0) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Computed once when the companion loads, so SdkBootstrap.appContext must be set before
         * the first holder is built.
         */
        private val basePadding = DisplayUtils.dpToPx(SdkBootstrap.appContext, 5f)

        fun create(context: Context, parent: ViewGroup): DepartmentUserViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.holder_department_user, parent, false)
            return DepartmentUserViewHolder(view)
        }
    }
}
