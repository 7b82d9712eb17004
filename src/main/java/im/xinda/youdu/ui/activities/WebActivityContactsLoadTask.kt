/*
 * Turns the user ids picked in a chooser into records for the web page. It reads the SELECTED_GIDS
 * extra and looks up each id in the org model. Fake or deleted users are skipped, and each
 * remaining user gets an account, name, gender and Base64 avatar. The finished list is posted to
 * the main executor as a WebActivityContactsWebTask, which hands it to the page.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.graphics.Bitmap
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.AppSessionManager
import im.xinda.youdu.sdk.presenter.ImagePresenter
import java.util.ArrayList

class WebActivityContactsLoadTask(private val intent: Intent?, private val activity: WebActivity) : Task() {

            override fun run() {
                // The extra is cast to a list of Long. The loop below needs it to be present,
                // because the `!!` throws a NullPointerException otherwise.
                val userList = intent?.getSerializableExtra("SELECTED_GIDS") as ArrayList<Long>?
                val list = ArrayList<Pair<Long, List<Pair<String, String>>>>()
                for (i in userList!!.indices) {
                    val gid = userList[i]
                    val userInfo = AppSessionManager.getAccountModel().getOrgModel().findUserInfo(gid!!.toLong())

                    // Skipped users leave no entry, so the result can be shorter than the
                    // selection. For example, three ids with one deleted user give two records.
                    if (userInfo.isFake() || userInfo.isDeleted) {
                        continue
                    }

                    val account = userInfo.account
                    val name = userInfo.chsName
                    val gender = userInfo.gender.toString()

                    val bitmap: Bitmap
                    var strBase64: String? = null

                    // The head path is looked up from the gid as a string, and the bitmap built
                    // from it is what gets encoded below.
                    bitmap = ImagePresenter.getHeadBitmap(YDApiClient.getModelManager().getAvatarModel().getHeadPath(gid.toString(), false, true), true)

                    try {
                        strBase64 = ImagePresenter.bitmap2StrByBase64(bitmap)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val subList = ArrayList<Pair<String, String>>()
                    subList.add(Pair("account", account))
                    subList.add(Pair("name", name))
                    subList.add(Pair("gender", gender))

                    // When encoding fails or gives null, the avatar key is still added with an
                    // empty string. That way every record carries the same four keys in the same
                    // order.
                    if (strBase64 != null) {
                        Logger.info("avatar Base64 produced")
                        subList.add(Pair("avatar", strBase64))
                    } else {
                        subList.add(Pair("avatar", ""))
                    }
                    list.add(Pair(gid, subList))
                }

                TaskManager.getMainExecutor().post(WebActivityContactsWebTask(activity, list))
            }
}
