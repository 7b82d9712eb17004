/*
 * Runs a chat screen for an assistant session: it loads message history through the assistant
 * model into a MessageAdapter-backed list, sends text, images and log files, and reacts to
 * NotificationCenter events about new, failed, deleted or oversized messages. The bottom area
 * switches between a bar of configured menu buttons and an input bar, and inside the input bar
 * between the soft keyboard, an emoji pager and a "more" pager; the flags keyboardOpen, moreOpen
 * and expressOpen record which panel is up, and the show and close methods keep them consistent.
 * Paging is tracked by firstMsgId, startMsgId and endMsgId, which load seeds and updateMsgInfos
 * widens as results arrive. setupMenuButtons reads menuSize computed in setContentView, and load
 * reads the sessionId set in setToolbar, so those hooks must run in that order.
 */
package im.xinda.youdu.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.ClipboardManager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionsheet.ActionSheet;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.R;
import im.xinda.youdu.adapter.ExpressPagerAdapter;
import im.xinda.youdu.adapter.MessageAdapter;
import im.xinda.youdu.adapter.MoreGridAdapter;
import im.xinda.youdu.adapter.ViewListPagerAdapter;
import im.xinda.youdu.datastructure.tables.MessageInfo;
import im.xinda.youdu.datastructure.tables.SessionInfo;
import im.xinda.youdu.dialog.SearchIndexHelper;
import im.xinda.youdu.fragment.PhotoPreviewFragment;
import im.xinda.youdu.helper.Navigator;
import im.xinda.youdu.helper.SettingsStore;
import im.xinda.youdu.item.ChatMsgInfo;
import im.xinda.youdu.item.ImageAttachmentItem;
import im.xinda.youdu.item.MenuItem;
import im.xinda.youdu.item.UploadCfg;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.lib.utils.StringUtils;
import im.xinda.youdu.loader.ImageLoadHelper;
import im.xinda.youdu.loader.ImageLoader;
import im.xinda.youdu.loader.ImageLoader.Flag;
import im.xinda.youdu.model.AccountManager;
import im.xinda.youdu.model.ChatMsgConverter;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.service.SessionNotifier;
import im.xinda.youdu.utils.AnimationHelper;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;
import im.xinda.youdu.utils.DensityUtils;
import im.xinda.youdu.utils.MenuConfig;
import im.xinda.youdu.widget.GuidePoint;
import im.xinda.youdu.widget.SubMenuPopup;
import im.xinda.youdu.widget.YDRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves every button, telling them apart by view id, and one onTouch serves both the
 * message list and the input field.
 */
