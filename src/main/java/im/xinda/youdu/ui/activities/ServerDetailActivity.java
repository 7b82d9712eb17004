/*
 * Shows the saved server setting (buin, server, port) in the header of an otherwise empty list,
 * along with a logout action. Logout first clears that saved setting. An unauthenticated user is
 * sent straight to the logout navigation. Otherwise a loading dialog stays up until the
 * onLogoutResult notification arrives, and that handler dismisses it and navigates out.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.view.AppNavigator;

import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.model.YDLoginModel;

import im.xinda.youdu.R;

public class ServerDetailActivity extends BaseActivity {

    private TextView buinView;
    private TextView serverView;
    private TextView portView;
    private TextView logoutButton;

    private ServerInfo serverInfo;

    private ListView listView;

    private Context context = this;

    @Override
    public int getContentViewId() {
        return R.layout.activity_server_detail;
    }

    @Override
    public void findViewsId() {
        listView = (ListView) findViewById(R.id.server_list);

        View headView = View.inflate(context, R.layout.server_detail_header, null);
        buinView = (TextView) headView.findViewById(R.id.buin_text);
        serverView = (TextView) headView.findViewById(R.id.server_text);
        portView = (TextView) headView.findViewById(R.id.port_text);
        logoutButton = (TextView) headView.findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(v -> onLogoutClick(v));

        // The header is the list's only content; the adapter is null, so there are no rows.
        listView.addHeaderView(headView);
        listView.setAdapter(null);
    }

    private void onLogoutClick(View v) {
        // The server setting is cleared before logout starts, whether or not a session exists.
        YDLoginModel.getInstance().clearServerSetting();
        doLogout();
    }

    private void doLogout() {
        // With no authenticated session there is nothing to wait for, so navigation happens at
        // once.
        if (!YDLoginModel.isAuthed()) {
            AppNavigator.logout(ServerDetailActivity.this);
            return;
        }

        showLoadingDialog(getString(R.string.logging_out));
        YDLoginModel.getInstance().logout();
    }

    @Override
    public void loadDataAndBindListeners() {
        // Filled after findViewsId has created the header views that are written here.
        serverInfo = YDLoginModel.getInstance().getServerSetting();

        buinView.setText(serverInfo.buin);
        serverView.setText(serverInfo.server);
        portView.setText(serverInfo.port);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(R.string.server_detail_title);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void initSecondaryIfOvermuch() {
    }

    @NotificationHandler(name = "onLogoutResult")
    private void onLogout(int code) {
        dismissLoadingDialog();
        AppNavigator.logout(ServerDetailActivity.this);
    }
}
