/*
 * Shows the signed-in user's own profile. A header view, filled by bindUserInfo, is the only
 * content of a list that has no adapter, and tapping the avatar opens ProfileFragment over the
 * screen. The user is the last account from AccountManager: findViewIds requests its detail, and
 * onUserDetail stores and binds it when the matching gid arrives. Tapping the portrait row asks
 * whether avatar changes are allowed and offers camera or album. The answer arrives in
 * onAvatarSwitch, handleAvatarClick checks it, and an album pick continues to the avatar editor in
 * onActivityResult.
 */
package im.xinda.youdu.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;

import im.xinda.youdu.R;
import im.xinda.youdu.datastructure.tables.UserInfo;
import im.xinda.youdu.fragment.ProfileFragment;
import im.xinda.youdu.helper.IPermissionsCallback;
import im.xinda.youdu.helper.Navigator;
import im.xinda.youdu.helper.PermissionHelper;
import im.xinda.youdu.jgapi.AccountInfo;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.lib.utils.StringUtils;
import im.xinda.youdu.loader.ImageLoader;
import im.xinda.youdu.model.AccountManager;
import im.xinda.youdu.model.ChatMsgConverter;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.DensityUtils;
import im.xinda.youdu.widget.EllipsizingTextView;
import im.xinda.youdu.widget.HeadPortraitView;

import java.util.HashMap;

/**
 * 个人信息界面
 */
public class ProfileActivity extends BaseActivity {

    private FrameLayout fragmentContainer;
    private ListView listView;
    /**
     * Set to this in the constructor; used for the action sheet, the fragment manager and the
     * status bar height.
     */
    private Context context;
    private View headerView;
    private LinearLayout portraitLayout;
    private TextView userNameView, mobileView, phoneView, mailView, orgView, jobView;
    private HeadPortraitView headView;
    private AccountInfo accountInfo;
    private UserInfo userInfo;
    private ProfileFragment profileFragment;

    boolean avatarServiceReady = false;
    /**
     * Starts true, so avatar changes are allowed until an ISAVATARSERVICEAVAILABLE reply says
     * otherwise.
     */
    boolean allowAvatarChange = true;

    public ProfileActivity() {
        context = this;
    }

    @Override
    public void setContentView() {
        NotificationCenter.scanHandlers(this);
        setContentView(R.layout.activity_profile);
    }

    @Override
    public void setToolbar() {
        setToolbar(getResources().getString(R.string.profile), NavigationIcon.BACK);
    }

    @Override
    public String getTag() {
        return "ProfileActivity";
    }

    @Override
    public void findViewIds() {
        fragmentContainer = (FrameLayout) findViewById(R.id.user_fragment_fl);
        listView = (ListView) findViewById(R.id.listView);
        headerView = LayoutInflater.from(this).inflate(R.layout.profile, null);
        userNameView = (TextView) headerView.findViewById(R.id.userName);
        mobileView = (TextView) headerView.findViewById(R.id.user_mobile);
        phoneView = (TextView) headerView.findViewById(R.id.user_phone);
        mailView = (EllipsizingTextView) headerView.findViewById(R.id.user_mail);
        orgView = (TextView) headerView.findViewById(R.id.user_org);
        jobView = (TextView) headerView.findViewById(R.id.user_job);
        portraitLayout = (LinearLayout) headerView.findViewById(R.id.portraitLL);
        headView = (HeadPortraitView) headerView.findViewById(R.id.user_head_imageview);

        accountInfo = AccountManager.getInstance().getLastAccountInfo();
        // The detail arrives asynchronously in onUserDetail, which sets userInfo. Until then,
        // bindUserInfo and onAvatarChanged have no user to read.
        ModelLocator.getModelMgr().getOrgModel().getUserDetail(accountInfo.GetGid());
    }

