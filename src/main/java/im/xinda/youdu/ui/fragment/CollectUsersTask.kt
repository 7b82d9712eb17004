/*
 * For each group id that a chooser returned in SELECTED_GIDS, builds a property list of account,
 * name, gender and avatar as Base64. All the lists are posted together to the main executor as a
 * PushUserListTask, which sends them to the web page. Fake or deleted users are left out, so the
 * output can be shorter than the input.
 */
package im.xinda.youdu.ui.fragment

import android.content.Intent
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.AppSessionManager
import im.xinda.youdu.sdk.presenter.ImagePresenter
import kotlin.Pair

class CollectUsersTask(
    private val intent: Intent?,
    private val fragment: WorkFragment
) : Task() {

    override fun run() {
        val idList = intent!!.getSerializableExtra("SELECTED_GIDS") as ArrayList<Long>
        val users =
            ArrayList<Pair<Long, ArrayList<Pair<String, String?>>>>()
        for (gid in idList) {
            val userInfo = AppSessionManager.getAccountModel().orgModel.findUserInfo(gid)
            // A skipped id produces no entry at all, so the receiver cannot tell which selections
            // were dropped.
            if (userInfo.isFake || userInfo.isDeleted) {
                continue
            }
            val account = userInfo.account
            val name = userInfo.chsName
            // Gender goes out as the toString form of whatever value the user info holds.
            val gender = userInfo.gender.toString()
            val headPath =
                YDApiClient.getModelManager().avatarModel.getHeadPath(gid.toString(), false,
                    true)
            // The head path is resolved from the gid's string form, and the avatar model call is
            // given the flags false and true as they stand.
            val bitmap = ImagePresenter.getHeadBitmap(headPath, true)
            var avatarBase64: String? = null
            // A failed encoding only prints the stack trace; the user is still added, with an
            // empty avatar value.
            try {
                avatarBase64 = ImagePresenter.bitmap2StrByBase64(bitmap)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val userProperties = ArrayList<Pair<String, String?>>()
            userProperties.add(Pair("account", account))
            userProperties.add(Pair("name", name))
            userProperties.add(Pair("gender", gender))
            // The avatar key is always present, so the page can rely on it and must treat an empty
            // string as no picture.
            if (avatarBase64 != null) {
                Logger.info("avatar Base64 produced")
                userProperties.add(Pair("avatar", avatarBase64))
            } else {
                userProperties.add(Pair("avatar", ""))
            }
            users.add(Pair(gid, userProperties))
        }
        TaskManager.getMainExecutor().post(PushUserListTask(fragment, users))
    }
}
