package im.xinda.youdu.ui.activities;

import app.activity.SdkBootstrap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatImageInfo;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.item.MenuInfo;
import im.xinda.youdu.sdk.item.UIFileInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.loader.ChatMediaPlayer;
import im.xinda.youdu.sdk.loader.ChatPhotoFragmentLoaderHelper;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.AudioPlayRecorder;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.fragment.ChatPhotoFragment;
import im.xinda.youdu.ui.widget.HeadPortraitView;
import im.xinda.youdu.ui.widget.YDPopupOptionMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import im.xinda.youdu.R;

import app.chat.view.AppNavigator;
import app.chat.view.ChatMsgViewBinder;

import app.dialog.AlertHelper;

/**
 * “我的收藏”中收藏消息的详情页面
 */
public class CollectDetailActivity extends BaseActivity implements View.OnClickListener, ChatMediaPlayer.PlayBackListener {
	/*
	 * collected message shown by this page, must be set before the page is started
	 */
	public static ChatMsgInfo chatMsgInfo;

	/** audio about*/
	private ChatMediaPlayer mediaPlayer;
	/**
	 * Assigned only for audio messages in bindMessageInfo; stays null for every other message
	 * type.
	 */
	private ImageView playIcon;
	private ProgressBar progressBar;
	/**
	 * True until playback starts; updatePlayProgress ignores all progress while it is set.
	 */
	private boolean idle = true;
	/** photo  */
	private ChatPhotoFragmentLoaderHelper photoLoaderHelper = new ChatPhotoFragmentLoaderHelper();
	private ChatPhotoFragment photoFragment;
	/**
	 * Set once the photo fragment has been found or added, so later taps skip the lookup and the
	 * transaction.
	 */
	private boolean photoFragmentReady;
	private FrameLayout photoContainer;
	private FrameLayout overlayContainer;
	/**
	 * Screen rectangle of the tapped image, shifted up by the status bar height; the preview
	 * animation starts from it.
	 */
	private Rect photoBounds;
	/**
	 * Rebuilt on every open, with one entry, or two when the message has a second image.
	 */
	private List photoImageList;
	/** collection view and listView */
	private View contentView;
	private ListView listView;
	private HeadPortraitView avatarView;
	private TextView nameView;
	private TextView sendTimeView;
	private LinearLayout contentContainer;
	private TextView collectTimeView;
	private YDPopupOptionMenu optionMenu;
	private AudioPlayRecorder audioThread;
	/** this activity used as context */
	Context appContext = this;
	/**
	 * reset the audio view to idle state after playback completes
	 */
	private void resetPlayback() {
		// Set idle first so a late progress callback cannot move the bar again.
		idle = true;
		progressBar.setProgress(0);
		playIcon.setImageResource(R.drawable.ic_audio_play);
	}

	/**
	 * Open enterprise network disk folder
	 * 
	 * @param folderUrl
	 *            Folder address, null if it could not be fetched
	 */
	private void openNetdiskFolder(String folderUrl) {
		// A null URL means the folder address could not be fetched, so only a hint is shown.
		if (folderUrl == null) {
			showDelayedHint("获取网盘文件夹地址出错");
		} else {
			// Opens the folder on the main executor after 10 ms rather than inside the fetch
			// callback.
			TaskManager.getMainExecutor().postDelayed(new OpenFolderTask(this, folderUrl), 10L);
		}
	}

