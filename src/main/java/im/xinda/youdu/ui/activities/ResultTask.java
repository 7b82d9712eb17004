package im.xinda.youdu.ui.activities;

import android.util.Pair;

import im.xinda.youdu.sdk.lib.task.Task;

/**
 * Applies one clearTemporaryFile callback result to the activity on the main thread.
 */
class ResultTask extends Task {

    final FileCacheClearActivity activity;

    final Pair pair;

    ResultTask(FileCacheClearActivity af, Pair p) {
        super();
        activity = af;
        pair = p;
    }

    @Override
    public void run() {
        // before deletion finishes the pair carries progress, afterwards the file count and size
        int percentTotal = (Integer) pair.first;
        long length = (Long) pair.second;

        if (!activity.deleteFinished) {
            activity.targetPercent = percentTotal;
        } else {
            activity.oneMonthFileCount = percentTotal;
            activity.oneMonthFileSize = length;
        }

        // A progress of 100 marks deletion finished, so later pairs are read as count and size
        // instead.
        if (percentTotal == 100) {
            activity.deleteFinished = true;
        }
    }
}
