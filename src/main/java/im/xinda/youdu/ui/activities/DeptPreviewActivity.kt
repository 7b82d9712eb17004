/*
 * Lets the user walk an organisation's department tree inside an embedded OrgFragment, starting
 * from the enterprise and department ids passed in the intent. The current department is held in
 * orgDeptInfo. handleIntent must fill it before initSetting reads its name for the title. Every
 * move down (a tapped department or a result from the user preview) or up (back key, home button)
 * replaces it and then calls refreshOrgFragment to sync the up button, the action bar title and
 * the fragment's list. A department id of 0 marks the top level, where going back closes the
 * screen instead. A static flag records whether an instance is alive.
 */
package im.xinda.youdu.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import app.chat.view.AppNavigator

import im.xinda.youdu.sdk.datastructure.tables.OrgDeptInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.ui.adapter.OrgAdapter
import im.xinda.youdu.ui.fragment.OrgFragment

import im.xinda.youdu.R.anim as AnimIds
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.menu as MenuIds

class DeptPreviewActivity : BaseActivity() {
    internal var deptId: Long = 0
    private var entId: Int = 0

    private lateinit var upLl: LinearLayout
    private lateinit var orgFragment: OrgFragment

    /**
     * Department now shown; reassigned on every navigation step and read by the title, the up
     * button and the back handling.
     */
    lateinit var orgDeptInfo: OrgDeptInfo

    override fun getContentViewId(): Int {
        return LayoutRes.dept_preview_activity
    }

    override fun initSecondaryIfOvermuch() {
        overridePendingTransition(AnimIds.slide_in_right, AnimIds.scale_in)
    }

    override fun closeActivityForNotification() {
        // Cleared here as well as in onDestroy, so isExist reports false as soon as the screen is
        // closed for a notification.
        EXIST = false
        finish()
    }

    override fun findViewsId() {
        upLl = findViewById(IdRes.btn_up)
    }

    override fun handleIntent(intent: Intent): Boolean {
        this.entId = intent.getIntExtra("entId", 0)
        this.deptId = intent.getLongExtra("deptId", 0)
        // Must run before initSetting, which reads deptName from this value.
        this.orgDeptInfo =
            YDApiClient.modelManager.orgModel.getDeptById(entId, deptId)
        return false
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = orgDeptInfo.deptName
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
    }

    override fun loadDataAndBindListeners() {
        orgFragment = OrgFragment()
        // Tapping a person opens the user preview under request code 3, whose result
        // onActivityResult handles; tapping a department shows that department with no child
        // expanded.
        orgFragment.setInterruptListener(object :OrgAdapter.InterruptListener {
            override fun onUserInterrupt(userId: Long) {
                AppNavigator.openUserPreview(this@DeptPreviewActivity,userId,3)
            }

            override fun onDeptInterrupt(entId: Int, deptId: Long) {
                orgDeptInfo = YDApiClient.modelManager.orgModel.getDeptById(entId, deptId)
                refreshOrgFragment(0)
            }
        })
        val bundle = Bundle()
        bundle.putInt("kEntId", entId)
        bundle.putLong("kDeptId", deptId)
        orgFragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .add(IdRes.orgListContainer, orgFragment).commitAllowingStateLoss()
        // The up bar stays hidden, but updateUpButton still sets its clickability and alpha.
        upLl.visibility = View.GONE
        updateUpButton()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuIds.menu_dept_preview, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Closes straight away without walking up the tree, and unlike home it still falls
            // through to super.
            IdRes.menu_close -> {
                finish()
                overridePendingTransition(
                    AnimIds.scale_in,
                    AnimIds.slide_out_right
                )
            }

            android.R.id.home -> {
                navigateBack()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed and sent through navigateBack, so it climbs the tree before it
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // Goes up one department level, or closes the screen at the top level
    private fun navigateBack() {
        if (orgDeptInfo.deptId > 0) {
            loadParentDept()
        } else {
            finish()
            overridePendingTransition(AnimIds.scale_in, AnimIds.slide_out_right)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results from the user preview opened with code 3 are used, and data must be present
        // on an OK result.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            data!!
            val resultEntId = data.getIntExtra("entId", 0)
            val resultDeptId = data.getLongExtra("deptId", 0)
            this.orgDeptInfo =
                YDApiClient.modelManager.orgModel.getDeptById(resultEntId, resultDeptId)
            refreshOrgFragment(0)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun loadParentDept() {
        if (orgDeptInfo.deptId == 0L) return
        // Example: when showing dept 7 with parent 4 and grandparent 1, expandDeptId becomes 4 and
        // orgDeptInfo moves to 4, then to 1, so the list shows 1 with 4 expanded. If 7's parent
        // were 0, expandDeptId would be 7 and the top level would show with 7 expanded.
        val expandDeptId = if (orgDeptInfo.parentId == 0L) orgDeptInfo.deptId else orgDeptInfo.parentId
        orgDeptInfo = YDApiClient.modelManager.orgModel
            .getDeptById(entId, orgDeptInfo.parentId)
        // The second lookup is skipped when the first one already reached the top level (id 0).
        if (orgDeptInfo.deptId != 0L) {
            orgDeptInfo = YDApiClient.modelManager.orgModel.getDeptById(
                entId,
                orgDeptInfo.parentId
            )
        }
        refreshOrgFragment(expandDeptId)
    }

    private fun refreshOrgFragment(expandDeptId: Long) {
        updateUpButton()
        val actionBar = supportActionBar
        actionBar?.title = orgDeptInfo.deptName
        // A non-zero expandDeptId opens that child inside the shown department; 0 shows the
        // department collapsed.
        if (expandDeptId != 0L) {
            orgFragment.loadExpandedDept(entId, orgDeptInfo.deptId, expandDeptId)
        } else {
            orgFragment.loadDept(entId, orgDeptInfo.deptId)
        }
    }

    private fun updateUpButton() {
        // Enabled and fully opaque only below the top level; at deptId 0 it is unclickable and
        // half transparent.
        upLl.isClickable = orgDeptInfo.deptId > 0
        upLl.alpha = if (orgDeptInfo.deptId > 0) 1f else 0.5f
    }

    companion object {
        // Whether an instance of this screen is currently alive
        private var EXIST = false

        fun isExist(): Boolean {
            return EXIST
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EXIST = true
    }

    override fun onDestroy() {
        super.onDestroy()
        EXIST = false
    }
}
