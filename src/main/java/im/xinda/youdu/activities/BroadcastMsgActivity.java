/*
 * Shows the details of one broadcast message, read from intent extras, as the header view of an
 * otherwise empty ListView. The sender's avatar is loaded by ImageLoader and reloaded when a
 * NEW_USER_AVATAR_DOWNLAODED notification names the same gid. When the sender is not the logged-in
 * account, a bottom button is shown; the outcome of creating a single session arrives as
 * CREATE_SINGLE_SESSION_SUCCESS and opens the chat. Long-pressing the message shows a popup with a
 * copy action. Handlers are registered in setContentView and cleared in onDestroy.
 */
package im.xinda.youdu.activities;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.dialog.ListPopupDialog;
import im.xinda.youdu.datastructure.tables.SessionInfo;
import im.xinda.youdu.helper.Navigator;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.loader.ImageLoader;
import im.xinda.youdu.model.AccountManager;
import im.xinda.youdu.model.ChatMsgConverter;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.SimpleUser;
import im.xinda.youdu.widget.HeadPortraitView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BroadcastMsgActivity extends BaseActivity implements View.OnLongClickListener {

	private HeadPortraitView headView;
	private ListView listView;
	private Button actionButton;
	private ProgressBar progressBar;
	private String content, receiver, title;
	private TextView nameView, timeView, receiverView,
			titleView;
	TextView contentView;
	private String time;
	long groupId;
    /**
     * Same object as this, used as the context for the popup dialog.
     */
    Context context = this;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_single_listview);
		NotificationCenter.scanHandlers(this);
	}

	@Override
	public String getTag() {
		return "BroadcastMsgActivity";
	}

	@Override
	public void setToolbar() {
		this.setToolbar("广播详情", NavigationIcon.BACK);

		// A missing "gid" extra gives 0; findViewIds and bindDataAndSetListeners both rely on
		// groupId, so the extras have to be read before they run.
		groupId = getIntent().getLongExtra("gid", 0);
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		receiver = getIntent().getStringExtra("receiver");
		time = getIntent().getStringExtra("time");
	}

	@Override
	public void findViewIds() {
		listView = (ListView) findViewById(R.id.activity_listview);
		// Inflated without a parent because it is attached later as the list header.
		LinearLayout infoLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_broadcastmsg, null);
		nameView = (TextView) infoLayout.findViewById(R.id.broadcast_name);
		timeView = (TextView) infoLayout.findViewById(R.id.boardcast_time);
		headView = (HeadPortraitView) infoLayout
				.findViewById(R.id.broadcast_head_imageview);
		contentView = (TextView) infoLayout.findViewById(R.id.system_msg_content);
		receiverView = (TextView) infoLayout
				.findViewById(R.id.broadcast_receiver);
		titleView = (TextView) infoLayout.findViewById(R.id.system_msg_title);

		RelativeLayout buttonLayout = (RelativeLayout) findViewById(R.id.bottom_ll);

		// 当前账号不是该用户时显示按钮
		if (AccountManager.getInstance().getLastAccountInfo().GetGid() != groupId) {
			buttonLayout.setVisibility(View.VISIBLE);
			progressBar = (ProgressBar) findViewById(R.id.user_progressBar);
			actionButton = (Button) findViewById(R.id.activity_user_button);
			actionButton.setOnClickListener(new ReceiverButtonListener(this));
		} else {
			buttonLayout.setVisibility(View.GONE);
		}
		// The header is added before setAdapter; with a null adapter the list shows only the
		// header.
		listView.addHeaderView(infoLayout);
		listView.setAdapter(null);
		infoLayout.setOnLongClickListener(this);
		contentView.setOnLongClickListener(this);

	}

	@Override
	public void bindDataAndSetListeners() {
		// The sender's name comes from the org model's user record for groupId.
		SimpleUser su = ChatMsgConverter.toSimpleUser(ModelLocator.getModelMgr().getOrgModel()
				.findUserInfo(groupId));
		nameView.setText(su.name);
		timeView.setText(time);
		JSONArray array = null;
		try {
			// Null or invalid JSON content leaves array null, and that null is what getSystemText
			// receives.
			if (content != null) {
				array = new JSONArray(content);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		contentView.setText(ChatMsgConverter.getSystemText(this, array));
		// LinkMovementMethod makes links in the converted text respond to taps.
		contentView.setMovementMethod(LinkMovementMethod.getInstance());

		receiverView.setText("接收者：" + receiver);
		titleView.setText(title);
		loadHead2();
	}

	@Override
	public void setPart() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.clearHandlers(this);
	}

	/**
	 * 创建单人会话的结果
	 */
	@NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
	public void onCreateSingleSessionSuccess(boolean result, SessionInfo sessionInfo) {
		hideProgressBar();
		if (result && sessionInfo != null) {
			// On success this closes the screen registered as "SystemAndBoradcastActivity", opens
			// the chat for the new session, turns off the window animation and finishes with
			// RESULT_OK.
			NotificationCenter.post("im.xinda.youdu.utils.BaseActivity.CLOSE_ACTIVITY", new Object[]{"SystemAndBoradcastActivity"});
			Navigator.gotoChat(this, sessionInfo.getSessionId());
			getWindow().setWindowAnimations(R.anim.none);
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			// A failed result or a missing session shows the server connection error instead.
			showHint(
					getResources().getString(R.string.server_conect_error),
					false);
		}
	}

	@NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
	private void onNewUserAvatarDownloaded(String objectId) {
		// The id is compared as a decimal string, so gid 1024 matches only the object id "1024".
		if (objectId.equals(groupId + "")) {
			loadHead2();
		}
	}

	private void loadHead2() {
		ImageLoader.getInstance().loadHead(headView, groupId);
	}

	public void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
		actionButton.setEnabled(false);
	}

	public void hideProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
			actionButton.setEnabled(true);
		}
	}


	@Override
	public boolean onLongClick(View view) {
		// The popup offers a single "复制" item; the click listener gets both this activity and the
		// dialog.
		List<String> listString = new ArrayList<>();
				listString.add("复制");

				ListPopupDialog listPopupDialog = new ListPopupDialog(
						context, listString);
				// 复制
				listPopupDialog
						.setOnItemClickListener(new CopyItemClickListener(
								this, listPopupDialog));
				listPopupDialog.show();

		// Returning true consumes the long press, so no click follows it.
		return true;
	}

}
