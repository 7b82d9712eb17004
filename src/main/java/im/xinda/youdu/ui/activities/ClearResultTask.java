/*
 * Copies a count-and-length pair into the cache-clearing activity's progress or result fields.
 */
package im.xinda.youdu.ui.activities;

import android.util.Pair;

import im.xinda.youdu.sdk.lib.task.Task;

class ClearResultTask extends Task {
    final FileCacheClearActivity activity;
    final Pair pair;

    ClearResultTask(FileCacheClearActivity activity, Pair pair) {
        this.activity = activity;
        this.pair = pair;
    }

    @Override
    public void run() {
        int totals = (Integer) pair.first;
        long allLength = (Long) pair.second;
        // Before cleanFinished is set, the first value is treated as a percentage; after that it
        // is stored as the file count and the second as the deleted size.
        if (!activity.cleanFinished) {
            activity.targetPercent = totals;
        } else {
            activity.fileCount = totals;
            activity.deletedSize = allLength;
        }
        // This check runs after the branch, so a value of 100 still goes to targetPercent, and
        // only later runs fill fileCount and deletedSize.
        if (totals == 100) {
            activity.cleanFinished = true;
        }
    }

}
