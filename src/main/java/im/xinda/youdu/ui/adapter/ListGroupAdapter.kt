/*
 * Builds a RecyclerView table out of grouped rows: each child either gets one of this adapter's
 * own eight positive view types or, when its row has a group helper, is handed to that helper's
 * own adapter through a negative encoded view type. The base GroupAdapter calls getChildViewType,
 * then createChildViewHolder with that type, then bindChildViewHolder, so the encode and decode
 * steps must agree. Binding sets background, clickability, visibility and text from the Item
 * flags, and every click ends in the single OnGroupItemClickListener with the clicked view, row
 * and position. Switch states are remembered per "row:position" key so a rebind can animate
 * instead of jump.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.R
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.adapter.base.GroupAdapter
import im.xinda.youdu.ui.adapter.base.Item
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.adapter.items.AnnouncementItem
import im.xinda.youdu.ui.adapter.items.AvatarItem
import im.xinda.youdu.ui.adapter.items.ListLoginItem
import im.xinda.youdu.ui.adapter.items.ListButtonItem
import im.xinda.youdu.ui.adapter.items.ListFileItem
import im.xinda.youdu.ui.adapter.items.ListSimpleTextItem
import im.xinda.youdu.ui.adapter.items.ListTextItem
import im.xinda.youdu.ui.adapter.items.UserDepartmentItem
import im.xinda.youdu.ui.adapter.viewholders.AnnouncementViewHolder
import im.xinda.youdu.ui.adapter.viewholders.ListFileViewHolder
import im.xinda.youdu.ui.adapter.viewholders.ListHeadViewHolder
import im.xinda.youdu.ui.adapter.viewholders.ListLoginViewHolder
import im.xinda.youdu.ui.adapter.viewholders.ListMiddleTextViewHolder
import im.xinda.youdu.ui.adapter.viewholders.ListSimpleTextViewHolder
import im.xinda.youdu.ui.adapter.viewholders.ListTextViewHolder
import im.xinda.youdu.ui.adapter.viewholders.UserDepartmentViewHolder
import app.ui.list.ListBuilder

/**
 * Class to group listGroup views, and generate table
 *
 */
