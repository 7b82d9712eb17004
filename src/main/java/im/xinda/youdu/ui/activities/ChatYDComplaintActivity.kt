/*
 * Shows a complaint screen as a list of tappable text items. The intent's "feedText" extra chooses
 * which list appears: the top-level complaint types, or the reasons for the second or third type.
 * A tap goes to AppNavigator: the second and third types pass their own text on, "other" reasons
 * open feedback with no text, and any other item opens feedback prefilled with its label.
 * loadDataAndBindListeners reads feedText and the lateinit recyclerView, so handleIntent and
 * findViewsId must run before it.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import app.ui.list.ListBuilder
import app.chat.view.AppNavigator
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes

class ChatYDComplaintActivity : BaseActivity() {
    /**
     * Stays null until handleIntent runs, which stores "" when the extra or the intent is missing.
     */
    private var feedText: String? = null

    lateinit var recyclerView: RecyclerView

    /**
     * Holds the activity so the anonymous click listener can pass it to AppNavigator, because
     * inside that object expression a plain this refers to the listener.
     */
    var context: ChatYDComplaintActivity = this

    var adapter: ListGroupAdapter? = null

    /**
     * Every branch below builds a list with one ListBuilder; the click listener indexes this same
     * list by groupPosition.
     */
    lateinit var groups: List<ListBuilder>
    override fun getContentViewId(): Int {
        return LayoutRes.activity_open_feedback
    }

    override fun initSetting(setting: ToolbarConfig) {
        setting.title = getString(StringRes.complaint_title)
        setting.navigationIcon = NavigationIcon.BACK
    }

    override fun handleIntent(intent: Intent?): Boolean {
        feedText = intent?.getStringExtra("feedText") ?: ""
        return false
    }

    public override fun findViewsId() {
        recyclerView = findViewById<RecyclerView>(IdRes.list)
    }

    override fun loadDataAndBindListeners() {
        // The preselected complaint type decides which list of reasons is shown
        val hasFeedText = !feedText.equals("") && feedText != null
        // Matching uses the localized label text. For example, when feedText equals the
        // complaint_type_second string, the screen shows eleven reasons, ending with that type's
        // "other" entry.
        if (hasFeedText && feedText.equals(getString(StringRes.complaint_type_second))) {
            groups = mutableListOf(ListBuilder()
                .addTextItemAt(getString(StringRes.second_type_reason_first))
                .addTextItemAt(getString(StringRes.second_type_reason_second))
                .addTextItemAt(getString(StringRes.second_type_reason_third))
                .addTextItemAt(getString(StringRes.second_type_reason_fourth))
                .addTextItemAt(getString(StringRes.second_type_reason_fifth))
                .addTextItemAt(getString(StringRes.second_type_reason_sixth))
                .addTextItemAt(getString(StringRes.second_type_reason_seventh))
                .addTextItemAt(getString(StringRes.second_type_reason_eighth))
                .addTextItemAt(getString(StringRes.second_type_reason_ninth))
                .addTextItemAt(getString(StringRes.second_type_reason_tenth))
                .addTextItemAt(getString(StringRes.second_type_reason_other)))
        } else if (hasFeedText && feedText.equals(getString(StringRes.complaint_type_third))) {
            // When feedText equals the third type's label, the screen shows six reasons instead,
            // again ending with an "other" entry.
            groups = mutableListOf(ListBuilder()
                .addTextItemAt(getString(StringRes.third_type_reason_first))
                .addTextItemAt(getString(StringRes.third_type_reason_second))
                .addTextItemAt(getString(StringRes.third_type_reason_third))
                .addTextItemAt(getString(StringRes.third_type_reason_fourth))
                .addTextItemAt(getString(StringRes.third_type_reason_fifth))
                .addTextItemAt(getString(StringRes.third_type_reason_other)))
        } else {
            // An empty feedText, or any text that matches neither type, such as the fourth type's
            // label, falls back to the six top-level complaint types.
            groups = mutableListOf(ListBuilder()
                .addTextItemAt(getString(StringRes.complaint_type_first))
                .addTextItemAt(getString(StringRes.complaint_type_second))
                .addTextItemAt(getString(StringRes.complaint_type_third))
                .addTextItemAt(getString(StringRes.complaint_type_fourth))
                .addTextItemAt(getString(StringRes.complaint_type_fifth))
                .addTextItemAt(getString(StringRes.complaint_type_sixth)))
        }
        adapter = ListGroupAdapter(this@ChatYDComplaintActivity, groups)
        adapter?.setOnGroupItemClickListener(object : OnGroupItemClickListener {
            override fun onGroupItemClick(view: View, groupPosition: Int, childPosition: Int) {
                // Items are identified only by comparing their text with string resources, so two
                // resources with the same text would take the first matching branch.
                if (groups[groupPosition].getTextItem(childPosition).text == getString(StringRes.complaint_type_second)) {
                    // The second type's label goes on unchanged; that is the same text the
                    // branches above compare feedText against.
                    AppNavigator.openChatComplaintWithText(context,
                        groups[groupPosition].getTextItem(childPosition).text)
                } else if (groups[groupPosition].getTextItem(childPosition).text == getString(
                        StringRes.complaint_type_third
                    )
                ) {
                    AppNavigator.openChatComplaintWithText(context,
                        groups[groupPosition].getTextItem(childPosition).text)
                } else if (groups[groupPosition].getTextItem(childPosition).text == getString(
                        StringRes.third_type_reason_other
                    )
                    || groups[groupPosition].getTextItem(childPosition).text == getString(
                        StringRes.second_type_reason_other
                    )
                ) {
                    // Both "other" reasons open feedback with an empty string rather than with the
                    // label "other".
                    AppNavigator.openFeedbackText(context, "")
                } else {
                    // Covers the first, fourth, fifth and sixth top-level types and every specific
                    // reason; each one prefills feedback with its label.
                    AppNavigator.openFeedbackText(context,
                        groups[groupPosition].getTextItem(childPosition).text)
                }
            }
        })
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        // The item list is fixed once it is built, so the list size never changes while the screen
        // is open.
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())
        // The adapter is attached last, after its click listener and the layout manager are in
        // place.
        recyclerView.setAdapter(adapter)

    }

    override fun initSecondaryIfOvermuch() {}
}
