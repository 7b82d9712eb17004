/*
 * Picks images, and optionally videos, from device storage after the storage permission is
 * granted. A grid shows one folder at a time, and a sliding folder list switches folders. The
 * chosen paths are kept in selectedPaths in tap order, capped at maxSelect, and drive the preview,
 * send and original-size controls. In selectMode a tap opens the gallery selector for that one
 * image. Otherwise a tap toggles selection in the grid. Both the gallery selector and the send
 * button return their results as albumBackIntent intents, and the selector's reply comes back
 * through onActivityResult with request code 1.
 */
package im.xinda.youdu.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.a.AlbumFolderAdapter;
import im.xinda.youdu.a.AlbumGridAdapter;
import im.xinda.youdu.b.HintDialog;
import im.xinda.youdu.f.Navigator;
import im.xinda.youdu.f.PermissionHelper;
import im.xinda.youdu.f.PermissionsCallback;
import im.xinda.youdu.lib.c.FileUtils;
import im.xinda.youdu.loader.AllImageLoader;
import im.xinda.youdu.loader.ImageLoader;
import im.xinda.youdu.utils.AnimationUtils2;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;
import im.xinda.youdu.utils.GalleryImageList;
import im.xinda.youdu.utils.Image;
import im.xinda.youdu.utils.IntentFactory;
import im.xinda.youdu.widget.ColorGradButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumActivity extends BaseActivity implements OnClickListener {

	/**
	 * Static fields are shared by every instance and survive between launches. setContentView
	 * resets sendOriginal, and bindDataAndSetListeners resets currentPage to 0 and pageSize to 15.
	 */
	public static int loadedCount = 0;
	public static String albumTitle;
	public static boolean sendOriginal = false;
	public static int pageSize;
	public static int currentPage = 0;
	private boolean showVideo;
	private String confirmText;
	/**
	 * Read from the "mode" extra. When true, the preview button and the original-size toggle are
	 * hidden, and a grid tap opens the gallery selector instead of toggling selection.
	 */
	boolean selectMode;
	/**
	 * Read from the "size" extra; both add() and the grid tap handler refuse to grow selectedPaths
	 * past it.
	 */
	int maxSelect;
	/**
	 * Raw list of path strings in the order chosen; onActivityResult replaces it with the
	 * selector's returned list.
	 */
	public List selectedPaths;
	/**
	 * Set before each gallery selector launch and cleared after an OK result. While it is true,
	 * the grid is not scrolled to the returned index.
	 */
	boolean awaitingGallery;
	private boolean listViewShown;

	private RelativeLayout wrapLayout;
    private RelativeLayout          bottomBar;
    private RelativeLayout          originalLayout;
    private Button                  previewButton;
    Button                          tipButton;
    GridView                        gridView;
    private ListView                folderListView;
    private ColorGradButton         sendButton;
    private ImageButton             originalButton;
    private TextView originalSizeText;


	GalleryImageList imageList;
	Map              folderMap;
	AlbumFolderAdapter folderAdapter;
	AlbumGridAdapter gridAdapter;


	Context context = this;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_album);
		// Missing boolean and int keys read as false and 0; a missing confirmText falls back to
		// the default send label below.
		Bundle bundle = getIntent().getExtras();

		this.selectMode = bundle.getBoolean("mode");
		this.maxSelect = bundle.getInt("size");
		this.confirmText = bundle.getString("confirmText");
		this.showVideo = bundle.getBoolean("showVideo");

		// Resets the shared static so a new picker never starts with "original" on from an earlier
		// launch.
		sendOriginal = false;

		if (this.confirmText == null) {
			this.confirmText = "发送";
		}

	}

	@Override
	public String getTag() {
		return "AlbumActivity";
	}

	@Override
	public void setToolbar() {
		setToolbar("图片", NavigationIcon.BACK);
		// Loading only starts from onAllow; onDeny shows an explanatory hint and leaves the grid
		// empty.
		PermissionHelper.checkPermission(permissionCallback, PermissionHelper.STORAGE_PERMISSIONS, 1, true);
	}

	@Override
	public void findViewIds() {

		gridView = (GridView)findViewById(R.id.album_gridview);
		folderListView = (ListView)findViewById(R.id.album_listview);

		previewButton = (Button)findViewById(R.id.album_preview);
		tipButton = (Button)findViewById(R.id.album_tip);

		wrapLayout = (RelativeLayout)findViewById(R.id.album_wrap);
		bottomBar = (RelativeLayout)findViewById(R.id.album_bottom_bar);
		this.originalLayout = (RelativeLayout)findViewById(R.id.rlOrig);
		originalButton = (ImageButton)findViewById(R.id.isOriginal);
		originalSizeText = (TextView)findViewById(R.id.tvOrig);
		this.originalLayout.setOnClickListener(this);
		originalButton.setOnClickListener(this);


	}

	@Override
	public void bindDataAndSetListeners() {

		currentPage = 0;
		pageSize = 15;

		if (selectMode) {
			previewButton.setVisibility(View.GONE);
            originalLayout.setVisibility(View.GONE);
		}




	}

	@Override
	public void setPart() {
		// Created here because updatePreview, resetOrgIB, add and remove all read it, so it must
		// exist before them.
		this.selectedPaths = new ArrayList();

		updatePreview();
		resetOrgIB();
	}
	private PermissionsCallback permissionCallback = new PermissionsCallback() {
		@Override
		public void onAllow() {
			loadImage();
		}
		@Override
		public void onDeny() {
			HintDialog hintDialog = new HintDialog(AlbumActivity.this);
			hintDialog.setContent(PermissionHelper.TIP_SD_CARD).setContentGravity(Gravity.LEFT).setOneButton(AlbumActivity.this.getString(R.string.knowLable)).setOneButtonColor(getResources().getColor(R.color.blue03)).show();
		}
	};
	public void loadImage() {
		AllImageLoader loader = new AllImageLoader(this);
		loader.setShowVideo(this.showVideo);
		// Loading is asynchronous; the grid and folder list are built only in complete(), once the
		// folder map is known.
		loader.asyLoadAllImage(new AllImageLoader.Callback() {

			@Override
			public void complete(Map folderMap) {

				// Takes the page at currentPage of size pageSize from the loader, which is page 0
				// of 15 after bindDataAndSetListeners.
				imageList = loader.getList(currentPage, pageSize);
				AlbumActivity.this.folderMap = folderMap;

				AlbumActivity.this.initGridViewAndListView();
			}
		});
		// The title is chosen right after the load starts, without waiting for it to finish.
		if (this.showVideo) {
			albumTitle = "图片和视频";
		} else {
			albumTitle = "所有图片";
		}

	}

	public void initGridViewAndListView() {
		// Routes decoded bitmaps for the ALBUM flag to the grid adapter; onDestroy unregisters it.
		ImageLoader.getInstance().register(ImageLoader.Flag.ALBUM, new ImageLoader.Adapter() {
			@Override
			public boolean onImageChanged(Image image, Bitmap bitmap) {
				return gridAdapter.onImageChanged(image, bitmap);
			}
		});

		gridAdapter = new AlbumGridAdapter(context, imageList, selectMode);
		gridView.setAdapter(gridAdapter);
		gridView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		});
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Image image = gridAdapter.getItem(position);
				if (selectMode) {
					// The selector gets a one-image list with both counts set to 1, and it answers
					// through request code 1.
					GalleryImageList list = new GalleryImageList();
					list.pushBack(image);
					ArrayList paths = new ArrayList();
					paths.add(image.path);

					awaitingGallery = true;

					Navigator.gotoGallerySelector(context, list, 1, 1, position, paths, 1);

				} else {
					Image wrapper;
					if (image.isAll()) {
						wrapper = image;
					} else {
						wrapper = image;
					}

					boolean add = true;
					LinearLayout face = (LinearLayout) view.findViewById(-1001);
					ImageView check = (ImageView) view.findViewById(-1002);

					// Deselect path: the grid updates only when the path was found and removed
					// from selectedPaths.
					if (wrapper.selected) {
						if (AlbumActivity.this.remove(wrapper.path)) {
							add = false;
							wrapper.selected = false;
							check.setVisibility(View.INVISIBLE);
							check.setImageResource(R.drawable.a16014_001);
							face.setVisibility(View.INVISIBLE);
							face.removeAllViews();

							// The first grid index of this group is position minus
							// positionInGroup; for position 5 and positionInGroup 2 it is 3. Each
							// selected item after that index, and not first in listImage, moves
							// one slot earlier in listImage. Its positionInGroup becomes its
							// predecessor's plus one, and any value above 8 clears its selection.
							int groupStartIndex = position - wrapper.positionInGroup;
							for (int i = 0; i < gridAdapter.getCount(); i++) {
								Image pos_img = (Image) gridAdapter.getItem(i);
								if (pos_img.selected) {
									int p = gridAdapter.listImage.indexOf(pos_img);

									if (i <= groupStartIndex || p <= 0) {
										continue;
									}

									Image img = (Image) gridAdapter.getItem(i - 1);
									gridAdapter.listImage.remove(pos_img);
									pos_img.positionInGroup = img.positionInGroup + 1;
									if (pos_img.positionInGroup > 8) {
										pos_img.selected = false;
									}
									gridAdapter.listImage.add(p - 1, pos_img);
								}
							}
						}
					} else {
						// When the cap is already reached, add() is not called, so no limit hint
						// is shown from this tap.
						if (AlbumActivity.this.selectedPaths.size() < maxSelect) {
							if (AlbumActivity.this.add(wrapper.path)) {
								// Computed before wrapper.selected is set to true.
								wrapper.positionInGroup = gridAdapter.getSelectedCount() - 1;
								wrapper.selected = true;
								check.setImageResource(R.drawable.check_in);
								check.setVisibility(View.VISIBLE);
								face.setVisibility(View.VISIBLE);
							}
						}
					}
					AlbumActivity.this.updateToolbar();
					AlbumActivity.this.updatePreview();

				}
			}
		});

		folderAdapter = new AlbumFolderAdapter(context, folderMap);
		folderListView.setAdapter(folderAdapter);
		folderListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Switching folders replaces the grid's content, scrolls back to the top and shows
				// the folder's name on tipButton.
				Bucket folder = (Bucket) folderAdapter.getItem(position);
				gridAdapter.changeToModeReplace(folder.imageList);
				gridAdapter.notifyDataSetChanged();
				gridView.setSelection(0);


				albumTitle = folder.displayName;
				tipButton.setText(albumTitle);

				closeListView();
			}
		});

		tipButton.setOnClickListener(this);
		wrapLayout.setOnClickListener(this);
		previewButton.setOnClickListener(this);
	}

	public void showListView() {
		this.listViewShown = true;
		this.folderListView.setVisibility(View.VISIBLE);
		this.wrapLayout.setVisibility(View.VISIBLE);
		// The bottom bar is opaque white while the list is open; closeListView restores the
		// translucent alpha 230 background.
		this.bottomBar.setBackgroundColor(Color.rgb(255, 255, 255));
		AnimationUtils2.setAlphaIn(this.wrapLayout, 300);
		AnimationUtils2.setBottomIn(this.folderListView, 300);
	}

	public void closeListView() {
		// The flag is cleared first, so the back key and taps on wrapLayout stop treating the list
		// as open.
		this.listViewShown = false;
		this.bottomBar.setBackgroundColor(Color.argb(230, 255, 255, 255));
		this.folderListView.setAdapter(this.folderAdapter);
		AnimationUtils2.setAlphaOut(this.wrapLayout, 300);
		AnimationUtils2.setBottomOut(this.folderListView, 300);
	}

	public void toggleListView() {
		if (this.listViewShown) {
			this.closeListView();
		} else {
			this.showListView();
		}
	}

	/**
	 * Linear search with equals; only the first matching path is removed. A false return tells the
	 * tap handler to leave the cell unchanged.
	 */
	public boolean remove(String path) {
		for (int i = 0; i < this.selectedPaths.size(); i++) {
			String _path = (String) this.selectedPaths.get(i);
			if (_path.equals(path)) {
				this.selectedPaths.remove(i);

				if (this.selectedPaths.size() == 0) {
					if (this.previewButton.getVisibility() == View.VISIBLE) {
						this.previewButton.setTextColor(Color.GRAY);
						this.previewButton.setEnabled(false);
					}
				}
				this.updatePreview();
				this.updateToolbar();

				return true;
			}
		}
		return false;
	}

	/**
	 * Duplicates are not checked; the only guard is the maxSelect cap, which shows a hint and
	 * returns false.
	 */
	public boolean add(String path) {
		if (this.selectedPaths.size() < this.maxSelect) {
			this.selectedPaths.add(path);
			this.updatePreview();
			this.updateToolbar();
			return true;
		} else {
			this.showHint("最多选择" + this.maxSelect + "张图片", false);
			return false;
		}
	}

	public void updateToolbar() {
		// Needs sendButton, which is assigned only in onCreateOptionsMenu. With the default label,
		// 3 of 9 selected reads "发送(3/9)".
		String title = this.confirmText;

		if (this.selectedPaths.size() > 0) {
			title = title + "(" + this.selectedPaths.size() + "/" + this.maxSelect + ")";
			this.sendButton.setFocus(true);
			this.sendButton.setEnabled(true);

			this.resetOrgIB();
		} else {
			this.sendButton.setFocus(false);
			this.sendButton.setEnabled(false);

			this.resetOrgIB();
		}

		this.sendButton.setText(title);
	}

	public void updatePreview() {

		if (this.selectedPaths.size() > 0) {
			this.previewButton.setEnabled(true);
			this.previewButton.setTextColor(Color.BLACK);
		} else {
			this.previewButton.setTextColor(Color.GRAY);
			this.previewButton.setEnabled(false);
		}

		// Two selected paths give "预览(2)"; none gives the plain label.
		String title = this.selectedPaths.size() > 0 ? "预览(" + this.selectedPaths.size() + ")" : "预览";
		this.previewButton.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_tip:
			this.toggleListView();
			break;
		case R.id.album_wrap:
			if (listViewShown) {
				this.closeListView();
			}
			break;
		case R.id.album_preview:

            // Previews every selected path as a fresh Image, with minimum and maximum both set to
            // the selection size and a start at index 0.
            GalleryImageList list = new GalleryImageList();

            for (int i = 0; i < selectedPaths.size(); i++) {
                list.pushBack(new Image((String) this.selectedPaths.get(i)));
            }
            ArrayList paths = new ArrayList(this.selectedPaths);

            awaitingGallery = true;
            Navigator.gotoGallerySelector(this.context, list, list.size(), list.size(), 0, paths, 1);
            break;
		case R.id.rlOrig:
		case R.id.isOriginal:
			// Toggling with nothing selected has no lasting effect, because resetOrgIB forces
			// sendOriginal back to false.
			sendOriginal = !sendOriginal;
			resetOrgIB();
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 is used by both gallery selector launches in this class.
		case 1:
			if (resultCode == RESULT_OK) {
				ArrayList list = data.getStringArrayListExtra("list");
				boolean send = data.getBooleanExtra("send", false);
				int index = data.getIntExtra("index", 0);

				// The selector's list becomes the whole selection, including any paths it removed
				// or added.
				this.selectedPaths = list;

				if (send) {
					setResult(RESULT_OK, IntentFactory.albumBackIntent(this.selectedPaths, sendOriginal));
					finish();
				} else {
					this.updatePreview();
					this.updateToolbar();

					if (!awaitingGallery) {
						// The selection is posted so it runs after the grid handles its pending
						// layout.
						gridView.post(new Runnable() {
							@Override
							public void run() {
								gridView.setSelection(index);
							}
						});
					}
					// Redraws the grid so its cells reflect the new selection state.
					gridAdapter.notifyDataSetChanged();
				}

				awaitingGallery = false;

			}
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		ImageLoader.getInstance().unregister(ImageLoader.Flag.ALBUM);
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open folder list; a repeated press from a held key falls through to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && this.listViewShown) {
			this.closeListView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_album, menu);

		// The send button lives in the menu's action view and stays disabled until updateToolbar
		// sees a selection.
		View v = menu.findItem(R.id.album_send).getActionView();
		this.sendButton = (ColorGradButton) v.findViewById(R.id.toolbar_text_button);
		this.sendButton.setEnabled(false);
		this.sendButton.setText(confirmText);
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = IntentFactory.albumBackIntent(AlbumActivity.this.selectedPaths, sendOriginal);
				// Carries the same "send" extra the gallery selector returns, so the receiver can
				// tell a direct send.
				intent.putExtra("send", true);
				AlbumActivity.this.setResult(Activity.RESULT_OK, intent);
				AlbumActivity.this.finish();
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

    public void resetOrgIB() {
        // An empty selection forces original off. Otherwise the label shows the summed file size;
        // files of 300000 and 200000 bytes pass 500000 to getFileSizeText.
        if(selectedPaths.isEmpty())
        {
            sendOriginal = false;
            this.originalButton.setImageResource(R.drawable.a18340_005);
            this.originalSizeText.setText(("原图"));
        }
        else
        {
            if(sendOriginal)
                this.originalButton.setImageResource(R.drawable.a18340_003);
            else
                this.originalButton.setImageResource(R.drawable.a18340_005);

            long size = 0;
            for(String file_path:(List<String>)selectedPaths)
            {
                size +=FileUtils.getFileLength(file_path);
            }
            this.originalSizeText.setText(String.format("原图(%s)",FileUtils.getFileSizeText(size)));
        }
    }
}
