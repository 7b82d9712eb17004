/*
 * Builds an SMS recipient list and sends one text to all of it. Recipients come either from a
 * directory selector or from phone numbers typed into a dialog, and they appear as tags in a
 * wrapping RecyclerView. The list `datas` is shared by the adapter, the chooser result, the phone
 * dialog and the send path. Each change to it, and each edit of the text, re-runs
 * updateSendButton, so sending is possible only with at least one recipient and non-empty text.
 * Sending locks the button and passes mobiles and joined names to the message model. onSendResult
 * then opens the result screen or shows an error.
 */
package im.xinda.youdu.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.chat.view.AppNavigator

import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.UISmsUserInfo
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.adapter.UserTagAdapter
import im.xinda.youdu.ui.dialog.ConfirmDialog
import im.xinda.youdu.ui.utils.LineFeedLayoutManager
import im.xinda.youdu.ui.widget.ColorGradButton

import res.R

class SMSSendActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener {

    private lateinit var bottomLayout: LinearLayout
    private lateinit var addImageView: ImageView
    private lateinit var smsEditText: EditText
    private lateinit var userRecyclerView: RecyclerView
    lateinit var addMobileTV: TextView
    lateinit var scrollView: ScrollView

    /**
     * Self reference used where a Context or the activity is needed inside listeners and dialogs.
     */
    var context: SMSSendActivity = this
    var adapter: UserTagAdapter? = null

    lateinit var sessionId: String
    /**
     * Recipient list. The same instance is handed to the adapter, so every add or remove must be
     * followed by an adapter notify call.
     */
    lateinit var datas: MutableList<UISmsUserInfo>
    var sendButton: ColorGradButton? = null
    /**
     * The current user's gid, read in initSecondaryIfOvermuch. It is skipped in chooser results
     * and passed to the selector as already selected.
     */
    var myGid: Long = 0

    override fun getContentViewId(): Int {
        return R.layout.activity_sms_send
    }

    override fun handleIntent(intent: Intent?): Boolean {
        // A missing extra yields an empty sessionId, and the return value is true exactly in that
        // case.
        sessionId = intent?.getStringExtra("sessionId") ?: ""
        return sessionId.isEmpty()
    }

    override fun initSecondaryIfOvermuch() {
        myGid = YDLoginModel.getGid()
    }

    override fun findViewsId() {
        bottomLayout = findViewById(R.id.bottom_layout)
        addImageView = findViewById(R.id.add_image_view)
        smsEditText = findViewById(R.id.edit_sms_text)
        addMobileTV = findViewById(R.id.add_mobile_tv)
        userRecyclerView = findViewById(R.id.user_recycler_view)
        scrollView = findViewById(R.id.sv_1)
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
        setting.title = getString(R.string.sms_send)
    }

