package im.xinda.youdu.ui.activities

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import im.xinda.youdu.sdk.item.UISmsUserInfo
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.decorations.ListGroupDecoration

import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes

import app.ui.list.ListBuilder

import im.xinda.youdu.ui.adapter.items.ListTextItem

/**
 * Lists each SMS recipient with a sent or failed status. Recipients come from datas, which must be
 * set through setDatas before launch. The success and fail mobile lists come from intent extras.
 */
class SMSResultActivity : BaseActivity() {
    lateinit var groups : List<ListBuilder>
    lateinit var recyclerView: RecyclerView
    var adapter: ListGroupAdapter? = null
    private var successMobiles: ArrayList<String>? = null
    private var failMobiles: ArrayList<String>? = null
    var context = this
    override fun findViewsId() {
        recyclerView = findViewById(IdRes.sf)
        val mTvCount = findViewById<TextView>(IdRes.Tf)
        val mTvSuccessCount = findViewById<TextView>(IdRes.Sf)
        val mTvFailCount = findViewById<TextView>(IdRes.Rf)
        // The counts read successMobiles and failMobiles, so they show 0 unless handleIntent has
        // already run. A missing extra also counts as 0.
        mTvCount.text = datas.size.toString() + ""
        mTvSuccessCount.text = (successMobiles?.size ?: 0).toString() + ""
        mTvFailCount.text = (failMobiles?.size ?: 0).toString() + ""
    }

    override fun getContentViewId(): Int = LayoutRes.g4

    override fun handleIntent(intent: Intent?): Boolean {
        successMobiles = intent?.getStringArrayListExtra("success")
        failMobiles = intent?.getStringArrayListExtra("fail")
        // Never rejects the intent.
        return false
    }

    override fun initSetting(setting: ToolbarConfig) {
        setting.navigationIcon = NavigationIcon.CLOSE
        setting.title = getString(StringRes.Gd)
    }

    override fun loadDataAndBindListeners() {
        val builder = ListBuilder().setTipsPosition(0)
        for (user in datas) {
            // Any recipient whose mobile is not in the success list counts as failed, including
            // when that extra is missing. The fail list is not consulted here.
            val success = successMobiles?.contains(user.mobile) ?: false
            builder.addItem(
                    ListTextItem.Builder(user.name)
                            .setDetail(getString(if (success) StringRes.ge else StringRes.F3))
                            .setClickable(false)
                            .build()
            )
            // Highlight failed recipients
            if (!success) {
                // The item just added is at count - 1.
                builder.getTextItem(builder.count - 1)
                        .setDetailColor(colorOf(ColorRes.g0))
            }
        }
        groups = listOf(builder)
        adapter = ListGroupAdapter(this, groups)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())
        recyclerView.adapter = adapter
    }

    override fun initSecondaryIfOvermuch() {}
    companion object {
        /**
         * A static holder that keeps its value across launches until it is replaced. It is empty
         * by default.
         */
        private var datas: List<UISmsUserInfo> = ArrayList(0)
        fun setDatas(datas: List<UISmsUserInfo>) {
            SMSResultActivity.datas = datas
        }
    }
}
