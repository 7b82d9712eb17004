/*
 * Shows one user's profile for the gid passed in the intent. It asks the org model for the user's
 * details and fills the header when a NOTIFICATION_USER_DETAIL for that gid arrives. Methods
 * marked NotificationHandler are registered by NotificationCenter.scanHandlers in setContentView
 * and cleared in onDestroy, and they carry all asynchronous results back into this screen. The
 * contact switch flips isContact at once and sends an add or remove request; the matching result
 * handler flips it back on failure. The action button creates a one-to-one session, and tapping
 * the avatar opens an enlarged preview fragment that the back key closes first.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.datastructure.tables.SessionInfo;
import im.xinda.youdu.datastructure.tables.UserInfo;
import im.xinda.youdu.fragment.AvatarPreviewFragment;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.lib.utils.StringUtils;
import im.xinda.youdu.loader.ImageLoader;
import im.xinda.youdu.model.AccountManager;
import im.xinda.youdu.model.ChatMsgConverter;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.navigation.Navigator;
import im.xinda.youdu.utils.ActionSheetUtils;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;
import im.xinda.youdu.utils.CommonUtils;
import im.xinda.youdu.utils.DensityUtils;
import im.xinda.youdu.widget.LargeHeadPortraitView;

import java.util.ArrayList;
import java.util.List;

public class UserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Gid of the user shown. It is read from the "gid" extra, with 0 when the extra is absent, and
     * is used to filter every notification.
     */
    private long gid;
    private long deptId;
    /**
     * Current state of the contact switch. It is seeded from ChatMsgConverter.isFreqUser and
     * flipped locally before the server confirms.
     */
    private boolean isContact;
    private Handler handler = new Handler();
    /**
     * Stays null until onUserDetail accepts a detail for this gid. onStateNotification does
     * nothing before then.
     */
    private UserInfo userInfo;
    private ListView listView;
    private ImageButton contactButton;
    private RelativeLayout phoneLayout;
    private LinearLayout emailLayout;
    private LinearLayout mobileLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout contactLayout;
    private View tmpView;
    private TextView nameText;
    private TextView stateText;
    private TextView orgText;
    private TextView mobileText;
    private TextView jobText;
    private TextView mailText;
    private TextView phoneText;
    private Button actionButton;
    private LargeHeadPortraitView headView;
    private ProgressBar progressBar;
    private Context context = this;

    /**
     * Created and added on the first avatar tap, then reused for later taps.
     */
    private AvatarPreviewFragment fragment;
    private FrameLayout fragmentContainer;

    @Override
    public String getTag() {
        return UserActivity.class.getSimpleName();
    }

    @Override
    public void setContentView() {
        // Handlers are registered before the layout is set, so detail and avatar notifications
        // posted during the later setup steps reach this screen.
        NotificationCenter.scanHandlers(this);
        setContentView(R.layout.activity_user);
    }

    @Override
    public void setToolbar() {
        setToolbar("个人详情", NavigationIcon.BACK);
    }

    @Override
    public void findViewIds() {
        fragmentContainer = (FrameLayout)findViewById(R.id.user_fragment_fl);

        listView = (ListView) findViewById(R.id.activity_user_listview);

        // Header inflated with no parent. It becomes part of the list through addHeaderView at the
        // end of this method.
        LinearLayout v = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.user_listview_head, null);
        mobileText = (TextView) v.findViewById(R.id.user_mobile);
        jobText = (TextView) v.findViewById(R.id.user_job);
        mailText = (TextView) v.findViewById(R.id.user_mail);
        orgText = (TextView) v.findViewById(R.id.user_org);
        phoneText = (TextView) v.findViewById(R.id.user_phone);
        contactButton = (ImageButton) v.findViewById(R.id.contact_button);
        tmpView = (View) v.findViewById(R.id.user_tmp);

        contactButton.setOnClickListener(this);

        contactLayout = (RelativeLayout) v.findViewById(R.id.contact_rl);
        mobileLayout = (LinearLayout) v.findViewById(R.id.mobile_rl);
        phoneLayout = (RelativeLayout) v.findViewById(R.id.phone_rl);
        emailLayout = (LinearLayout) v.findViewById(R.id.email_rl);

        mobileLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);

        nameText = (TextView) v.findViewById(R.id.user_name_textview);
        stateText = (TextView) v.findViewById(R.id.user_state_textview);
        headView = (LargeHeadPortraitView) v.findViewById(R.id.user_head_imageview);

        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_ll);
        actionButton = (Button) findViewById(R.id.activity_user_button);
        progressBar = (ProgressBar) findViewById(R.id.user_progressBar);

        actionButton.setOnClickListener(this);
        listView.addHeaderView(v);
        listView.setAdapter(null);
    }

    @Override
    public void bindDataAndSetListeners() {
        gid = getIntent().getLongExtra("gid", 0);
        deptId = getIntent().getLongExtra("deptId", 0);
        // On the signed-in user's own profile, the contact row, the tmp view and the bottom bar
        // with the action button are all hidden.
        if( gid == AccountManager.getInstance().getLastAccountInfo().GetGid() ) {
            tmpView.setVisibility(View.GONE);
            contactLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }

        // Only starts the request. The result comes back through the NOTIFICATION_USER_DETAIL
        // handler, onUserDetail.
        ModelLocator.getModelMgr().getOrgModel().getUserDetail(gid);
        headView.setClickable(true);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview opens 200 ms after the tap rather than at once.
                headView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFragment(headView);
                    }
                }, 200);
            }
        });
    }

    private void loadHeadImage() {
        // Uses this screen's gid, so it also works before onUserDetail has set userInfo.
        ImageLoader.getInstance().loadHead(headView, gid);
    }

    @Override
    public void setPart() {
        // The gid is passed as a decimal string. The download result arrives as
        // NEW_USER_AVATAR_DOWNLAODED and is handled below.
        ModelLocator.getModelMgr().getAvatarModel().checkHeadAndDownload("" + gid, true);
    }

    @NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
    private void onNewUserAvatarDownloaded(String userId) {
        // The notification carries the user id as a string, so gid 1024 matches only "1024".
        if(userId.equals(""+gid)) {
            loadHeadImage();
        }
    }


    @NotificationHandler(name = "FREQ_DATA_READY")
    public void stateCallback() {
        // Recomputes the switch once the frequent-user data is available, because the value read
        // in onUserDetail may have come too early.
        isContact = ChatMsgConverter.isFreqUser(gid);
        setContactImagebutton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.clearHandlers(this);
    }

    // Shows the enlarged avatar, starting from the on-screen bounds of the given view
    public void showFragment(View targetView) {
        if( fragment == null ) {
            fragment = new AvatarPreviewFragment();
            ((FragmentActivity)context).getSupportFragmentManager().beginTransaction().add(R.id.user_fragment_fl, fragment).commitAllowingStateLoss();
        }

        // A tap while the preview is already showing is ignored.
        if( !fragment.getIsShow() ) {
            fragment.setGid(gid);
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);
            int left = location[0];
            // The screen y is moved into the container's space by removing the status bar height.
            // For example, a view at screen y 300 with a 72 px status bar gives top 228.
            int top = location[1] - DensityUtils.getStatusBarHeight(context);
            Rect rect = new Rect(left, top, left + targetView.getWidth(), top + targetView.getHeight());

            // The container's own size, anchored at 0,0, is the area the preview grows into.
            Rect rootRect = new Rect(0, 0, fragmentContainer.getWidth(), fragmentContainer.getHeight());
            fragment.show(rect, rootRect);
        }
    }

    /**
     * Calls the fragment directly, so it is only valid after showFragment has created it.
     */
    public void close() {
        fragment.close(false);
    }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    public void onCreateSingleSessionSuccess(boolean success, SessionInfo session) {
        hideProgressBar();
        // A failed call or a null session both fall to the network hint. Success first closes the
        // chat, chat settings and department screens through CLOSE_ACTIVITY notifications, then
        // opens the new chat.
        if (success && session != null) {
            NotificationCenter.post("im.xinda.youdu.utils.BaseActivity.CLOSE_ACTIVITY", new Object[]{"ChatActivity"});
            NotificationCenter.post("im.xinda.youdu.utils.BaseActivity.CLOSE_ACTIVITY", new Object[]{"ChatSetActivity"});
            NotificationCenter.post("im.xinda.youdu.utils.BaseActivity.CLOSE_ACTIVITY", new Object[]{"DeptActivity"});
            Navigator.gotoChat(context, session.getSessionId());
            setResult(RESULT_OK);
            // Clears the window animation so this screen finishes without an exit transition.
            getWindow().setWindowAnimations(R.anim.none);
            finish();
        } else {
            showHint("创建会话失败，请检查网络", false);
        }
    }

    public void toggleContact() {
        isContact = !isContact;
        setContactImagebutton();
    }

    public void setContactImagebutton() {
        if (isContact) {
            contactButton.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
        } else {
            contactButton.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        // While the preview is showing, Back closes it and is reported as handled. Otherwise the
        // default behaviour runs.
        if( keyCode == KeyEvent.KEYCODE_BACK
                && fragment != null
                && fragment.getIsShow() ) {
            fragment.close(false);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        actionButton.setEnabled(false);
    }

    public void hideProgressBar() {
        // Skips the update when the views have not been looked up yet, which also leaves the
        // button state untouched.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            actionButton.setEnabled(true);
        }
    }

    @NotificationHandler(name = "ADD_FREQ_USERS_RESULT")
    public void addFreqUserCallback(long gid, boolean succ) {
        // Results for other users are ignored. The parameter shadows the field, so the field is
        // read through this.gid.
        if (gid != this.gid)
            return;
        if (!succ) {
            // isContact already holds the new state here, so it picks the message for the
            // attempted action before toggleContact reverts it. For example, switching on and
            // failing shows the add-failed text and then sets isContact back to false.
            String str = isContact ? "添加常用联系人失败" : "删除常用联系人失败";
            showHint(str + "，请检查网络", false);
            toggleContact();
        }
        else {
            loadHeadImage();
        }
    }

    @NotificationHandler(name = "REMOVE_FREQ_USERS_RESULT")
    public void removeFreqUserCallback(long gid, boolean succ) {
        if (gid != this.gid)
            return;
        if (!succ) {
            // Same flow as the add result: on failure the message follows the attempted state and
            // the switch is reverted.
            String str = isContact ? "添加常用联系人失败" : "删除常用联系人失败";
            showHint(str + "，请检查网络", false);
            toggleContact();
        } else {
            loadHeadImage();
        }
    }

    @Override
    public void onClick(final View v) {
        // Each contact row builds its own action list. When a row's text is empty, nothing is
        // added and no sheet appears.
        List<String> datas = new ArrayList<String>();
        String title = null;
        String detail = null;
        switch (v.getId()) {
            case R.id.phone_rl:
                detail = phoneText.getText().toString();
                if (detail.length() > 0) {
                    datas.add("呼叫");
                    // The SMS entry is offered only when checkMobile accepts the number, so the
                    // sheet has three or four entries.
                    if (CommonUtils.checkMobile(detail)) {
                        datas.add("发短信");
                    }
                    datas.add("复制");
                    datas.add("保存到通讯录");
                }
                title = "座机";
                break;
            case R.id.mobile_rl:
                detail = mobileText.getText().toString();
                if (detail.length() > 0) {
                    datas.add("呼叫");
                    if (CommonUtils.checkMobile(detail)) {
                        datas.add("发短信");
                    }
                    datas.add("复制");
                    datas.add("保存到通讯录");
                }
                title = "手机";
                break;
            case R.id.email_rl:
                detail = mailText.getText().toString();
                if (detail.length() > 0) {
                    datas.add("复制");
                    datas.add("发邮件");
                }
                title = "邮箱";
                break;
            case R.id.activity_user_button:
                // The button stays disabled until onCreateSingleSessionSuccess hides the progress
                // bar.
                showProgressBar();
                ModelLocator.getModelMgr().getSessionModel().createSingleSession(gid);
                break;
            case R.id.contact_button:
                // The switch changes before the request is sent. addFreqUserCallback or
                // removeFreqUserCallback reverts it on failure.
                isContact = !isContact;
                setContactImagebutton();
                if (isContact) {
                    ModelLocator.getModelMgr().getCollectionModel().addFreqUsers(gid);
                } else {
                    ModelLocator.getModelMgr().getCollectionModel().removeUsers(gid);
                }
                break;
            default:
                break;
        }
        // The action button and the contact switch leave datas empty, so they never open a sheet.
        if (datas.size() > 0) {
            ActionSheetUtils.showAction(context, title, detail, datas);
        }
    }

    @NotificationHandler(name = "kStateDicNotification")
    public void onStateNotification() {
        if (userInfo == null) {
            return;
        }

        stateText.setText(ChatMsgConverter.getUserState(userInfo.getGid()));
    }

    @NotificationHandler(name = "NOTIFICATION_USER_DETAIL")
    void onUserDetail(UserInfo u) {
        // Details for other users, such as ones requested by other screens, are ignored.
        if (u.getGid() != gid)
            return;
        userInfo = u;
        isContact = ChatMsgConverter.isFreqUser(gid);

        // A deleted user's bottom bar is hidden, which removes the action button.
        if (userInfo.isDeleted()) {
            bottomLayout.setVisibility(View.GONE);
        }

        loadHeadImage();
        nameText.setText(ChatMsgConverter.getOrgDisplayName(userInfo));
        stateText.setText(ChatMsgConverter.getUserState(userInfo.getGid()));

        setContactImagebutton();
        // Each contact field is filled only when the value passes its check: a non-empty phone, an
        // all-digit mobile, a non-empty email. Otherwise the layout's own text stays.
        if (!StringUtils.isEmptyOrNull(userInfo.getPhone()))
            phoneText.setText(userInfo.getPhone());
        if (DensityUtils.isAllDigtal(userInfo.getMobile()))
            mobileText.setText(userInfo.getMobile());
        // Job and department are resolved for the deptId extra, which is 0 when absent.
        jobText.setText(userInfo.getDisplayPosition(deptId));
        if (userInfo.getEmail() != null && userInfo.getEmail().length() != 0)
            mailText.setText(userInfo.getEmail());
        orgText.setText(userInfo.getDisplayDepartment(deptId));

        // Hands the gid to the state model. Later state changes reach this screen through the
        // kStateDicNotification handler.
        ModelLocator.getModelMgr().getStateModel().signUserState(userInfo.getGid());
    }
}
