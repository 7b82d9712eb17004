/*
 * Shows a chat's images as rows of a PhotoAdapter and opens the list at the image given by the
 * "position" extra. Each row holds one group of the (key, images) pairs that
 * ChatMsgConverter.filterAlbum builds from the static previewList of message items. The "选择" menu
 * item switches between preview mode and selection mode. add() and remove() keep selectedPaths,
 * the title and the save and share buttons in step. onItemClick posts the chosen message's index
 * as CHAT_PREVIEW_LOCATION and closes, and onDestroy sets previewList back to null.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.a.PhotoAdapter;
import im.xinda.youdu.f.Navigator;
import im.xinda.youdu.item.MessageItem;
import im.xinda.youdu.lib.b.GlobalExecutor;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.loader.ImageLoadListener;
import im.xinda.youdu.loader.ImageLoader;
import im.xinda.youdu.model.ChatMsgConverter;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.AnimationUtils2;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ChatPhotoPreviewActivity extends BaseActivity{
	Context context=this;
	/**
	 * Stays -1 until the first scroll-state change records the first visible row.
	 */
	int scrollIndex = -1;
	public static boolean isPreviewing = false;
	public static List previewList;
	PhotoAdapter adapter;
	/** 选中的文件 */
	HashSet selectedPaths;
	private MenuItem selectMenuItem;
	private int currentPosition;
	private Button saveButton, shareButton;
	TextView titleView;
	private ListView listView;
	private RelativeLayout bottomBar;
	@Override
	public String getTag() {
		return "ChatPhotoPreviewActivity";
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_chat_photo_preview);	
	}
	
	@Override
	public void setToolbar() {
		// A null list becomes empty, so the filtering and onItemClick never see null.
		if(previewList == null)
			previewList = new ArrayList<>();
		
		// An index into previewList across all groups; bindDataAndSetListeners turns it into a
		// group row and a pixel offset.
		currentPosition = getIntent().getIntExtra("position", 0);
		this.setToolbar("会话图片", NavigationIcon.BACK);
	}

	

	@Override
	public void findViewIds() {
		listView = (ListView)findViewById(R.id.chat_photo_preview_listview);
		titleView = (TextView) findViewById(R.id.album_preview_title);
		/** 保存按钮 */
		saveButton = (Button) findViewById(R.id.album_preview_save);
		bottomBar = (RelativeLayout)findViewById(R.id.album_preview_save_rl);
		saveButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The set is copied into a list, so the saved order follows HashSet iteration,
				// which is unspecified.
				ModelLocator.getModelMgr().getFileModel().saveFilesToDownload(new ArrayList<String>(selectedPaths));
				finish();
			}
		});
		shareButton = (Button) findViewById(R.id.album_preview_share);
		shareButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Navigator.gotoNewSession(ChatPhotoPreviewActivity.this, CreateSessionSelectedType.SHARE_FILE, new ArrayList<String>(selectedPaths), new ArrayList<String>(), null);
				finish();
			}
		});
		
	}
	@Override
	public void bindDataAndSetListeners() {
		List list = ChatMsgConverter.filterAlbum(previewList);
		int position = currentPosition;
		int groupPosition = 0;
		int groupOffset = 0;
		// Subtracts whole group sizes until the position falls inside a group. For example, with
		// groups of 6 and 10 and position 15, 15 >= 6 gives group 1 and position 9, then 9 < 10
		// stops.
		for(int i = 0; i< list.size(); i++)
		{
			if(position >= ((List)(((Pair)list.get(i)).second)).size() )
			{
				groupPosition++;
				position -= ((List)(((Pair)list.get(i)).second)).size();
			}
			else
				break;
		}
		adapter = new PhotoAdapter(this,list);
		listView.setAdapter(adapter);
		// Integer division runs left to right, treating each group as rows of four square cells
		// that are width/4 tall. Position 9 on a 1080 px screen gives 9/4 = 2, then 2*1080/4 = 540
		// px.
		groupOffset = position / 4 * DensityUtils.getDeviceWidth(this) / 4;
		
		// The negative offset pushes the group's top 540 px above the list top, so the row holding
		// the image is shown first.
		listView.setSelectionFromTop(groupPosition, -groupOffset);
		
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first state change only seeds the index; later changes overwrite it whenever
				// the first visible row has moved.
				if (scrollIndex == -1)
				{
					scrollIndex = view.getFirstVisiblePosition();
					
					
				}

				final int newIndex = view.getFirstVisiblePosition();
				
				if(scrollIndex != newIndex)
				{		
					scrollIndex = newIndex;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			}
		});
	}
	@Override
	public void setPart() {
		// Extra images loaded under CHAT_PREVIEW_MORE are appended on the main thread; results
		// that are not a List are ignored.
		ImageLoader.getInstance().register(ImageLoader.Flag.CHAT_PREVIEW_MORE, new ImageLoadListener() {
			public void onDone(final Object o, final String taskKey) {
				if (o instanceof List) {
					GlobalExecutor.getMainExecutor().post(new Runnable()
					{
						@Override
						public void run()
						{
							adapter.append((List) o);
							
						}});
				}
			}
		});
		selectedPaths = new HashSet();
	}
	public void onItemClick(long msgId)
	{
		
		// Linear search by message id. If nothing matches, currentPosition keeps its earlier
		// value, so the starting index is posted.
		for(int i = 0; i < previewList.size(); i++)
		{
			if(((MessageItem)previewList.get(i)).getMsgId() == msgId)
			{
				currentPosition = i;
				break;
			}
		
		}
		NotificationCenter.post("CHAT_PREVIEW_LOCATION", currentPosition);
		finish();
	}
	/**
	 * 将文件添加到选择列表
	 * 
	 * @param path
	 *            文件地址
	 */
	public boolean add(String path)
	{
		// A duplicate path changes nothing, and the method returns true either way.
		if (!selectedPaths.contains(path))
		{
			selectedPaths.add(path);
			initToolbarViews();

		}
		return true;
	}

	/**
	 * 将文件从选择列表移除
	 * 
	 * @param path
	 *            文件地址
	 */
	public boolean remove(String path)
	{
		selectedPaths.remove(path);
		initToolbarViews();
		return true;
	}
	/** 按选中数量更新按钮状态和标题 */
	final void initToolbarViews()
	{

		// With zero selected, both buttons are disabled, so an empty save or share cannot start.
		if (selectedPaths.size() > 0)
		{
			saveButton.setEnabled(true);
			shareButton.setEnabled(true);
			getSupportActionBar().setTitle("已选择" + selectedPaths.size() + "张图片");
			
		}
		
		else
		{
			saveButton.setEnabled(false);
			shareButton.setEnabled(false);
			getSupportActionBar().setTitle("选择图片");
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_chat_preview, menu);
		// Item 0 is the perview_selected item; its title doubles as the mode flag.
		menu.getItem(0).setTitle("选择");
		selectMenuItem = menu.getItem(0);
		return super.onCreateOptionsMenu(menu);
	}
	public void setSelectedMode(){
		selectMenuItem.setTitle("取消");
		getSupportActionBar().setTitle("选择图片");
		adapter.setMode(true);
		bottomBar.setVisibility(View.VISIBLE);
		AnimationUtils2.setBottomIn(bottomBar, 200);

	}
	public void setPreview(){
		// Leaving selection mode drops every selection before the title and buttons are reset.
		selectedPaths.clear();
		initToolbarViews();
		getSupportActionBar().setTitle("会话图片");
		selectMenuItem.setTitle("选择");
		adapter.setMode(false);
		AnimationUtils2.setBottomOut(bottomBar, 200);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		
		case R.id.perview_selected:
			// The mode is chosen from the item's current title, which setSelectedMode and
			// setPreview switch between "选择" and "取消".
			if(item.getTitle().equals("选择"))
				setSelectedMode();
			else
				setPreview();				
			
		break;
		case android.R.id.home:
			finish();
			
		}
		return true;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().unregister(ImageLoader.Flag.CHAT_PREVIEW_MORE);
		// The static list is cleared so it does not keep this screen's items after it closes.
		previewList = null;
		selectMenuItem = null;
	}
	
}
