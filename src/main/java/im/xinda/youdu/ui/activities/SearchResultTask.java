/*
 * Applies one page of search results on the main executor by storing the page and its query in the
 * activity, re-enabling load-more and rebuilding the list. resetNoMoreData runs before
 * setListview, which may mark no more data again for a short page.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.datastructure.tables.MessageIndexInfo;
import im.xinda.youdu.sdk.lib.task.Task;

import java.util.List;

class SearchResultTask extends Task {

    final SessionSearchActivity activity;
    final List<MessageIndexInfo> messageIndexInfo;
    final String query;

    SearchResultTask(SessionSearchActivity activity, List<MessageIndexInfo> messageIndexInfo, String query) {
        this.activity = activity;
        this.messageIndexInfo = messageIndexInfo;
        this.query = query;
    }


    @Override
    public void run() {
        activity.searchResult = messageIndexInfo;
        activity.searchedKeyword = query;
        activity.refreshLayout.resetNoMoreData();
        activity.setListview();
    }
}
