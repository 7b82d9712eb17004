/*
 * Lists the account's clients in clientItems, lets the user log one out, and toggles a login
 * reminder and a new-message reminder. bindDataAndSetListeners starts three model requests; the
 * notification handlers below update the screen when their notifications are posted.
 * onFetchClients replaces the shared clientItems list and onDeviceKickout removes from it.
 * refreshView then uses its size to show one client on its own, show the full list, or close the
 * screen. Each reminder tap shows a loading dialog and disables its icon until the matching
 * handler reports the new state.
 */
package im.xinda.youdu.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.item.ClientItem;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.TimeUtils;
import im.xinda.youdu.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MultiClientManagerActivity extends BaseActivity implements View.OnClickListener {

    private ListView clientList;
    private ClientListAdapter clientAdapter;
    private ImageView loginNotificationIcon;
    private ImageView msgNotificationIcon;
    private LoadingDialog loadingDialog;

    private View singleClientView;
    private ImageView singleClientIcon;
    private TextView singleClientTitle;
    private TextView singleClientLoginTime;
    private TextView singleClientLogoutButton;
    private View bottomLayout;

    @Override
    public String getTag() {
        return null;
    }

    /**
     * Raw list of ClientItem shared by setClients, refreshView, onClick and onDeviceKickout. The
     * index kept in a logout button's tag points into it, so entries must not shift between
     * drawing and clicking.
     */
    List clientItems = new ArrayList<ClientItem>();

    @Override
    public void setContentView() {
        setContentView(R.layout.multi_client_manager);
    }

    @Override
    public void setToolbar() {
        setToolbar("登录管理", NavigationIcon.CLOSE);
    }

    @Override
    public void findViewIds() {
        clientList = (ListView) findViewById(R.id.lvNotification);
        loginNotificationIcon = (ImageView) findViewById(R.id.ivLoginNotification);
        msgNotificationIcon = (ImageView) findViewById(R.id.ivMsgNotification);

        singleClientView = findViewById(R.id.singleClientView);
        bottomLayout = findViewById(R.id.bottom_ll);

    }

    @Override
    public void bindDataAndSetListeners() {
        // Scans this activity for its @NotificationHandler methods. Every handler below uses views
        // or loadingDialog, so those must be assigned before a post arrives.
        NotificationCenter.scanHandlers(this);

        clientAdapter = new ClientListAdapter(this);
        clientList.setAdapter(clientAdapter);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setUnDismissable();

        loginNotificationIcon.setOnClickListener(this);
        msgNotificationIcon.setOnClickListener(this);

        // bottomLayout is hidden here, and nothing else in this class shows it again.
        bottomLayout.setVisibility(View.GONE);

        // fetch latest client list
        ModelLocator.getModelMgr().getOtherModel().fetchActiveClients(false, new ClientsFetchCallback(this));
        // fetch msg notification preference
        ModelLocator.getModelMgr().getSettingModel().getMsgRemindPreference(new MsgRemindCallback(this));
        // fetch login notification preference
        ModelLocator.getModelMgr().getSettingModel().getLoginRemindPreference(new LoginRemindCallback(this));
    }

    @Override
    public void setPart() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivLoginNotification: {
                // The icon stays disabled, blocking repeat taps, until onResetLoginNotifition
                // re-enables it and dismisses the dialog.
                loadingDialog.show("");
                loginNotificationIcon.setEnabled(false);
                toggleLoginRemind();
            }
            break;

            case R.id.ivMsgNotification: {
                loadingDialog.show("");
                msgNotificationIcon.setEnabled(false);
                toggleMsgRemind();
            }
            break;

            case R.id.btnLogout: {
                loadingDialog.show("正在退出登录");
                // The tag holds an index into clientItems, and showSingleClient stores 0 there. A
                // missing tag would make the int unboxing throw.
                int index = (int) v.getTag(R.id.tag_first);
                ClientItem clientItem = (ClientItem) clientItems.get(index);
                // The dialog stays up until onDeviceKickout dismisses it.
                ModelLocator.getModelMgr().getOtherModel().kickoutDevice(clientItem);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Both fields start false, so a tap before the first handler call asks for the preference to
     * be turned on.
     */
    private boolean msgRemindEnabled = false;
    private boolean loginRemindEnabled = false;

    @NotificationHandler(name = "kSetLoginNotification")
    final void onResetLoginNotifition(boolean isEnable) {
        loadingDialog.dismiss();

        // The posted value becomes the current state, so the next toggle asks for its opposite.
        loginRemindEnabled = isEnable;
        loginNotificationIcon.setEnabled(true);
        if (loginRemindEnabled)
            loginNotificationIcon.setImageResource(R.drawable.a12000_018);
        else
            loginNotificationIcon.setImageResource(R.drawable.a12000_017);

    }

    @NotificationHandler(name = "kSetNewMsgNotification")
    final void onResetMsgNotifition(boolean isEnable) {
        loadingDialog.dismiss();

        msgRemindEnabled = isEnable;
        msgNotificationIcon.setEnabled(true);

        if (msgRemindEnabled)
            msgNotificationIcon.setImageResource(R.drawable.a12000_016);
        else
            msgNotificationIcon.setImageResource(R.drawable.a12000_015);
    }

    /**
     * Sends the opposite of the last reported state. The field itself only changes when
     * kSetLoginNotification arrives.
     */
    private void toggleLoginRemind() {
        ModelLocator.getModelMgr().getSettingModel().setLoginRemindPreference(loginRemindEnabled ? false : true);
    }

    private void toggleMsgRemind() {
        ModelLocator.getModelMgr().getSettingModel().setMsgRemindPreference(msgRemindEnabled ? false : true);
    }

    private void setClients(List clients) {
        // clear followed by addAll replaces the contents in place. A null argument leaves the list
        // empty, and refreshView answers that by finishing the activity.
        clientItems.clear();
        if (clients != null)
            clientItems.addAll(clients);

        refreshView();
    }

    private boolean listShown = false;

    private void refreshView() {

        if (clientItems == null || clientItems.size() == 0) {
            finish();
        } else if (clientItems.size() == 1 && !listShown) {
            showSingleClient((ClientItem) clientItems.get(0));
        } else {
            listShown = true;

            clientList.setVisibility(View.VISIBLE);
            singleClientView.setVisibility(View.GONE);

            clientAdapter.notifyDataSetChanged();
        }
    }

    private void showSingleClient(ClientItem item) {
        clientList.setVisibility(View.GONE);
        singleClientView.setVisibility(View.VISIBLE);

        // The views inside singleClientView are looked up on each call rather than in findViewIds.
        singleClientIcon = (ImageView) singleClientView.findViewById(R.id.ivIcon);
        singleClientTitle = (TextView) singleClientView.findViewById(R.id.tvTitle);
        singleClientLoginTime = (TextView) singleClientView.findViewById(R.id.loginTime);
        singleClientLogoutButton = (TextView) singleClientView.findViewById(R.id.btnLogout);

        // Each known client type picks an icon and a title. Unknown types reuse the case-0 icon
        // with a generic title.
        switch (item.getClienType()) {
            case 0: {
                singleClientIcon.setImageResource(R.drawable.a12000_006);
                singleClientTitle.setText("Windows" + this.getResources().getString(R.string.app_name) + "已登录");
            }
            break;
            case 5: {
                singleClientIcon.setImageResource(R.drawable.a12000_014);
                singleClientTitle.setText("Mac版" + this.getResources().getString(R.string.app_name) + "已登录");
            }
            break;
            case 6: {
                singleClientIcon.setImageResource(R.drawable.a12000_007);
                singleClientTitle.setText("网页版" + this.getResources().getString(R.string.app_name) + "已登录");
            }
            break;
            case 8: {
                singleClientIcon.setImageResource(R.drawable.a12000_013);
                singleClientTitle.setText("RTX已登录");
            }
            break;
            default: {
                singleClientIcon.setImageResource(R.drawable.a12000_006);
                singleClientTitle.setText("未知设备已登录");
            }
        }
        if (item.getLoginTime() == 0)
            singleClientLoginTime.setVisibility(View.GONE);
        else {
            singleClientLoginTime.setVisibility(View.VISIBLE);
            // The login time is multiplied by 1000 to give milliseconds. The long literal makes
            // the multiply run in long, since about 1.5 billion times 1000 would overflow int.
            singleClientLoginTime.setText(TimeUtils.getFriendlyTimeString(item.getLoginTime() * 1000L, false));
        }
        // Index 0 matches the only entry, and onClick reads it back through R.id.tag_first.
        singleClientLogoutButton.setTag(R.id.tag_first, 0);
        singleClientLogoutButton.setOnClickListener(this);
    }

    @NotificationHandler(name = "kOnDeviceKickout")
    private void onDeviceKickout(String deviceID) {
        loadingDialog.dismiss();
        // Removes only the first item whose device id equals the posted one. If none matches, the
        // list is unchanged but refreshView still runs.
        for (int i = 0; i < clientItems.size(); i++) {
            ClientItem item = (ClientItem) clientItems.get(i);
            if (item.getDeviceId().equals(deviceID)) {
                clientItems.remove(item);
                break;
            }
        }
        refreshView();
    }

    @NotificationHandler(name = "FETCHACTIVECLIENTS")
    final void onFetchClients(List<ClientItem> data) {
        setClients(data);
    }
}
