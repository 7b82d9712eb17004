package im.xinda.youdu.ui.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import app.activity.SdkBootstrap
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.model.AppSessionManager
import im.xinda.youdu.sdk.model.YDOtherModel
import im.xinda.youdu.sdk.presenter.ImagePresenter
import im.xinda.youdu.sdk.utils.LanguageUtil
import im.xinda.youdu.sdk.utils.TaskCallback
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.activities.ChatActivity
import im.xinda.youdu.ui.dialog.ConfirmDialog
import im.xinda.youdu.ui.dialog.DialogButtonClick
import res.StringRes

class KnowledgeBaseFragment {

    class WebPageHandler {

        class ShowUrlConfirmTask(
            private val knowledgeBaseFragment: KnowledgeBaseFragment,
            private val webPageHandler: WebPageHandler,
            private val strUrl: String,
        ) :
            Task() {
            public override fun run() {
                knowledgeBaseFragment.showConfirmPrompt(
                    knowledgeBaseFragment.getString(
                        StringRes.openLinkPrompt,
                        LanguageUtil.getAppName()
                    ),
                    OpenUrlButtonListener(
                        webPageHandler, knowledgeBaseFragment,
                        strUrl
                    ), knowledgeBaseFragment.getString(StringRes.open),
                    knowledgeBaseFragment.getString(StringRes.cancel)
                )
            }


            class OpenUrlButtonListener(
                private val webPageHandler: WebPageHandler,
                private val knowledgeBaseFragment: KnowledgeBaseFragment,
                private val strUrl: String,
            ) :
                DialogButtonClick {
                override fun onButtonClick(buttonName: String) {
                    // The flag is cleared whichever button was pressed, including cancel.
                    webPageHandler.pageLoadingFlag = false
                    // The button is recognised by its localized label, so this must use the same
                    // string resource as the dialog's open button.
                    if (buttonName == knowledgeBaseFragment.getString(StringRes.open)) {
                        try {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(strUrl)
                            )
                            knowledgeBaseFragment.startActivity(intent)
                        } catch (e: Exception) {
                            // A URL that no activity can handle, or that cannot be parsed, is only
                            // logged.
                            Logger.error("$e,url:$strUrl")
                        }
                    }
                }
            }
        }
    }

    //提供异步更新错误界面的操作方法
    class ErrorViewUpdateTask(
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
        private val str: String?,
    ) :
        Task() {
        public override fun run() {
            // Throws if the fragment is no longer attached to an activity, because activity is
            // null then.
            if (knowledgeBaseFragment.activity!!.isFinishing
                || knowledgeBaseFragment.errorView == null
            ) {
                return
            }
            // The error view is shown only after a page has loaded and the text is empty or null,
            // names the built-in error image, or is shorter than 500 characters and reports a lost
            // connection. A 600-character text holding that network error hides the view.
            if (knowledgeBaseFragment.pageLoaded && (StringUtils.isEmptyOrNull(
                    str
                ) || str!!.contains("file:///android_asset/webkit/android-weberror.png")
                        || str.length < 500 && str.contains("net::ERR_INTERNET_DISCONNECTED"))
            ) {
                val msgHint = knowledgeBaseFragment.getString(StringRes.errorCodeFormat)
                knowledgeBaseFragment.errorTextView!!.text =
                    String.format(msgHint, "" + knowledgeBaseFragment.errorCode)
                knowledgeBaseFragment.errorView!!.visibility = View.VISIBLE
                val msg = String.format(
                    knowledgeBaseFragment.getString(StringRes.errorCodeFormat),
                    "" + knowledgeBaseFragment.errorCode
                )
                Logger.info("调用：$msg")
            } else {
                knowledgeBaseFragment.errorView!!.visibility = View.GONE
            }
        }
    }

    /**
     * starts photo or video capture once the permission request finishes
     */
    class FileChooserHandler(private val knowledgeBaseFragment: KnowledgeBaseFragment) :
        PermissionHelper.PermissionCallback() {
        override fun getHostActivity(): BaseActivity {
            // The foreground activity is cast; this throws if it is not a BaseActivity.
            return SdkBootstrap.getCurrentActivity() as BaseActivity
        }

        override fun onPermissionResult(requestCode: Int, result: Boolean) {
            // Only request codes 3 and 7 start a capture; other codes are ignored.
            when (requestCode) {
                3 -> {
                    // The timestamped name is kept in the static field so the same name is handed
                    // to takePhoto and stays readable after this call.
                    ChatActivity.albumFileName = "IMG_" + System.currentTimeMillis() + ".jpg"
                    AppNavigator.takePhoto(
                        knowledgeBaseFragment.context,
                        ChatActivity.albumFileName,
                        4
                    )
                }

                7 -> {
                    AppNavigator.openVideoCapture(
                        knowledgeBaseFragment.context,
                        5
                    )
                }
            }
        }

    }

    private class PermissionRequestHandler(
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
        private val callback: GeolocationPermissionsCallback,
        private val origin: String,
    ) :
        PermissionHelper.PermissionCallback() {
        override fun getHostActivity(): BaseActivity {
            return knowledgeBaseFragment.context as BaseActivity
        }

        override fun onPermissionResult(requestCode: Int, result: Boolean) {
            // false as the last argument asks the engine not to retain the grant for this origin.
            callback.invoke(origin, result, false)

        }
    }

    private class JsPromptListener(private val result: JsPromptResult) :
        ConfirmDialog.OnItemClickListener {
        override fun onConfirm(okText: String) {
            // Hands the text entered in the dialog back to the page's prompt call.
            result.confirm(okText)
        }

        override fun onCancel() {
            result.cancel()
        }
    }

    private class PageStartedWebViewClient(
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
    ) : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            run {
                val currentItem = knowledgeBaseFragment.viewPager!!.currentItem
                // Pops every page beyond the one currently shown, so a new load discards forward
                // pages and the stack size never exceeds currentItem + 1. Each popped view is
                // destroyed and cannot be reused.
                while (knowledgeBaseFragment.webViewStack!!.size
                    > currentItem + 1
                ) {
                    val ydWebView = knowledgeBaseFragment.webViewStack!!.pop()
                    ydWebView.removeAllViews()
                    ydWebView.destroy()
                }
                // The loop above leaves size at most currentItem + 1, so this branch runs on every
                // page start. With currentItem 2 and five views, two are popped and a fourth is
                // appended.
                if (knowledgeBaseFragment.webViewStack!!.size
                    <= currentItem + 1
                ) {
                    val webView = knowledgeBaseFragment.createWebViewForPager()
                    knowledgeBaseFragment.webViewStack!!.add(webView)
                    knowledgeBaseFragment.pagerAdapter!!.notifyDataSetChanged()
                    knowledgeBaseFragment.viewPager!!.adapter = knowledgeBaseFragment.pagerAdapter
                    // count - 1 selects the view just appended, with a smooth scroll.
                    knowledgeBaseFragment.viewPager!!.setCurrentItem(
                        knowledgeBaseFragment.pagerAdapter!!.count - 1, true
                    )
                    // With a null url the new page is added but nothing is loaded into it.
                    if (url != null) {
                        webView.loadUrl(url)
                        webView.reload()
                    }
                }
                super.onPageStarted(view, url, favicon)
            }
        }
    }

    private class ShowDialogTask(
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
        private val path: String,
        private val title: String,
        private val suffix: String,
    ) :
        Task() {
        override fun run() {
            AppNavigator.openWebFile(
                knowledgeBaseFragment.context,
                path,
                title,
                suffix
            )
        }
    }

    private class DialogResultCallback(
        private val callback: TaskCallback,
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
    ) : DialogButtonClick {

        override fun onButtonClick(buttonName: String) {
            // True only when the pressed label equals the localized confirm text; any other
            // button, including cancel, reports false.
            callback.onFinished(buttonName == knowledgeBaseFragment.getString(StringRes.confirm))
        }

    }

    private class AutoReplaceTagTask(
        private val url: String,
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
    ) : Task() {
        public override fun run() {
            // The lookup runs on this task's thread; the result is posted to the main executor
            // because it updates views.
            val result = YDOtherModel.autoReplaceTag(url)
            TaskManager.getMainExecutor().post(ApplyTagResultTask(result, knowledgeBaseFragment))
        }

        private class ApplyTagResultTask(
            private val result: android.util.Pair<Int, String>,
            private val knowledgeBaseFragment: KnowledgeBaseFragment,
        ) : Task() {
            public override fun run() {
                // Any code other than 0 shows the error view with that code, e.g. 5 appears as
                // "5"; the returned URL is loaded only on 0.
                if (result.first == null || result.first != 0) {
                    knowledgeBaseFragment.errorTextView!!.text =
                        knowledgeBaseFragment.getString(
                            StringRes.errorCodeFormat,
                            result.first.toString() + ""
                        )
                    knowledgeBaseFragment.errorView!!.visibility = View.VISIBLE
                } else {
                    knowledgeBaseFragment.loadUrl(result.second)
                }
            }
        }

    }

    // collects account, name, gender and avatar of the selected users for the web page
    private class SelectedUsersTask(
        private val intent: Intent?,
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
    ) : Task() {
        override fun run() {
            // Unchecked cast: a missing extra or a different type makes this task throw.
            val gids = intent!!.getSerializableExtra("SELECTED_GIDS") as ArrayList<Long>
            val users = ArrayList<Pair<Long, ArrayList<Pair<String, String>>>>()
            for (gid in gids) {
                val orgModel = AppSessionManager.getInstance().orgModel
                val info = orgModel.findUserInfo(gid)
                // Fake or deleted users are skipped, so the result can be shorter than the id
                // list.
                if (!info.isFake && !info.isDeleted) {
                    val account = info.account
                    val chsName = info.chsName
                    val gender = info.gender.toString()
                    val headBitmap = ImagePresenter.getHeadBitmap(
                        YDApiClient.INSTANCE.modelManager.avatarModel
                            .getHeadPath(gid.toString(), false, true), true
                    )
                    // If encoding fails the avatar is sent as an empty string, so every user
                    // always carries all four keys.
                    val avatar: String? = try {
                        ImagePresenter.bitmap2StrByBase64(headBitmap)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    val fields = ArrayList<Pair<String, String>>()
                    fields.add(Pair("account", account))
                    fields.add(Pair("name", chsName))
                    fields.add(Pair("gender", gender))
                    if (avatar != null) {
                        Logger.info("avatar Base64 produced")
                        fields.add(Pair("avatar", avatar))
                    } else {
                        fields.add(Pair("avatar", ""))
                    }
                    users.add(Pair(gid, fields))
                }
            }
            // Delivered on the main executor because the bridge writes to the WebView.
            TaskManager.getMainExecutor().post(SendSelectedUsersTask(knowledgeBaseFragment, users))
        }

        private class SendSelectedUsersTask(
            private val knowledgeBaseFragment: KnowledgeBaseFragment,
            private val users: ArrayList<Pair<Long, ArrayList<Pair<String, String>>>>,
        ) : Task() {
            override fun run() {
                knowledgeBaseFragment.webBridge!!.onUsersSelected(knowledgeBaseFragment.webView!!, users)
            }
        }
    }

    // collects the names of the selected departments for the web page
    private class SelectedDeptsTask(
        private val intent: Intent?,
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
    ) : Task() {
        override fun run() {
            val deptIds = intent!!.getSerializableExtra("SELECTED_DEPTIDS") as ArrayList<Long>
            val depts = ArrayList<Pair<Long, String>>()
            // One entry per id in input order; duplicate ids give duplicate entries.
            for (deptId in deptIds) {
                val orgModel = AppSessionManager.getInstance().orgModel
                val dept = orgModel.getDeptById(0, deptId)
                depts.add(Pair(deptId, dept.deptName))
            }
            TaskManager.getMainExecutor().post(SendSelectedDeptsTask(knowledgeBaseFragment, depts))
        }

        private class SendSelectedDeptsTask(
            private val knowledgeBaseFragment: KnowledgeBaseFragment,
            private val depts: ArrayList<Pair<Long, String>>,
        ) : Task() {
            override fun run() {
                knowledgeBaseFragment.webBridge!!.onDeptsSelected(knowledgeBaseFragment.webView!!, depts)
            }
        }
    }
}
