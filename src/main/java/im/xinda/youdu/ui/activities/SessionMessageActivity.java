/*
 * Lists the messages in one session that match a keyword and opens the chosen message in its chat.
 * handleIntent first tries a synchronous lookup in the search model and builds the adapter from
 * it. initSecondaryIfOvermuch falls back to an asynchronous search only when that lookup returned
 * null, so it relies on handleIntent running first. The result list is a pull-to-refresh view with
 * pulling disabled.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.ui.adapter.MessageIndexAdapter;
import im.xinda.youdu.ui.lib.library.PullToRefreshBase;
import im.xinda.youdu.ui.lib.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

import app.chat.view.AppNavigator;

public class SessionMessageActivity extends BaseActivity {

    private String sessionId, keyword;
    private List results;
    MessageIndexAdapter messageAdapter;
    private PullToRefreshListView resultList;

    private void showResults(List results) {
        if (results == null)
            results = new ArrayList<>();
        messageAdapter.setItems(results);
        messageAdapter.notifyDataSetChanged();
    }

    private void onResultItemClick(AdapterView<?> parent, View view, int position, long l) {
        // the list's first row is the pull-to-refresh header
        int index = position - 1;
        // The adapter's item supplies both the session and the message id, so the chat opens at
        // that message. Tapping the first result gives position 1 and index 0.
        AppNavigator.openChatMessage(this, messageAdapter.getItem(index).getSessionId(), messageAdapter.getItem(index).getMsgId());

    }

    @Override
    public void findViewsId() {
        resultList = (PullToRefreshListView) findViewById(R.id.result_list);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_session_message;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        keyword = intent.getStringExtra("key");
        sessionId = intent.getStringExtra("sessionId");
        // Both the keyword and the session id are required. If either is empty, the method returns
        // true before any search.
        if (StringUtils.isEmptyOrNull(keyword) || StringUtils.isEmptyOrNull(sessionId))
            return true;
        results = YDApiClient.INSTANCE.getModelManager().getSearchModel().getSearchMessageList(keyword, sessionId);
        messageAdapter = new MessageIndexAdapter(this, results == null ? new ArrayList<>() : results);
        return false;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        // Searches from offset 0 with no upper limit. The field is cleared afterwards because only
        // this null check needs it.
        if (results == null) {
            YDApiClient.INSTANCE.getModelManager().getSearchModel().searchMessage(sessionId, keyword, 0, Integer.MAX_VALUE,
                    data -> showResults(data));
        }
        results = null;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = UIModel.getTitleName(sessionId);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void loadDataAndBindListeners() {
        // Pulling is disabled and the loading drawable removed, so the view acts as a plain list.
        resultList.setMode(PullToRefreshBase.Mode.DISABLED);
        resultList.getLoadingLayoutProxy().setLoadingDrawable(null);
        resultList.getRefreshableView().setAdapter(messageAdapter);
        resultList.getRefreshableView().setOnItemClickListener((parent, view, position, l) ->
                onResultItemClick(parent, view, position, l));
    }
}
