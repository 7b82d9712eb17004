/*
 * Background task that turns the user ids chosen in a picker into records for the web page. For
 * each id it looks up the user and skips fake or deleted ones. It then builds account, name,
 * gender and a Base64 avatar as key/value pairs. The list is posted to ApplyUsersToWebTask on the
 * main executor for delivery to the bridge.
 */
package im.xinda.youdu.ui.fragment

import android.content.Intent
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.presenter.ImagePresenter

internal class LoadSelectedUsersTask(private val intent: Intent?, private val fragment: DocFragment) :
    Task() {
    override fun run() {
        // Needs a non-null intent that carries the SELECTED_GIDS extra, or the !! or the cast
        // throws.
        val users: ArrayList<Long> =
            intent!!.getSerializableExtra("SELECTED_GIDS") as ArrayList<Long>
        val list: ArrayList<Pair<Long, ArrayList<Pair<String, String>>>> = ArrayList()
        for (u in users) {
            val user =
                YDApiClient.getModelManager().orgModel.findUserInfo(u.toLong())
            if (!user.isFake && !user.isDeleted) {
                val account = user.account
                val chsName = user.chsName
                val gender: String = user.gender.toString()
                val b = ImagePresenter.getHeadBitmap(
                    YDApiClient.modelManager.avatarModel.getHeadPath(u.toString(), false, true),
                    true
                )
                var base64Path: String? = null
                try {
                    base64Path = ImagePresenter.bitmap2StrByBase64(b)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val pairs: ArrayList<Pair<String, String>> = ArrayList()
                pairs.add(Pair("account", account))
                pairs.add(Pair("name", chsName))
                pairs.add(Pair("gender", gender))
                // If Base64 encoding threw, the avatar key is still added with an empty value, so
                // each record keeps all four keys.
                if (base64Path != null) {
                    Logger.info("avatar Base64 produced")
                    pairs.add(Pair("avatar", base64Path))
                } else {
                    pairs.add(Pair("avatar", ""))
                }
                list.add(Pair(u, pairs))
            }
        }
        TaskManager.getMainExecutor().post(ApplyUsersToWebTask(fragment, list))
    }
}
