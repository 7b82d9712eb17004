package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.util.Base64;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.ui.adapter.EnterpriseSearchAdapter;

import java.util.Locale;

import app.chat.view.AppNavigator;
import im.xinda.youdu.R;

public class EnterpriseServerInfoSearchActivity extends BaseActivity {

    private MenuItem searchMenuItem;
    private ImageView clearButton;

    private boolean searchExpanded;
    private AutoCompleteTextView searchInput;
    private ListView resultList;
    private EnterpriseSearchAdapter adapter;
    private RelativeLayout errorLayout;
    private TextView errorText;

    /**
     * Set when a search or a logout starts and read by the matching result handler to measure how
     * long the loading dialog has been showing.
     */
    private long requestStartTime;

    @Override
    public void findViewsId() {

        resultList = findViewById(R.id.serverList);
        errorText = findViewById(R.id.errorText);

        errorLayout = findViewById(R.id.errorLayout);

        // The error area stays hidden until a failed fetch reveals it; doSearch hides it again for
        // each new query.
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_server_info_search;
    }

    @Override
    public void initSecondaryIfOvermuch() {
    }

    @Override
    public void initSetting(ToolbarConfig toolbarConfig) {
        toolbarConfig.title = getString(R.string.serverSearchTitle);
        toolbarConfig.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void loadDataAndBindListeners() {
        // Starts with no data, so the list stays empty until the first successful fetch replaces
        // this adapter.
        adapter = new EnterpriseSearchAdapter(this, null);
        resultList.setAdapter(adapter);
    }

    @Override
    public boolean handleIntent(Intent intent) {


        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.server_search, menu);

        searchMenuItem = menu.findItem(R.id.actionSearch);


        SearchView sv = (SearchView) searchMenuItem.getActionView();
        // Opens the search field already expanded, so the user can type straight away without
        // tapping the icon.
        sv.setIconified(false);

        ChatViewUtils.INSTANCE.styleSearchView(this, sv);
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                searchExpanded = false;
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                searchExpanded = true;
                return true;
            }
        });

        // Looks up the SearchView's inner text field and close button by their appcompat ids, so
        // the hint can be restyled and clearing can be taken over.
        searchInput = sv.findViewById(R.id.search_src_text);

        clearButton = sv.findViewById(R.id.search_close_btn);
        // The clear button starts hidden; doSearch shows it only after a non-empty query has been
        // submitted.
        clearButton.setVisibility(View.GONE);

        searchInput.setHint(getString(R.string.serverSearchHint));
        searchInput.setHintTextColor(colorOf(R.color.searchHint));

        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only submission sends a request, since onQueryTextChange consumes edits without
                // searching. Locale.ROOT keeps the lowercasing independent of the device language.
                doSearch(query.toLowerCase(Locale.ROOT));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        // Replaces the SearchView's own close handling, so a tap only empties the text and does
        // not collapse the view.
        clearButton.setOnClickListener(this::clearSearchInput);

        return true;
    }

    private void clearSearchInput(View v) {
        String text = searchInput.getText().toString();
        if (text.length() != 0) {
            searchInput.setText("");
        }
    }

    private void doSearch(String text) {
        showLoadingDialog(getString(R.string.searching));
        requestStartTime = System.currentTimeMillis();
        errorLayout.setVisibility(View.GONE);
        // An empty submitted query still sends a request but leaves the clear button hidden.
        clearButton.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);

        YDLoginModel.getInstance().fetchServerInfo(text);
    }


    /**
     * success tells how to read data: a JSON object with a message field on failure, or a JSON
     * array of server objects on success.
     */
    @NotificationHandler(name = "kFetchServerInfoSucc")
    private void onServerInfoFetched(boolean success, String data) {

        // keep the loading dialog visible for at least one second
        long passedTime = System.currentTimeMillis() - requestStartTime;
        long delayMills = 1000 - passedTime;
        // For example, a reply after 300 ms gives a 700 ms delay, while a reply after 1500 ms
        // gives -500, clamped to 0 so the task runs at once.
        delayMills = Math.max(0, delayMills);

        TaskManager.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() {
                dismissLoadingDialog();
                if (!success) {
                    String message = JSON.parseObject(data).getString("message");
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(message);
                } else {
                    JSONArray array = JSON.parseArray(data);
                    // A fresh adapter is built for every successful reply rather than updating the
                    // old one.
                    adapter = new EnterpriseSearchAdapter(EnterpriseServerInfoSearchActivity.this, array);
                    resultList.setAdapter(adapter);
                }

            }
        }, delayMills);
    }

    public void doLogout() {

        // Without an authenticated session it navigates out at once, with no dialog and no wait
        // for onLogoutResult.
        if (!YDLoginModel.isAuthed()) {
            AppNavigator.logout(this);
            return;
        }

        showLoadingDialog(getString(R.string.loggingOut));

        requestStartTime = System.currentTimeMillis();

        LoginActivity.showDisconnect = YDLoginModel.isAuthed();
        YDLoginModel.getInstance().logout();
    }

    @NotificationHandler(name = "onLogoutResult")
    private void onLogout(int code) {

        // Uses the same one-second minimum as the search reply. The result code is not read, so
        // navigation happens whatever the outcome.
        long passedTime = System.currentTimeMillis() - requestStartTime;
        long delayMills = 1000 - passedTime;
        delayMills = Math.max(0, delayMills);

        TaskManager.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() {
                dismissLoadingDialog();
                AppNavigator.logout(EnterpriseServerInfoSearchActivity.this);
            }
        }, delayMills);
    }

    /**
     * Parsing, checking and saving run on the global executor, and only the visible reaction is
     * posted back to the main executor.
     */
    public void onTouch(JSONObject server) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                Pair<Integer, ServerInfo> pair = null;
                try {
                    // Each field is read as a string and trimmed. A missing field or a non-numeric
                    // buin or port throws, and the catch below turns that into code 1.
                    int buin = Integer.parseInt(server.getString("buin").trim());
                    String host = server.getString("addr").trim();
                    int port = Integer.parseInt(server.getString("port").trim());
                    String org = server.getString("name").trim();

                    // The descriptor renames addr to host and name to org, with buin and port
                    // stored as numbers.
                    JSONObject serverInfo = new JSONObject();
                    serverInfo.put("buin", buin);
                    serverInfo.put("port", port);
                    serverInfo.put("host", host);
                    serverInfo.put("org", org);

                    // The JSON text is Base64-encoded with NO_WRAP, so no line breaks end up
                    // inside the URL.
                    String url = "youdu_server://" + new String(Base64.encode(serverInfo.toJSONString().getBytes(),
                            Base64.NO_WRAP));

                    pair = YDApiClient.INSTANCE.getModelManager().getOtherModel().checkServerInfo(url, true);
                    // Only code 0 leads to saving and then to logout.
                    if (pair.first == 0) {
                        YDApiClient.INSTANCE.getModelManager().getOtherModel().saveServerInfo(url, pair.second);
                    }
                } catch (Exception e) {
                    pair = new Pair<>(1, null);
                }

                // The inner task needs an effectively final copy, because pair is reassigned in
                // the catch block.
                Pair<Integer, ServerInfo> finalPair = pair;
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        // Code 1 means invalid input or a failure during parsing or checking, and
                        // 2 means the check failed; any other code falls through with no feedback.
                        switch (finalPair.first) {
                            case 1:
                                showHint(getString(R.string.serverInfoInvalid), false);
                                break;
                            case 2:
                                showHint(getString(R.string.serverInfoCheckFailed), false);
                                break;
                            case 0:
                                doLogout();
                                break;
                        }
                    }
                });
            }
        });

    }
}
