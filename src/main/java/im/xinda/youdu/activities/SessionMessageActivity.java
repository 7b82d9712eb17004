/*
 * Lists the messages of one session that contain a keyword and opens the chat at a tapped message.
 * handleIntent reads the keyword and session id and returns true without building anything when
 * either is missing. Otherwise it takes a cached result list, which may be null, and builds the
 * adapter from it or from an empty list. setPart runs a full search only when there was no cached
 * list, marks each match range and refreshes the adapter. It then drops the cache so any later
 * setPart call searches again.
 */
package im.xinda.youdu.activities;

import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import im.xinda.youdu.R;
import im.xinda.youdu.a.SearchMessageAdapter;
import im.xinda.youdu.datastructure.tables.MessageRecord;
import im.xinda.youdu.g.IntentHelper;
import im.xinda.youdu.lib.anim.library.PullToRefreshBase;
import im.xinda.youdu.lib.anim.library.PullToRefreshListView;
import im.xinda.youdu.lib.utils.StringUtils;
import im.xinda.youdu.model.Callback;
import im.xinda.youdu.model.ModelFacade;
import im.xinda.youdu.model.SessionTitles;
import im.xinda.youdu.utils.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SessionMessageActivity extends BaseActivity {

    SearchMessageAdapter messageAdapter;
    private PullToRefreshListView refreshLayout;
    private String keyword;
    private String sessionId;
    private List<MessageRecord> searchResults;

    @Override
    public boolean handleIntent(Intent intent) {
        keyword = intent.getStringExtra("key");
        sessionId = intent.getStringExtra("sessionId");
        if (StringUtils.isEmptyOrNull(keyword) || StringUtils.isEmptyOrNull(sessionId)) {
            return true;
        }

        searchResults = ModelFacade.getModelMgr().getSearchModel().getSearchMessageList(keyword, sessionId);

        messageAdapter = new SearchMessageAdapter(this, searchResults == null ? new ArrayList<MessageRecord>() : searchResults);

        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.search;
    }

    @Override
    public void initSetting(TitleBarConfig config) {
        config.showTitle = true;
        config.title = SessionTitles.getTitleName(sessionId);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void findViewIds() {
        refreshLayout = (PullToRefreshListView) findViewById(R.id.listView);
    }

    @Override
    public void bindDataAndSetListeners() {
        // Pull-to-refresh is switched off; the view is used only as a plain list.
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshLayout.getLoadingLayoutProxy().setLoadingDrawable(null);
        ((ListView) refreshLayout.getRefreshableView()).setAdapter(messageAdapter);

        ((ListView) refreshLayout.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code subtracts one from the list position to get the adapter index, treating
                // one row as coming before the adapter's items.
                IntentHelper.gotoChat(SessionMessageActivity.this,
                        messageAdapter.getItem(position - 1).getSessionId(),
                        messageAdapter.getItem(position - 1).getMsgId());
            }
        });
    }

    @Override
    public void setPart() {

        // No cached results: search the session's messages
        if (searchResults == null) {
            // Offset 0 with an Integer.MAX_VALUE count asks for every match in the session.
            ModelFacade.getModelMgr().getSearchModel().searchMessage(sessionId, keyword, 0, Integer.MAX_VALUE, new Callback<List<MessageRecord>>() {
                @Override
                public void onFinished(List<MessageRecord> records) {

                    int beginIndex;
                    for (int i = 0; i < records.size(); i++) {
                        // The match range is end-exclusive: keyword "ab" found at index 3 gives
                        // (3, 5). If indexOf finds nothing, the start is -1.
                        beginIndex = records.get(i).indexOf(keyword);
                        records.get(i).setMatchPlace(new Pair<Integer, Integer>(beginIndex, beginIndex + keyword.length()));
                    }

                    messageAdapter.setList(records);

                    messageAdapter.notifyDataSetChanged();
                }
            });
        }

        // Cleared after each call so cached results are used at most once.
        searchResults = null;
    }
}