	/**
	 * Handles the enterprise network disk file info result
	 * 
	 */
	private void handleNetdiskFile(HashMap fileInfo) {
		// All values are read as strings, and only the exact text "true" counts as yes.
		String dirId=(String) fileInfo.get("dirId");
		String canDownload = (String) fileInfo.get("canDownload");
		String exitFile=(String)fileInfo.get("exist");
		// A missing "exist" key means the request failed, which is a different case from the item
		// not existing.
		if (exitFile!=null){
			if (!exitFile.equals("true")){
				showDelayedHint("文件/文件夹不存在");
			}else {
				if (!canDownload.equals("true")){
					showDelayedHint("没有权限打开文件/文件夹");
				}
				else{
					/** item type 2 is a folder, 1 is a file */
					if (chatMsgInfo.getOperationInfo().getItemType()==2){
						YDApiClient.INSTANCE.getModelManager().getMsgModel().fetchYDNetdiskDirfileFolderUrl("sysNetdisk",dirId, this::openNetdiskFolder);
					}else if (chatMsgInfo.getOperationInfo().getItemType()==1){
						UIFileInfo uiFileInfo=new UIFileInfo();
						uiFileInfo.setId(chatMsgInfo.getOperationInfo().getItemId());
						uiFileInfo.setQiniuFile(false);
						// A null item name becomes an empty string.
						uiFileInfo.setName(chatMsgInfo.getOperationInfo().getItemName()!=null?chatMsgInfo.getOperationInfo().getItemName():"");
						uiFileInfo.setSize((int)chatMsgInfo.getOperationInfo().getItemSize());
						uiFileInfo.setSvrType(2);
						AppNavigator.openChatFile(this,uiFileInfo,chatMsgInfo.getSessionId(),chatMsgInfo.getMsgId(), 9);
					}else{
						showDelayedHint("网盘文件类型暂不支持查看");
					}
				}
			}

		}else {
			showDelayedHint("网盘文件请求出错");
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is null only if loadDataAndBindListeners has not run.
		if (mediaPlayer != null)
			/** stop the audio playback when leaving the page */
			mediaPlayer.doCompletion(true);
	}

	@Override
	public void onDestroy() {
		// This deletes the whole decrypted audio directory of the current account, not only this
		// message's file.
		super.onDestroy();
		// delete decrypted audio files
		FileUtils.deleteDirectory(new File(FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/audio"));
	}

	@Override
	public boolean handleIntent(Intent intent) {
		// The message comes only from the static field. Without it the page closes itself, and
		// true is returned only in that case.
		if (chatMsgInfo == null) {
			finish();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void initSetting(BaseActivity.ToolbarConfig config) {
		config.title = getString(R.string.collect_detail_title);
		config.navigationIcon = NavigationIcon.BACK;
	}

	@Override
	public void findViewsId() {
		listView=(ListView)findViewById(R.id.collect_detail_list);
		// The list has no rows of its own and shows only the header and footer. Both are added
		// before setAdapter, as older Android versions require.
		View header = LayoutInflater.from(this).inflate(R.layout.collect_detail_header, null, false);
		View footer = View.inflate(this, R.layout.collect_detail_footer, null);
		listView.addHeaderView(header);
		listView.addFooterView(footer);
		listView.setAdapter(null);
		//view head area
		avatarView=(HeadPortraitView)header.findViewById(R.id.head_portrait);
        nameView=(TextView)header.findViewById(R.id.sender_name);
		sendTimeView=(TextView)header.findViewById(R.id.send_time);
		contentContainer=(LinearLayout)header.findViewById(R.id.content_container);
		//view footer area
		collectTimeView=(TextView)footer.findViewById(R.id.collect_time);
		// These containers belong to the activity layout, not to the list header.
		photoContainer=(FrameLayout)findViewById(R.id.photo_container);
		overlayContainer=(FrameLayout)findViewById(R.id.overlay_container);

	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_collect_detail;
	}

	@Override
	public void loadDataAndBindListeners() {
		mediaPlayer=new ChatMediaPlayer(this);
		PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
		// Partial wake lock handed to the audio thread.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AudioRecThread");

		audioThread = new AudioPlayRecorder(wakeLock);
		mediaPlayer.setAudioRecThread(audioThread);

		//reset the audio view when playback completes
		mediaPlayer.setOnCompletionListener(new ChatMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion() {
				resetPlayback();
			}
		});
		/** bind the audio of the message to the player */
		mediaPlayer.setView(chatMsgInfo.getUiAudioInfo().getId(), null, chatMsgInfo.isMine());
		bindMessageInfo();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.collect_detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Refresh all collection detail information
	 */
	private void bindMessageInfo(){
		//initialize UserInfo information in contacts
		UserInfo userInfo   = YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(chatMsgInfo.getSender());
		//initialize head portrait information
		ImageLoader.getInstance().loadHead(avatarView, chatMsgInfo.getSender());
		//initialize sender name
		nameView.setText(UIModel.getOrgDisplayName(userInfo));
		//initialize send time information
		sendTimeView.setText(DateUtils.formatDateTime(chatMsgInfo.getSendTime()));
		//initialize collect time information
		String collectTimeText = getString(R.string.collect_time_format, DateUtils.formatDateTime(chatMsgInfo.getCollecTime()));
		collectTimeView.setText(collectTimeText);

		ChatMsgViewBinder.ViewConfig config = new ChatMsgViewBinder.ViewConfig();
		// Routes the play, open-file, video and image buttons of the content view to onClick.
		config.clickListener = this;
		config.imageFlag = ImageLoader.Flag.CHAT_COLLECT;
		//create the content view for the collected message
		contentView=ChatMsgViewBinder.createView(this,chatMsgInfo,config);
		//for an audio message, take the progress bar and play icon from the content view
		if(chatMsgInfo.getMsgType()== 3){
			// These ids exist only in the audio message view.
			progressBar=(ProgressBar)contentView.findViewById(R.id.audio_progress);
			playIcon=(ImageView)contentView.findViewById(R.id.audio_play_icon);
		}
		//add the content view to the contentContainer container
		contentContainer.removeAllViews();
		// Clear the container first so that binding again does not stack content views.
		contentContainer.addView(contentView);


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_more) {
			final List<MenuInfo> menuInfos = new ArrayList<>();
			// Decides only whether the item is listed; canRepost is checked again when the item is
			// chosen.
			boolean canRepost = chatMsgInfo.canShowRepostMenu();
			if (canRepost) {
				menuInfos.add(new MenuInfo(0, getString(R.string.repost)));
			}

			menuInfos.add(new MenuInfo(0, getString(R.string.remove_collection)));
			// The popup is rebuilt every time the more button is tapped.
			optionMenu = new YDPopupOptionMenu(this, null, menuInfos, position -> onFavMenuItem(menuInfos, position));

			if (!optionMenu.isShowing()) {
				optionMenu.showAsDropDown(toolbar);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Responds to the collection menu selection
	 * @param menuInfos Menu collection item
	 * @param position The item number selected on the menu
	 */
	private void onFavMenuItem(List<MenuInfo> menuInfos, int position) {
		optionMenu.dismiss();
		// Both items share id 0, so the choice is matched by its text.
		if (getString(R.string.remove_collection).equals(menuInfos.get(position).tag)) {
			// remove from collection
			YDApiClient.INSTANCE.getModelManager().getCollectionModel().removeFavMsg(chatMsgInfo.getSessionId(), chatMsgInfo.getMsgId());
		} else {
			boolean canRepost = chatMsgInfo.canRepost();
			if (canRepost) {
				// repost
				AppNavigator.shareMessage(appContext, chatMsgInfo.getSessionId(), chatMsgInfo.getMsgId(), 7);
			} else {
				this.showHint(getString(R.string.repost_not_allowed), false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		//Click the mic button to play the audio
		if(v.getId()== R.id.audio_play_button){
			// The first tap starts the player, and the check below then sets the icon and
			// pause/resume state. Keep this order.
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.setPlayBackListener(this);
				mediaPlayer.playOrPause(chatMsgInfo.getUiAudioInfo().getId());
			}
			//play/pause audio
			if (mediaPlayer.isPlayingState()) {
				playIcon.setImageResource(R.drawable.ic_audio_play);
				mediaPlayer.pause();
			} else {
				playIcon.setImageResource(R.drawable.ic_audio_pause);
				idle = false;
				mediaPlayer.resume();
			}
		}

		//click Open File button
		if (v.getId() == R.id.open_file_button) {
			if(chatMsgInfo.getMsgType()== 40) {
				// The item type is sent as the system id of the query.
				String sysId = String.valueOf(chatMsgInfo.getOperationInfo().getItemType());
				//query the enterprise network disk file info
				YDApiClient.INSTANCE.getModelManager().getMsgModel().fetchYDNetdiskDirfileInfo(sysId, chatMsgInfo.getOperationInfo().getItemId(), this::handleNetdiskFile);
			}else{
				//open the chat file
				AppNavigator.openChatFile(appContext, chatMsgInfo.getUIFileInfo(), chatMsgInfo.getSessionId(), chatMsgInfo.getMsgId());
			}
		} else if (v.getId() == R.id.video_play_button) { //轻触播放视频
			String path = chatMsgInfo.getUiVideoInfo().getId();
			String videoName = chatMsgInfo.getUiVideoInfo().getName();
			/** open the video play interface */
			AppNavigator.openVideoViewMsg(this, chatMsgInfo.getSessionId(), chatMsgInfo.getMsgId(), path, videoName, false, false);
		} else if (v.getId() == R.id.image_left || v.getId() == R.id.image_right) { //open picture viewer
			// calculates the location information of the picture
			int[] locationInScreen = new int[2];
			v.getLocationOnScreen(locationInScreen);
			int left = locationInScreen[0];
			// Top is measured below the status bar, e.g. screen y 300 with a 72 px bar gives 228.
			int top = locationInScreen[1] - DisplayUtils.getStatusBarHeight(this);
			photoBounds = new Rect(left, top, left + v.getWidth(), top + v.getHeight());
			/** index 0 for the left picture, 1 for the right one */
			showPhotoFragment(v.getId() == R.id.image_left ? 0 : 1);
		}

	}

	/**
	 * Shows the playback progress of the audio
	 * @param progress
	 *            playback progress
	 */
	private void updatePlayProgress(int progress) {
		// nothing to show while idle
		if (idle)
			return;

		// Progress is shown on a 0–100 scale and only while the player is actually playing.
		if (mediaPlayer.isPlaying()) {
			progressBar.setMax(100);
			progressBar.setProgress(progress);
		}
	}

	/**
	 * audio player Prepare<br>
	 * Refresh the play interface
	 */
	@Override
	public void onPrepared() {
		idle = false;
		playIcon.setImageResource(R.drawable.ic_audio_pause);
		updatePlayProgress(0);
	}

	/**
	 * audio player is playing<br>
	 * Notify execution as refresh the play interface
	 */
	@Override
	public void onProgress(int progress) {
		updatePlayProgress(progress);
	}

	/**
	 * callback after repost/forward message is completed
	 */
	@NotificationHandler(name = "NOTIFICATION_REPOST_FINISH")
	void onRepostFinish() {
		showHint(getString(R.string.repost_finished), true);
	}

	/**
	 * Handle callbacks after remove collection message
	 *
	 * @param sessionId
	 *            session id
	 * @param msgId
	 *            message id
	 * @param succeeded
	 *            Remove operation completed
	 */
	@NotificationHandler(name = "REMOVE_FAV_MSG_RESULT")
	void onRemFavMsg(String sessionId, long msgId, boolean succeeded) {
		if (succeeded) {
			// The notification covers any removed message; only removing this one closes the page
			// with RESULT_OK.
			if (sessionId.equals(chatMsgInfo.getSessionId()) && msgId == chatMsgInfo.getMsgId()) {
				setResult(Activity.RESULT_OK);

				finish();
			}
		}
	}

	/**
	 * Display picture fragment
	 *
	 * @param startFrom
	 *            display pictures from index
	 */
	public void showPhotoFragment(final int startFrom) {

		if (!photoFragmentReady) {

			// Reuse a fragment that is already attached under this tag, e.g. after the activity is
			// recreated, instead of adding a second one.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("CollectDetailActivity-ChatPhotoFragment");
			if (fragment != null && fragment instanceof ChatPhotoFragment) {
				photoFragment = (ChatPhotoFragment) fragment;
			}

			if (photoFragment == null) {
				photoFragment = new ChatPhotoFragment();
				photoFragment.setLoaderHelper(photoLoaderHelper);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.photo_container, photoFragment, "CollectDetailActivity-ChatPhotoFragment")
						.commitAllowingStateLoss();
			}

			photoFragmentReady = true;
		}

		// Runs on a later main-thread turn, after the queued fragment transaction, so the
		// container has its size when the preview starts.
		TaskManager.getMainExecutor().post(new Task() {
			@Override
			protected void run() {
				// A tap while the viewer is already open is ignored.
				if (photoFragment.isControlsVisible()) {
					return;
				}

				photoFragment.setSmoothClose(true);
				photoFragment.setDownloadEnabled(false);
				/** collect the images of this message.*/
				photoImageList = new ArrayList();
				ChatImageInfo imageInfo = ChatImageInfo.valueOf(chatMsgInfo, 0);
				photoImageList.add(imageInfo);
				// The second image is included only when it has an id, so index 1 is valid only
				// then.
				if(chatMsgInfo.getUiImageInfo(1).getId()!=null){
					imageInfo = ChatImageInfo.valueOf(chatMsgInfo, 1);
					photoImageList.add(imageInfo);

				}

				photoLoaderHelper.setList(photoImageList);

				// The preview grows from the tapped image to fill the whole photo container.
				Rect to = new Rect(0, 0, photoContainer.getWidth(), photoContainer.getHeight());
				photoFragment.enterPreview(photoBounds, to);
				photoFragment.setCurrentIndex(startFrom);
			}

		});
	}
	public void closePhotoFragment() {
		photoFragment.hideControls();
	}
	@Override
	public void initSecondaryIfOvermuch() {

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back key closes the picture viewer first
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back closes an open photo viewer first; otherwise it falls through to the default
			// handling.
			if(photoFragment!=null&&photoFragment.isControlsVisible()){
				closePhotoFragment();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showDelayedHint(final String hint) {
		TaskManager.getMainExecutor().postDelayed(new Task() {
			@Override
			public void run() {
				// After 100 ms, the alert is shown with an empty title on whichever activity is
				// current at that moment.
				AlertHelper.showAlert(SdkBootstrap.getCurrentActivity(), "", hint, null);
			}
		}, 100L);
	}

}
