/*
 * Lets the user set a chat background for one session, or globally when no "sessionId" extra is
 * given, by choosing the default, an album picture or a new camera photo. A picked album path or
 * captured file comes back through onActivityResult and goes to a confirmation screen through
 * sendMediaToSession. The camera path asks for permission first and stores its file name in
 * ChatActivity.albumFileName, which onActivityResult reads back to find the photo. The global mode
 * adds a second group that applies the background to all sessions after a confirm dialog. A
 * background change notification for this session closes the screen.
 */
package im.xinda.youdu.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.SdkBootstrap
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper
import app.ui.list.ListBuilder
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.utils.FileUtils
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.dialog.DialogButtonClick
import java.io.File
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes
import im.xinda.youdu.ui.adapter.items.ListTextItem

class BackgroundActivity : BaseActivity() {
    var sessionId: String? = null
    /**
     * True exactly when the intent had no "sessionId" extra.
     */
    var global: Boolean = false

    var recyclerView: RecyclerView? = null
    var adapter: ListGroupAdapter? = null

    companion object {
        /**
         * Request codes for the album, the camera, and both the camera permission request and the
         * confirmation screen.
         */
        const val AT_ALBUM = 1
        const val AT_CAMERA = 2
        const val AT_READ = 3
    }

    override fun getContentViewId() = LayoutRes.activity_background

    override fun findViewsId() {
        recyclerView = findViewById<RecyclerView>(IdRes.rv_background)
    }

    /**
     * Never reports a problem; a missing extra just switches to global mode.
     */
    override fun handleIntent(intent: Intent): Boolean {
        sessionId = intent.getStringExtra("sessionId")
        global = sessionId == null
        return false
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = getString(StringRes.chat_background)
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
    }

    override fun initSecondaryIfOvermuch() {
    }

    override fun loadDataAndBindListeners() {
        // data
        var groups = mutableListOf(ListBuilder().addTextItemAt(getString(StringRes.default_background))
                .addTextItemAt(getString(StringRes.choose_from_album))
                .addTextItemAt(getString(StringRes.take_photo)))
        // Group 1 exists only in global mode, so the groupIndex 1 branch can only be reached
        // there.
        if (global) {
            groups.add(ListBuilder().addItem(ListTextItem.Builder(getString(StringRes.apply_to_all_sessions)).setTextColor(Color.WHITE).build()))
        }
        adapter = ListGroupAdapter(this, groups)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        recyclerView!!.addItemDecoration(ListGroupDecoration())
        recyclerView!!.adapter = adapter

        // click
        adapter!!.setOnGroupItemClickListener(object : OnGroupItemClickListener {
            override fun onGroupItemClick(view: View, groupIndex: Int, itemIndex: Int) {
                when (groupIndex) {
                    0 -> {
                        when (itemIndex) {
                            0 -> {
                                // In global mode the null sessionId is passed through unchanged.
                                AppNavigator.openDefaultBackground(this@BackgroundActivity, sessionId)
                            }
                            1 -> {
                                // AT_ALBUM routes the chosen picture back to onActivityResult.
                                AppNavigator.openAlbumWithText(this@BackgroundActivity, true, 1, false, getString(StringRes.background_confirm_text), AT_ALBUM)
                            }
                            2 -> {
                                // The host is whatever activity SdkBootstrap reports as current,
                                // cast to BaseActivity; the callback acts only on the AT_READ
                                // request code.
                                PermissionHelper.requestPermission(object : PermissionHelper.PermissionCallback() {
                                    override fun getHostActivity(): BaseActivity {
                                        return SdkBootstrap.getCurrentActivity() as BaseActivity
                                    }

                                    override fun onPermissionResult(requestCode: Int, isSuccess: Boolean) {
                                        when (requestCode) {
                                            AT_READ -> {
                                                // The name goes in a shared static so
                                                // onActivityResult can rebuild the path, for example
                                                // APP_ALBUM_PATH + "/IMG_<millis>.jpg".
                                                ChatActivity.albumFileName = "IMG_" + System.currentTimeMillis() + ".jpg"
                                                AppNavigator.takePhoto(this@BackgroundActivity, ChatActivity.albumFileName, AT_CAMERA)
                                            }
                                        }
                                    }
                                }, PermissionHelper.CAMERA_PERMISSION, AT_READ)
                            }
                        }
                    }
                    1 -> {
                        showHintConfirmDialog(getString(StringRes.apply_to_all_sessions_hint), object : DialogButtonClick {
                            override fun onButtonClick(buttonName: String) {
                                // Only the confirm button applies the background globally; cancel
                                // does nothing.
                                if (getString(StringRes.confirm).equals(buttonName)) {
                                    YDApiClient.getModelManager().sessionModel.setBackgroundGlobal()
                                }
                            }
                        }, getString(StringRes.confirm), getString(StringRes.cancel))
                    }
                }
            }
        })
    }

    @NotificationHandler(name = "kSessionBackgroundChanged")
    private fun setBackground(sessionId: String?) {
        // In global mode this.sessionId is null, so this check never passes there and the screen
        // stays open.
        if (sessionId != null && sessionId == this@BackgroundActivity.sessionId) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    AT_ALBUM ->
                        if (data == null || 0 != data.getIntExtra("size", 0)) {
                            val absPath = data?.getStringExtra("path0") ?: return
                            sendMediaToSession(absPath)
                        }
                    AT_CAMERA -> {
                        // If no file exists under the stored name, the method returns early.
                        val file = File(FileUtils.APP_ALBUM_PATH + "/" + ChatActivity.albumFileName)
                        if (!file.exists()) return
                        sendMediaToSession(file.path)
                    }
                }
            }
            // Result code 1 for AT_READ shows a permission denied alert.
            1 -> {
                when (requestCode) {
                    AT_READ -> {
                        showAlertDialog(getString(StringRes.permission_denied))
                    }
                }
            }
        }

        // The early returns above leave before this call, so super only sees results that did not
        // return early.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun sendMediaToSession(source: String) {
        // Opens the picture with the confirm text under AT_READ, passing the possibly null
        // sessionId along.
        AppNavigator.openSinglePhotoWithSession(this, source, getString(StringRes.background_confirm_text), 0, sessionId, AT_READ)
    }
}
