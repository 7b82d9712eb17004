/*
 * Task that opens a URL with AppNavigator; CollectDetailActivity posts it on the main executor
 * once a netdisk folder URL is fetched.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.lib.task.Task;

import app.chat.view.AppNavigator;

class OpenFolderTask extends Task {
    final CollectDetailActivity activity;
    final String url;
    OpenFolderTask(CollectDetailActivity activity,final String url){
        this.activity=activity;
        this.url=url;
    }
    @Override
    public void run() {
        // appContext is the activity itself, so the URL opens from that activity.
        AppNavigator.openUrl(activity.appContext,url);
    }
}
