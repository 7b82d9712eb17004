/*
 * One chat menu entry built from an inflated layout holding a title and an icon. setDataWithMenu
 * fills both from an IChatMenuItem, and the item's concrete type decides where the icon comes
 * from.
 */
package im.xinda.youdu.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import im.xinda.youdu.sdk.item.CustomChatMenuItem
import im.xinda.youdu.sdk.item.IChatMenuItem
import im.xinda.youdu.sdk.item.YDChatMenuItem
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes

class ChatMenuItemView constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
    : LinearLayout(context, attrs, defStyle) {

    private var menuName: TextView
    private var menuIcon: AppHeadImageView

    init {
        LayoutInflater.from(context).inflate(LayoutRes.chat_menu_bar_item_view, this)
        menuName = findViewById(IdRes.title)
        menuIcon = findViewById<AppHeadImageView>(IdRes.icon)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * A YDChatMenuItem supplies a local drawable resource. A CustomChatMenuItem's logo is handed
     * to ImageLoader, which loads the icon asynchronously into the view. Any other item type sets
     * only the name and leaves the current icon unchanged.
     */
    fun setDataWithMenu(chatMenuItem: IChatMenuItem) {
        menuName.setText(chatMenuItem.getMenuName())
        if (chatMenuItem is YDChatMenuItem) {
            menuIcon.setImageResource(chatMenuItem.getLogoRes())
        } else if (chatMenuItem is CustomChatMenuItem) {
            ImageLoader.getInstance().loadMenuIcon(menuIcon, chatMenuItem.logo)
            menuName.text = chatMenuItem.getMenuName()
        }
    }
}
