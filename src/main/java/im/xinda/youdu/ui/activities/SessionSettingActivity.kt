/*
 * Shows the chat settings screen: two switches for earphone mode and auto-download of images, and
 * rows that open the font-size and background screens. Switch states are read from settingModel
 * once at load. Each tap then flips the local flag, the switch and the stored setting together.
 * The font-size row shows a name picked from R.array.fontSizeNames by the stored mode, and it is
 * refreshed after any activity result so it follows changes made on the font screen.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.view.AppNavigator
import app.ui.list.ListBuilder
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import uikit.R

class SessionSettingActivity : BaseActivity() {

    lateinit var groups: List<ListBuilder>
    var adapter: ListGroupAdapter? = null
    lateinit var recyclerView: RecyclerView

    override fun handleIntent(intent: Intent?) = false

    override fun initSetting(setting: ToolbarConfig) {
        setting.title = getString(R.string.session_setting)
        setting.navigationIcon = NavigationIcon.BACK
    }

    override fun initSecondaryIfOvermuch() {
    }

    override fun getContentViewId(): Int = R.layout.activity_list_group

    override fun findViewsId() {
        recyclerView = findViewById(R.id.settings)
    }

    /**
     * Mirrors of the stored settings, kept in step with the switches on every tap.
     */
    var optionImage = false
    var optionSpeaker = false
    private lateinit var fontDescriptions: Array<String>
    /**
     * Lets the anonymous click listener pass the activity to AppNavigator.
     */
    var context: SessionSettingActivity = this

    override fun loadDataAndBindListeners() {
        // Must be loaded before updateFontSizeSummary runs a few lines below, or the lateinit
        // array is unset.
        fontDescriptions = resources.getStringArray(R.array.fontSizeNames)

        optionImage = YDApiClient.getModelManager().settingModel.isAutoDownloadImage
        optionSpeaker = YDApiClient.getModelManager().settingModel.isEarphoneMode

        // Items are addressed by position. Group 0 item 0 is the speaker switch and item 1 the
        // image switch, while group 1 item 0 is the font row that updateFontSizeSummary writes
        // into.
        groups = listOf(
            ListBuilder().addButton(getString(R.string.set_speaker), optionSpeaker)
                .addButton(getString(R.string.download_image), optionImage),

            ListBuilder().addTextItemAt(getString(R.string.font_size_mode)).addTextItemAt(getString(R.string.backg_setting))
        )

        // adapter is still null here, so this only sets the row text, and the adapter picks it up
        // when attached.
        updateFontSizeSummary()

        adapter = ListGroupAdapter(this, groups)

        adapter!!.setOnGroupItemClickListener(object : OnGroupItemClickListener {
            override fun onGroupItemClick(view: View, groupIndex: Int, itemIndex: Int) {
                when (groupIndex) {
                    0 -> {
                        val builder = groups[groupIndex].getButtonItem(itemIndex)
                        when (itemIndex) {
                            0 -> {
                                // Flag, switch and stored setting change in the same step. If
                                // optionSpeaker was false, one tap makes all three true.
                                optionSpeaker = !optionSpeaker
                                builder.isChecked = optionSpeaker
                                YDApiClient.getModelManager().settingModel.setEarphoneMode(optionSpeaker)
                            }
                            1 -> {
                                optionImage = !optionImage
                                builder.isChecked = optionImage
                                YDApiClient.getModelManager().settingModel.setDownloadImageMode(optionImage)
                            }
                        }
                    }
                    1 -> when (itemIndex) {
                        0 -> AppNavigator.openFontSetting(context)
                        1 -> AppNavigator.openBackground(context, null)
                    }
                }
            }

        })

        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())
        recyclerView.setAdapter(adapter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result regardless of request or result code, so returning from the font
        // screen always refreshes the summary.
        updateFontSizeSummary()
    }

    /**
     * 字体设置
     */
    private fun updateFontSizeSummary() {
        val fontSizeMode = YDApiClient.getModelManager().settingModel.chatFontSizeMode
        val fontSize = groups[1].getTextItem(0)
        // The stored mode is used as an index into R.array.fontSizeNames. It must be in 0 until the
        // array size, or this throws.
        fontSize.setText(fontDescriptions[fontSizeMode])
        if (adapter != null) adapter!!.notifyDataSetChanged()
    }

}