    override fun loadDataAndBindListeners() {
        addImageView.setOnClickListener(this)
        val lineFeedLayoutManager = LineFeedLayoutManager()
        lineFeedLayoutManager.setAutoMeasureEnabled(true)
        lineFeedLayoutManager.setOnLineListener { line ->
            // the scroll view grows with the tag lines, up to SHOW_LINE lines
            val height = (DisplayUtils.dpToPx(context, 30f) + 16 + 8) * Math.min(SHOW_LINE, line)
            val layoutParams = scrollView!!.layoutParams as LinearLayout.LayoutParams
            // The callback can fire repeatedly, so params are only reassigned when the computed
            // height actually differs.
            if (layoutParams.height != height) {
                layoutParams.height = height
                // Reassigning the params through ScrollLayoutTask makes the scroll view
                // re-measure. Posting it defers that until after the current callback returns.
                TaskManager.getMainExecutor().post(ScrollLayoutTask(this@SMSSendActivity, layoutParams))
            }
        }
        userRecyclerView.layoutManager = lineFeedLayoutManager
        // datas is first created here, so any method touching it must run after
        // loadDataAndBindListeners.
        datas = ArrayList(0)
        adapter = UserTagAdapter(this, datas)
        // Tapping a tag removes every recipient with that key.
        adapter?.setOnItemClickListener { key: String -> removeUserByKey(key) }
        userRecyclerView.adapter = adapter
        userRecyclerView.addItemDecoration(SpacesItemDecoration(16))
        addMobileTV.setOnClickListener(this)
        smsEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Each edit re-checks whether sending is allowed.
                updateSendButton()
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_USER_CHOOSER_CODE) {
            if (data == null) return
            // The list may contain nulls, which the loop skips.
            val selectedItems = data.getSerializableExtra("SELECTED_GIDS") as ArrayList<Long?>
            val hitList = StringBuilder()
            for (gid in selectedItems) {
                // Own gid is skipped because the selector was given it as preselected.
                if (gid == null || gid == myGid) continue
                val model = YDApiClient.getModelManager().orgModel
                val userInfo: UserInfo = model.findUserInfo(gid!!)
                val username = UIModel.getUserName(userInfo)
                // Users without a numeric mobile are not added. Their names are joined with "、",
                // so A and B give "A、B", and shown in one alert after the loop.
                if (!DisplayUtils.isNumeric(userInfo.mobile)) {
                    if (hitList.isNotEmpty()) hitList.append("、")
                    hitList.append(username)
                } else {
                    val item = UISmsUserInfo()
                    item.name = username
                    item.gid = gid
                    item.type = USER_TYPE_SMS
                    item.mobile = userInfo.mobile
                    datas.add(item)
                }
            }
            // A full refresh is used because several items may have been added at once.
            adapter?.notifyDataSetChanged()
            // Posted so the scroll to the bottom happens after the new tags are laid out.
            scrollView.post {
                scrollView.fullScroll(View.FOCUS_DOWN)
            }
            updateSendButton()
            if (hitList.isNotEmpty()) {
                showAlertDialog(getString(R.string.cant_send_sms_to, hitList))
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.add_image_view -> {
                // Current directory recipients plus own gid are passed as already selected.
                val selectedGids = collectGids()
                selectedGids.add(myGid)
                AppNavigator.openDeptSelectorSimple(
                        this,
                        ArrayList(),
                        selectedGids,
                        getString(R.string.add_members),
                        500,
                        REQUEST_USER_CHOOSER_CODE
                )
            }
            R.id.add_mobile_tv -> {
                // Disabled while the dialog is open. Both confirm and cancel re-enable it.
                addMobileTV.isEnabled = false
                val dialog = ConfirmDialog(context).setTitleText(getString(R.string.phone)).setClickListener(object : ConfirmDialog.OnItemClickListener {
                    override fun onConfirm(okText: String) {
                        addMobileTV.isEnabled = true
                        if (DisplayUtils.isNumeric(okText)) {
                            val user = UISmsUserInfo()
                            user.mobile = okText
                            user.type = USER_TYPE_MOBILE
                            user.name = okText
                            // A typed number whose text equals an existing entry's key is
                            // rejected. If that entry is a directory user, its name is shown in
                            // parentheses in the hint.
                            for (u in datas) {
                                if (u.key == okText) {
                                    showHint(getString(R.string.has_selected) + (if (u.type == 0) "(" + u.name + ")" else ""), false)
                                    return
                                }
                            }
                            datas.add(user)
                            adapter?.notifyItemInserted(datas.size)
                            scrollView.post {
                                scrollView.fullScroll(View.FOCUS_DOWN)
                            }
                            updateSendButton()
                        } else {
                            showHint(getString(R.string.invalid_mobile), false)
                        }
                    }

                    override fun onCancel() {
                        addMobileTV.isEnabled = true
                    }
                })
                dialog.show()
            }
            else -> {
            }
        }
    }

    /**
     * Only directory users carry a gid. Typed numbers (type 1) are left out.
     */
    private fun collectGids(): ArrayList<Long> {
        val gids = ArrayList<Long>()
        for (du in datas) {
            if (du.type == 0) {
                gids.add(du.gid)
            }
        }
        return gids
    }

