/*
 * Runs on the main executor, posted by OpenOnlineDocTask, to load the prepared document URL into
 * the web activity.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.lib.task.Task;

class LoadUrlTask extends Task {

    final OpenOnlineDocTask owner;

    final String url;

    LoadUrlTask(OpenOnlineDocTask d, String url) {
        super();
        owner = d;
        this.url = url;
    }

    @Override
    public void run() {
        owner.activity.loadUrl(url);
        owner.activity.docButtonIndex = owner.position;
        // Rebuilding the menu lets it reflect the new docButtonIndex.
        owner.activity.invalidateOptionsMenu();
    }
}
