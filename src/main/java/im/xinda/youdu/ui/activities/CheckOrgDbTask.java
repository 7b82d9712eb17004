/*
 * Reads whether the organization database has been downloaded, then posts a ShowDownloadResultTask
 * carrying that flag and this task's settings to the main executor, where the activity is updated.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;

class CheckOrgDbTask extends Task
{

    final boolean showResult;
    final SearchIndexDownloadActivity activity;

    CheckOrgDbTask(SearchIndexDownloadActivity activity, boolean showResult)
    {
        this.activity = activity;
        this.showResult = showResult;
    }

    @Override
    public void run()
    {
        final boolean isDownloaded = YDApiClient.INSTANCE.getModelManager().getOrgModel().orgDbIsDownloaded();
        ShowDownloadResultTask showResultsTask = new ShowDownloadResultTask(this, isDownloaded);
        // The activity is touched only by the posted task, not by this one.
        TaskManager.getMainExecutor().post(showResultsTask);
    }
}
