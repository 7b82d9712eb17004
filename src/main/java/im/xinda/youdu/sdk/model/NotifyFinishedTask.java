/*
 * Main-thread task that reports completion to its SaveVideoTask's callback, always passing true.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.lib.task.Task;

class NotifyFinishedTask extends Task {
    final SaveVideoTask owner;

    NotifyFinishedTask(SaveVideoTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onFinished(true);
    }
}
