/*
 * Asks the org model whether the organization database is already downloaded, on whatever executor
 * runs this task. It then posts a ResultTask, built from this task and that flag, to the main
 * executor, so fromUserClick and the activity travel with the answer.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;

class OrgCheckTask extends Task {
    final boolean fromUserClick;

    final SearchIndexDownloadActivity activity;

    OrgCheckTask(SearchIndexDownloadActivity ctx, boolean fromClick) {
        super();
        this.activity = ctx;
        this.fromUserClick = fromClick;
    }

    @Override
    public void run() {
        boolean downloaded = YDApiClient.INSTANCE.getModelManager().getOrgModel().orgDbIsDownloaded();
        TaskManager.getMainExecutor().post(new ResultTask(this, downloaded));
    }
}
