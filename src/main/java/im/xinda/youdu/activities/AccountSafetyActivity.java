/*
 * Shows the signed-in account's display name, buin and mobile number in a list header with a
 * logout button. User info is looked up by the last account's gid, and the header views are filled
 * in the lookup callback. Logout goes through a confirm dialog and an undismissable loading
 * dialog, then calls the app model's logOut. The onLogoutResult notification closes that dialog
 * and opens the login screen. Handlers are registered in setContentView and cleared in onDestroy.
 */
package im.xinda.youdu.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.app.YouduApp;
import im.xinda.youdu.b.HintDialog;
import im.xinda.youdu.datastructure.tables.UserInfo;
import im.xinda.youdu.f.Navigator;
import im.xinda.youdu.jgapi.AccountInfo;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.AccountManager;
import im.xinda.youdu.model.ChatMsgConverter;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.model.ServerConfigManager;
import im.xinda.youdu.model.UserDbModel;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;
import im.xinda.youdu.widget.LoadingDialog;

public class AccountSafetyActivity extends BaseActivity implements OnClickListener{
    private ListView listView;
    private View headerView;

    UserInfo userInfo;
    AccountInfo accountInfo;

    private TextView nameText;
    private TextView buinText;
    private TextView phoneText;
    LoadingDialog loadingDialog;

    @Override
    public void setContentView() {
        NotificationCenter.scanHandlers(this);
        setContentView(R.layout.account);
    }

    @Override
    public String getTag() {
        return "AccountSafetyActivity";
    }

    @Override
    public void setToolbar() {
        setToolbar(getResources().getString(R.string.accountSafety),NavigationIcon.BACK);
    }

    @Override
    public void findViewIds() {
        // The header is inflated without a parent; it is attached to the list below, so views are
        // looked up on it directly.
        headerView = LayoutInflater.from(this).inflate(R.layout.account_view,null);

        listView = (ListView)findViewById(R.id.listView);

        Button logout = (Button) headerView.findViewById(R.id.logoutButton);
        logout.setOnClickListener(this);

        nameText = (TextView)headerView.findViewById(R.id.tvName);
        buinText = (TextView)headerView.findViewById(R.id.tvBuin);
        phoneText = (TextView)headerView.findViewById(R.id.tvPhone);

        listView.addHeaderView(headerView);
        // With a null adapter the list shows only the header that was added just before.
        listView.setAdapter(null);
    }

    @Override
    public void bindDataAndSetListeners() {
        // The last account supplies both the gid for the user lookup and the buin shown in
        // initToolbarViews.
        accountInfo = AccountManager.getInstance().getLastAccountInfo();
        UserDbModel model = ModelLocator.getModelMgr().getOrgModel();
        // The views are filled only when the callback delivers a user; until then they keep their
        // layout text.
        model.getUserInfoById(accountInfo.GetGid(), new UserDbModel.CallBack() {
            @Override
            public void onGetUserInfo(UserInfo aUserInfo) {
                userInfo  = aUserInfo;
                initToolbarViews();
            }
        });


    }

    @Override
    public void setPart() {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.logoutButton:
                showLogoutConfirm();
                break;
        }
    }

    /**
     * Fills nothing when the lookup gave no user. The phone comes from ServerConfigManager rather
     * than from userInfo and is left unchanged when null.
     */
    final void initToolbarViews(){
        if(userInfo != null){
            buinText.setText(String.valueOf(accountInfo.GetBuin()));
            nameText.setText(ChatMsgConverter.getOrgDisplayName(userInfo));

            String phoneNumber = ServerConfigManager.getInstance().getAccountInfo().getMobile();
            if(phoneNumber != null){
                phoneText.setText(phoneNumber);
            }
        }

    }

    private void showLogoutConfirm(){
        // The dialog is attached to YouduApp.currentActivity() rather than to this instance.
        HintDialog confirm_dialog = new HintDialog(YouduApp.currentActivity());
        confirm_dialog.setContent("退出后将收不到消息提醒，确认退出登录？")
                .setTitle("提示")
                .setOneButton("确定")
                .setTwoButton("取消")
                .setDialogButtonClick(new HintDialog.DialogButtonClick() {
                    @Override
                    public void clickOne(HintDialog hintDialog) {
                        hintDialog.dismiss();
                        logout();
                    }

                    @Override
                    public void clickTwo(HintDialog hintDialog) {
                        hintDialog.dismiss();
                    }
                })
                .show();
    }

    final void logout(){
        // Created once and reused on repeated logouts; it cannot be dismissed by the user, so the
        // screen stays blocked until onLogout closes it.
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setUnDismissable();
        }
        loadingDialog.show("正在退出登录");
        // The outcome comes back asynchronously as the onLogoutResult notification handled below.
        ModelLocator.getAppModel().logOut();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with scanHandlers in setContentView, so this instance stops receiving
        // notifications once destroyed.
        NotificationCenter.clearHandlers(this);
    }

    @NotificationHandler(name = "onLogoutResult")
    private void onLogout(int result){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            Navigator.gotoLogin(AccountSafetyActivity.this);

        }
    }
}
