package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.model.AppSessionManager

internal class EnsureCommonConfigTask : Task() {

    override fun run() {
        // Request the common configs when none are cached yet
        if (AppSessionManager.getAccountModel().getDataManager().getSettingData().getCommonConfigCache() == null) {
            AppSessionManager.getAccountModel().getSettingModel().getCommonConfigs()
        }
    }
}
