/*
 * A full-screen pager over a shared image list lets the user preview photos and videos and, in
 * select mode, tick them for sending up to a maximum count. Launch options come from intent extras
 * read in setContentView. The images themselves come from the static imageList, which is read
 * throughout and set to null in onDestroy, so it must be assigned before each launch. Ticking goes
 * through addImage and removeImage, which edit selectedPaths and then refresh the send and check
 * buttons. Leaving with the back key or the home button returns the selection and the current
 * index to the caller.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.item.UploadCfg;
import im.xinda.youdu.lib.file.FileUtils;
import im.xinda.youdu.loader.ImageLoader;
import im.xinda.youdu.loader.ImageLoader.Flag;
import im.xinda.youdu.loader.ImageTarget;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.GalleryImageList;
import im.xinda.youdu.utils.IntentFactory;
import im.xinda.youdu.widget.ColorGradButton;
import im.xinda.youdu.widget.DispatchViewPager;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {

	/**
	 * Used without a null check in updateOriginalSize, updateTip, updateSelectedButton and
	 * addImage.
	 */
	public static GalleryImageList imageList;

	private ImageButton selectButton;
	ArrayList selectedPaths;
	int index;
	private ColorGradButton sendButton;
	private PagerAdapter pagerAdapter;
	private RelativeLayout bottomBar;
	int unusedCount;
	private int showSize;
	Context context=this;

	DispatchViewPager viewPager;

	private TextView originalSizeText;

	private LinearLayout originalLayout;

	private ImageView originalButton;

	private boolean selectMode=true;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_gallery);
		// The defaults are at most 9 selections, start at index 0, a send counter total of 9, and
		// select mode on. selectedPaths comes straight from the "list" extra and is edited in
		// place.
		maxCount = getIntent().getIntExtra("size", 9);
		index = getIntent().getIntExtra("index", 0);
		showSize = getIntent().getIntExtra("showSize", 9);
		selectMode=getIntent().getBooleanExtra("isSelectMode", true);
		selectedPaths = getIntent().getStringArrayListExtra("list");

	}

	@Override
	public void setToolbar() {
		toolbar.setNavigationIcon(R.drawable.ic_title_back);
		toolbar.setBackgroundColor(Color.argb(230, 0, 0, 0));
	
	}

	@Override
	public String getTag() {
		return "GalleryActivity";
	}

	@Override
	public void findViewIds() {
		originalSizeText = (TextView) findViewById(R.id.gallery_original_size);
		originalButton = (ImageView) findViewById(R.id.gallery_original_button);
		originalLayout = (LinearLayout) findViewById(R.id.gallery_original_ll);
		selectButton = (ImageButton) findViewById(R.id.gallery_select);
		viewPager = (DispatchViewPager) findViewById(R.id.vpager);
		selectButton.setOnClickListener(new SelectClickListener(this));
		bottomBar = (RelativeLayout) findViewById(R.id.gallery_bottom_bar);

	}

	@Override
	public void bindDataAndSetListeners() {
		// The PREVIEW callback registered here is removed in onDestroy.
		ImageLoader.getInstance().register(Flag.PREVIEW,
				new PreviewLoadCallback(this));

		pagerAdapter = new GalleryPagerAdapter(this);

		viewPager.setOnPageChangeListener(new PagePositionListener(this));


		viewPager.setAdapter(pagerAdapter);
		// Gives the pager its page count, then jumps to the starting index without animation.
		viewPager.setPagerCount(pagerAdapter.getCount());
		viewPager.setCurrentItem(index, false);
		if(!selectMode){
			bottomBar.setVisibility(View.GONE);
		}
		originalLayout.setOnClickListener(new OriginalSizeClickListener(this));
	}

	final void updateOriginalSize() {
		// A video entry hides the original-size row. For an image, the sizes of all selected files
		// are summed, not only the current one, and AlbumActivity.isOriginal picks the icon. Two
		// selected files of 1000 and 500 bytes show the label followed by getFileSizeText(1500) in
		// brackets, while a total of 0 shows the label alone.
		if (imageList.get(index).path.endsWith(".mp4")) {
			originalLayout.setVisibility(View.GONE);
		} else {
			originalLayout.setVisibility(View.VISIBLE);
			long size = 0;
			for (String path : (ArrayList<String>) selectedPaths) {
				size += FileUtils.getFileLength(path);
			}
			if(AlbumActivity.isOriginal){
				originalButton.setImageResource(R.drawable.a18340_003);
			}else {
				originalButton.setImageResource(R.drawable.a18340_005);
			}
			originalSizeText.setText("原图"
					+ (size <= 0 ? "" : "(" + FileUtils.getFileSizeText(size)
							+ ")"));
		}

	}

	


	private void loadPreview(ImageTarget target, String path) {
		ImageLoader.getInstance().loadImage(target, path, Flag.PREVIEW);
	}

	@Override
	public void setPart() {
		updateTip();
		updateSelectedButton();
	}

	public void updateTip() {
		updateOriginalSize();
		// The title shows a one-based position: index 0 of 5 images gives "(1/5)".
		getSupportActionBar().setTitle("(" + (index + 1) + "/" + imageList.size() + ")");
				

	}

	public void updateButton() {
			updateSendButton();
			updateSelectedButton();
	}

	public void updateSendButton() {
		String text = "发送";
		// The counter adds the gap between showSize and maxCount to the local selection. With
		// showSize 9, maxCount 6 and 2 selected, the total is 5, shown as 5 of 9 with the button
		// enabled; a total of 0 or less disables the button.
		int size = selectedPaths.size() + (showSize-maxCount);
		if (size > 0) {
			text = "发送(" + size + "/" + showSize + ")";
			sendButton.setFocus(true);
			sendButton.setEnabled(true);
		} else {
			sendButton.setFocus(false);
			sendButton.setEnabled(false);
		}
		sendButton.setText(text);
	}

	public void updateSelectedButton() {
		// Outside select mode the check icon is left untouched.
		if(selectMode){
			if (isSelected(imageList.get(index).path)) {
				selectButton.setImageDrawable(getResources().getDrawable(
						R.drawable.checkbox_image_click));
			} else {
				selectButton.setImageDrawable(getResources().getDrawable(
						R.drawable.checkbox_image));

			}
		}

	}

	public boolean isSelected(String path) {
		boolean selected = false;
		for (int i = 0; i < selectedPaths.size(); i++) {
			if (((String) selectedPaths.get(i)).equals(path)) {
				selected = true;
				break;
			}
		}
		return selected;
	}

	private int maxCount;

	/**
	 * Returns true only when the path was appended.
	 */
	public boolean addImage(int position) {
		boolean added = false;
		String path = imageList.get(position).path;
		if (path.endsWith(".mp4")) {
			UploadCfg cfg = ModelLocator.getModelMgr().getDataManager().getSettingDataManager().getVideoUploadCfg();
			// A null config skips the video check. Otherwise a disabled config, or a limit below
			// the file length, rejects the video before the count check runs.
			if (cfg != null && ((!cfg.isEnable()) || (cfg.getValue() < FileUtils.getFileLength(path)))) {

				((BaseActivity) context).showHint("视频文件大小超过限制，无法发送", false);
				return false;
			}
		}
		// The path must be new, and the selection must still be below maxCount.
		if (!isSelected(path) && selectedPaths.size() < maxCount) {
			addPath(path);
			updateButton();
			added = true;
		} else {
			showHint("最多选择" + maxCount + "张图片", false);

		}
		return added;
	}

	public void removeImage(int position) {
		String path = imageList.get(position).path;
		removePath(path);
		updateButton();

	}

	public void removePath(String path) {
		// Removes only the first equal path; the isSelected check in addImage keeps duplicates
		// out.
		for (int i = 0; i < selectedPaths.size(); i++) {
			if (((String) selectedPaths.get(i)).equals(path)) {

				selectedPaths.remove(i);
				break;
			}
		}
	}

	public void addPath(String path) {
		selectedPaths.add(path);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().unregister(Flag.PREVIEW);
		imageList = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event counts; held-key repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_OK,
					IntentFactory.galleryBackIntent(selectedPaths, index, false));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Outside select mode, home gets the default handling and no result is set.
		if(!selectMode){
			return super.onOptionsItemSelected(item);
		}else {
			switch (item.getItemId()) {
			case android.R.id.home:
				setResult(RESULT_OK,
						IntentFactory.galleryBackIntent(selectedPaths, index, false));
				finish();
				return super.onOptionsItemSelected(item);
			default:
				return super.onOptionsItemSelected(item);
			}

		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The send button exists only in select mode and is created here; updateSendButton depends
		// on it.
		if(!selectMode){
			return super.onCreateOptionsMenu(menu);
		}else {
			getMenuInflater().inflate(R.menu.menu_album, menu);
			 sendButton = (ColorGradButton)
			 menu.findItem(R.id.album_send).getActionView()
			 .findViewById(R.id.toolbar_text_button);
			 
			sendButton.setOnClickListener(new SendClickListener(this));
			updateSendButton();
			return super.onCreateOptionsMenu(menu);
		}
		
	}

}