public class AppSessionActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Activity alias passed to dialogs, the clipboard service, Navigator and DensityUtils helpers.
     */
    Context context = this;// 上下文
    /**
     * Created on the thread that builds the activity; used to delay panel opening until the
     * keyboard has gone.
     */
    private Handler handler = new Handler();// 客户端Handler
    MenuConfig menuConfig;// 菜单项
    private int menuSize;// 菜单项数量
    private boolean keyboardOpen;// 键盘是否打开
    private boolean moreOpen;// 更多是否打开
    private boolean expressOpen;// 表情是否打开
    /**
     * Height of contentLayout captured in openKeyBoard; closeKeyBoard subtracts the current height
     * from it to measure the keyboard.
     */
    private int heightBeforeKeyboard;
    private LinearLayout inputLayout;
    private LinearLayout inputButtonLayout;
    /**
     * Guards showPhotoFragment so the preview fragment is added to the container only once.
     */
    private boolean photoFragmentAdded;// 是否添加imageFragment
    private PhotoPreviewFragment photoFragment;// 图片查看Fragment
    /**
     * maxMsgId taken from this session's record in the deleted-session list; when unpulled is set,
     * load raises startMsgId to at least this value.
     */
    private long deletedMaxMsgId;
    boolean unpulled;// 删除会话是否未拉取
    /**
     * Shared with the preview fragment; showPhotoFragment hands it the merged image list before
     * each show.
     */
    private ImageLoadHelper loadHelper = new AppSessionImageLoadHelper(this);// 图片加载器
    /**
     * When true, openKeyBoard switches the window to ADJUST_RESIZE instead of showing
     * keyboardBackground; closeKeyBoard sets it back to false.
     */
    private boolean adjustResizeMode;// 是否使用ADJUST_RESIZE模式
    /**
     * Send ids recorded by resendMessage; sendMsgCallback matches an incoming message against
     * them, updates the row as a resend and removes the entry.
     */
    private List resendIds = new ArrayList<Long>();// 重发消息Id
    /**
     * Time of the last accepted bar animation, read and updated by canShowAnimation.
     */
    private long lastAnimationTime;
    /**
     * Static reference to the input field, reassigned every time findViewIds runs.
     */
    public static EditText editText;
    private Button menuButtonOne;// 最左Button
    private Button menuButtonTwo;// 中间Button
    private Button menuButtonThree;// 最右Button
    private FrameLayout fragmentContainer;
    /**
     * Recreated empty in load; showPhotoFragment trims its tail and appends the adapter's images
     * before handing it to loadHelper.
     */
    private List imageList; // 图片预览时的图片列表

    @Override
    public String getTag() {
        return "AppSessionActivity";
    }

    @Override
    public void setContentView() {
        // Resets the preview flag and announces the chat screen before the layout is set.
        ChatPhotoPreviewActivity.previewShowing = false;
        NotificationCenter.post("ON_CHAT");
        setContentView(R.layout.activity_app_session);
        // Registers this activity's @NotificationHandler methods; onDestroy removes them with
        // clearHandlers.
        NotificationCenter.scanHandlers(this);
        // Menu definition held inline as JSON with a single button of type view carrying a name
        // and a url; MenuConfig parses it and menuSize drives how many button slots
        // setupMenuButtons shows.
        String string = "{\n" +
                "     \"button\":[\n" +
                "     {  \n" +
                "          \"type\":\"view\",\n" +
                "          \"name\":\"云桥使用指南\",\n" +
                "          \"url\":\"http://assistant.example/mobile/helper-guide.html\"\n" +
                "      }]\n" +
                " }";
        JSONObject json = JSONObject.parseObject(string);
        menuConfig = new MenuConfig(json);
        menuSize = menuConfig.getMenuSize();
    }

    @Override
    public void setToolbar() {
        setToolbar("云桥小助手", NavigationIcon.BACK);
        // Session id comes from the launching intent's "sessionId" extra; load, the notification
        // handlers and onResume all compare against it.
        sessionId = getIntent().getStringExtra("sessionId");
        // Chat image loading events go to this activity's listener until onDestroy unregisters the
        // CHAT flag.
        ImageLoader.getInstance().register(Flag.CHAT, new AppSessionImageLoaderListener(this));// 注册图片加载器
    }

    @Override
    public void findViewIds() {
        recyclerView = (YDRecyclerView) securityFindViewById(R.id.app_session_recyclerview);// 聊天列表
        editText = (EditText) securityFindViewById(R.id.app_session_edittext);// 输入栏
        sendButton = (Button) securityFindViewById(R.id.app_session_send);// 发送按钮
        addButton = (ImageButton) securityFindViewById(R.id.app_session_add);// 更多按钮
        smileButton = (ImageButton) securityFindViewById(R.id.app_session_smile);// 表情按钮
        keyboardButton = (ImageButton) securityFindViewById(R.id.app_session_keyboard);// 键盘按钮
        contentLayout = (RelativeLayout) securityFindViewById(R.id.contain_ll);// contentLayout
        moreBar = (RelativeLayout) securityFindViewById(R.id.app_session_bottom_bar_more);// 更多bar
        expressBar = (RelativeLayout) securityFindViewById(R.id.app_session_bottom_bar_tool);// 表情bar
        keyboardBackground = (RelativeLayout) securityFindViewById(R.id.app_session_keyboard_background_fl);// 键盘遮罩
        expressPoint = (GuidePoint) securityFindViewById(R.id.app_session_express_point);// 表情页指示点
        expressPager = (ViewPager) securityFindViewById(R.id.express_viewpager);// 表情viewPager
        morePager = (ViewPager) securityFindViewById(R.id.app_session_more_viewpager);// 更多viewPager
        inputLayout = (LinearLayout)securityFindViewById(R.id.app_session_input_ll);// 输入栏
        inputButtonLayout = (LinearLayout)securityFindViewById(R.id.app_session_button_ll);// buttonLayout
        inputToggleButton = (ImageButton)securityFindViewById(R.id.app_session_button);
        fragmentContainer = (FrameLayout)securityFindViewById(R.id.app_session_fragment_contain);
        // Runs after all other lookups because it needs menuSize, which setContentView has already
        // computed.
        setupMenuButtons();
    }
    // 菜单按钮共用同一id，点击时按按钮对象区分
    private void setupMenuButtons(){
        LinearLayout btnLayoutOne = (LinearLayout)securityFindViewById(R.id.app_session_button_one);
        // Each slot is hidden when menuSize is below its 1-based position, so a menuSize of 2
        // shows the first two slots and hides the third.
        if (menuSize < 1) {
            btnLayoutOne.setVisibility(View.GONE);
        } else {
            menuButtonOne = (Button) DensityUtils.securityFindViewById(btnLayoutOne, R.id.app_session_menu_button);
            // Every menu button gets id MENU_BUTTON_ONE so onClick reaches one case; the label is
            // still read by that button's own index.
            menuButtonOne.setId(MENU_BUTTON_ONE);
            menuButtonOne.setText(menuConfig.getName(MENU_BUTTON_ONE));
            menuButtonOne.setOnClickListener(this);
        }
        LinearLayout btnLayoutTwo = (LinearLayout)securityFindViewById(R.id.app_session_button_two);
        if (menuSize < 2) {
            btnLayoutTwo.setVisibility(View.GONE);
        } else {
            menuButtonTwo = (Button) DensityUtils.securityFindViewById(btnLayoutTwo, R.id.app_session_menu_button);
            // Same id as the first button; onClick compares view references to recover index 1,
            // while the label here uses MENU_BUTTON_TWO.
            menuButtonTwo.setId(MENU_BUTTON_ONE);
            menuButtonTwo.setText(menuConfig.getName(MENU_BUTTON_TWO));
            menuButtonTwo.setOnClickListener(this);
        }
        LinearLayout btnLayoutThree = (LinearLayout)securityFindViewById(R.id.app_session_button_three);
        if (menuSize < 3) {
            btnLayoutThree.setVisibility(View.GONE);
        } else {
            menuButtonThree = (Button) DensityUtils.securityFindViewById(btnLayoutThree, R.id.app_session_menu_button);
            // Shares the common id as well; its label and click index are MENU_BUTTON_THREE.
            menuButtonThree.setId(MENU_BUTTON_ONE);
            menuButtonThree.setText(menuConfig.getName(MENU_BUTTON_THREE));
            menuButtonThree.setOnClickListener(this);
        }
    }

    @Override
    public void bindDataAndSetListeners() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Keeps up to 20 off-screen message views cached so scrolling back does not rebind them.
        recyclerView.setItemViewCacheSize(20);
        // Add animation of 1 ms and change animation of 0 ms make new and updated rows appear
        // without a visible transition.
        recyclerView.getItemAnimator().setAddDuration(1l);
        recyclerView.getItemAnimator().setChangeDuration(0l);
        sendButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        smileButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        editText.setOnTouchListener(this);
        editText.addTextChangedListener(new AppSessionTextWatcher(this));
        expressPager.setAdapter(new ExpressPagerAdapter(this));
        expressPager.setOnPageChangeListener(new AppSessionExpressPageListener(this));
        // The more pager has one page: a grid whose icons and labels are paired by index as photo,
        // camera and log.
        List morelist = new ArrayList<View>();
        RelativeLayout moreview = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.more_gridview, null);
        GridView gridv = (GridView) moreview.findViewById(R.id.more_gridview);
        List arr = new ArrayList<Integer>();
        arr.add(R.drawable.tab_add_photo_icon);
        arr.add(R.drawable.tab_add_camera_icon);
        arr.add(R.drawable.tab_add_file_icon);
        List arr_text = new ArrayList<String>();
        arr_text.add("图片");
        arr_text.add("拍照");
        arr_text.add("日志");
        gridv.setAdapter(new MoreGridAdapter(this, 0, arr, arr_text));
        morelist.add(moreview);
        morePager.setAdapter(new ViewListPagerAdapter(this, morelist));
        // Creates messageAdapter here, before the refresh listener is attached, so pulls and
        // callbacks always find an adapter.
        bindListView();

        inputToggleButton.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.app_session_swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.logo_blue));
        // A pull on the refresh layout is handled by AppSessionRefreshListener.
        refreshLayout.setOnRefreshListener(new AppSessionRefreshListener(this));
    }

    // 加载本地历史记录
    private void loadNativeMessages(final long position, final int offset) {
        // Asks the assistant model for locally stored messages around position, limited by offset;
        // the callback receives both values to continue paging.
        ModelLocator.getModelMgr().getAssistantModel().findNativeMessageInfos(position, offset,
                new AppSessionNativeMessagesCallback(this, position, offset));
    }

    // 加载消息
    final void loadPreviousMessages(final boolean showError) {
        // Runs only when loadingHistory is set and no error is being shown; loadingHistory is
        // cleared before the range request so a second pull cannot issue an overlapping one.
        if (loadingHistory && !showError) {
            // Once startMsgId has reached firstMsgId the tracked range is exhausted, so further
            // history comes from local storage in steps of 20.
            if (startMsgId <= firstMsgId) {
                // 加载本地的历史记录
                loadNativeMessages(startMsgId, 20);
            } else {
                // Window of up to 20 ids below startMsgId, clamped at firstMsgId; for example
                // firstMsgId 100 and startMsgId 130 give 110 to 130, while startMsgId 110 gives
                // 100 to 110.
                long oldFirstMsgId = Math.max(firstMsgId, startMsgId - 20L);
                long oldLastMsgId = startMsgId;
                loadingHistory = false;
                loadMessagesInRange(showError, oldFirstMsgId, oldLastMsgId);
            }
        }
    }

    // 加载消息
    private void loadMessagesInRange(final boolean sync, final long begin, final long end) {
        // The callback is constructed with end before begin, unlike this method's parameters.
        ModelLocator.getModelMgr().getAssistantModel().findMessageInfos(begin, end,
                new AppSessionMessagesCallback(this, end, begin, sync));
    }

    private void loadDeletedSessionInfo() {
        // Scans the deleted-session records and stops at the first one for this session; with no
        // match, deletedMaxMsgId and unpulled keep their earlier values.
        for (JSONObject sessionIdItem: (List<JSONObject>) ModelLocator.getModelMgr().getDataManager().getCollectionDataManager().getDeletedSessionIds()) {
            if (sessionIdItem.getString("sessionId").equals(this.sessionId)) {
                deletedMaxMsgId = sessionIdItem.getLongValue("maxMsgId");
                // getBoolean can return null, and unboxing null into the primitive field would
                // throw, so the value is assigned only when present.
                if (sessionIdItem.getBoolean("unpulled") != null) {
                    this.unpulled = sessionIdItem.getBoolean("unpulled");
                }
                break;
            }
        }
    }

    public void load() {
        // Clears rows left from a previous load before the new range is requested.
        if (messageAdapter != null) {
            messageAdapter.getListMsgInfo().clear();
        }
        sessionInfo = ModelLocator.getModelMgr().getSessionModel().findSessionInfo(sessionId);
        long nativeFirstMsgId = ModelLocator.getModelMgr().getDataManager().getSessionSqliteManager().findNativeFirstMsgId(sessionId);
        // A local first id of 0 becomes -1 so that the session's own first id always wins the max
        // below.
        if (nativeFirstMsgId == 0){
            nativeFirstMsgId = -1;
        }
        loadDeletedSessionInfo();
        // Example: local first 0 (so -1), session first 50, max shown 200 and max msg 210 give
        // firstMsgId 50, startMsgId max(50, 180) = 180 and endMsgId 210.
        firstMsgId = Math.max(nativeFirstMsgId, sessionInfo.getFirstMsgId());
        startMsgId = Math.max(firstMsgId, sessionInfo.getMaxShowId() - 20L);
        endMsgId = sessionInfo.getMaxMsgId();
        if (unpulled) {
            // Continuing the example, an unpulled deleted record with maxMsgId 195 moves
            // startMsgId to 195 so older deleted messages stay hidden.
            startMsgId = Math.max(deletedMaxMsgId, startMsgId);
        }
        // Keeps endMsgId at or above startMsgId so the requested range is never inverted.
        endMsgId = Math.max(startMsgId, endMsgId);
        loadingHistory = false;
        loadingFlag = false;

        imageList = new ArrayList();
        // Image attachments from startMsgId onward are fetched asynchronously to feed the photo
        // preview list.
        ModelLocator.getModelMgr().getAttachmentModel().findImageMessageAttachmentInfo(sessionId, startMsgId,
                new AppSessionImageAttachmentCallback(this));
        ModelLocator.getModelMgr().getAssistantModel().findMessageInfos(startMsgId, endMsgId,
                new AppSessionLoadCallback(this));
        // The session title replaces the fixed toolbar title set in setToolbar.
        getSupportActionBar().setTitle(sessionInfo.getTitle());
    }
    /**
     * Returns a Pair of the count of non-null entries and the converted messages that are neither
     * deleted nor already in the adapter; for [m1, null, deleted m3, m4 already shown] it returns
     * 3 and [m1], and a null array gives 0 and an empty list.
     */
    private Pair convertMessages(MessageInfo[] messageInfos) {
        List<ChatMsgInfo> msgInfoList = new ArrayList<ChatMsgInfo>();
        if (messageInfos == null) {
            return new Pair(0, msgInfoList);
        }
        // Deleted messages are counted here even though they are skipped below.
        int count = 0; // count is total number of found messages
        for (int i = 0; i < messageInfos.length; i++) {
            if (messageInfos[i] != null) {
                ++count;
            }
            if (messageInfos[i] == null || messageInfos[i].isDeleted()) {
                continue;
            }
            if (messageAdapter == null || !messageAdapter.contain(messageInfos[i].getMsgId())) {
                msgInfoList.add(ChatMsgConverter.toChatMsgInfo(messageInfos[i]));
            }
        }
        return new Pair(count, msgInfoList);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removes any pending system notification for this session as soon as it becomes visible.
        SessionNotifier.getInstance().cancel(sessionId);// 取消通知
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this session as the one on screen while resumed; onPause sets it back to null.
        SessionNotifier.currentSessionId = sessionId;
    }


    @NotificationHandler(name = "RECEIVE_NEW_MSG")
    public void sendMsgCallback(MessageInfo messageInfo, final boolean isReceivedMessage) {
        // The event is broadcast for all sessions, so messages of other sessions are ignored.
        if (!messageInfo.getSessionId().equals(sessionId)) {
            return;
        }
        final ChatMsgInfo chatMsgInfo = ChatMsgConverter.toChatMsgInfo(messageInfo);
        if (photoFragment != null) {
            photoFragment.setSmoothClose(false);
        }
        // Only messages carrying a positive msgId mark the session as read.
        if (messageInfo.getMsgId() > 0) {
            setIsRead();
        }
        if (AccountManager.getInstance().getLastAccountInfo().GetGid() == messageInfo.getSender()) {
        }
        // endMsgId only grows, and the session info mirrors it so later loads start from the
        // newest id.
        endMsgId = Math.max(endMsgId, messageInfo.getMsgId());// 更新最后一条消息的msgId
        sessionInfo.setMaxMsgId(endMsgId); // 更新sessionInfo
        // A message whose id matches a recorded resend updates its existing row and returns, so it
        // is not added a second time.
        for (int i = 0; i < resendIds.size(); i++) {
            if (((Long) resendIds.get(i)).equals(messageInfo.getId())) {
                messageAdapter.updateForResend(messageInfo.getId());// 更新为重发
                resendIds.remove(i);
                return;
            }
        }
        // Received messages go through addMsgInfo at 0 and the user's own pending sends are
        // appended at the end; either way the list scrolls to its last item.
        if (isReceivedMessage || messageInfo.getMsgState() == MessageInfo.MsgState.MSG_PENDING.getValue()) {
            // 添加新消息到列表
            List<ChatMsgInfo> messageInfos = new ArrayList<>();
            messageInfos.add(chatMsgInfo);
            if (isReceivedMessage) {
                messageAdapter.addMsgInfo(messageInfos, 0);
            } else {
                messageAdapter.addMsgInfoToEnd(chatMsgInfo);
            }
            // A pending send also posts a tip carrying the message text.
            if (messageInfo.getMsgState() == MessageInfo.MsgState.MSG_PENDING.getValue()) {
                NotificationCenter.post("NOTIFICATION_PENDDING_SEND_TIP", messageInfo.getSessionId(),
                        chatMsgInfo.getUiTextInfo().getContent());
            }
            recyclerView.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
        } else {
            // Any other state updates the existing row by its local id and server msgId; success
            // and failure are handled, every other state is ignored.
            if (messageInfo.getMsgState() == MessageInfo.MsgState.MSG_SUCC.getValue()) {
                messageAdapter.updateForSendMessage(true, messageInfo.getId(), messageInfo.getMsgId());
            } else if (messageInfo.getMsgState() == MessageInfo.MsgState.MSG_FAIL.getValue()) {
                messageAdapter.updateForSendMessage(false, messageInfo.getId(), messageInfo.getMsgId());
                NotificationCenter.post("NOTIFICATION_FAIL_SEND_TIP", messageInfo.getSessionId(),
                        chatMsgInfo.getUiTextInfo().getContent());
            }
        }
    }

    /**
     * Merges a page of messages in one of three modes: isFirst merges and widens both ends of the
     * range, neither flag prepends older messages and moves startMsgId down, and isLast appends
     * and sets endMsgId.
     */
    public void updateMsgInfos(boolean isFirst, boolean isLast, long firstMsgId, long lastMsgId, List<ChatMsgInfo> chatMsgInfos) {
        int changedCount = 0;
        boolean isFirstRefresh = false;
        // An adapter that was empty before this call means the first fill, which jumps to the end
        // instead of nudging.
        if (messageAdapter.getItemCount() == 0) {
            isFirstRefresh = true;
        }
        // 处理消息更新或新增
        if (isFirst) {
            changedCount = messageAdapter.addMsgInfo(chatMsgInfos, 0);
            this.startMsgId = Math.min(this.startMsgId, firstMsgId);
            this.endMsgId = Math.max(this.endMsgId, lastMsgId);
        } else {
            if (!isLast) {
                changedCount = messageAdapter.addMsgInfoToHead(chatMsgInfos);
                this.startMsgId = firstMsgId;
            } else {
                messageAdapter.addMsgInfoToEnd(chatMsgInfos);
                this.endMsgId = lastMsgId;
            }
        }
        if (isFirstRefresh) {
            recyclerView.scrollToEnd();
        } else {
            // After rows were added while the list already had content, scrolls up by 42 dp so the
            // newly added messages start to show; appends leave changedCount at 0 and do not
            // scroll.
            if (changedCount > 0) {
                recyclerView.smoothScrollBy(0, -DensityUtils.dip2px(this, 42));
            }
        }
    }

    public void bindListView() {
        // msgInfos is the list the adapter is built on; it is created only if missing so an
        // existing list is reused.
        if (msgInfos == null) {
            msgInfos = new ArrayList();
        }
        messageAdapter = new MessageAdapter(this, msgInfos);
        messageAdapter.setOnItemClickListener(new AppSessionItemClickListener(this));
        // Touches on the list reach onTouch, which closes any open panel.
        recyclerView.setOnTouchListener(this);
        recyclerView.setAdapter(messageAdapter);
        // Starts at the last item, which is -1 when the list is still empty.
        recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    private void setImageList(List list) {
        // Replaces the preview list while holding the lock of the list object being replaced.
        synchronized (imageList) {
            imageList = list;
        }
    }

    @Override
    public void setPart() {
        // The window starts in ADJUST_NOTHING; the keyboard methods later switch modes as panels
        // open and close.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        load();
        setBottomViewToKeyboardHeight();
        setIsRead();
        // Read state and polling are started after load so the session info and range exist first.
        ModelLocator.getModelMgr().getAssistantModel().initPollData();
    }

    // 设置已读
    public void setIsRead() {
        ModelLocator.getModelMgr().getAssistantModel().setIsRead();
    }

    // 重发对话框
    public void showResendDialog(final int position) {
        // The dialog's button handler receives the row position so it can resend that message.
        new SearchIndexHelper(context).setContent("重新发送消息").setOneButton("确定").setTwoButton("取消").setTitle("提示")
                .setDialogButtonClick(new AppSessionResendClickListener(this, position)).show();
    }

    // 长按事件
    public void onItemLongClick(final ChatMsgInfo msgInfo, String item) {

        // Actions are matched by their Chinese labels: forward opens the share screen, copy puts
        // the text on the clipboard, delete asks for confirmation.
        if (item.equals("转发")) {
            Navigator.gotoShare(context, sessionId, msgInfo.getMsgId(), 7);
        } else if (item.equals("复制")) {
            // Uses the legacy android.text ClipboardManager, whose setText stores plain text.
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(msgInfo.getUiTextInfo().getContent());
            showHint("复制成功");
        } else if (item.equals("删除")) {
            // Deletion itself happens in the sheet's listener; this only asks whether to delete
            // the message on this device.
            ActionSheet.createBuilder(context, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setTag("删除本机消息")
                    .setOtherButtonTitles("删除本机消息")
                    .setCancelableOnTouchOutside(true)
                    .setListener(new AppSessionDeleteSheetListener(this, msgInfo)).show();

        }
    }

    // 在keyboard以后运行runnable
    private void postAfterKeyboard(Runnable runnable) {
        // With the keyboard up, it is closed and the runnable waits 85 ms; otherwise the runnable
        // is queued for the next loop pass.
        if (keyboardOpen) {
            closeKeyBoard();
            handler.postDelayed(runnable, 85);
        } else {
            handler.post(runnable);
        }
    }

    @NotificationHandler(name = "DELETE_SINGLE_MESSAGE")
    private void onMessageInfoDeleted(String sessionId, long msgId) {
        // The row is removed only when the deletion belongs to this session.
        if (this.sessionId.equals(sessionId)) {
            messageAdapter.remove(msgId);
            showHint("该消息记录已经在本机删除");
        }
    }

    @NotificationHandler(name = "NOTIFICATION_FILE_TOO_LARGE")
    private void notifyFileTooLarge(String sid, UploadCfg cfg) {
        if (sessionId.equals(sid)) {
            String tip = cfg.getTip();
            // Shows the upload config's tip, or a fixed too-large message when that tip is empty
            // or null.
            showHint(StringUtils.isEmptyOrNull(tip) ? "文件过大,发送过大" : tip, false);
        }
    }

    // 展示图片预览fragment
    public void showPhotoFragment(int position, View smallView) {
        // The fragment is created and added once; commitAllowingStateLoss lets the add go through
        // even after state has been saved.
        if (!photoFragmentAdded) {// 如果fragment没有加载
            photoFragment = new PhotoPreviewFragment();
            photoFragment.setLoadHelper(loadHelper);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(R.id.app_session_fragment_contain, photoFragment).commitAllowingStateLoss();
            photoFragmentAdded = true;
        }
        if (!photoFragment.getIsShow()) {
            int[] location = new int[2];
            smallView.getLocationOnScreen(location);// 获取小图在屏幕中的位置

            int locX = location[0];
            // Screen y is shifted by the status bar height so the thumbnail rectangle matches the
            // fragment container's coordinates.
            int locY = location[1] - DensityUtils.getStatusBarHeight(context);
            Rect rectSmall = new Rect(locX, locY, locX + smallView.getWidth(), locY + smallView.getHeight());
            photoFragment.setSmoothClose(true);
            photoFragment.setShowDownloadButton(false);
            photoFragment.setShowMoreButton(true);
            Pair<List, Integer> pair = messageAdapter.getImageList(position, 0);
            List imgList = imageList;
            // Drops entries from the tail whose msgId is above startMsgId, stopping at the first
            // one at or below it, because those images are supplied by the adapter's list instead.
            for (int j = imgList.size() - 1; j >= 0 && ((ImageAttachmentItem) imgList.get(j)).getMsgId() > this.startMsgId; --j) {
                imgList.remove(j);
            }
            int oldSize = imgList.size();
            for (int i = 0; i < pair.first.size(); ++i) {
                imgList.add(pair.first.get(i));
            }
            loadHelper.setList(imgList);
            Rect rectFull = new Rect(0, 0, fragmentContainer.getWidth(), fragmentContainer.getHeight());
            photoFragment.show(rectSmall, rectFull);
            // The adapter index is offset by the kept prefix; with 5 stored images, 2 trimmed and
            // the tapped image at index 1 of the adapter list, the position is 3 + 1 = 4.
            photoFragment.setPosition(oldSize + pair.second);
        }
    }

    public void closePhotoFragment() {
        // Assumes showPhotoFragment has already created the fragment.
        photoFragment.close();
    }

    /**
     * Indices into menuConfig that also serve as the shared view id of the menu buttons.
     */
    private static final int MENU_BUTTON_ONE = 0;
    private static final int MENU_BUTTON_TWO = 1;
    private static final int MENU_BUTTON_THREE = 2;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_session_send:
                sendText2();
                break;
            case R.id.app_session_add:
                // The add and smile buttons toggle: pressing again while their panel is open
                // returns to the keyboard.
                if (moreOpen) {
                    showKeyBoard();
                } else {
                    showMorePage();
                }
                break;
            case R.id.app_session_smile:
                if (expressOpen) {
                    showKeyBoard();
                } else {
                    showExpressPage();
                }
                break;
            case R.id.app_session_button:
                showInputBar();
                break;
            case R.id.app_session_keyboard:
                showMenuBar();
                break;
            case MENU_BUTTON_ONE:
                List<MenuItem> menuItems = new ArrayList<>();
                int index;
                // The shared id cannot tell the buttons apart, so the index comes from comparing
                // the view with each stored button, defaulting to 0.
                if (view == menuButtonOne) {
                    index = MENU_BUTTON_ONE;
                } else if (view == menuButtonTwo) {
                    index = MENU_BUTTON_TWO;
                } else if (view == menuButtonThree) {
                    index = MENU_BUTTON_THREE;
                } else {
                    index = MENU_BUTTON_ONE;
                }
                List<String> menuNameList = menuConfig.getSubMenuNameList(index);
                // Priority is sub-menu first, then a click entry that shows its key as a hint,
                // then a view entry that opens its url.
                if (menuConfig.haveSubMenu(index)) {
                    showSubMenu(view, index, menuNameList);
                } else if (menuConfig.isClick(index)) {
                    showHint(menuConfig.getKey(index));
                } else if (menuConfig.isView(index)) {
                    Navigator.gotoUrl(this, menuConfig.getUrl(index));
                }
                break;
        }
    }

    public void show() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes one layer per press in order: more page, emoji page, keyboard, then the
        // photo preview, whose save-to-album tip is closed before the preview itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (moreOpen) {
                closeMorepage();
                return true;
            } else if (expressOpen) {
                closeExpressPage();
                return true;
            } else if (keyboardOpen) {
                closeKeyBoard();
                return true;
            } else if (photoFragment != null && photoFragment.getIsShow()) {
                if (photoFragment.getIsShowSaveAlbumTip()) {
                    photoFragment.closeShowAlbum();
                    return true;
                } else {
                    closePhotoFragment();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showInputBar() {
        // Throttled so a second toggle within 300 ms cannot start overlapping bar animations.
        if (!canShowAnimation()) {
            return;
        }
        inputLayout.setVisibility(View.VISIBLE);
        // The button bar slides out over 150 ms while the input bar slides in over 300 ms.
        AnimationHelper.setBottomOut(inputButtonLayout, 150);
        AnimationHelper.setBottomIn(inputLayout, 300);
    }

    public boolean canShowAnimation() {
        long now = System.currentTimeMillis();
        // Calls at 1000 ms and 1200 ms: the second returns false and leaves the timestamp at 1000,
        // so the next accepted call is at 1300 ms or later.
        if (now - lastAnimationTime < 300) {
            return false;
        } else {
            lastAnimationTime = now;
            return true;
        }
    }

    public void showMenuBar() {
        if (!canShowAnimation()) {
            return;
        }
        // Every open panel is closed first so nothing remains up behind the menu bar.
        closeAll();
        inputButtonLayout.setVisibility(View.VISIBLE);
        AnimationHelper.setBottomOut(inputLayout, 150);
        AnimationHelper.setBottomIn(inputButtonLayout, 300);
    }

    private void showSubMenu(View view, int index, List<String> nameList) {
        List<MenuItem> menuItems = new ArrayList<>();
        for (int i = 0; i < nameList.size(); i++) {
            menuItems.add(new MenuItem(0, nameList.get(i)));
        }
        SubMenuPopup menuWindow = new SubMenuPopup(context, menuItems, new AppSessionSubMenuClickListener(this, index));
        int popupWidth = menuWindow.getPopupWindow().getWidth();
        int minGap = DensityUtils.dip2px(context, 15);
        int offset = 0;
        // A wider popup is centred on the button: popup 300 and button 200 give offset 50, then it
        // is pushed left if it would pass the screen edge and clamped so it never starts left of x
        // 0.
        if (popupWidth > view.getWidth()) {
            offset = (popupWidth - view.getWidth()) / 2;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int right = DensityUtils.getDeviceWidth(context) - minGap;
            if (left - offset + menuWindow.getPopupWindow().getWidth() > right) {
                // Example with left 600, screen 720, offset 50 and popup 300: 600 - 50 + 300 = 850
                // exceeds the right limit, so offset grows by 850 - 720 to 180 and the popup
                // starts at 420.
                offset = offset + (left - offset + menuWindow.getPopupWindow().getWidth() - DensityUtils.getDeviceWidth(context));
            }
            if (left - offset < 0) {
                offset = left;
            }
        } else if (popupWidth < view.getWidth() - minGap) {
            // A popup narrower than the button by more than minGap gets a negative offset,
            // shifting it right to centre; popup 100 and button 200 give -50.
            offset = (popupWidth - view.getWidth()) / 2;
        }
        // The negative y moves the drop-down up by its own height plus the button's, so it opens
        // above the button.
        menuWindow.getPopupWindow().showAsDropDown(view, -offset, -menuWindow.getHeight() - view.getHeight());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean flag = false;
        switch (view.getId()) {
            case R.id.app_session_recyclerview:
                // Returns false after closing panels so the list still scrolls.
                closeAll();
                break;
            case R.id.app_session_edittext:
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Lifting or cancelling a touch on the field reopens the keyboard with
                        // force set, after resetting the keyboard state.
                        relocationAndShowKeyboard(true);
                        break;
                    default:
                        break;
                }
                flag = super.onTouchEvent(motionEvent);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; any other result is passed to the superclass without handling.
        if (resultCode == -1) {
            closeMorepage();
            boolean orig = false;
            if (data != null) {
                orig = data.getBooleanExtra("isOrig", false);
            }
            switch (requestCode) {
                case 2:
                    // The picker returns a count plus extras path0 to pathN-1, each sent as an
                    // image with the shared isOrig flag.
                    int size = data.getIntExtra("size", 0);
                    for (int i = 0; i < size; i++) {
                        String path = data.getStringExtra("path" + i);
                        sendImage2(path, orig);
                    }
                    if (size != 0) {
                        recyclerView.scrollToEnd();
                    }
                    break;
                case 1:
                    // A camera shot opens a single-photo preview of the saved file under request
                    // code 5, whose result is handled below.
                    Navigator.gotoSinglePhoto(context,
                            Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + ChatActivity.cameraPhotoName, "发送", 5);
                    break;
                case 5:
                    String path = data.getStringExtra("path");
                    // A photo confirmed from that preview is always sent as a non-original image.
                    sendImage2(path, false);
                    break;
                case 9:
                    // Moves the open preview to the position returned by the caller.
                    int position = data.getIntExtra("position", 0);
                    if (photoFragment != null) {
                        photoFragment.scrollTo(position);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        SessionNotifier.currentSessionId = null;
        // The keyboard is closed when leaving, which also records its measured height.
        closeKeyBoard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the scanHandlers registration from setContentView so no notification reaches a
        // destroyed activity.
        NotificationCenter.clearHandlers(this);
        ImageLoader.getInstance().unregister(Flag.CHAT);// 注销图片加载器
    }

    // 发送文本
    private void sendText2() {
        // Empty input is ignored; up to 4000 characters are sent and the field cleared, while 4001
        // or more shows the limit tip and keeps the text.
        if (editText.getText().length() == 0) {
            return;
        }
        if (editText.getText().length() > 4000) {
            showWordLimitTip();
        } else {
            ModelLocator.getModelMgr().getAssistantModel().sendText(editText.getText().toString());
            editText.setText("");
        }
    }

    // 发送图片
    private void sendImage2(String filePath, boolean isOrignal) {
        ModelLocator.getModelMgr().getAssistantModel().sendImage(filePath, isOrignal);
    }

    // 发送文件
    private void sendFile2(String filePath) {
        ModelLocator.getModelMgr().getAssistantModel().sendFile(filePath);
    }

    @NotificationHandler(name = "NOTIFICATION_FILE_NOT_DOWNLOADED_NOR_EXIST")
    void onCheckFileNotExist(String tip) {
        showHint(tip, false);
    }

    @NotificationHandler(name = "NOTIFICATION_REPOST_FINISH")
    void onRepostFinish() {
        showHint("已转发");
    }

    public void sendLog(String filePath) {
        // Sends the given log path as a file message through the assistant model.
        sendFile2(filePath);
    }

    // 重发消息
    private void resendMessage(int position) {
        // The row is read from msgInfos by adapter position; its send id is recorded so
        // sendMsgCallback recognises the resend when it arrives.
        long oldId = ((ChatMsgInfo) msgInfos.get(position)).getMsgId();// 重发消息的id
        resendIds.add(((ChatMsgInfo) msgInfos.get(position)).getSendId());// 记录重发的id
        ModelLocator.getModelMgr().getAssistantModel().resend(oldId);
    }

    // 字数限制提示
    final void showWordLimitTip() {
        showHint("字数超出限制", false);
    }

    // =======================键盘处理===========================

    public void relocationAndShowKeyboard() {
        relocationAndShowKeyboard(false);
    }

    // 重置后显示键盘
    public void relocationAndShowKeyboard(boolean force) {
        // Clearing keyboardOpen first makes showKeyBoard reopen the keyboard even when the flag
        // says it is already up.
        keyboardOpen = false;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        showKeyBoard(force);
    }

    // 设置软键盘模式
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setInputMethodMode() {
        if (adjustResizeMode) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    // 打开键盘
    public void openKeyBoard(boolean force) {
        // The height recorded before the keyboard appears is what closeKeyBoard later compares
        // against.
        heightBeforeKeyboard = contentLayout.getHeight();
        if (adjustResizeMode) {
            setInputMethodMode();
        } else {
            // Without resize mode the window keeps its size, so keyboardBackground, sized to the
            // keyboard height, reserves the space under the input bar.
            keyboardBackground.setVisibility(View.VISIBLE);
        }
        keyboardOpen = true;
        // The field is focused and the keyboard requested unless force is set and the field is
        // focusable.
        if (!(force && editText.isFocusable())) {
            DensityUtils.viewGetFocus(editText);
            DensityUtils.showKeyboard(this, editText);
        }
        handler.postDelayed(new AppSessionKeyboardRunnable(this), 200);
    }

    // 设置底部布局高度
    public void setBottomViewToKeyboardHeight() {
        ViewGroup.LayoutParams params = expressBar.getLayoutParams();
        keyboardHeight = SettingsStore.getHeight();
        if (keyboardHeight == 0) {
            keyboardHeight = DensityUtils.dip2px(context, 250);
        }
        params.height = keyboardHeight;
        expressBar.setLayoutParams(params);
        moreBar.setLayoutParams(params);
        keyboardBackground.setLayoutParams(params);
    }

    // 关闭键盘
    public void closeKeyBoard() {
        int height = DensityUtils.getDeviceHeight(context);
        // Measured while the keyboard is still up, as the drop in contentLayout height since
        // openKeyBoard.
        int changedKeyboardHeight = heightBeforeKeyboard - contentLayout.getHeight();
        // A new height is kept only within a third to a half of the device height; on a 1920 px
        // screen that is 640 to 960, so a change from 750 to 800 is saved and the panels resized.
        if (changedKeyboardHeight != keyboardHeight && changedKeyboardHeight >= height / 3 && changedKeyboardHeight <= height / 2) {
            this.keyboardHeight = changedKeyboardHeight;
            SettingsStore.saveHeight(changedKeyboardHeight);// 保存键盘高度
            SettingsStore.saveInputMethodChanged(false);
            setBottomViewToKeyboardHeight();
        }
        adjustResizeMode = false;
        setInputMethodMode();
        keyboardOpen = false;
        keyboardBackground.setVisibility(View.GONE);
        DensityUtils.hideKeyboard(this, editText);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void openExpressPage() {
        // The window must not resize while the emoji panel replaces the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        expressOpen = true;
        smileButton.setImageDrawable(getResources().getDrawable(R.drawable.express_icon_click));
        smileButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
        expressBar.setVisibility(View.VISIBLE);
        AnimationHelper.setAlphaIn(expressBar, 150);
        // Focus stays on the field so typed and inserted emoji go to it.
        DensityUtils.viewGetFocus(editText);
    }

    public void closeExpressPage() {
        expressOpen = false;
        smileButton.setImageDrawable(null);
        // Restores the smile drawable as background, undoing the icon and transparent background
        // set when opening.
        smileButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_smile));
        expressBar.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void openMorePage() {
        // Same window mode as the emoji panel, so the layout stays put while the more panel fades
        // in.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        moreOpen = true;
        moreBar.setVisibility(View.VISIBLE);
        AnimationHelper.setAlphaIn(moreBar, 150);
    }

    public void closeMorepage() {
        moreOpen = false;
        moreBar.setVisibility(View.GONE);
    }

    // 显示表情页
    public void showExpressPage() {
        boolean open = keyboardOpen;
        if (keyboardOpen) {
            closeKeyBoard();
        }
        if (moreOpen) {
            closeMorepage();
        }
        // If the keyboard was up or resize mode is on, the panel opens after 120 ms so it does not
        // appear while the keyboard is still hiding.
        if (open || adjustResizeMode) {
            handler.postDelayed(new AppSessionExpressRunnable(this), 120);
        } else {
            if (!expressOpen) {
                openExpressPage();
            }
        }
    }

    public void showKeyBoard() {
        showKeyBoard(false);
    }

    public void showKeyBoard(boolean force) {
        // Panels are closed before the keyboard opens so only one of the three is ever up.
        if (moreOpen) {
            closeMorepage();
        }
        if (expressOpen) {
            closeExpressPage();
        }
        if (!keyboardOpen) {
            openKeyBoard(force);
        }
    }

    // 显示更多页
    public void showMorePage() {
        boolean open = keyboardOpen;// 键盘是否open
        if (keyboardOpen) {
            closeKeyBoard();
        }
        if (expressOpen) {
            closeExpressPage();
        }
        // Mirrors showExpressPage: a 120 ms delay when the keyboard was up or resize mode is on,
        // otherwise an immediate open unless already open.
        if (open || adjustResizeMode) {
            handler.postDelayed(new AppSessionMoreRunnable(this), 120);
        } else {
            if (!moreOpen) {
                openMorePage();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void closeAll() {
        // Each close runs only for a panel that is open, leaving the flags all false.
        if (keyboardOpen) {
            closeKeyBoard();
        }
        if (moreOpen) {
            closeMorepage();
        }
        if (expressOpen) {
            closeExpressPage();
        }
    }

    public void showSendButton() {
        // The send and add buttons occupy one slot: showing one hides the other before it animates
        // in.
        sendButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
        AnimationHelper.setMiddleIn(sendButton);
    }

    public void showAddButton() {
        addButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        AnimationHelper.setMiddleIn(addButton);
    }

    Button sendButton;// 发送按钮对象 sendButton
    ImageButton addButton;// 更多按钮:图片、拍照、日志 addButton
    private ImageButton smileButton;// 表情按钮 smileButton
    private ImageButton keyboardButton;// 键盘按钮 keyboardButton
    SwipeRefreshLayout refreshLayout;
    MessageAdapter messageAdapter;
    private RelativeLayout moreBar;// 更多bar
    private RelativeLayout expressBar;// 表情bar
    private RelativeLayout contentLayout;// 键盘控制内容view
    RelativeLayout keyboardBackground;// 面板背景
    GuidePoint expressPoint;
    private ViewPager expressPager;
    private ViewPager morePager;
    private ImageButton inputToggleButton;
    String sessionId;
    SessionInfo sessionInfo;
    /**
     * Id range shown in the list: startMsgId moves down as older pages load and endMsgId moves up
     * as messages arrive.
     */
    long startMsgId, endMsgId;
    /**
     * loadingHistory gates loadPreviousMessages; load resets both flags to false.
     */
    boolean loadingHistory, loadingFlag;
    /**
     * Keyboard height in pixels used to size the bottom panels.
     */
    private int keyboardHeight;
    /**
     * Backing list of the adapter, indexed by row position in resendMessage.
     */
    List msgInfos;
    private YDRecyclerView recyclerView;
    /**
     * Lowest message id reachable by range loading; below it history comes from local storage.
     */
    private long firstMsgId; // 用于历史信息的加载
}
