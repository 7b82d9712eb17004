/*
 * Lists a chat record's messages, loaded asynchronously by findChatRecord, and opens a
 * ChatPhotoFragment over the list when an image in a row is tapped. The image loader is registered
 * under CHAT_PREVIEW_MORE to fetch attachment previews and is unregistered in onDestroy. The
 * toolbar's more menu offers forwarding and, only when msgId is positive, adding or removing the
 * favourite. The outcomes of those actions arrive as notifications handled by the
 * @NotificationHandler methods. While the preview's controls are visible, the back key closes its
 * dialog or controls before leaving the screen.
 */
package im.xinda.youdu.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.chat.view.AppNavigator;
import app.chat.view.ChatMsgViewBinder;
import im.xinda.youdu.R;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.item.MenuInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.loader.AttachmentDownloader;
import im.xinda.youdu.sdk.loader.ChatPhotoFragmentLoaderHelper;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.loader.LoaderHelper;
import im.xinda.youdu.sdk.loader.LoaderHelperDefaults;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.ui.adapter.ChatAdapter;
import im.xinda.youdu.ui.fragment.ChatPhotoFragment;
import im.xinda.youdu.ui.widget.YDPopupOptionMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A chat record (a message of type 8): its messages, listed as the chat shows them. Extras: title,
 * sessionId and msgId of the record, isFromCollection when a favourite opens it.
 */
public class ChatRecordActivity extends BaseActivity {

	Context context = this;
	private String title;
	String sessionId;
	/** 当前消息 id */
	long msgId;
	/** 消息列表视图 */
	ListView recordListView;
	boolean isFavorite;
	YDPopupOptionMenu moreMenu;

	/** The record's messages. */
	List<ChatMsgInfo> imageList;
	private ChatPhotoFragment previewFragment;
	private FrameLayout fragmentContainer;
	private boolean fragmentAdded;
	/**
	 * Shared with the preview fragment; each tap replaces its list with the tapped row's images.
	 */
	private ChatPhotoFragmentLoaderHelper loadHelper = new ChatPhotoFragmentLoaderHelper();


	@Override
	public String getTag() {
		return "AboutActivity";
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_chat_record;
	}

	@Override
	public boolean handleIntent(Intent intent) {
		// Values come from getIntent(), not the intent parameter; a missing msgId reads as 0.
		title = getIntent().getStringExtra("title");

		sessionId =  getIntent().getStringExtra("sessionId");
		msgId = getIntent().getLongExtra("msgId", 0);
		isFavorite = getIntent().getBooleanExtra("isFromCollection", false);
		return false;
	}

	@Override
	public void initSetting(ToolbarConfig config) {
		config.title = title;
		config.navigationIcon = NavigationIcon.BACK;
	}

	@Override
	public void findViewsId() {
		recordListView = (ListView) findViewById(R.id.chat_record_listview);
		fragmentContainer = (FrameLayout) findViewById(R.id.chat_record_frgment_contain);

	}

	@Override
	public void loadDataAndBindListeners() {
		final ChatMsgViewBinder.ViewConfig holder = new ChatMsgViewBinder.ViewConfig();
		
		
		// A tapped image reports its row and its index in the row.
		holder.itemClickListener = new ChatAdapter.OnItemClickListener(){
			@Override
			public void onAction(int position, int flag, View view) {
				// Taps without a view are ignored, because the preview animation starts from the
				// view's screen rectangle.
				if (view != null)
					showPhotoFragment(position, flag, view);
			}
			
		};
		// The rows' images are the attachments' previews, downloaded when missing.
		ImageLoader.getInstance().register(ImageLoader.Flag.CHAT_PREVIEW_MORE, new LoaderHelper() {
			public boolean canLoad(String id) {
				return LoaderHelperDefaults.canLoad(this, id);
			}

			public boolean download(String id, int sizeType) {
				// sizeType is ignored; every download request uses size 0.
				AttachmentDownloader.downloadImage(id, 0);
				return true;
			}

			public Pair<String, Boolean> getPath(String id, int sizeType) {
				// Only the preview path is used, and the flag paired with it is always false.
				return new Pair<>(YDApiClient.INSTANCE.getModelManager().getAttachmentModel().getPreviewPath(id, false).first, false);
			}

			public boolean isSelected(String id) {
				return LoaderHelperDefaults.isSelected(this, id);
			}

			public Drawable defaultDrawable(int type) {
				// No placeholder drawable is supplied for any type.
				return null;
			}
		});
		YDApiClient.INSTANCE.getModelManager().getMsgModel().findChatRecord(sessionId, msgId, new TaskCallback<List<ChatMsgInfo>>(){
			@Override
			public void onFinished(List<ChatMsgInfo> result) {
				// A null result becomes an empty list, so the adapter and getImageList always get
				// a list.
				if(result == null){
					result = Collections.emptyList();
				}
				
				imageList = result;
				
				ChatMsgViewBinder.setupAdapter(ChatRecordActivity.this, recordListView, imageList, holder);
			}
			
		});
		
	}

