/*
 * A main-executor task that shows the first filtered session list in the fragment and then asks
 * the fragment to merge newer sessions into it, in that order.
 */
package im.xinda.youdu.ui.fragment;

import im.xinda.youdu.sdk.lib.task.Task;

import java.util.ArrayList;
import java.util.List;

class ShareMergeTask extends Task {
    final ShareFragment fragment;
    final List sessions;
    final List titles;

    ShareMergeTask(ShareFragment fragment, List sessions, List titles) {
        this.fragment = fragment;
        this.sessions = sessions;
        this.titles = titles;
    }

    @Override
    public void run() {

        fragment.updateShareList((ArrayList)sessions, (ArrayList)titles);

        fragment.mergeNewestSessions((ArrayList)sessions);

    }
}
