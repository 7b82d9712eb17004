/*
 * Binds one user row: the row's views are looked up once at construction, and bind fills them from
 * a ChatItem using the user's profile, signature, organization and state. The view type picks the
 * layout inflated in create and, kept as mode, decides how the organization name is shown. Clicks
 * are routed to a single replaceable listener. The item's clickable flag decides whether the
 * content and action rows react or only the avatar.
 */
package app.userlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.R
import app.model.ChatItem
import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.model.AppSessionManager
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.widget.HeadPortraitView
import im.xinda.youdu.ui.widget.YDLinearLayout

class UserItemHolder(private val itemView: View, private val viewType: Int) {
    private var clickListener: View.OnClickListener? = null

    private val container: YDLinearLayout = itemView.findViewById(R.id.user_item_layout)
    private val contentLayout: ConstraintLayout = itemView.findViewById(R.id.user_content_layout)
    private val orgNameText: TextView = itemView.findViewById(R.id.org_name_text)
    private val deptText: TextView = itemView.findViewById(R.id.dept_text)
    private val stateText: TextView = itemView.findViewById(R.id.state_text)
    private val avatar: HeadPortraitView = itemView.findViewById(R.id.avatar_view)
    private val leadingIcon: ImageView = itemView.findViewById(R.id.leading_icon)
    private val arrowIcon: ImageView = itemView.findViewById(R.id.arrow_icon)
    private val genderIcon: ImageView = itemView.findViewById(R.id.gender_icon)
    private val divider: View = itemView.findViewById(R.id.divider_view)
    private val actionLayout: LinearLayout = itemView.findViewById(R.id.action_layout)
    private val badgeIcon: ImageView = itemView.findViewById(R.id.badge_icon)
    private val signatureText: TextView = itemView.findViewById(R.id.signature_text)
    private val mode: Int = viewType
    /**
     * Looked up as nullable so that a layout without this view still binds; the safe calls below
     * then leave it untouched.
     */
    private val extraView: View? = itemView.findViewById(R.id.extra_view)

    init {
        avatar.isHeader = true
    }

    fun getItemView(): View {
        return this.itemView
    }

    /**
     * The row's click lambdas read this field at click time, so a listener set after bind still
     * receives the clicks.
     */
    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    fun bind(chatItem: ChatItem) {

        val signature = UIModel.getSignature(chatItem.getUserId())

        // The action row and divider show when the item is the current user or has a non-empty
        // signature, and are hidden otherwise.
        val hasAction = chatItem.isSelf() || !StringUtils.isEmptyOrNull(signature)

        var actionVisibility = View.VISIBLE
        if (!hasAction) {
            actionVisibility = View.GONE
        }

        if (actionVisibility == View.GONE) {
            actionLayout.visibility = View.GONE
            divider.visibility = View.GONE
        } else {
            actionLayout.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE

        }
        chatItem.isSelf()
        var badgeIconResource = R.drawable.ic_lianxiren_lianxiren_xiao
        badgeIcon.setImageResource(badgeIconResource)

        signatureText.text = signature

        val clickable = chatItem.isClickable()

        // Clickable items take clicks from the content and action rows and make the avatar
        // unclickable; other items take clicks only from the avatar.
        if (clickable) {
            if (chatItem.hasRoundCorners()){
                contentLayout.setBackgroundResource(R.drawable.bg_list_item_top_round_corner)
            }else contentLayout.setBackgroundResource(android.R.color.transparent)
            contentLayout.isClickable = true
            if (chatItem.hasRoundCorners()) actionLayout.setBackgroundResource(R.drawable.bg_list_item_bottom_round_corner)
            else  actionLayout.setBackgroundResource(android.R.color.transparent)
            actionLayout.isClickable = true
            avatar.isClickable = false
            contentLayout.setOnClickListener{
                clickListener?.onClick(it)
            }
            actionLayout.setOnClickListener { clickListener?.onClick(it) }
        } else {
            // With rounded corners, a non-clickable item's content background depends on the
            // action row: when it is visible the bottom-rounded drawable is used, and when it is
            // hidden the bordered one is used.
            contentLayout.setBackgroundResource(
                if (chatItem.hasRoundCorners()) {
                    if (actionVisibility == View.VISIBLE) R.drawable.bg_edit_nickname_bottom_round_corner else R.drawable.bg_info_setting_border
                } else android.R.color.transparent
            )
            contentLayout.isClickable = false
            actionLayout.setBackgroundResource(
                if (chatItem.hasRoundCorners()) R.drawable.bg_edit_lang else android.R.color.transparent
            )
            actionLayout.isClickable = false
            avatar.isClickable = true
            avatar.setOnClickListener { clickListener?.onClick(it) }
        }

        // Only items without rounded corners get the bordered background and a watermark; the
        // watermark text is null when the watermark setting is off.
        if (!chatItem.hasRoundCorners()) {
            container.setWaterMarkText(
                if (YDApiClient.getModelManager().settingModel.isOpenWaterMark) ChatViewUtils.getAccountDisplayName() else null
            )
            container.setBackgroundResource(R.drawable.bg_info_setting_border)
        }
        // The profile is looked up by user id; its gender and leave flag drive the icon and the
        // state text below.
        val userInfo = AppSessionManager.getAccountModel().orgModel.findUserInfo(chatItem.getUserId())

        //show org name
        if (mode == 1) {
            // Mode 1 always shows the enterprise name without a prefix and leaves the view's
            // visibility as the layout set it; other modes show the name only for users of another
            // enterprise, with a fixed prefix.
            orgNameText.text =
                YDApiClient.getModelManager().orgModel.getRcaInfo(UserInfo.getEntId(chatItem.getUserId()))
                    .name
        } else if (UserInfo.isOtherEnt(chatItem.getUserId())) {
            orgNameText.visibility = View.VISIBLE
            extraView?.visibility = View.VISIBLE
            orgNameText.text = "互联·" + YDApiClient.getModelManager().orgModel.getRcaInfo(
                UserInfo.getEntId(chatItem.getUserId())
            ).name
        } else {
            orgNameText.visibility = View.GONE
            extraView?.visibility = View.GONE
        }

        // Gender 0 selects the female icon; any other value selects the male one.
        genderIcon.setImageDrawable(
            ResourceUtils.getDrawable(
                if (userInfo.gender == 0) R.drawable.female3
                else R.drawable.male3
            )
        )

        val departmentText = UIModel.getOrgDisplayName(chatItem.getUserId())

        deptText.text = departmentText

        // The current user sees the connection state and others see their user state; a departed
        // user's text is replaced by the leave string.
        var stateTextValue = if (chatItem.isSelf()) UIModel.getConnectState() else UIModel.getUserState(chatItem.getUserId())
        if (userInfo.isLeave) {
            stateTextValue = ResourceUtils.getString(R.string.user_leave)
        }
        stateText.text = stateTextValue
        ImageLoader.getInstance().loadHead(avatar, chatItem.getUserId())

    }

    companion object {
        /**
         * View type 1 inflates list_org_item2 and any other value inflates list_org_item3;
         * inflating with no parent and attachToRoot false leaves attaching to the caller.
         */
        fun create(viewType: Int, context: Context): UserItemHolder {
            if (viewType == 1) {
                val itemView = LayoutInflater.from(context).inflate(R.layout.list_org_item2, null, false)
                return UserItemHolder(itemView, viewType)
            }else{
                val itemView = LayoutInflater.from(context).inflate(R.layout.list_org_item3, null, false)
                return UserItemHolder(itemView, viewType)
            }
        }
    }

}