    private fun onSendClicked() {
        sendMessage()
    }

    private fun sendMessage() {
        // Locked before the asynchronous send. onSendResult enables it again whatever the outcome.
        sendButton?.lockDisabled()
        DisplayUtils.hideKeyboard(this, smsEditText)
        val model = YDApiClient.getModelManager().msgModel
        model.sendSms(sessionId, collectMobiles(), joinNames(), smsEditText!!.text.toString()) { result -> onSendResult(result) }
    }

    /**
     * Entries with a null or non-numeric mobile are omitted, while joinNames still lists every
     * entry's name.
     */
    private fun collectMobiles(): ArrayList<String> {
        val mobiles = ArrayList<String>()
        for (du in datas) {
            val mobile = du.mobile ?: ""
            if (DisplayUtils.isNumeric(mobile)) {
                mobiles.add(mobile)
            }
        }
        return mobiles
    }

    private fun joinNames(): String {
        val names = StringBuilder()
        for (du in datas) {
            if (names.isNotEmpty()) names.append("、")
            names.append(du.name)
        }
        return names.toString()
    }

    /**
     * num bounds the loop by the starting size, and the size check stops it once removals shrink
     * the list.
     */
    private fun removeUserByKey(key: String) {
        val num = datas.size
        var i = 0
        while (i < num && i < datas.size) {
            if (datas[i].key == key) {
                datas.removeAt(i)
                // The adapter is notified at position i + 1.
                adapter?.notifyItemRemoved(i + 1)
            }
            i++
        }
        updateSendButton()
    }

    /**
     * Returns false, so it never consumes a touch.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_sms_send, menu)
        val item = menu.findItem(R.id.action_send)
        val actionView = item.actionView
        // If the menu item has no action view, sendButton stays null and every later enable or
        // disable is a no-op.
        sendButton = if (actionView != null) {
            actionView.findViewById<ColorGradButton>(R.id.sms_send_button)
        } else {
            null
        }
        // Starts disabled until recipients and text are both present.
        sendButton?.isEnabled = false
        sendButton?.setOnClickListener { this.onSendClicked() }
        return super.onCreateOptionsMenu(menu)
    }

    fun updateSendButton() {
        val msg = smsEditText.text.toString()
        // Enabled only when there is at least one recipient and the message is non-empty.
        // Whitespace-only text counts as non-empty.
        sendButton?.isEnabled = (datas.isNotEmpty() && msg.isNotEmpty())
    }

    private fun onSendResult(result: Pair<*, *>) {
        sendButton?.isEnabled = true
        // A status of 0 means success, and second is then a Pair of success and failure lists.
        if (result.first == 0) {
            // The full recipient list is handed to SMSResultActivity before it is opened, and this
            // screen then finishes.
            SMSResultActivity.setDatas(datas)
            val success = (result.second as Pair<*, *>).first as ArrayList<String>
            val fail = (result.second as Pair<*, *>).second as ArrayList<String>
            AppNavigator.openSmsResult(this, success, fail)
            finish()
        } else if (result.first == 1201) {
            showAlertDialog(getString(R.string.sms_no_permission))
        } else if (result.first == 12) {
            showAlertDialog(getString(R.string.sms_service_error))
        } else {
            // Any other status code is shown as plain text.
            showAlertDialogForOperation("", result.first.toString())
         }
    }

    /**
     * Spaces tags horizontally and between lines. With space 16, each tag gets right 16 and top 24
     * pixels.
     */
    class SpacesItemDecoration(private var space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.right = space
            outRect.top = (space * 1.5f).toInt()
        }
    }

    companion object {
        private const val REQUEST_USER_CHOOSER_CODE = 1
        /**
         * Type of directory users, which carry a gid. Other code compares against the literal 0
         * for the same meaning.
         */
        private const val USER_TYPE_SMS = 0
        /**
         * Type of numbers typed in the phone dialog.
         */
        private const val USER_TYPE_MOBILE = 1
        private const val SHOW_LINE = 4
    }
}
