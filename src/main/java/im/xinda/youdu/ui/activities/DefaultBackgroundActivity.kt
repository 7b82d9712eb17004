/*
 * Lets the user pick one of six chat backgrounds for a session from a three-column grid and save
 * it as the default. The current choice is looked up once in loadDataAndBindListeners and kept as
 * selectedIndex, while the adapter's selectedPosition follows taps. The confirm button in the
 * toolbar menu is enabled only while those two differ. Saving passes the chosen position as a
 * string key together with the matching backgroundColors entry, then closes the screen.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.view.Menu
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.adapter.BackgroundAdapter
import im.xinda.youdu.ui.adapter.OnItemClickListener
import im.xinda.youdu.ui.widget.ColorGradButton
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.menu as MenuIds
import im.xinda.youdu.R.string as StringRes

class DefaultBackgroundActivity : BaseActivity() {
    var sessionId: String? = null
    var recyclerView: RecyclerView? = null
    var adapter: BackgroundAdapter? = null
    var sendButton: ColorGradButton? = null
    /**
     * Position the screen opened with; the confirm button compares the adapter's current position
     * against it.
     */
    private var selectedIndex = -1
    /**
     * One entry per drawable in backgrounds, matched by position.
     */
    private var backgroundColors = arrayListOf(0xF0, 0xE6, 0x38, 0xAD, 0xA1, 0xC8)

    override fun getContentViewId(): Int {
        return LayoutRes.activity_default_background
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
        setting.title = getString(StringRes.defaultBackground)
    }

    override fun findViewsId() {
        recyclerView = findViewById<View>(IdRes.backgroundRecyclerView) as RecyclerView

    }

    override fun handleIntent(intent: Intent): Boolean {
        sessionId = intent.getStringExtra("sessionId")
        return false
    }

    override fun initSecondaryIfOvermuch() {}

    override fun loadDataAndBindListeners() {
        // -0x1 is opaque white.
        recyclerView!!.setBackgroundColor(-0x1)
        recyclerView!!.layoutManager = GridLayoutManager(this, 3)
        val padding = DisplayUtils.dpToPx(this, 3f)
        recyclerView!!.setPadding(padding, padding, padding, padding)
        val oldStyle = YDApiClient.getModelManager().getSessionModel().findBackground(sessionId)

        if (oldStyle != null) {
            // Only keys known to ChatActivity.backgroundMap are parsed as positions; any other
            // stored key leaves selectedIndex at -1, so no cell starts highlighted. With nothing
            // stored, position 0 is preselected.
            if (ChatActivity.backgroundMap().containsKey(oldStyle.first)) {
                selectedIndex = (oldStyle.first as String).toInt()
            }
        } else {
            selectedIndex = 0
        }

        val backgrounds = listOf<Int>(DrawableRes.chatBackground0,
                DrawableRes.chatBackground1, DrawableRes.chatBackground2,
                DrawableRes.chatBackground3, DrawableRes.chatBackground4, DrawableRes.chatBackground5)

        adapter = BackgroundAdapter(this, backgrounds, selectedIndex)
        adapter!!.clickListener = OnItemClickListener { s -> onColorSelected(s) }
        recyclerView!!.adapter = adapter
    }

    private fun onColorSelected(s: String?) {
        // The row position arrives as a string. For example, opening with background 2 and tapping
        // 4 enables confirm; tapping 2 again disables it.
        adapter!!.selectedPosition = s!!.toInt()
        adapter!!.notifyDataSetChanged()
        updateButton()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(MenuIds.action_button_menu, menu)
        val item = menu.findItem(IdRes.actionMenuItem)
        val actionView = item.actionView
        sendButton = actionView?.findViewById(IdRes.actionButton) as ColorGradButton?
        sendButton!!.isEnabled = false
        sendButton!!.text = getString(StringRes.backgroundConfirm)
        sendButton!!.setOnClickListener { v -> saveDefaultBackground(v) }
        updateButton()
        return super.onCreateOptionsMenu(menu)
    }

    private fun saveDefaultBackground(v: View) {
        // The position is stored as a string key, and its colour value is read from
        // backgroundColors at the same index.
        YDApiClient.getModelManager().getSessionModel().setDefaultBackground(sessionId, adapter!!.selectedPosition.toString() + "", backgroundColors[adapter!!.selectedPosition]!!)
        finish()
    }

    private fun updateButton() {
        if (sendButton == null || adapter == null) {
            return
        }
        sendButton!!.isEnabled = adapter!!.selectedPosition != selectedIndex
    }
}