	@Override
	public void initSecondaryIfOvermuch() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 处理 previewFragment 显示时候的返回原视图的操作
		boolean result = true;
		// Back is consumed here only while the preview shows its controls: first any open dialog
		// is dismissed, otherwise the controls are hidden. Any other key, or back without visible
		// controls, goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && previewFragment != null && previewFragment.isControlsVisible())
		{
			/** 保存图片框还显示的情况下，先关闭保存图片框 */
			if (previewFragment.isDialogShowing())
			{
				previewFragment.dismissActionDialog();
			}
			else
			{
				previewFragment.hideControls();
			}
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	/**
	 * Converts a row and an index within it into a pair of the image list and the start index in
	 * that list; showPhotoFragment reads both.
	 */
	public Pair getImageList(int groupPosition, int imagePosition) {
		return UIModel.getImageList(imageList, groupPosition, imagePosition);
	}
	public void showPhotoFragment(final int groupPosition, final int imgPosition, final View v)
	{
		// The fragment is created and added only once and reused afterwards;
		// commitAllowingStateLoss lets the add go through even after state has been saved.
		if (!fragmentAdded)
		{
			previewFragment = new ChatPhotoFragment();
			previewFragment.setLoaderHelper(loadHelper);
			getSupportFragmentManager()
					.beginTransaction().add(R.id.chat_record_frgment_contain, previewFragment).commitAllowingStateLoss();
			fragmentAdded = true;
		}
		// Runs after the queued fragment transaction, so the fragment has its views.
		TaskManager.getMainExecutor().post(new Task() {
		@Override
		protected void run() {
		/** 不在显示状态才显示 **/
		if (!previewFragment.isControlsVisible())
		{
			/** 预览视图动画源位置 **/
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int left = location[0];
			// Screen coordinates are moved below the status bar. For example, a 200 by 150 view at
			// x 40 and screen y 300 with a 72 px bar gives Rect(40, 228, 240, 378).
			int top = location[1] - DisplayUtils.getStatusBarHeight(context);
			Rect animFrom = new Rect(left, top, left + v.getWidth(), top + v.getHeight());
				/** 是否启用平滑关闭 **/
				previewFragment.setSmoothClose(true);
				previewFragment.setDownloadEnabled(false);
				previewFragment.setMoreEnabled(false);
				/** 设置预览的图片列表 **/
				Pair pair = getImageList(groupPosition, imgPosition);
				// The list must be set before enterPreview so the fragment opens on this row's
				// images.
				loadHelper.setList((List)pair.first);

				// The preview grows from the tapped image to the whole container.
				Rect layoutRect = new Rect(0, 0, fragmentContainer.getWidth(), fragmentContainer.getHeight());
				previewFragment.enterPreview(animFrom, layoutRect);
				// The position is set after enterPreview() so the preview opens on the tapped image.
				previewFragment.setCurrentIndex((Integer)pair.second);
		
		}
		}
		});
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		NotificationCenter.clearHandlers(this);
		ImageLoader.getInstance().unregister(ImageLoader.Flag.CHAT_PREVIEW_MORE);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.collect_detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_more:
			// Built once and cached, so the favourite label reflects isFavorite at the first
			// opening.
			if (moreMenu == null) {
				List<MenuInfo> data = new ArrayList<MenuInfo>();
				data.add(new MenuInfo(0, "转发"));
				if (msgId > 0)
				{
					//加入收藏
					data.add(new MenuInfo(0, isFavorite ? "取消收藏" : "收藏"));

				}
				moreMenu = new YDPopupOptionMenu(ChatRecordActivity.this, null, data, new YDPopupOptionMenu.OptionMenuClickListener() {
					@Override
					public void onItemSelected(int id) {
						moreMenu.dismiss();
						switch (id) {
						case 0:// 转发
						{
							AppNavigator.shareMessage(context, sessionId, msgId, 7);
						}
							break;
						case 1:// 收藏
							if(isFavorite)
								YDApiClient.INSTANCE.getModelManager().getCollectionModel().removeFavMsg(sessionId, msgId);
							else{
								YDApiClient.INSTANCE.getModelManager().getCollectionModel().addCollectForMsg(sessionId, msgId);
							}
							break;
						}
					}
				});
			}
			// Prevents showing the popup a second time while it is already open.
			if (!moreMenu.isShowing())
				moreMenu.showAsDropDown(toolbar);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@NotificationHandler(name = "ADD_FAV_MSG_RESULT")
	private void onAddFavMsgResult(int error, int errorCode){
		// Only the values 0 to 4 show a hint; others are ignored, and errorCode is not read.
		switch(error){
		
		case 0:
			showHint("收藏失败", false);
			break;
		case 1:
			showHint("收藏成功", true);
			break;
		case 2:
			showHint("收藏失败,会话不存在", false);
			break;
		case 3:
			showHint("收藏失败，消息不存在", false);
			break;
		case 4:
			showHint("您已收藏", true);
			break;
		default:
			break;
		}
	}
	@NotificationHandler(name = "REMOVE_FAV_MSG_RESULT")
	void onRemFavMsg(String sessionId, long msgId, boolean success){
		// Only a successful removal of this same record closes the screen with RESULT_OK, so the
		// opener can refresh its favourites.
		if(success && sessionId.equals(this.sessionId)&& msgId == this.msgId){
			setResult(RESULT_OK);
			finish();
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{

			case 9:
				
					
					// Scrolls an existing preview to the position returned under request code 9;
					// without a preview, the value is dropped.
					int position = data.getIntExtra("position", 0);
					if(previewFragment != null)
					previewFragment.scrollToPosition(position);
					
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** 检查文件不可被操作（未下载或者下载时外部文件被外部删除） */
	@NotificationHandler(name = "NOTIFICATION_FILE_NOT_DOWNLOADED_NOR_EXIST")
	void onCheckFileNotExist(String errorMsg)
	{
		// The message text comes from the notification itself.
		showHint(errorMsg, false);
	}

	/** 转发完成 */
	@NotificationHandler(name = "NOTIFICATION_REPOST_FINISH")
	void onRepostFinish()
	{
		showHint("已转发", true);
	}
	
}
