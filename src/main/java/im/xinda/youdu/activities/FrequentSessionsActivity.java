/*
 * Lists group sessions in one of three modes taken from the launching intent.
 * bindDataAndSetListeners sets the title for the mode, adds an empty-state overlay, shows a
 * progress bar and asks the collection model for sessions. onFetchSession fills the adapter, shows
 * or hides the overlay and stops the progress bar. A tap either opens the chat or hands the chosen
 * session id back to the caller, and both paths then finish the screen.
 */
package im.xinda.youdu.activities;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.adapter.FreqSessionAdapter;
import im.xinda.youdu.item.SessionListItem;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.navigation.Navigator;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;

import java.util.List;

public class FrequentSessionsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	FreqSessionAdapter sessionAdapter;
	// 4101: frequent groups, 5: all groups, 4099: pick a session to invite
	int mode = 5;
	View emptyView;

	@Override
	public void setContentView() {
		NotificationCenter.scanHandlers(this);
		setContentView(R.layout.freq_sessions);
	}

	@Override
	public void setToolbar() {
	}

	@Override
	public String getTag() {
		return "FrequentSessionsActivity";
	}

	@Override
	public void findViewIds() {
		listView = (ListView) findViewById(R.id.listView);
	}

	@Override
	public void bindDataAndSetListeners() {
		// The intent extra overrides the field's initial 5; when the extra is absent the screen
		// opens in mode 4101. The title is set here rather than in setToolbar because the mode is
		// only known after reading the intent.
		mode = getIntent().getIntExtra("CREATESESSIONMODE",
				4101);
		if (mode == 4101) {
			setToolbar("常用群组", NavigationIcon.BACK);
		} else if (mode == 5) {
			setToolbar("全部群组", NavigationIcon.BACK);
		}else if (mode == 4099) {
			setToolbar(getString(R.string.invite), NavigationIcon.BACK);
		}
		sessionAdapter = new FreqSessionAdapter(this);

		// The empty view is laid over the whole content and starts hidden. updateEmptyView shows
		// it only when the adapter has no rows.
		emptyView = LayoutInflater.from(this).inflate(
				R.layout.emptyview_nocontent, null);

		addContentView(emptyView, new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		emptyView.setVisibility(View.GONE);
		((ImageView) emptyView.findViewById(R.id.listview_empty_ic))
				.setImageDrawable(getResources().getDrawable(
						R.drawable.no_ic_tip));
		((TextView) emptyView.findViewById(R.id.listview_empty_tip))
				.setText(getString(R.string.empty_add_session));
		listView.setAdapter(sessionAdapter);
		listView.setOnItemClickListener(this);

		// Stopped in onFetchSession once a result arrives.
		showProgressbar();
		// Only mode 4101 fetches frequent sessions; modes 5 and 4099 both fetch all multi-member
		// sessions.
		if (mode == 4101) {
			ModelLocator.getModelMgr().getCollectionModel()
					.fetchFrequentSessions();
		} else {
			ModelLocator.getModelMgr().getCollectionModel()
					.fetchAllMultiSessions();

		}

	}

	@Override
	public void setPart() {

	}

	@NotificationHandler(name = "FETCH_FREQ_SESSIONS")
	void onFetchSession(List chats) {
		sessionAdapter.setSessionInfoList(chats);
		updateEmptyView();
		stopProgressbar();
	}

	private void updateEmptyView() {
		// Reads the adapter count after setSessionInfoList, so an empty result shows the overlay.
		if (sessionAdapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// Outside invite mode the chat is opened and the result carries no data. In mode 4099 no
		// chat opens, and the session id goes back under the "sessionId" extra. Both paths turn
		// off the window animation before finish.
		if (mode != 4099) {
			Navigator.gotoChat(this, sessionAdapter.getItem(position).getSessionId());
			getWindow().setWindowAnimations(R.anim.none);
			setResult(RESULT_OK, null);
		} else {
			SessionListItem sessionItem = sessionAdapter.getItem(position);
			getWindow().setWindowAnimations(R.anim.none);
			Intent data = new Intent();
			data.putExtra("sessionId",
					sessionItem.getSessionId());
			setResult(RESULT_OK, data);

		}
		
		finish();
	}

	@NotificationHandler(name = "ADD_FREQ_SESSION_RESULT")
	void onAddFreqSession(String sessionId, boolean success) {
		if (success) {
			// Any successful add or remove refetches the frequent list, whatever mode this screen
			// is in.
			ModelLocator.getModelMgr().getCollectionModel()
					.fetchFrequentSessions();
		}
	}

	@NotificationHandler(name = "REMOVE_FREQ_SESSION_RESULT")
	void onRemFreqSession(String sessionId, boolean success) {
		if (success) {
			ModelLocator.getModelMgr().getCollectionModel()
					.fetchFrequentSessions();
		}
	}

}
