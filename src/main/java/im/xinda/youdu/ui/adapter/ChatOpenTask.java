/*
 * Runs on the main executor to open the chat web page at the built redirect URL, passing the
 * originating message and the button index.
 */
package im.xinda.youdu.ui.adapter;

import im.xinda.youdu.sdk.lib.task.Task;

import app.chat.IntentNavigator;

class ChatOpenTask extends Task {

    final ChatOnlineDocOpenTask task;
    final String url;

    ChatOpenTask(ChatOnlineDocOpenTask task, String url) {
        this.task = task;
        this.url = url;
    }

    @Override
    public void run() {
        IntentNavigator.openChatWebPage(this.task.adapter.context, this.url, this.task.msg, this.task.index, 0, "", true);
    }
}
