/*
 * Lets the user pick group sessions and returns their ids as the "sessionIds" extra. Sessions come
 * from fetchAllMultiSessions and also from the FETCH_FREQ_SESSIONS notification handler, both of
 * which refill the adapter. The adapter holds the selection while the horizontal container shows
 * the chosen items. Item clicks update both. Removing an item from the container calls back into
 * onRemove, which updates the adapter. The confirm button's enabled state and count follow the
 * container.
 */
package im.xinda.youdu.activities;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.a.SessionSelectorAdapter;
import im.xinda.youdu.item.SessionInfo;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.Callback;
import im.xinda.youdu.model.ModelFacade;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.widget.ColorGradButton;
import im.xinda.youdu.widget.CustomHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SessionSeletorActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        CustomHorizontalScrollView.SelectedItemListener {

    SessionSelectorAdapter sessionAdapter;

    private ListView listView;

    private CustomHorizontalScrollView selectedContainer;

    View emptyView;
    ColorGradButton confirmButton;

    ArrayList<String> unSelectableIds;
    int maxSelect;

    @Override
    public boolean handleIntent(Intent intent) {
        // Reads from getIntent rather than the intent parameter.
        unSelectableIds = getIntent().getStringArrayListExtra("unSelectableIds");
        // With no extra, the limit is Integer.MAX_VALUE, which means no practical cap.
        maxSelect = getIntent().getIntExtra("maxSelect", Integer.MAX_VALUE);
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.sessions_selector;
    }

    @Override
    public void initSetting(TitleBarConfig config) {
        config.showTitle = true;
        config.title = "";
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void findViewIds() {
        listView = (ListView) findViewById(R.id.listView);

        confirmButton = (ColorGradButton) findViewById(R.id.confirmBtn);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the adapter's selected ids into an ArrayList so they can be placed in the
                // result intent.
                ArrayList<String> selectedIds = new ArrayList<>(sessionAdapter.getSelectedSessionIds());
                Intent returnIntent = new Intent();
                returnIntent.putExtra("sessionIds", selectedIds);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        selectedContainer = (CustomHorizontalScrollView) findViewById(R.id.selectedContainer);
        selectedContainer.setOnRemoveAllListener(this);
    }

    private void updateConfirmButton() {
        // The count comes from the container, so it must stay in step with the adapter's
        // selection.
        int selectedNum = selectedContainer.getSelectCount();
        if (selectedNum > 0) {
            confirmButton.setEnabled(true);
            // With three sessions chosen the button reads 确定(3); with none it is disabled and
            // reads 确定.
            confirmButton.setText(String.format("%s(%d)", "确定", selectedContainer.getSelectCount()));
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setText("确定");
        }
    }

    @Override
    public void bindDataAndSetListeners() {

        // Sets the real toolbar title, replacing the empty one from initSetting.
        setToolbar("全部群组", NavigationIcon.BACK);

        sessionAdapter = new SessionSelectorAdapter(this);
        sessionAdapter.setSelectable(true);
        sessionAdapter.setMaxSelect(maxSelect);
        // A missing list becomes an empty set, so every session is selectable.
        sessionAdapter.setUnSelectableIds(unSelectableIds == null ? new HashSet<String>() : new HashSet<String>(unSelectableIds));

        emptyView = LayoutInflater.from(this).inflate(R.layout.emptyview_nocontent, null);
        // The empty view is laid over the content at full width and height; it stays hidden until
        // a fetch returns no sessions.
        addContentView(emptyView, new AbsListView.LayoutParams(-1, -1));
        emptyView.setVisibility(View.GONE);
        ImageView emptyIcon = (ImageView) emptyView.findViewById(R.id.listview_empty_ic);

        TextView msgEmptyTip = (TextView) emptyView.findViewById(R.id.listview_empty_tip);
        msgEmptyTip.setText("暂无群组");

        listView.setAdapter(sessionAdapter);

        listView.setOnItemClickListener(this);

        // The matching stopProgressbar runs in onFetchSession after the sessions arrive.
        showProgressbar();

        ModelFacade.getModelMgr().getCollectionModel().fetchAllMultiSessions(true, new Callback<List<SessionInfo>>() {

            @Override
            public void onFinished(List<SessionInfo> info) {
                onFetchSession(info);
            }
        });
    }

    @Override
    public void setPart() {

    }

    /**
     * Also registered as the FETCH_FREQ_SESSIONS handler, so later notifications replace the list
     * and recheck the empty state.
     */
    @NotificationHandler(name = "FETCH_FREQ_SESSIONS")
    void onFetchSession(List<SessionInfo> info) {
        sessionAdapter.setSessionInfoList(info);
        updateEmptyView();
        stopProgressbar();
    }

    private void updateEmptyView() {
        if (sessionAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SessionInfo sessionInfo = sessionAdapter.getItem(position);
        // Sessions listed as unselectable do not respond to taps.
        if (unSelectableIds != null && unSelectableIds.contains(sessionInfo.getSessionId())) {
            // ignored
            return;
        }

        // Membership is checked before selectItem runs, so this decides whether the container item
        // is removed or added.
        if (sessionAdapter.getSelectedSessionIds().contains(sessionInfo.getSessionId())) {
            selectedContainer.deleteOldItem(sessionInfo.getSessionId());
        } else {
            selectedContainer.addNewItem(sessionInfo.getSessionId(), sessionInfo.getTitle());
        }

        sessionAdapter.selectItem(sessionInfo.getSessionId());

        updateConfirmButton();
    }

    @Override
    public void onRemoveAll() {
        if (sessionAdapter != null) {
            sessionAdapter.clear();
        }
    }

    @Override
    public void onRemove(Object Id) {
        // Called when an item is removed from the container, so the adapter's selection follows it
        // and the button updates.
        sessionAdapter.selectItem((String) Id);
        updateConfirmButton();
    }

}
