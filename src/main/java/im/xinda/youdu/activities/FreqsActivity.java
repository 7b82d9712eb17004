/*
 * Shows the user's frequent contacts in a list, under a header whose rows open frequent
 * departments, open frequent group sessions, or hide and show the contact rows. The data arrives
 * asynchronously. bindDataAndSetListeners asks the collection model to fetch users, and the
 * FETCH_FREQ_USERS handler then replaces freqUsers and rebuilds the adapter. The add, remove,
 * relogin and avatar notifications each refetch, filter the local list, or just redraw. A removal
 * starts from the action sheet callback, which reads the entry at selectedPosition.
 */
package im.xinda.youdu.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import im.xinda.youdu.R;
import im.xinda.youdu.adapter.FreqUserAdapter;
import im.xinda.youdu.adapter.FreqUserEntry;
import im.xinda.youdu.navigation.Navigator;
import im.xinda.youdu.item.OrgUserInfo;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;

import java.util.ArrayList;
import java.util.List;

public class FreqsActivity extends BaseActivity implements View.OnClickListener,
		com.a.a.e {
	private ListView listView;

	FreqUserAdapter adapter;

	/**
	 * Both onFetchUsers and onRemoveUserResult replace this list rather than edit it.
	 */
	private List<OrgUserInfo> freqUsers = new ArrayList<OrgUserInfo>();

	private View headerView;

	private ImageView hiddenIcon;

	int selectedPosition=0;

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public void setContentView() {
		// Passes this activity to the notification center so that its @NotificationHandler methods
		// below can be matched to notification names.
		NotificationCenter.scanHandlers(this);
		setContentView(R.layout.freqs);
	}

	@Override
	public void setToolbar() {
		setToolbar("常用", NavigationIcon.BACK);
	}

	@Override
	public void findViewIds() {
		listView = (ListView) findViewById(R.id.listView);
		// The header is inflated without a parent, and its three rows use this activity as click
		// listener, dispatched by id in onClick.
		headerView = View.inflate(this, R.layout.freqs_header, null);
		headerView.findViewById(R.id.ll_freq_dept).setOnClickListener(this);
		headerView.findViewById(R.id.ll_freq_sessions).setOnClickListener(this);
		headerView.findViewById(R.id.ll_freq_users).setOnClickListener(this);
		hiddenIcon = (ImageView) headerView.findViewById(R.id.ivHidden);
	}

	@Override
	public void bindDataAndSetListeners() {

		adapter = new FreqUserAdapter(this, null, false);
		// The header is added before setAdapter, which older ListView versions require, and it
		// takes list position 0.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);

		// The result comes back through onFetchUsers, not as a return value.
		ModelLocator.getModelMgr().getCollectionModel().fetchUsers();

		listView.setOnItemLongClickListener(new FreqUserLongClickListener(this));

	}

	@Override
	public void setPart() {

	}

	@NotificationHandler(name = "REMOVE_FREQ_USERS_RESULT")
	void onRemoveUserResult(long gid, boolean success) {
		if (success) {
			// Filters a copy while looping over the original, so the list being iterated is never
			// modified. Every entry whose gid matches is dropped: gids 7, 9, 7 with gid 7 leave
			// only 9.
			List<OrgUserInfo> list = new ArrayList<OrgUserInfo>();
			list.addAll(freqUsers);
			for (OrgUserInfo user : freqUsers) {
				if (user.getUserInfo().getGid() == gid) {
					list.remove(user);
				}
			}
			freqUsers = list;
			// Both setItems and buildWithUsers get the same list, as in onFetchUsers.
			adapter.setItems(freqUsers);
			adapter.buildWithUsers(freqUsers);
		}
	}

	@NotificationHandler(name = "ADD_FREQ_USERS_RESULT")
	void onAddFreqUser(long gid, boolean success) {
		if (success) {
			ModelLocator.getModelMgr().getCollectionModel().fetchUsers();
		}
	}

	@NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
	private void onNewUserAvatarDownloaded(String gid) {

		for (int i = 0; i < freqUsers.size(); i++) {
			// The notification carries the gid as text, so the long gid is turned into a string to
			// compare. One redraw covers every match, hence the break.
			if (gid.equals(freqUsers.get(i).getUserInfo().getGid() + "")) {
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@NotificationHandler(name = "kLoginSuccNotification")
	void onRelogin(Long gid) {
		// Refetches after login and redraws whatever the adapter holds meanwhile. The null check
		// covers a notification that arrives before the adapter exists.
		ModelLocator.getModelMgr().getCollectionModel().fetchUsers();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}

	}

	@NotificationHandler(name = "FREQ_DATA_READY")
	public void onfreqDataReady() {
		
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onOtherButtonClick(com.a.a.a actionSheet, int index) {
		switch (index) {
		case 0: {
			// Index 0 is the only handled option. It removes the entry at selectedPosition, and
			// the list itself changes later in onRemoveUserResult.
			long gid = ((FreqUserEntry) adapter.getItem(selectedPosition)).getUserInfo()
					.getUserInfo().getGid();

			ModelLocator.getModelMgr().getCollectionModel()
					.removeUsers(gid);
		}
			break;
		}
	}

	@Override
	public void onDismiss(com.a.a.a actionSheet, boolean isCancel) {

	}

	@NotificationHandler(name = "FETCH_FREQ_USERS")
	private void onFetchUsers(List freqUsers) {
		this.freqUsers = freqUsers;

		adapter.setItems(this.freqUsers);
		adapter.buildWithUsers(this.freqUsers);

		List<Long> userlist = new ArrayList<Long>();
		// Collects every gid from the new list and hands them to the state model's
		// signUserListState.
		for (OrgUserInfo userItem : this.freqUsers) {
			userlist.add(userItem.getUserInfo().getGid());
		}
		ModelLocator.getModelMgr().getStateModel()
				.signUserListState(userlist);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_freq_sessions:
			// 4101: frequent group sessions mode
			Navigator.gotoFreqSession(this, 4101);

			break;
		case R.id.ll_freq_dept:
			Navigator.gotoFreqDepts(this);
			break;
		case R.id.ll_freq_users:
			// Flips the adapter's hidden flag, redraws the rows, then picks the header icon that
			// matches the new state.
			adapter.toggleHidden();
			adapter.notifyDataSetChanged();
			if (adapter.isHidden()) {
				hiddenIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.a12303_003));
			} else {
				hiddenIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.a12303_003_1));
			}

			break;
		}

	}

}
