/*
 * Opens the prepared redirect URL as an online document for the OnlineDocTask's message and
 * position. OnlineDocTask posts it to the main executor.
 */
package im.xinda.youdu.ui.adapter;

import im.xinda.youdu.sdk.lib.task.Task;

import app.chat.view.AppNavigator;

class OnlineDocOpenTask extends Task {
  final OnlineDocTask task;
  final String url;

  OnlineDocOpenTask(OnlineDocTask task, String url) {
    super();
    this.task = task;
    this.url = url;
  }

  @Override public void run() {
    AppNavigator.openOnlineDoc(task.adapter.context, url,task.msgInfo, task.position, 0, "",true);
  }
}
