/*
 * Runs on the main executor after a FindSessionsTask finishes. If findNewestSessions was called
 * again during that scan, it resets the counter and starts one more scan with the finished task's
 * callback.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.lib.task.Task;

class FindSessionsDoneTask extends Task {
    final FindSessionsTask findTask;

    FindSessionsDoneTask(FindSessionsTask task) {
        this.findTask = task;
    }

    @Override
    public void run() {
        findTask.sessionModel.findNewestCount--;
        if (findTask.sessionModel.findNewestCount > 0) {
            findTask.sessionModel.findNewestCount = 0;
            findTask.sessionModel.findNewestSessions(findTask.callback);
        }
    }
}
