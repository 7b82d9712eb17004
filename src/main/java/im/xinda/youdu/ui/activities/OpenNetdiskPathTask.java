/*
 * Task that keeps an activity and a url, and when run opens that url as a web page through
 * IntentNavigator.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.lib.task.Task;

import app.chat.IntentNavigator;

class OpenNetdiskPathTask extends Task {

    final CollectDetailActivity activity;
    final String url;

    OpenNetdiskPathTask(CollectDetailActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        // The activity is read only for its appContext, which is the context passed to the
        // navigator.
        IntentNavigator.openWebUrlSimple(activity.appContext, url);
    }
}
