/*
 * Lists the messages one user sent in one session, found through the search model and shown with a
 * search adapter. handleIntent resolves the user from the "gid" extra and keeps the session id,
 * and the user's org display name becomes the toolbar title. The list starts empty and is filled
 * once the search callback returns.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.xinda.youdu.sdk.datastructure.searchresult.SearchUserMessageItem;
import im.xinda.youdu.sdk.datastructure.tables.MessageIndexInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.ui.adapter.SearchAdapter;
import im.xinda.youdu.ui.decorations.ListGroupDecoration;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

public class UserMessageActivity extends BaseActivity {
    private RecyclerView messageList;
    private SearchAdapter adapter;
    private String sessionId;
    private UserInfo user;

    @Override
    public boolean handleIntent(Intent intent) {
        long gid = intent.getLongExtra("gid", 0);
        // A missing gid reads as 0 and is still looked up.
        user = YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(gid);
        sessionId = intent.getStringExtra("sessionId");
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.navigationIcon = NavigationIcon.BACK;
        config.title = UIModel.getOrgDisplayName(user);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_user_message;
    }

    @Override
    public void findViewsId() {
        messageList = (RecyclerView) findViewById(R.id.messageList);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        // 15 dp, converted to pixels for this screen, is passed to the group decoration.
        ListGroupDecoration decoration = new ListGroupDecoration(DisplayUtils.dpToPx(this, 15), false);
        messageList.addItemDecoration(decoration);
        messageList.setHasFixedSize(true);
        // The adapter starts with null items until the search result arrives.
        adapter = new SearchAdapter(this, null);
        messageList.setAdapter(adapter);
    }

    @Override
    public void loadDataAndBindListeners() {
        // The search is limited to this session and the user's gid, with 0 and Integer.MAX_VALUE
        // as its numeric bounds.
        YDApiClient.INSTANCE.getModelManager().getSearchModel().searchMessagesByUser(sessionId, user.getGid(), 0, Integer.MAX_VALUE, new TaskCallback() {
            @Override
            public void onFinished(Object data) {
                onMessagesLoaded((List) data);
            }

            public void onMessagesLoaded(List messages) {
                List resultItems = new ArrayList();
                // Each result is cast to MessageIndexInfo and paired with the same user, so n
                // results give n items in the same order.
                for (Object message : messages) {
                    SearchUserMessageItem item = new SearchUserMessageItem();
                    item.setMessageIndexInfo((MessageIndexInfo) message);
                    item.setUserInfo(user);
                    resultItems.add(item);
                }
                // The whole item list is replaced and every row redrawn.
                adapter.setItems(resultItems);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }
}
