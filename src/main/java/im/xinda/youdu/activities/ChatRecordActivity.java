package im.xinda.youdu.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;

import im.xinda.youdu.R;
import im.xinda.youdu.a.ChatRecordAdapter;
import im.xinda.youdu.c.PhotoPreviewFragment;
import im.xinda.youdu.f.ChatRecordHolder;
import im.xinda.youdu.item.MenuItemData;
import im.xinda.youdu.item.MessageItem;
import im.xinda.youdu.lib.b.GlobalExecutor;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.loader.ImageLoadHelper;
import im.xinda.youdu.loader.ImageLoadListener;
import im.xinda.youdu.loader.ImageLoader;
import im.xinda.youdu.model.Callback;
import im.xinda.youdu.model.ChatMsgConverter;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.DensityUtils;
import im.xinda.youdu.widget.OnMenuItemClick;
import im.xinda.youdu.widget.OptionsPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatRecordActivity extends BaseActivity {

	Context context = this;
	private String title;
	String sessionId;
	/** 当前消息 id */
	long msgId;
	/** 消息列表视图 */
	ListView recordListView;
	boolean isFavorite;
	OptionsPopup moreMenu;

	List imageList;
	private PhotoPreviewFragment previewFragment;
	private FrameLayout fragmentContainer;
	private boolean fragmentAdded;
	private ImageLoadHelper loadHelper = new ImageLoadHelper();


	@Override
	public String getTag() {
		return "AboutActivity";
	}

	@Override
	public void setContentView() {
		// Registered before content is shown so that result notifications reach this screen;
		// onDestroy clears them.
		NotificationCenter.scanHandlers(this);
		setContentView(R.layout.activity_chat_record);
	}

	@Override
	public void setToolbar() {
		title = getIntent().getStringExtra("title");

		sessionId =  getIntent().getStringExtra("sessionId");
		// The default is 0, and the favorite entry in the menu appears only when msgId is greater
		// than 0.
		msgId = getIntent().getLongExtra("msgId", 0);
		isFavorite = getIntent().getBooleanExtra("isFromCollection", false);
		this.setToolbar(title, NavigationIcon.BACK);
	}

	@Override
	public void findViewIds() {
		recordListView = (ListView) findViewById(R.id.chat_record_listview);
		fragmentContainer = (FrameLayout) findViewById(R.id.chat_record_frgment_contain);

	}

	@Override
	public void bindDataAndSetListeners() {
		final ChatRecordHolder holder = new ChatRecordHolder();
		
		
		// The holder's positions are read at click time, not when the listener is created.
		holder.imageClickListener = new OnClickListener(){
			@Override
			public void onClick(View view) {
				showPhotoFragment(holder.groupPosition, holder.imagePosition, view);
			}
			
		};
		ImageLoader.getInstance().register(ImageLoader.Flag.CHAT_PREVIEW_MORE, new ImageLoadListener() {
			public void onDone(final Object o, final String taskKey) {
				if (o instanceof List) {
					GlobalExecutor.getMainExecutor().post(new Runnable()
					{
						@Override
						public void run()
						{
							// Loader pages can arrive before findChatRecord has set imageList, so
							// they are dropped until it exists.
							if (imageList != null)
								imageList.addAll((List) o);
							
						}});
				}
			}
		});
		ModelLocator.getModelMgr().getMsgModel().findChatRecord(sessionId, msgId, new Callback<List<MessageItem>>(){
			@Override
			public void onRequestDone(int code, List<MessageItem> result) {
				// On failure the list is treated as empty, so an adapter is still attached.
				if(code != 0){
					result = Collections.emptyList();
				}
				
				imageList = ChatMsgConverter.filterAlbum(result);
				
				int position = 0;// find current position
				// The break only leaves the inner loop, so if msgId appears in several groups the
				// last one wins. If it is not found, the position stays 0.
				for(int i = 0; i< imageList.size(); i++){
					List<MessageItem> list = (List<MessageItem>) ((Pair) imageList.get(i)).second;
					for(MessageItem item: list){
						if(item.getMsgId()==msgId){
							position = i;
							break;
						}
					}
				}
				
				
				holder.list = imageList;
				
				final ChatRecordAdapter adapter = new ChatRecordAdapter(ChatRecordActivity.this, holder.list);

				recordListView.setAdapter(adapter);
				NotificationCenter.post("setLocation", 0, position);
			}
			
		});
		
	}

	@Override
	public void setPart() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 处理 previewFragment 显示时候的返回原视图的操作
		boolean result = true;
		// While the preview is showing, back closes the save-album tip first and the preview
		// second. Other keys, and back when no preview is showing, go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && previewFragment != null && previewFragment.getIsShow())
		{
			/** 保存图片框还显示的情况下，先关闭保存图片框 */
			if (previewFragment.getIsShowSaveAlbumTip())
			{
				previewFragment.closeShowAlbum();
			}
			else
			{
				previewFragment.close();
			}
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	public Pair getImageList(int groupPosition, int imagePosition) {
		return ChatMsgConverter.getImageList(imageList, groupPosition, imagePosition);
	}
	public void showPhotoFragment(int groupPostion, int imgPosition, View v)
	{
		// The fragment is added only once and then reused. commitAllowingStateLoss lets the add go
		// through even after state has been saved.
		if (!fragmentAdded)
		{
			previewFragment = new PhotoPreviewFragment();
			((FragmentActivity)context).getSupportFragmentManager()
					.beginTransaction().add(R.id.chat_record_frgment_contain, previewFragment).commitAllowingStateLoss();
			fragmentAdded = true;
		}
		previewFragment.setLoadHelper(loadHelper);
		/** 不在显示状态才显示 **/
		if (!previewFragment.getIsShow())
		{
			/** 预览视图动画源位置 **/
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int left = location[0];
			// The top is measured from below the status bar. For example, a view at screen y 300
			// with a 60 px status bar gives a top of 240.
			int top = location[1] - DensityUtils.getStatusBarHeight(context);
			Rect animFrom = new Rect(left, top, left + v.getWidth(), top + v.getHeight());
				/** 是否启用平滑关闭 **/
				previewFragment.setSmoothClose(true);
				previewFragment.setShowDownloadButton(false);
				previewFragment.setShowMoreButton(false);
				/** 设置预览的图片列表 **/
				Pair pair = getImageList(groupPostion, imgPosition);
				loadHelper.setList((List)pair.first);

				Rect layoutRect = new Rect(0, 0, fragmentContainer.getWidth(), fragmentContainer.getHeight());
				previewFragment.show(animFrom, layoutRect);
				// The position is set after show() so the preview opens on the tapped image.
				previewFragment.setPosition((Integer)pair.second);
		
		}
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
		getMenuInflater().inflate(R.menu.menu_more, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.system_more:
			// The popup is built once, so the favorite label reflects isFavorite at first open
			// only.
			if (moreMenu == null) {
				List<MenuItemData> data = new ArrayList<MenuItemData>();
				data.add(new MenuItemData(0, "转发"));
				if (msgId > 0)
				{
					//加入收藏
					data.add(new MenuItemData(0, isFavorite ? "取消收藏" : "收藏"));

				}
				moreMenu = new OptionsPopup(ChatRecordActivity.this, R.color.none, null, data, new OnMenuItemClick() {
					@Override
					public boolean onItemClick(int id) {
						switch (id) {
						case 0:// 转发
						{
							ArrayList<String> strings = new ArrayList<String>();
							strings.add(sessionId);
							ArrayList<Long> longs = new ArrayList<Long>();
							longs.add(msgId);
							ModelLocator.getModelMgr().getMsgModel().repostWithMsgIds(strings, longs);
						}
							break;
						case 1:// 收藏
							if(isFavorite)
								ModelLocator.getModelMgr().getExtendModel().removeFavMessage(sessionId, msgId);
							else{
								ModelLocator.getModelMgr().getExtendModel().addFavMessage(sessionId, msgId);
							}
							break;
						}
						return false;
					}
				});
			}
			if (!moreMenu.iShowing())
				moreMenu.getPopupWindow().showAsDropDown(((BaseActivity) context).toolbar,
					((BaseActivity) context).toolbar.getWidth() - moreMenu.getPopupWindow().getWidth() - 5, -10);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@NotificationHandler(name = "ADD_FAV_MSG_RESULT")
	private void onAddFavMsgResult(int error){
		// Here 1 and 4 mean success, and 0 means failure.
		switch(error){
		
		case 0:
			showHint("收藏失败", false);
			break;
		case 1:
			showHint("收藏成功");
			break;
		case 2:
			showHint("收藏失败,会话不存在", false);
			break;
		case 3:
			showHint("收藏失败，消息不存在", false);
			break;
		case 4:
			showHint("您已收藏");
			break;
		default:
			break;
		}
	}
	@NotificationHandler(name = "REMOVE_FAV_MSG_RESULT")
	void onRemFavMsg(String sessionId, long msgId, boolean success){
		// The screen closes with RESULT_OK only when the removed message is the one this record
		// shows.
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

			// This case runs on into default, which only breaks. data is assumed non-null on
			// RESULT_OK.
			case 9:
				
					
					int position = data.getIntExtra("position", 0);
					if(previewFragment != null)
					previewFragment.scrollTo(position);
					
			default:
				break;
			}
		}
		// Unlike CaptureQrcodeActivity, super receives every result, including cancelled ones.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** 检查文件不可被操作（未下载或者下载时外部文件被外部删除） */
	@NotificationHandler(name = "NOTIFICATION_FILE_NOT_DOWNLOADED_NOR_EXIST")
	void onCheckFileNotExist(String errorMsg)
	{
		showHint(errorMsg, false);
	}

	/** 转发完成 */
	@NotificationHandler(name = "NOTIFICATION_REPOST_FINISH")
	void onRepostFinish()
	{
		showHint("已转发");
	}
	
}
