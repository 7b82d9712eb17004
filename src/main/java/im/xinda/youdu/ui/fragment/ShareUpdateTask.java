/*
 * A main-executor task that replaces the fragment's share list with the merged, filtered sessions
 * and titles; unlike ShareMergeTask, it requests nothing further.
 */
package im.xinda.youdu.ui.fragment;

import im.xinda.youdu.sdk.lib.task.Task;

import java.util.ArrayList;
import java.util.List;

class ShareUpdateTask extends Task {
    final ShareFragment fragment;
    final List sessions;
    final List titles;

    ShareUpdateTask(ShareFragment fragment, List sessions, List titles) {
        this.fragment = fragment;
        this.sessions = sessions;
        this.titles = titles;
    }

    @Override
    public void run() {

        fragment.updateShareList((ArrayList)sessions, (ArrayList)titles);

    }
}
