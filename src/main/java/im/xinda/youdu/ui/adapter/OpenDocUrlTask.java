/*
 * Runs on the main executor and opens the prepared URL in the online-document web screen, using
 * the adapter's context, the chat message and the button position.
 */
package im.xinda.youdu.ui.adapter;

import im.xinda.youdu.sdk.lib.task.Task;

import app.dialog2.ActivityNavigator;

class OpenDocUrlTask extends Task {

    final ChatOnlineDocTask owner;

    final String url;

    OpenDocUrlTask(ChatOnlineDocTask d, String url) {
        super();
        owner = d;
        this.url = url;
    }

    @Override
    public void run() {
        ActivityNavigator.openOnlineDocWeb(owner.adapter.context, url, owner.info, owner.position, 0, "", true);
    }

}