    @Override
    public void bindDataAndSetListeners() {
        // Added as a non-selectable header; the null adapter leaves the header as the list's only
        // row.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(null);

        headView.setClickable(true);
        headView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFragment(headView);
            }
        });
        portraitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reply updates allowAvatarChange asynchronously, so a choice made quickly may
                // still see the previous value.
                ModelLocator.getModelMgr().getAvatarModel().isAvatarServiceAvailable(null);
                // Item 0 is the camera and item 1 the album, the paths of handleAvatarClick.
                ActionSheet.createBuilder(context, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                handleAvatarClick(allowAvatarChange, index);
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }
                        }).show();
            }
        });

        ModelLocator.getModelMgr().getAvatarModel().isAvatarServiceAvailable(null);
    }

    /**
     * Refuses with a hint when changes are disallowed. Path 0 checks camera permissions (request
     * code 3) before the camera opens in permissionsCallback. Path 1 opens the album, whose result
     * comes back with request code 2. Any other index does nothing.
     */
    void handleAvatarClick(boolean allowAvatarChange, int path) {
        if (!allowAvatarChange) {
            showHint("管理员已禁止修改头像", false);

            return;
        }
        switch (path) {
            case 0://camera
                PermissionHelper.checkPermission(permissionsCallback, PermissionHelper.CAMERA_PERMISSIONS, 3, true);
                break;
            case 1://gallery
                Navigator.gotoAlbum(ProfileActivity.this, true, 1, false, "确定", 2);
                break;
        }
    }

    @Override
    public void setPart() {

    }

    /**
     * 头像下载成功后的回调，重新加载数据
     */
    @NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
    private void onNewUserAvatarDownloaded(String gid) {
        // The gid arrives as a string, so it is compared with the account gid turned into text.
        // Binding waits until onUserDetail has set userInfo.
        String userID = "" + AccountManager.getInstance().getLastAccountInfo().GetGid();
        if (gid.equals(userID) && userInfo != null) {
            bindUserInfo();
        }
    }

    /**
     * Requires userInfo to be set. The mobile number is shown only when it is all digits, and the
     * phone number is blank when empty or null.
     */
    private void bindUserInfo() {
        ImageLoader.getInstance().loadHead(headView, userInfo.getGid());
        userNameView.setText(ChatMsgConverter.getOrgDisplayName(userInfo));
        mobileView.setText(DensityUtils.isAllDigtal(userInfo.getMobile()) ? userInfo.getMobile() : "");
        phoneView.setText(!StringUtils.isEmptyOrNull(userInfo.getPhone()) ? userInfo.getPhone() : "");
        mailView.setText(userInfo.getEmail());
        orgView.setText(userInfo.getDisplayDepartment());
        jobView.setText(userInfo.getDisplayPosition());
    }

    /**
     * 用户详情获取成功后，关联到控件上
     */
    @NotificationHandler(name = "NOTIFICATION_USER_DETAIL")
    void onUserDetail(UserInfo user) {
        // Details for other users are ignored; only the account's own gid is kept and shown.
        if (user.getGid() == accountInfo.GetGid()) {
            userInfo = user;
            bindUserInfo();
        }
    }

    @NotificationHandler(name = "ISAVATARSERVICEAVAILABLE")
    void onAvatarSwitch(boolean isAvailable) {
        avatarServiceReady = true;
        allowAvatarChange = isAvailable;
    }

    /**
     * 显示用户信息详情对话框
     */
    public void showFragment(View v) {
        // The fragment is added once and reused. Each show passes the tapped view's bounds,
        // measured below the status bar, and the container's bounds. For example, a 100x100 view
        // at screen (40, 300) with a 50-pixel status bar gives mapRect (40, 250, 140, 350).
        if (profileFragment == null) {
            profileFragment = new ProfileFragment();
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.user_fragment_fl, profileFragment).commitAllowingStateLoss();
        }

        if (!profileFragment.getIsShow()) {
            profileFragment.setGid(accountInfo.GetGid());

            //获取控件在屏幕的位置(mapRect)
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1] - DensityUtils.getStatusBarHeight(context);
            Rect mapRect = new Rect(left, top, left + v.getWidth(), top + v.getHeight());
            Rect parentRect = new Rect(0, 0, fragmentContainer.getWidth(), fragmentContainer.getHeight());
            profileFragment.show(mapRect, parentRect);
        }
    }

    /**
     * Expects showFragment to have created profileFragment first.
     */
    public void close() {
        profileFragment.close(false);
    }

    /**
     * 返回键被按下事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the open fragment first and consumes the key; otherwise the normal handling
        // runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && profileFragment != null && profileFragment.getIsShow()) {
            profileFragment.close(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
    void onAvatarChanged(String gid) {
        if (userInfo == null) {
            return;
        }
        ImageLoader.getInstance().loadHead(headView, userInfo.getGid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled, and super is called only for them. For request 2, the first
        // picked path, under key "path0", goes to the avatar editor when the count in "size" is
        // non-zero.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2: {
                    int size = data.getIntExtra("size", 0);
                    if (size != 0) {
                        Navigator.gotoEditAvatar(this, data.getStringExtra("path" + 0));
                    }
                    break;
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The camera opens only if every returned permission is granted. A null or empty result also
     * opens it.
     */
    private IPermissionsCallback permissionsCallback = new IPermissionsCallback() {
        @Override
        public void onPermissionsRequestResult(HashMap<String, Boolean> permissionsGrantResult, int requestCode) {
            if (permissionsGrantResult != null && permissionsGrantResult.size() > 0) {
                boolean flag = true;
                for (String value : permissionsGrantResult.keySet()) {
                    if (!permissionsGrantResult.get(value)) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    Navigator.gotoCamera(ProfileActivity.this, Navigator.REQUEST_CAMERA);
                }
            } else {
                Navigator.gotoCamera(ProfileActivity.this, Navigator.REQUEST_CAMERA);
            }
        }
    };

    @Override
    public IPermissionsCallback getPermissionsCallback() {
        return permissionsCallback;
    }
}
