/*
 * A tile for one app: it inflates its layout into itself, then keeps references to the icon,
 * title, unread badge, corner operation icon and new-app markers. It implements Thumbnail by
 * passing the uri, drawable, bitmap and selection calls on to the inner AppHeadImageView, so an
 * image loader can target the tile itself. The border, size, download and common hooks keep
 * Thumbnail's default bodies. Callers drive the badge through setUnreadSize or setUnreadText and
 * the corner icon through setOpImageView.
 */
package im.xinda.youdu.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.loader.Thumbnail
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes

class AppItemView constructor(
        context: Context, attrs: AttributeSet?, defStyle: Int)
    : FrameLayout(context, attrs, defStyle), Thumbnail {

    var mainLl: RelativeLayout
    var icon: AppHeadImageView
    private var opImageView: ImageView
    var text: TextView
    var newAppIv: ImageView
    var newAddedTip: TextView
    private var unreadText: TextView
    var shadowBG: View

    /**
     * These are the states of the corner icon: None hides it, and each other value picks one
     * drawable.
     */
    enum class Type {
        None,
        Add,
        Remove,
        Selected
    }

    /**
     * This runs in the primary constructor, which both secondary constructors reach. The lookups
     * must come after the inflate, because the child views exist only once the layout has been
     * added to this frame.
     */
    init {
        LayoutInflater.from(context).inflate(LayoutRes.app_item_view, this)
        mainLl = findViewById(IdRes.main_ll)
        shadowBG = findViewById(IdRes.shadow_bg)
        icon = findViewById<AppHeadImageView>(IdRes.app_item_icon)
        text = findViewById<TextView>(IdRes.app_item_text)
        newAddedTip = findViewById<TextView>(IdRes.new_added_tip)
        unreadText = findViewById(IdRes.unread_text)
        opImageView = findViewById(IdRes.op_image_view)
        newAppIv = findViewById(IdRes.new_app_iv)
    }

    /**
     * The one- and two-argument forms chain down to the three-argument constructor, with null
     * attributes and a defStyle of 0 as needed.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setItemBackground(resId: Int) {
        mainLl.background = ResourceUtils.getDrawable(resId)
    }

    fun setTitle(title: String?) {
        this.text.setText(title)
    }

    override fun getUri(): String? = icon.getUri()

    override fun setUri(appId: String?) {
        icon.setUri(appId)
    }

    /**
     * 设置未读数
     *
     * @param size
     */
    fun setUnreadSize(size: Int) {
        // For example, 0 or -3 hides the badge, 5 shows "5", and 150 shows "..." because anything
        // above 99 is cut short.
        if (size <= 0) {
            setUnreadText("")
        } else {
            setUnreadText(if (size > 99) "..." else size.toString())
        }
    }

    /**
     * @param text 设置未读文字
     */
    fun setUnreadText(text: String) {
        // An empty or null text hides the badge, and any other text shows it.
        unreadText.visibility = if (StringUtils.isEmptyOrNull(text)) View.GONE else View.VISIBLE
        unreadText.text = text
        // The badge gets a 10dp top margin and a 31dp right margin, converted to pixels. The
        // existing params object is changed in place, and the cast needs the badge's parent to be
        // a RelativeLayout.
        val offSet = DisplayUtils.dpToPx(context, 31.0f)
        val margin = DisplayUtils.dpToPx(context, 10.0f)
        var lp = unreadText.layoutParams as RelativeLayout.LayoutParams
        lp.setMargins(0, margin, offSet, 0)
    }

    fun setWidthAndHeight(width: Int) {
        // The cast needs mainLl to sit in a RelativeLayout. A height of -2 is the wrap-content
        // constant, and the width is taken in pixels exactly as passed.
        var layoutParams = mainLl.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = -2
        layoutParams.width = width
    }

    /**
     * 右上角Icon
     */
    fun setOpImageView(type: Type) {
        // The corner icon gets a 5dp top margin and a right margin of three times that, 15dp. The
        // else branch is reached only by None, whose view was already set to GONE above.
        val margin = DisplayUtils.dpToPx(context, 5.0f)
        var layoutParams = opImageView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(0, margin, margin * 3, 0)
        opImageView.visibility = if (type == Type.None) View.GONE else View.VISIBLE
        when (type) {
            Type.Selected -> opImageView.setImageResource(DrawableRes.app_op_selected)
            Type.Remove -> opImageView.setImageResource(DrawableRes.app_op_remove)
            Type.Add -> opImageView.setImageResource(DrawableRes.app_op_add)
            else -> {
            }
        }
    }


    override fun setDrawable(drawable: Drawable?) {
        this.icon.setDrawable(drawable)
    }

    override fun setBitmap(bm: Bitmap?, animation: Boolean) {
        this.icon.setBitmap(bm, animation)
    }

    override fun setSelect(selected: Boolean) {
        this.icon.setSelect(selected)
    }

    /**
     * These forward to Thumbnail's default bodies, not to the inner icon.
     */
    override fun setBorderWidth(width: Int) = super.setBorderWidth(width)

    override fun setBorderColor(color: Int) = super.setBorderColor(color)

    override fun isLarge(): Boolean = super.isLarge()

    override fun onDownloading() = super.onDownloading()

    override fun setCommon(common: Boolean) = super.setCommon(common)


}