class ListGroupAdapter(context: Context, groups: List<ListBuilder>) : GroupAdapter(context, groups) {
    /**
     * Receives every click from every bound child; when null, clicks are silently dropped.
     */
    private var itemClickListener: OnGroupItemClickListener? = null
    /**
     * Last checked state shown for each switch row, keyed "row:position" (e.g. "2:5"); it is
     * written on every bind and on every toggle click and read to choose between animating and
     * snapping.
     */
    private val openStates = HashMap<String, Boolean>()
    /**
     * Attached to delegated inner adapters so that any full change they report refreshes this
     * whole outer adapter.
     */
    private val adapterObserver: RecyclerView.AdapterDataObserver =
        object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                notifyDataSetChanged()
            }
        }

    /**
     * The item view type, using for recycler adapter. See [Adapter.getItemViewType]
     */
    private fun encodeViewType(row: Int, type: Int) = -(row * 1000 + type + 1)

    /**
     * Decode the type of view or the item. see [Adapter.getItemViewType]
     *
     * @return Pair of row and position, or null if the type is not a delegated one
     */
    private fun decodeViewType(viewType: Int): Pair<Int, Int>? {
        // Own types are 1..8, so any positive value is never delegated; zero and negatives go on
        // to be decoded.
        if (viewType > 0) return null

        // Inverse of encodeViewType: for row 2 and inner type 3 the code was -(2000+3+1) = -2004,
        // giving row 2004/1000 = 2 and type 2004%1000-1 = 3. The round trip holds only while the
        // inner type stays within -1..998; an inner type of -1 on row 0 encodes to 0, which
        // decodes back to row 0, type -1.
        val groupAndPosition = -viewType
        val row = groupAndPosition / 1000
        val position = (groupAndPosition % 1000) - 1

        // The decoded pair is only trusted if the row still delegates; otherwise null, and
        // createChildViewHolder falls through to the own types.
        if (items[row].hasGroupHelper()) {
            return Pair(row, position)
        }

        return null
    }


    /**
     * view type of the child at the position
     */
    override fun getChildViewType(row: Int, position: Int): Int {

        //delegate
        if (items[row].hasGroupHelper()) {

            // Fallback inner type when the row has no helper adapter or the position is out of
            // range; it still encodes into a valid negative type for the row.
            var viewType = -1

            try {
                // The inner adapter sees only the position inside this row, not the outer adapter
                // position.
                viewType = items[row].groupHelper?.adapter?.getItemViewType(position) ?: -1

            } catch (e: IndexOutOfBoundsException) {
                Logger.error(e)
            }

            // Even a fallback of -1 is encoded, so a delegating row never returns one of the
            // positive own types.
            return encodeViewType(row, viewType)
        }

        val item = items[row].getItem(position)

        // Text and Button items share TYPE_TEXT and one holder class; bindText tells them apart by
        // checking for ListButtonItem.
        return when (item.type) {
            Item.Type.Text -> TYPE_TEXT
            Item.Type.Button -> TYPE_TEXT
            Item.Type.MiddleText -> TYPE_MIDDLE_TEXT
            Item.Type.Head -> TYPE_HEAD
            Item.Type.Login -> TYPE_LOGIN
            Item.Type.UserDepartment -> TYPE_USER_DEPARTMENT
            Item.Type.Announcement -> TYPE_ANNOUNCEMENT
            Item.Type.File -> TYPE_FILE
            Item.Type.SimpleText -> TYPE_SIMPLE_TEXT
        }
    }

    /**
     * bind common view holder
     */
    override fun bindChildViewHolder(holder: RecyclerView.ViewHolder, row: Int, position: Int) {

        //bind delegate view holder
        if (items[row].hasGroupHelper()) {

            // The holder was created by this same inner adapter in createChildViewHolder, which is
            // what makes the unchecked cast on the next line line up.
            val adapter = items[row].groupHelper?.adapter
            (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?)?.onBindViewHolder(holder, position)

            // Registers only when the inner adapter has no observers at all, so repeated binds do
            // not stack the same observer; an inner adapter that already has any observer never
            // gets this one.
            if (adapter != null && !adapter.hasObservers()) {
                adapter.registerAdapterDataObserver(adapterObserver)
            }

            // Delegated rows skip all own binding below.
            return
        }

        // Dispatch is by holder class, which follows from the view type chosen for this item; an
        // unmatched holder is left unbound.
        val item = items[row].getItem(position)
        if (holder is ListTextViewHolder) {
            bindText(holder, item, row, position)

        } else if (holder is ListMiddleTextViewHolder) {
            // The label, not the whole row, carries the click.
            holder.label.text = item.tag
            holder.label.setOnClickListener { v -> notifyMiddleTextClick(row, position, v) }

        } else if (holder is ListHeadViewHolder) {
            bindHead(holder, item, row, position)

        } else if (holder is ListLoginViewHolder) {
            bindLogin(holder, item, row, position)

        } else if (holder is UserDepartmentViewHolder) {
            bindUserDepartment(holder, item, row, position)

        } else if (holder is AnnouncementViewHolder) {
            bindAnnouncement(holder, item, row, position)

        } else if (holder is ListFileViewHolder) {
            bindFile(holder, item, row, position)

        } else if (holder is ListSimpleTextViewHolder) {
            bindSimpleText(holder, item, row, position)
        }

    }

    /**
     * bind simple text view holder
     */
    private fun bindSimpleText(holder: ListSimpleTextViewHolder, item: Item, row: Int, position: Int) {
        // Cast assumes the item type SimpleText is only used for ListSimpleTextItem, as
        // getChildViewType maps it to this holder.
        val simpleTextItem = item as ListSimpleTextItem
        holder.titleView.text = simpleTextItem.tag
    }

    /**
     * bind list UserDepartment view holder
     */
    private fun bindUserDepartment(holder: UserDepartmentViewHolder, item: Item, row: Int, position: Int) {

        val userDepartmentItem = item as UserDepartmentItem
        // The title is a fixed resource string; the item only decides whether it is shown, through
        // isShowTitle below.
        holder.titleView.text = ResourceUtils.getFormattedString(R.string.userDepartmentTitle)
        // Subtitle and count share one alignment flag.
        holder.subtitleView.gravity = if (userDepartmentItem.isAlignStart) Gravity.START else Gravity.END
        holder.subtitleView.text = userDepartmentItem.subtitle
        holder.countView.gravity = if (userDepartmentItem.isAlignStart) Gravity.START else Gravity.END
        holder.countView.text = userDepartmentItem.count
        // Count hides with GONE on null or empty text so it takes no space.
        holder.countView.visibility = if (userDepartmentItem.count.isNullOrEmpty()) View.GONE else View.VISIBLE
        // INVISIBLE keeps the title's space, so rows line up whether or not the title shows.
        holder.titleView.visibility = if (userDepartmentItem.isShowTitle) View.VISIBLE else View.INVISIBLE
        holder.avatarView.visibility = if (item.isEnabled) View.VISIBLE else View.GONE

        if (item.isEnabled) {
            // isVisible picks an opaque or a transparent pressed-state background, here and in the
            // disabled branch.
            holder.containerLayout.setBackgroundResource(if (item.isVisible) R.drawable.list_item_selector else R.drawable.list_item_transparent_selector)

            holder.containerLayout.isClickable = true
            holder.containerLayout.setOnClickListener { v -> notifyDepartmentClick(row, position, v) }

        } else {
            holder.containerLayout.setBackgroundResource(if (item.isVisible) R.color.listItemBackground else android.R.color.transparent)
            // The disabled branch clears clickability but leaves any listener from an earlier bind
            // of this recycled holder in place.
            holder.containerLayout.isClickable = false
        }
    }

    /**
     * bind announcement view holder
     */
    private fun bindAnnouncement(holder: AnnouncementViewHolder, item: Item, row: Int, position: Int) {

        val announcementItem = item as AnnouncementItem
        holder.titleText.text = announcementItem.tag
        // Content and date collapse when null or empty; the text is set either way.
        holder.contentText.visibility = if (StringUtils.isEmptyOrNull(announcementItem.content)) View.GONE else View.VISIBLE
        holder.contentText.text = announcementItem.content
        holder.dateText.visibility = if (StringUtils.isEmptyOrNull(announcementItem.date)) View.GONE else View.VISIBLE
        holder.dateText.text = announcementItem.date
        holder.iconView.visibility = if (item.isEnabled) View.VISIBLE else View.GONE

        // Clickability follows isEnabled, while the listener is only attached when enabled.
        holder.container.isClickable = item.isEnabled

        if (item.isEnabled) {
            holder.container.setBackgroundResource(R.drawable.list_item_selector)
            holder.container.setOnClickListener { v -> notifyAnnouncementClick(row, position, v) }
        } else {
            holder.container.setBackgroundResource(R.color.listItemBackground)
        }
    }

    /**
     * bind file view holder
     */
    private fun bindFile(holder: ListFileViewHolder, item: Item, row: Int, position: Int) {

        val fileItem = item as ListFileItem
        holder.primaryText.text = fileItem.tag
        holder.secondaryText.text = fileItem.secondary
        // depth is used directly as a drawable resource id for the file icon.
        holder.iconView.setImageDrawable(ResourceUtils.getDrawable(item.depth))

        if (item.isEnabled) {
            // Only the badge reacts to clicks; the rest of the file row is not wired here.
            holder.badgeText.setOnClickListener { v -> notifyFileClick(row, position, v) }
        } else {
            // Clearing the listener matters because the holder may be recycled from an enabled
            // file row.
            holder.badgeText.setOnClickListener(null)
            holder.badgeText.isClickable = false
        }
    }

    /**
     * bind user head view holder
     */
    private fun bindHead(holder: ListHeadViewHolder, item: Item, row: Int, position: Int) {

        // Cast assumes Head items are AvatarItem instances.
        val headItem = item as AvatarItem

        // Enabled rows get the pressed-state background, a visible arrow and a row click; disabled
        // rows get a plain background and no arrow.
        if (item.isEnabled) {
            holder.container.setBackgroundResource(R.drawable.list_item_selector)
            holder.arrowIcon.visibility = View.VISIBLE

            holder.container.isClickable = true
            holder.container.setOnClickListener { v -> notifyHeadClick(row, position, v) }

        } else {
            holder.container.setBackgroundResource(R.color.listItemBackground)
            holder.arrowIcon.visibility = View.GONE

            holder.container.isClickable = false
        }

        holder.nameText.text = headItem.tag


        // A session id of "-1" means there is no session, so the avatar is loaded from groupId
        // instead of the session icon.
        if (headItem.sessionId == "-1") {
            ImageLoader.getInstance().loadHead(holder.avatarView, headItem.groupId)
        } else {

            // The "isChangSessionHead" flag in the "Common" preferences is set by
            // markSessionHeadChanged; the first bind with a real session id after that drops the
            // cached head and clears the flag, so later binds reuse the cache.
            val preferences = context.getSharedPreferences("Common", Context.MODE_PRIVATE)
            val isChangSessionHead = preferences.getBoolean("isChangSessionHead", false)
            val edit = preferences.edit()
            if (isChangSessionHead) {
                ImageLoader.getInstance().removeHead(headItem.sessionId)
                edit.putBoolean("isChangSessionHead", false).apply()
            }

            // Loaded after any removal above, so a changed head is fetched again rather than
            // served from the dropped cache entry.
            ImageLoader.getInstance().loadSessionIcon(holder.avatarView, headItem.sessionId)
        }

        // The avatar click is attached in both enabled and disabled states.
        holder.avatarView.setOnClickListener { v -> notifyHeadIconClick(row, position, v) }
    }


    /**
     * bind login view holder
     */
    private fun bindLogin(holder: ListLoginViewHolder, item: Item, row: Int, position: Int) {

        val loginItem = item as ListLoginItem

        // Enabled rows take the click on the container and make the avatar non-clickable; disabled
        // rows do the reverse, so exactly one of the two reacts.
        if (item.isEnabled) {
            holder.container.setBackgroundResource(R.drawable.list_item_selector)
            holder.iconView.visibility = View.VISIBLE

            holder.container.isClickable = true
            holder.avatarView.isClickable = false

            holder.container.setOnClickListener { v -> notifyLoginClick(row, position, v) }

        } else {
            holder.container.setBackgroundResource(R.color.listItemBackground)
            holder.iconView.visibility = View.GONE

            holder.container.isClickable = false
            holder.avatarView.isClickable = true

            holder.avatarView.setOnClickListener { v -> notifyLoginAvatarClick(row, position, v) }
        }

        // Title and status come from UIModel by user id; a connected item shows the connection
        // state instead of the user's state.
        holder.titleText.text = UIModel.getOrgDisplayName(loginItem.userId)
        holder.hintText.text =
            if (loginItem.isConnected)
                UIModel.getConnectState()
            else
                UIModel.getUserState(loginItem.userId)

        ImageLoader.getInstance().loadHead(holder.avatarView, loginItem.userId)
    }

    /**
     * bind common text view holder
     */
    private fun bindText(holder: ListTextViewHolder, item: Item, row: Int, position: Int) {

        // Buttons are never clickable as a whole row; their switch takes the click instead.
        if (item.isEnabled && item !is ListButtonItem) {

            holder.container.setBackgroundResource(if (item.isVisible) R.drawable.list_item_selector else R.drawable.list_item_transparent_selector)
            holder.container.isClickable = true
            holder.container.setOnClickListener { v -> notifyTextClick(row, position, v) }

        } else {
            holder.container.setBackgroundResource(if (item.isVisible) R.color.listItemBackground else android.R.color.transparent)
            // The arrow is hidden in the disabled branch; for ListTextItem the arrow visibility is
            // decided again below.
            holder.arrowIcon.visibility = View.GONE

            holder.container.isClickable = false
        }

        for (i in 0 until holder.container.childCount) {
            // Unselectable rows dim every child view to 40% opacity; selectable ones are reset to
            // full, which matters for recycled holders.
            holder.container.getChildAt(i).alpha = if (item.isSelectable) 1.0f else 0.4f
        }

        // A positive depth is used as a drawable resource id for the leading icon; zero or less
        // hides it.
        if (item.depth > 0) {
            holder.iconView.visibility = View.VISIBLE
            holder.iconView.setImageDrawable(ResourceUtils.getDrawable(item.depth))
        } else {
            holder.iconView.visibility = View.GONE
        }

        holder.titleText.text = item.tag
        holder.subtitleText.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        holder.valueText.visibility = if (item.isExpanded) View.VISIBLE else View.GONE

        if (item is ListTextItem) {
            // Arrow shows only for iconRes of zero or more on an enabled item; iconRes 0 selects
            // the default arrow, any other value is a drawable id.
            holder.arrowIcon.visibility = if (item.iconRes >= 0 && item.isEnabled) View.VISIBLE else View.GONE

            if (holder.arrowIcon.visibility == View.VISIBLE) {
                holder.arrowIcon.setImageDrawable(ResourceUtils.getDrawable(if (item.iconRes == 0) R.drawable.default_arrow else item.iconRes))
            }

            // Hint view collapses only when both text is empty and hint is null or empty.
            holder.hintText.visibility = if (item.text == "" && StringUtils.isEmptyOrNull(item.hint)) View.GONE else View.VISIBLE

            // Empty text switches to hint mode: hint color, hint text, and the arrow image
            // replaced by fallbackIcon (0 selects the default arrow), even if the arrow is hidden.
            if (item.text == "") {
                holder.hintText.setTextColor(ResourceUtils.getColor(R.color.hintTextColor))
                holder.hintText.text = item.hint
                holder.arrowIcon.setImageDrawable(ResourceUtils.getDrawable(if (item.fallbackIcon == 0) R.drawable.default_arrow else item.fallbackIcon))
            } else {
                holder.hintText.setTextColor(item.textColor)
                holder.hintText.text = item.text
            }

            holder.hintText.gravity = if (item.alignEnd) Gravity.END else Gravity.START
            // Plain text rows never show a switch, which resets holders recycled from button rows.
            holder.switchView.visibility = View.GONE

        } else if (item is ListButtonItem) {
            holder.hintText.visibility = View.GONE
            holder.switchView.visibility = View.VISIBLE

            // No stored state means first bind for this slot, so the switch snaps to the item's
            // value.
            val prevOpen = openStates[row.toString() + ":" + position]
            if (prevOpen != null) {
                // Animates only when both the stored state and the switch's current state differ
                // from the item; e.g. stored false, switch false, item true animates to on. After
                // a user toggle, notifyToggleClick stores the switch's state, so an item that then
                // matches it snaps without a second animation.
                if (prevOpen xor item.isChecked && holder.switchView.isOpened xor item.isChecked) {
                    holder.switchView.animateTo(item.isChecked)
                } else {
                    holder.switchView.isOpened = item.isChecked
                }
            } else {
                holder.switchView.isOpened = item.isChecked
            }

            // Stored after the decision so the next bind compares against what is shown now.
            openStates[row.toString() + ":" + position] = item.isChecked
            holder.switchView.isClickable = item.isEnabled

            // A disabled button keeps any listener from an earlier bind; only clickability is
            // turned off above.
            if (item.isEnabled) holder.switchView.setOnClickListener { v ->
                notifyToggleClick(row.toString() + ":" + position, holder, row, position, v)
            }
        }

    }

    /**
     * set on item click listener
     *
     * @param listener
     */
    fun setOnGroupItemClickListener(listener: OnGroupItemClickListener?) {
        // Replaces any earlier listener; null turns all click forwarding off.
        itemClickListener = listener
    }

    /**
     * Create child view holder.
     */
    override fun createChildViewHolder(parent: RecyclerView, type: Int): RecyclerView.ViewHolder? {
        //delegate
        val decodeViewType = decodeViewType(type)
        // Delegated types go back to the row's inner adapter with the inner type; a null helper or
        // adapter yields null.
        if (decodeViewType != null) {
            val groupHelper = items[decodeViewType.first].groupHelper
            return groupHelper?.adapter?.onCreateViewHolder(parent, decodeViewType.second)
        }

        // Own types map one to one onto holder classes; an unknown type returns null.
        if (type == TYPE_TEXT) {
            return ListTextViewHolder.create(context, parent)

        } else if (type == TYPE_MIDDLE_TEXT) {
            return ListMiddleTextViewHolder.create(context, parent)

        } else if (type == TYPE_HEAD) {

            return ListHeadViewHolder.create(context, parent)

        } else if (type == TYPE_LOGIN) {
            return ListLoginViewHolder.create(context, parent)

        } else if (type == TYPE_USER_DEPARTMENT) {
            return UserDepartmentViewHolder.create(context, parent)

        } else if (type == TYPE_ANNOUNCEMENT) {
            return AnnouncementViewHolder.create(context, parent)

        } else if (type == TYPE_FILE) {
            return ListFileViewHolder.create(context, parent)

        } else if (type == TYPE_SIMPLE_TEXT) {
            return ListSimpleTextViewHolder.create(context, parent)
        }
        return null
    }



    /**
     * Each notify method forwards the same three values to the one listener callback, so the
     * listener tells clicks apart by the view it receives.
     */
    private fun notifyFileClick(row: Int, position: Int, v: View) {
        if (itemClickListener != null) {
            itemClickListener!!.onGroupItemClick(v, row, position)
        }
    }

    private fun notifyDepartmentClick(row: Int, position: Int, v: View) {
        if (itemClickListener != null) {
            itemClickListener!!.onGroupItemClick(v, row, position)
        }
    }

    private fun notifyAnnouncementClick(row: Int, position: Int, v: View) {
        if (itemClickListener != null) {
            itemClickListener!!.onGroupItemClick(v, row, position)
        }
    }

    private fun notifyTextClick(row: Int, position: Int, v: View) {
        if (itemClickListener != null) {
            itemClickListener!!.onGroupItemClick(v, row, position)
        }
    }

    /**
     * remember the switch state, then notify on item view click
     *
     * @param position
     */
    private fun notifyToggleClick(tag: String, holder: ListTextViewHolder, row: Int, position: Int, v: View) {
        // Stores the switch's state at the moment of the click, so the next bind sees that state
        // as already shown.
        openStates[tag] = holder.switchView.isOpened

        if (itemClickListener != null) {
            itemClickListener!!.onGroupItemClick(v, row, position)
        }
    }

    /**
     * Same forwarding as the other notify methods.
     */
    private fun notifyMiddleTextClick(row: Int, position: Int, v: View) {

        if (itemClickListener != null) {
            itemClickListener!!.onGroupItemClick(v, row, position)
        }
    }

    /**
     * Forwards a click on the whole head row.
     */
    private fun notifyHeadClick(row: Int, position: Int, v: View) {

        if (itemClickListener != null) {
            itemClickListener!!.onGroupItemClick(v, row, position)
        }
    }


    /**
     * Forwards a click on the head avatar alone, with the avatar view.
     */
    private fun notifyHeadIconClick(row: Int, position: Int, v: View) {

        if (itemClickListener != null) {
            itemClickListener!!.onGroupItemClick(v, row, position)
        }
    }


    /**
     * Forwards a click on the enabled login row.
     */
    private fun notifyLoginClick(row: Int, position: Int, v: View) {

        if (itemClickListener != null){
            itemClickListener!!.onGroupItemClick(v, row, position)
        }
    }

    /**
     * Forwards a click on the avatar of a disabled login row.
     */
    private fun notifyLoginAvatarClick(row: Int, position: Int, v: View) {

        if (itemClickListener != null) {
            itemClickListener!!.onGroupItemClick(v, row, position)
        }
    }

    /**
     * Sets the flag read by bindHead; only the next bind of a head row with a session id other
     * than "-1" consumes it.
     */
    fun markSessionHeadChanged() {
        val sp = context.getSharedPreferences("Common", Context.MODE_PRIVATE)
        sp.edit().putBoolean("isChangSessionHead", true).apply()
    }

    companion object {

        /**
         * Equals the number of own view types below, 1 through 8; delegated types are negative or
         * zero and not counted.
         */
        const val TYPE_COUNT =8

        private const val TYPE_TEXT = 1
        private const val TYPE_HEAD = 2
        private const val TYPE_LOGIN = 3
        private const val TYPE_MIDDLE_TEXT = 4
        private const val TYPE_USER_DEPARTMENT = 5
        private const val TYPE_ANNOUNCEMENT = 6
        private const val TYPE_FILE = 7
        private const val TYPE_SIMPLE_TEXT = 8
    }
}
