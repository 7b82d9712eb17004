/*
 * Builds user details for the ids returned in an Intent and posts them to the main executor, where
 * UserListPostTask passes them to the web page. Each kept user becomes its id paired with account,
 * name, gender and avatar fields, in that order. Avatars are read from the stored head image path
 * and encoded as Base64.
 */
package im.xinda.youdu.ui.fragment

import android.content.Intent
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.presenter.ImagePresenter
import java.util.ArrayList
import kotlin.Pair

class UserSelectionTask(private val intent: Intent?, private val fragment: WorkFragment) : Task() {
    override fun run() {
        val ids = intent!!.getSerializableExtra("SELECTED_GIDS") as ArrayList<Long?>
        val userlist = ArrayList<Pair<Long?, ArrayList<Pair<String, String>>>>()
        for (id in ids) {
            val user = YDApiClient.getModelManager().orgModel.findUserInfo(id!!)
            // Fake and deleted users are skipped, so the result can be shorter than the id list.
            if (user.isFake || user.isDeleted) continue
            val account = user.account
            val name = user.chsName
            val gender = user.gender.toString()
            var avatarBase64: String? = null
            val filePath = YDApiClient.modelManager.avatarModel.getHeadPath(id.toString(), false, true)
            val bitmap = ImagePresenter.getHeadBitmap(filePath, true)
            try {
                // A failed encode is printed and leaves the avatar null, which still yields an
                // avatar field below.
                avatarBase64 = ImagePresenter.bitmap2StrByBase64(bitmap)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val info = ArrayList<Pair<String, String>>()
            info.add(Pair("account", account))
            info.add(Pair("name", name))
            info.add(Pair("gender", gender))
            // The avatar key is added for every kept user, empty when no encoding was produced.
            if (avatarBase64 != null) {
                Logger.info("avatar Base64 produced")
                info.add(Pair("avatar", avatarBase64))
            } else {
                info.add(Pair("avatar", ""))
            }
            userlist.add(Pair<Long?, ArrayList<Pair<String, String>>>(id, info))
        }

        TaskManager.getMainExecutor().post(UserListPostTask(fragment, userlist))
    }
}
