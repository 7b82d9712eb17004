/*
 * A main-executor step that passes the owner's cached active-client list to the fetch task's
 * callback; it is queued only when that callback is non-null.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.lib.task.Task;

class NotifyActiveClientsTask extends Task {

    final FetchActiveClientsTask task;

    NotifyActiveClientsTask(FetchActiveClientsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.callback.onFinished(this.task.owner.activeClients);
    }
}
