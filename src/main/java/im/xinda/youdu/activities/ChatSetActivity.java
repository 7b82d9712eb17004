/*
 * Shows and edits the settings of one chat session: its member list, group name, frequent-session
 * and do-not-disturb switches, content search, local history clearing and adding members.
 * BaseActivity drives setup. setToolbar reads sessionId from the intent, findViewIds builds the
 * list header and footer, and bindDataAndSetListeners looks up the SessionInfo and calls
 * setListViewAndTitle. That method sets row visibility and the title, then posts a LoadMembersTask
 * to GlobalExecutor. Notification handlers are registered in setContentView and cleared in
 * onDestroy; the member-change, title-change and session-creation handlers replace the shared
 * session field and refresh the view.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import im.xinda.youdu.R;
import im.xinda.youdu.adapter.MemberListAdapter;
import im.xinda.youdu.dialog.HintDialog;
import im.xinda.youdu.dialog.InputDialog;
import im.xinda.youdu.datastructure.tables.SessionInfo;
import im.xinda.youdu.ui.Navigator;
import im.xinda.youdu.lib.executor.GlobalExecutor;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;
import im.xinda.youdu.utils.ListenBotherStrings;

import java.util.ArrayList;
import java.util.List;

public class ChatSetActivity extends BaseActivity implements View.OnClickListener {

	// ui
	private ListView listView;
	/**
	 * headView holds the session controls shown above the member rows; footView holds only the
	 * clear-history row.
	 */
	private LinearLayout headView, footView;
	private LinearLayout addMemberLl;
	private RelativeLayout contactRl, searchSessionRl, clearRl, peopleRl;
	private ImageButton contactButton, messageButton;
	private TextView groupNameTextView;
	private View contactLine, nameLine;
	private ImageView peopleExpandImageView;
	private MemberListAdapter adapter;
	/**
	 * Earphone mode is read once in setContentView; initToolbarViews combines it with bother to
	 * choose how the title is decorated.
	 */
	private boolean listen;

	// data
    Context context = this;
	InputDialog groupNameDialog;
	String sessionId;
	SessionInfo session;
	/**
	 * bindListview builds the adapter from this field; setListViewAndTitle hands the session's
	 * members to LoadMembersTask rather than assigning them here.
	 */
	List members;
    LinearLayout groupNameRl;
	/**
	 * Both switches start false in this class and are flipped locally when tapped; a failed
	 * frequent-session result flips frequent back.
	 */
	boolean frequent;
	boolean bother;
	private String title;

	// function
	@Override
	public void setContentView() {
		// Registers this activity's @NotificationHandler methods; clearHandlers in onDestroy
		// undoes it.
		NotificationCenter.scanHandlers(this);
		setContentView(R.layout.activity_chat_people);
		listen = ModelLocator.getModelMgr().getSettingModel().isEarphoneMode();
	}

	@Override
	public void setToolbar() {
		// sessionId must be set here, before bindDataAndSetListeners passes it to findSessionInfo.
		sessionId = getIntent().getStringExtra("sessionId");
		setToolbar("群组详情", NavigationIcon.BACK);
	}

	@Override
	public String getTag() {
		return "ChatSetActivity";
	}

	@Override
	public void onPause() {
		super.onPause();
		if (groupNameDialog != null && groupNameDialog.isShowing()) {
			groupNameDialog.hideKeyboard();
		}
	}

	@Override
	public void findViewIds() {
		listView = (ListView) findViewById(R.id.chat_people_listview);
		headView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chat_people_headview,
				null);
        groupNameRl = (LinearLayout)headView.findViewById(R.id.group_name_rl);
		nameLine = headView.findViewById(R.id.name_line);
		contactButton = (ImageButton) headView.findViewById(R.id.contact_button);
		contactLine = headView.findViewById(R.id.contact_line);
		messageButton = (ImageButton) headView.findViewById(R.id.message_button);
		groupNameTextView = (TextView) headView.findViewById(R.id.group_name_textview);
		contactRl = (RelativeLayout) headView.findViewById(R.id.contact_rl);
		addMemberLl = (LinearLayout) headView.findViewById(R.id.add_member_ll);
		searchSessionRl = (RelativeLayout) headView.findViewById(R.id.search_session_content_rl);
		peopleRl = (RelativeLayout) headView.findViewById(R.id.people_rl);
		peopleExpandImageView = (ImageView) headView.findViewById(R.id.people_expand_imageview);
		footView = (LinearLayout) View.inflate(this, R.layout.chat_people_footview, null);
		clearRl = (RelativeLayout) footView.findViewById(R.id.clear_rl);

		// The header and footer are attached before any adapter is set; setAdapter(null) shows
		// just those two until bindListview installs a MemberListAdapter.
		listView.addHeaderView(headView);
		listView.addFooterView(footView);
		listView.setAdapter(null);
	}

	@Override
	public void bindDataAndSetListeners() {
		// Later code dereferences session without a null check, so the intent must carry an id the
		// session model can resolve.
		session = ModelLocator.getModelMgr().getSessionModel().findSessionInfo(sessionId);
        setListViewAndTitle();
		// 如果是RTX群，没有添加人员的选项
		if (session.isGroup()) {
			addMemberLl.setVisibility(View.GONE);
		}
		contactButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		addMemberLl.setOnClickListener(this);
		searchSessionRl.setOnClickListener(this);
		clearRl.setOnClickListener(this);
		peopleRl.setOnClickListener(this);
	}

	@Override
	public void setPart() {

	}

	/**
	 * Finishes only when the broadcast argument matches this activity's tag string, so other
	 * activities' close requests are ignored.
	 */
	@NotificationHandler(name = "im.xinda.youdu.utils.BaseActivity.CLOSE_ACTIVITY")
	private void close(String arg) {
		if (arg.equals("ChatSetActivity")) {
			this.finish();
		}
	}

	/**
	 * Multi-person sessions and groups show the name and frequent rows, with the member count in
	 * the title, e.g. 5 members give "群组详情(5)". RTX groups switch to the RTX title, hide the add
	 * and frequent rows and disable the name row. Any other session hides both rows and uses
	 * "会话详情". It runs again after each member change, so the count stays current.
	 */
	public void setListViewAndTitle() {
		List member = session.getMember();
		if (session.isSession() || session.isGroup()) {
            groupNameRl.setEnabled(true);
			title = "群组详情(" + member.size() + ")";
            if(session.isGroup()){
                title = "RTX群组详情(" + member.size()+")";
                addMemberLl.setVisibility(View.GONE);
            }
			showContactRl();
			showNameRl();
            // context is this activity, so the cast to its OnClickListener always succeeds.
            groupNameRl.setOnClickListener((View.OnClickListener) context);
			// An empty session title is shown as the placeholder "未命名".
			groupNameTextView.setText((session.getTitle().length() == 0) ? "未命名" : session
					.getTitle());
            if(session.isGroup()){
                groupNameRl.setEnabled(false);
                hideContactRl();
            }
		} else {
			hideNameRl();
			hideContactRl();
            groupNameRl.setEnabled(false);
			title = "会话详情";
		}
		// The id is refreshed from the session because onCreateMultiSessionSuccess swaps in a new
		// session, and the notification handlers compare against this field.
		sessionId = session.getSessionId();
        GlobalExecutor.getGlobalExecutor().post(new LoadMembersTask(this, member));
	}

	public void showNameRl() {
		groupNameRl.setVisibility(View.VISIBLE);
		nameLine.setVisibility(View.VISIBLE);
	}

	public void hideNameRl() {
		groupNameRl.setVisibility(View.GONE);
		nameLine.setVisibility(View.GONE);
	}

	public void showContactRl() {
		contactRl.setVisibility(View.VISIBLE);
		contactLine.setVisibility(View.VISIBLE);
	}

	public void hideContactRl() {
		contactRl.setVisibility(View.GONE);
		contactLine.setVisibility(View.GONE);
	}

	/**
	 * A new adapter replaces the old one on every call, then the title is reapplied because
	 * setListViewAndTitle may have changed it.
	 */
	public void bindListview() {

		adapter = new MemberListAdapter(context, members);
		listView.setAdapter(adapter);
		initToolbarViews();
	}

	private void initToolbarViews() {
		// With both flags set the combined decoration is used; with one set, only that one; with
		// neither, the plain title.
		if (listen && bother) {
			getSupportActionBar().setTitle(ListenBotherStrings.getListenAndBotherString(title));
		} else if (listen) {
			getSupportActionBar().setTitle(ListenBotherStrings.getListenString(title));
		} else if (bother) {
			getSupportActionBar().setTitle(ListenBotherStrings.getBotherString(title));
		} else {
			getSupportActionBar().setTitle(title);
		}

	}

	/**
	 * On success the caller gets RESULT_OK with key "create" and the new session's id, and this
	 * screen switches to that session. A false flag or null session only shows a network hint.
	 */
	@NotificationHandler(name = "CREATE_MULTIPLE_SESSION_SUCCESS")
	public void onCreateMultiSessionSuccess(boolean success, SessionInfo session) {
        if(success&&session!=null) {
            Intent intent = new Intent();
            intent.putExtra("key", "create");
            intent
                    .putExtra("sessionId", session
                            .getSessionId());
            setResult(RESULT_OK, intent);
            this.session = session;
            updateForAddMember();
        }else{
            showHint("创建会话失败，请检查网络",false);
        }
	}

	public void setContactImagebutton() {
		if (frequent) {
			contactButton.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
		} else {
			contactButton.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
		}
	}

	public void setMessageImageButton() {
		if (bother) {
			messageButton.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
		} else {
			messageButton.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
		}
		initToolbarViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 4099 carries picked user ids. 4100 matches the request code passed to
		// gotoSessionSearch, and both 4100 and 1 close this screen with a "user" result when the
		// child returns RESULT_OK.
		switch (requestCode) {
		case 4099:
			if (resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<Long> userids = (ArrayList<Long>) data
						.getSerializableExtra("SELECTED_IDS");
				if (userids != null && userids.size() > 0) {
					// For a session that is not multi-person, the picked ids are appended to the
					// current members without removing duplicates, and a new multi-person session
					// is created, e.g. members [1,2] plus picked [3] give
					// createMutipleSession([1,2,3]). Otherwise the picked ids are pushed to the
					// existing session.
					if (!session.isSession()) {
						ArrayList<Long> memberlList = new ArrayList<Long>(session.getMember());
						for (int i = 0; i < userids.size(); i++) {
							memberlList.add(userids.get(i));
						}
						ModelLocator.getModelMgr().getSessionModel().createMutipleSession(memberlList);
					} else {
						ModelLocator.getModelMgr().getSessionModel()
								.pushUpdateMember(sessionId, userids, new PushUpdateCallback(this));
					}
				}
			}
			break;
		case 4100:
		case 1:
			switch (resultCode) {
			case RESULT_OK:
				Intent intent = new Intent();
				intent.putExtra("key", "user");
				setResult(RESULT_OK, intent);
				// Window animations are cleared before finish so this screen closes without a
				// transition.
				getWindow().setWindowAnimations(R.anim.none);
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Home finishes the activity, but the event still goes to the superclass and its return
		// value is used.
		return super.onOptionsItemSelected(item);
	}

    @NotificationHandler(name="kSessionTitleChange")
    public void onSessionTitleChanged(String sessionId, String title){
        // Title changes for other sessions are ignored; the session is re-fetched so later reads
        // see the new title.
        if(sessionId.equals(this.sessionId)){
            this.session = ModelLocator.getModelMgr().getSessionModel().findSessionInfo(sessionId);
            updateForChangeName(session.getTitle());
        }
    }

    @NotificationHandler(name = "kSessionMemberChange")
    public void onSessionMemberChanged(String sessionId) {
        if (!sessionId.equals(this.sessionId)) {
            return;
        }
        this.session =  ModelLocator.getModelMgr().getSessionModel().findSessionInfo(sessionId);
        updateForAddMember();
    }
    @NotificationHandler(name = "DELETE_MESSAGE")
    private void onDeleteMessageInfo(boolean success, String sessionId) {
        // this.sessionId is the receiver, so a null sessionId from the notification is just a
        // non-match.
        if(this.sessionId.equals(sessionId)) {
            if(success ){
                showHint("此会话所有消息记录已经在本机删除");
            }else{
                showHint("此会话没有可删除的会话记录");
            }
        }
    }

    public void updateForChangeName(String title) {
        groupNameTextView.setText(title);
    }

    /**
     * Rebuilds everything, including the member count in the title and the adapter, rather than
     * patching the list.
     */
    public void updateForAddMember() {
        setListViewAndTitle();
    }


    private void showHintDialog(String msg) {
        new HintDialog(context).setHintTime(3).setContent(msg).setTitle("提示").setOneButton("确定").show();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 清空消息
		case R.id.clear_rl:
			// Confirmation goes through an action sheet whose ClearSessionListener acts on the
			// choice; the outcome is reported by the DELETE_MESSAGE handler.
			ActionSheet.createBuilder(context, getSupportFragmentManager())
					.setCancelButtonTitle("取消").setTag("清空本机此会话所有消息记录")
					.setOtherButtonTitles("清空本机此会话所有消息记录").setCancelableOnTouchOutside(true)
					.setListener(new ClearSessionListener(this)).show();
			break;
		// 修改名字
		case R.id.group_name_rl:
            if(session.isGroup()){
                showHintDialog("RTX群不支持修改群组名");
            }else {
                // The row is disabled so further taps do nothing while the dialog is up;
                // setListViewAndTitle re-enables it for non-RTX sessions.
                this.groupNameRl.setEnabled(false);
                groupNameDialog = new InputDialog(context).setTitle("群组名");
                groupNameDialog.setOnItemClickListener(new GroupNameItemClickListener(this)).show();
            }
			break;
		// 设为常用
		case R.id.contact_button:
			// The switch flips before the model call finishes; the ADD/REMOVE_FREQ_SESSION_RESULT
			// handlers revert it on failure.
			frequent = !frequent;
			setContactImagebutton();
			if (frequent) {
                ModelLocator.getModelMgr().getCollectionModel().addSessions(session.getSessionId());
			} else {
                ModelLocator.getModelMgr().getCollectionModel().removeSessions(session.getSessionId());
			}
			break;
		// 搜索会话内容
		case R.id.search_session_content_rl:
			Navigator.gotoSessionSearch(context, sessionId,4100);
			break;
		// 联系人
		case R.id.people_rl:
			// The adapter exists only after bindListview, so taps on the people row before that
			// are ignored.
			if (adapter == null) {
				break;
			}
			adapter.toggleModel();
			if (!session.isGroup()) {
				// For non-RTX sessions, the add-member row is visible only while the member list
				// is expanded.
				addMemberLl.setVisibility(adapter.isClose() ? View.GONE : View.VISIBLE);
			}
			if (adapter.isClose()) {
				peopleExpandImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.a12303_003));
			} else {
				peopleExpandImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.a12303_003_1));
			}
			adapter.notifyDataSetChanged();
			break;
		// 消息免打扰
		case R.id.message_button:
			// The flag and icon change immediately, and the title decoration follows through
			// setMessageImageButton; SilentSessionCallback receives the model's outcome.
			bother = !bother;
			setMessageImageButton();
            ModelLocator.getModelMgr().getSettingModel()
					.setSilentSession(session.getSessionId(), bother, new SilentSessionCallback(this));
			break;
		case R.id.add_member_ll:
			if(session.isGroup()){
                showHintDialog("RTX群不支持添加成员");
            }else {
				ArrayList<Long> list = new ArrayList<Long>(session.getMember());
				Navigator.gotoMemberManager(context, list);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Add and remove failures need the same handling, so this delegates. frequent still holds the
	 * attempted state when the message is chosen, e.g. a failed add shows "添加常用群组失败，请检查网络" and
	 * then resets frequent to false.
	 */
	@NotificationHandler(name = "ADD_FREQ_SESSION_RESULT")
	private void onAddSessionResult(String sessionId ,boolean success){
		onRemoveSessionResult(sessionId ,success);
	}
	
	@NotificationHandler(name = "REMOVE_FREQ_SESSION_RESULT")
	private void onRemoveSessionResult(String  sessionId,boolean success){
		if (!success) {
			showHint((frequent?"添加常用群组失败":"删除常用群组失败")+"，请检查网络", false);
			frequent = !frequent;
			setContactImagebutton();
		}
	}

	/**
	 * Avatar checks run on exit for non-RTX sessions: by session id for multi-person sessions, and
	 * by the other party's id for others, skipped when that id is 0.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!session.isGroup()) {
			if (session.isSession()) {
                ModelLocator.getModelMgr().getAvatarModel().checkHeadAndDownload(sessionId, true);
			} else {
				long otruid = session.getOtherGid();
				if (otruid != 0) {
                    ModelLocator.getModelMgr().getAvatarModel().checkHeadAndDownload("" + otruid, true);
				}
			}
		}
		// Unregisters the handlers so no notification reaches this finished activity.
		NotificationCenter.clearHandlers(this);
	}

    /**
     * Frequent-user changes only repaint rows, and only after the adapter exists and the change
     * succeeded.
     */
    @NotificationHandler(name = "ADD_FREQ_USERS_RESULT")
    void on_add_freq_users(long userId, boolean success) {
        if (adapter != null && success) {
            adapter.notifyDataSetChanged();
		}
	}

    @NotificationHandler(name = "REMOVE_FREQ_USERS_RESULT")
    void on_rem_freq_users(long userId, boolean success) {
        if (adapter != null && success) {
            adapter.notifyDataSetChanged();
		}
	}

    @NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
    private void onNewUserAvatarDownloaded(String userId) {
            if (adapter == null) {
                return;
            }
            // Members are Long, so each is compared as a string to the downloaded id, e.g. 1001L
            // matches "1001". The list is refreshed at most once, on the first match.
            List<Long> members = session.getMember();
            for (int i = 0; i < members.size(); i++) {
                if (userId.equals("" + members.get(i))) {
                    adapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
