/*
 * Lets the user search for an enterprise server by name from a toolbar SearchView. Once the server
 * info is fetched, it logs the current account out and opens the login screen. Submitting a query
 * shows a loading dialog and calls AccountManager.fetchServerInfo. The answer arrives through the
 * kFetchServerInfoSucc handler, which on success parses the payload and runs onTouch, which then
 * calls doLogout. The logout result comes back through onLogoutResult and opens login. Both
 * handlers delay their step until about one second has passed since lastSearchTime, so the dialog
 * stays up that long even when a reply is fast.
 */
package im.xinda.youdu.activities;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.R;
import im.xinda.youdu.adapter.ServerInfoAdapter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.widget.LoadingDialog;
import im.xinda.youdu.model.AccountManager;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.lib.executor.GlobalExecutor;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.helper.Navigator;

public class EnterpriseServerInfoSearchActivity extends BaseActivity {

    ListView listView;
    boolean searchOpened;
    TextView tipsView;

    RelativeLayout noResultLayout;

    LoadingDialog loadingDialog;

    ServerInfoAdapter adapter;

    private MenuItem searchMenuItem;
    /**
     * Start time of the current search or logout. Both result handlers read it to work out how
     * long the loading dialog has already been shown.
     */
    private long lastSearchTime;

    AutoCompleteTextView searchText;
    private ImageView closeButton;

    @Override
    public String getTag() {
        return "EnterpriseServerInfoSearchActivity";
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_enterprise_search);
        // Done once the layout is set; onDestroy undoes it with clearHandlers.
        NotificationCenter.scanHandlers(this);
    }

    @Override
    public void setToolbar() {
        setToolbar("二维码搜索", NavigationIcon.BACK);
    }


    @Override
    public void findViewIds() {
        listView = (ListView) findViewById(R.id.listview);

        tipsView = (TextView) findViewById(R.id.tips);

        noResultLayout = (RelativeLayout) findViewById(R.id.result_no_rl);
        noResultLayout.setVisibility(View.GONE);
    }

    @Override
    public void bindDataAndSetListeners() {

        adapter = new ServerInfoAdapter(this, null);

        listView.setAdapter(adapter);
    }


    @Override
    public void setPart() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.clearHandlers(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_search, menu);
        searchMenuItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Shows the search field already expanded instead of as a collapsed icon.
        searchView.setIconified(false);

        // Track whether the search action view is expanded
        MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        searchOpened = true;
                        return true;
                    }

                    // Returning false asks the framework not to collapse the action view, though
                    // searchOpened is still reset.
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        searchOpened = false;
                        return false;
                    }
                });

        // get the search text
        searchText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // Stays hidden until a non-empty query is submitted; search() toggles it.
        closeButton.setVisibility(View.GONE);
        searchText.setHint("企业名称搜索");
        searchText.setHintTextColor(getResources().getColor(R.color.text_gary));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                search(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (TextUtils.isEmpty(s)) {
                    return true;
                }
                return false;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText.setText("");
            }
        });

        return true;
    }

    /**
     * The result comes back through fecthServerInfo, not as a return value. setUnDismissable is
     * applied only once, when the dialog is first created.
     */
    private void search(String searchCode) { // 点击搜索键后触发
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setUnDismissable();
        }
        loadingDialog.show("正在搜索");

        lastSearchTime = System.currentTimeMillis();

        noResultLayout.setVisibility(View.GONE);
        closeButton.setVisibility(searchCode.length() != 0 ? View.VISIBLE : View.GONE);

        AccountManager.getInstance().fetchServerInfo(searchCode);

    }

    /**
     * Acts only if a search has created the dialog. The delay is 1000 ms minus the elapsed time,
     * floored at 0: a reply 300 ms after the search waits 700 ms, and one after 1500 ms runs at
     * once. On success the dialog stays up and logURL4Share is parsed as a JSON object for
     * onTouch; on failure the dialog is just dismissed.
     */
    @NotificationHandler(name = "kFetchServerInfoSucc")
    private void fecthServerInfo(final boolean isSucc, final String logURL4Share) {
        if (loadingDialog != null) {
            long timepass = System.currentTimeMillis() - lastSearchTime;
            GlobalExecutor.getMainExecutor().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isSucc) {
                        onTouch(JSONObject.parseObject(logURL4Share));
                    } else {
                        loadingDialog.dismiss();
                    }
                }
            }, Math.max(0L, 1000L - timepass));
        }

    }

    /**
     * Sets loginStatus to 0 on the parsed object on the global executor, then starts doLogout on
     * the main thread.
     */
    public void onTouch(final JSONObject contact) {
        GlobalExecutor.getGlobalExecutor().post(new Runnable() {

            @Override
            public void run() {
                contact.put("loginStatus", 0);
                GlobalExecutor.getMainExecutor().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doLogout();
                    }
                }, 0L);
            }
        });
    }


    /**
     * If the last account is not authenticated there is nothing to log out, so it goes straight to
     * login. Otherwise it reuses the dialog with new text and restarts lastSearchTime, so
     * onLogout's one-second minimum is measured from the logout rather than the search.
     */
    public void doLogout() {
        if (!AccountManager.getInstance().getLastAccountInfo().IsAuthed()) {
            Navigator.gotoLogin(EnterpriseServerInfoSearchActivity.this);
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setUnDismissable();
        }
        loadingDialog.show("正在退出登录");

        lastSearchTime = System.currentTimeMillis();
        LoginActivity.serverSettingChanged = AccountManager.getInstance().getLastAccountInfo().IsAuthed();
        ModelLocator.getAppModel().logOut();
    }

    @NotificationHandler(name = "onLogoutResult")
    private void onLogout(final int result) {
        if (loadingDialog != null) {
            long timepass = System.currentTimeMillis() - lastSearchTime;
            GlobalExecutor.getMainExecutor().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Navigator.gotoLogin(EnterpriseServerInfoSearchActivity.this);
                }
            }, Math.max(0L, 1000L - timepass));
        }
    }

}
