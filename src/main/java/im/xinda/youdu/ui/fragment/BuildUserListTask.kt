/*
 * Resolves each gid in the intent's "SELECTED_GIDS" extra into an ordered list of key/value
 * details: account, name, gender and a Base64 avatar. It then posts the full list on the main
 * executor as a PostUserListTask for the fragment's web bridge.
 */
package im.xinda.youdu.ui.fragment

import android.content.Intent
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.presenter.ImagePresenter
import kotlin.Pair

class BuildUserListTask(private val intent: Intent?, private val fragment: DocFragment) : Task() {

    override fun run() {
        val gids = intent!!.getSerializableExtra("SELECTED_GIDS") as ArrayList<Long>
        val list = ArrayList<Pair<Long, ArrayList<Pair<String, String>>>>()
        for (gid in gids) {
            val userInfo = YDApiClient.getModelManager().orgModel.findUserInfo(gid)
            // Fake or deleted users are skipped, so the result can be shorter than the input list.
            if (userInfo.isFake || userInfo.isDeleted) {
                continue
            }
            val account = userInfo.account
            val name = userInfo.chsName
            val gender = userInfo.gender.toString()
            val bitmap = ImagePresenter.getHeadBitmap(YDApiClient.getModelManager().getAvatarModel().getHeadPath(gid.toString(), false, true), true)
            // Stays null if encoding throws. The failure is only printed, and the user is still
            // added.
            var avatarString: String? = null
            try {
                avatarString = ImagePresenter.bitmap2StrByBase64(bitmap)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Detail pairs always come in the same order: account, name, gender, avatar.
            val detail = ArrayList<Pair<String, String>>()
            detail.add(Pair("account", account))
            detail.add(Pair("name", name))
            detail.add(Pair("gender", gender))
            // The "avatar" key is always present. It holds an empty string when no Base64 text was
            // produced.
            if (avatarString != null) {
                Logger.info("avatar Base64 produced")
                detail.add(Pair("avatar", avatarString))
            } else {
                detail.add(Pair("avatar", ""))
            }
            list.add(Pair(gid, detail))
        }

        TaskManager.getMainExecutor().post(PostUserListTask(fragment, list))

    }

}
