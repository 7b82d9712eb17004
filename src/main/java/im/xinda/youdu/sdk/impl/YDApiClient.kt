/*
 * Single entry point that stores the host's YouduAppImpl and optional helper callbacks, and passes
 * lifecycle, background and wipe calls on to AppSessionManager. onCreate must run first, because
 * context reads the lateinit appImpl and throws before it is set.
 */
package im.xinda.youdu.sdk.impl

import android.content.Context
import im.xinda.youdu.sdk.item.WipeInfo
import im.xinda.youdu.sdk.model.AppSessionManager
import im.xinda.youdu.sdk.model.ModelBaseManager
import im.xinda.youdu.sdk.utils.TaskCallback

object YDApiClient {

    /**
     * Runs when the object is first touched, so the native library loads before any member is
     * used.
     */
    init {
        System.loadLibrary("jgapi_android")
    }

    const val SDK = false

    lateinit var appImpl: YouduAppImpl
    val context: Context
        /**
         * The JvmName avoids a JVM signature clash with the getContext function below, so Java
         * callers get both context() and getContext().
         */
        @JvmName("context") get() = appImpl.context

    fun getContext(): Context = appImpl.context

    fun getIsInBackground(): Boolean {
        return AppSessionManager.getInstance().isRunningInBackground
    }

    val modelManager: ModelBaseManager
        @JvmName("modelManager") get() = AppSessionManager.getModelMgr()

    fun getModelManager(): ModelBaseManager = AppSessionManager.getModelMgr()

    fun isInBackground(): Boolean {
        return AppSessionManager.getInstance().isRunningInBackground
    }

    fun onCreate(context: Context, appImpl: YouduAppImpl) {
        // Assigned before onAppCreate so that context is already readable if that call reads it.
        this.appImpl = appImpl
        AppSessionManager.getInstance().onAppCreate(context)
    }

    fun restore() {
        AppSessionManager.getInstance().restoreState()
    }

    fun setIsInBackground(context: Context?, option: Boolean) {
        AppSessionManager.getInstance().onBackgroundChanged(context, option)
    }

    fun checkAndUpdateCurrentAccountInfo() {
        AppSessionManager.initAccountIfAuthed()
    }

    fun checkWipeList() {
        AppSessionManager.getInstance().checkWipeList()
    }

    fun wipeData(wipeInfos: List<WipeInfo>, callback: TaskCallback<Boolean>) {
        AppSessionManager.getInstance().wipeAccounts(wipeInfos, callback)
    }

    /**
     * The renamed getter leaves the Java name free for getConfigHelper. The value stays null until
     * the host sets it.
     */
    @get:JvmName("configHelper")
    var configHelper: ConfigHelper? = null

    fun getConfigHelper(): ConfigHelper? = configHelper

    var eventImpl: EventImpl? = null

    var actionHelper: ActionHelper? = null

    var videoConferenceHelper: VideoConferenceHelper? = null

    @get:JvmName("notificationImpl")
    var notificationImpl: NotificationImpl? = null

    fun getNotificationImpl(): NotificationImpl? = notificationImpl

    var upgradeImpl:UpgradeImpl?=null
}
