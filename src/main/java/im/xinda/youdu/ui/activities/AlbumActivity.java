/*
 * Lets the user pick images, and optionally videos, from the device's albums in single- or
 * multi-select mode, and returns the chosen paths with an original-size flag through setResult.
 * handleIntent reads the options, and loadDataAndBindListeners registers a picker listener. Once
 * the picker reports AT_GALLERY, loadImage loads the media asynchronously and onImagesLoaded
 * builds the grid and folder list. A grid tap either returns that single path at once or opens a
 * gallery, whose result replaces pathList in onActivityResult. The static firstID and count are
 * shared with the registered LoaderHelper, so only thumbnails near the visible grid rows are
 * loaded.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.loader.ImageDownloads;
import im.xinda.youdu.sdk.loader.ImageInfoLoader;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.loader.LoaderHelper;
import im.xinda.youdu.sdk.utils.Album;
import im.xinda.youdu.sdk.utils.Image;
import im.xinda.youdu.ui.utils.ResultIntents;
import im.xinda.youdu.ui.utils.ViewAnimator;
import im.xinda.youdu.ui.widget.ColorGradButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.dialog.AlertHelper;
import l3.ImagePicker;

import im.xinda.youdu.R;

import y2.AlbumFolderAdapter;
import y2.AlbumGridAdapter;

public class AlbumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Grid window read by canLoad: firstID is the first visible grid position and count the window
     * size. onScroll keeps both current, and loadDataAndBindListeners resets them to 0 and 15.
     */
    public static int count = 0;
    public static int firstID = 0;

    /**
     * Selected paths in selection order. pathIndexList holds their positions in the current album,
     * but it may be shorter than pathList because paths missing from the current album get no
     * index.
     */
    public List<String> pathList;
    public List<Integer> pathIndexList;
    /**
     * isOrig tracks whether the original-size toggle is on. Because it is static, handleIntent
     * re-seeds it from defaultOrig on every launch.
     */
    public static boolean defaultOrig = false;
    public static boolean isOrig = false;

    private final Context context = this;
    /**
     * True when the gallery was opened from the preview button, whose positions refer to the
     * preview album. onActivityResult then skips scrolling the grid to the returned index.
     */
    private boolean returningFromGallery = false;

    private Album album;
    private Map albumMap;
    private GridView gridView;
    private ListView albumListView;
    private Button previewButton;
    private Button titleButton;
    private RelativeLayout listContainer;

    private boolean singleSelect = false;
    private boolean showVideo = false;
    private int maxCount;
    private String confirmText;

    private boolean listViewVisible;

    private ColorGradButton doneButton;
    private ImageButton origButton;
    private RelativeLayout origLayout;
    private TextView origSizeText;
    private RelativeLayout overlayLayout;

    private AlbumGridAdapter gridAdapter;
    private AlbumFolderAdapter folderAdapter;

    /**
     * Position of the selected folder and its name; the name is the key used to fetch the folder's
     * Album from albumMap.
     */
    public static int nowAlbumIndex = 0;
    public static String nowName = null;

    /**
     * Defers loading the album until the picker reports AT_GALLERY.
     */
    private ImagePicker.PickerListener pickerListener = new ImagePicker.PickerListener() {
        @Override
        public BaseActivity getActivity() {
            return AlbumActivity.this;
        }

        @Override
        public void onPicked(int result, boolean isOriginalImage) {
            if (result == AT_GALLERY) loadImage();
        }
    };

    /**
     * Used both as the request code for openGallery and as the picker result that triggers
     * loadImage.
     */
    public static final int AT_GALLERY = 1;
    public static final int MAX_SELECTED_NUMBER = 9;

    @Override
    public void onStop() {
        super.onStop();
    }

    /* Override Activity Methods */
    @Override
    public int getContentViewId() {
        return R.layout.ALBUM_LAYOUT;
    }

    @Override
    public void findViewsId() {
        gridView = (GridView) findViewById(R.id.GRID_VIEW);
        albumListView = (ListView) findViewById(R.id.ALBUM_LIST_VIEW);
        previewButton = (Button) findViewById(R.id.PREVIEW_BUTTON);
        titleButton = (Button) findViewById(R.id.TITLE_BUTTON);
        listContainer = (RelativeLayout) findViewById(R.id.LIST_CONTAINER);
        overlayLayout = (RelativeLayout) findViewById(R.id.OVERLAY_LAYOUT);
        origLayout = (RelativeLayout) findViewById(R.id.ORIG_LAYOUT);
        origButton = (ImageButton) findViewById(R.id.ORIG_BUTTON);
        origSizeText = (TextView) findViewById(R.id.ORIG_SIZE_TEXT);
        origLayout.setOnClickListener(this);
        origButton.setOnClickListener(this);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Without extras the method returns before reading any option, so the fields keep their
        // Java defaults, for example maxCount 0 and confirmText null.
        if (extras == null) {
            return true;
        }

        // A true "mode" extra selects single-select, where a tap returns immediately.
        singleSelect = extras.getBoolean("mode");
        maxCount = extras.getInt("size");
        confirmText = extras.getString("confirmText");
        showVideo = extras.getBoolean("showVideo");
        defaultOrig = extras.getBoolean("defaultOriginal", false);
        isOrig = defaultOrig;
        if (confirmText == null) {
            // Falls back to the default confirm label so updateToolbar and the done button always
            // have text.
            confirmText = getString(R.string.CONFIRM_DEFAULT);
        }
        return false;
    }

    @Override
    public void initSetting(ActionBarSettings settings) {
        settings.title = getString(R.string.TITLE_ALBUM);
        settings.icon = NavigationIcon.BACK;
    }

    @Override
    public void loadDataAndBindListeners() {
        ImagePicker.addListener(pickerListener, ImagePicker.ALBUM_PICKER, AT_GALLERY, true);

        firstID = 0;
        // 15 is the minimum window size, also enforced in onScroll.
        count = 15;
        // Single-select has no preview or original-size option; onCreateOptionsMenu likewise hides
        // the done button.
        if (singleSelect) {
            previewButton.setVisibility(View.GONE);
            origLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initSecondaryIfOvermuch() {
        //将创建的对象放在这里
        pathList = new ArrayList<>();
        pathIndexList = new ArrayList<>();
        updatePreview();
        resetOrgIB();
    }

    public void loadImage() {
        ImageInfoLoader loader = new ImageInfoLoader(this);
        loader.setShowVideo(showVideo);
        // The callback receives the loaded Album, and onImagesLoaded then builds the adapters on
        // it.
        loader.asyLoadAllImage(album1 -> onImagesLoaded(loader, album1));

        // Resets the current folder to index 0, with a title that depends on whether videos are
        // included.
        nowName = getString(showVideo ? R.string.ALL_IMAGES : R.string.ALBUM_DEFAULT_TITLE);
        nowAlbumIndex = 0;
    }

    public void initGridViewAndListView() {
        // Registered under the ALBUM flag and unregistered in onDestroy; its callbacks read album,
        // pathList, firstID and count.
        ImageLoader.getInstance().register(ImageLoader.Flag.ALBUM, new LoaderHelper() {
            @Override
            public Pair getPath(String path, int type) {
                return null;
            }

            @Override
            public boolean isSelected(String path) {
                return pathList.contains(path);
            }

            // Linear scan of the current album; returns -1 when the path is absent.
            private int indexOfPath(String path) {
                int i, rec = -1;
                for (i = 0; i < album.size(); ++i) if (album.get(i).path.equals(path)) {
                    rec = i;
                    break;
                }
                return rec;
            }

            // only images near the visible part of the grid are loaded
            @Override
            public boolean canLoad(String path) {
                // Folder cover thumbnails are always allowed, as are paths outside the current
                // album.
                if (folderAdapter.containsPath(path)) return true;
                int ind = indexOfPath(path);
                if (ind == -1) return true;
                // With firstID 30 and count 15, indices 22 through 52 may load. Anything more than
                // 8 positions outside the visible window is refused.
                if (ind < firstID - 8 || ind >= firstID + count + 8) return false;
                return true;
            }

            @Override
            public boolean download(String path, int type) {
                return ImageDownloads.download(this, path, type);
            }

            @Override
            public Drawable defaultDrawable(int assetType) {
                // Only asset type 1 gets a placeholder drawable.
                return assetType == 1 ? drawableOf(R.drawable.DEFAULT_IMAGE) : null;
            }
        });
        gridAdapter = new AlbumGridAdapter(context, album, singleSelect);
        gridView.setAdapter(gridAdapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Callbacks reporting no visible items are ignored, so the last known window stays
                // in effect.
                if (visibleItemCount == 0) return;
                firstID = firstVisibleItem;
                count = Math.max(15, visibleItemCount);
            }
        });
        gridView.setOnItemClickListener(AlbumActivity.this::onGridItemClick);

        folderAdapter = new AlbumFolderAdapter(context, albumMap);
        albumListView.setAdapter(folderAdapter);
        albumListView.setOnItemClickListener(AlbumActivity.this::onAlbumItemClick);

        titleButton.setOnClickListener(this);
        listContainer.setOnClickListener(this);
        previewButton.setOnClickListener(this);
    }

    private void onImagesLoaded(ImageInfoLoader loader, Album album) {
        // The album must be set before initGridViewAndListView, because the grid adapter and
        // indexOfPath read it.
        this.album = album;
        // A map from folder name to Album, cast and looked up by name in onAlbumItemClick.
        albumMap = loader.loadImage();

        initGridViewAndListView();
        titleButton.setText(nowName);
    }

    private void scrollToPosition(int pos) {
        gridView.smoothScrollToPosition(pos);
    }

    private void onGridItemClick(AdapterView parent, View view, int position, long id) {
        String path = album.get(position).path;

        List<Integer> list = new ArrayList<>();

        //清除图片的索引集合, 重新生成
        pathIndexList.clear();
        // Maps each selected path to its first position in the current album, because switching
        // folders changes positions. Paths not in this album are skipped.
        if (pathList.size() > 0) {
            for (int i = 0; i < pathList.size(); i++) {
                String p = pathList.get(i);
                for (int j = 0; j < album.size(); j++) {
                    if (p.equals(album.get(j).path)) {
                        pathIndexList.add(j);
                        break;
                    }
                }
            }
        }

        // Single-select returns just the tapped path and closes the activity without opening the
        // gallery.
        if (singleSelect) {
            List<String> list0 = new ArrayList<>();
            list0.add(path);
            list.add(position);
            pathList = list0;
            pathIndexList = list;
            setResult(RESULT_OK, ResultIntents.create(list0, isOrig));
            finish();
        } else {
            // The gallery receives copies of the selection, and the updated selection comes back
            // through the "list" extra in onActivityResult.
            ArrayList<String> list2 = new ArrayList<>(pathList);
            ArrayList<Integer> list3 = new ArrayList<>(pathIndexList);
            // Cleared so that on return the grid scrolls to the index the gallery reports.
            returningFromGallery = false;
            AlertHelper.openGallery(context, album, maxCount, maxCount, position, list2, list3,
                    confirmText, false, AT_GALLERY);
        }
    }

    private void onAlbumItemClick(AdapterView adapterView, View view, int position, long l) {
        // Choosing the folder already shown only closes the list.
        if (position != nowAlbumIndex) {
            // Restarts the canLoad window at the top for the new folder.
            firstID = 0;
            nowAlbumIndex = position;
            nowName = folderAdapter.getAlbumName(position);
            album = (Album) albumMap.get(nowName);
            gridAdapter.setAlbum(album);
            gridView.setAdapter(gridAdapter);
            titleButton.setText(nowName);
        }
        closeListView();
    }

    private void finishWithResult(View view) {
        Intent intent = ResultIntents.create(pathList, isOrig);
        setResult(RESULT_OK, intent);
        finish();
    }

    /* Helper Methods */
    public boolean remove(String path) {
        // Removes the first match only. The index entry at the same position is dropped only when
        // it exists, since pathIndexList can be shorter. Returns false when the path is not
        // selected.
        for (int i = 0; i < pathList.size(); ++i) {
            if (pathList.get(i).equals(path)) {
                pathList.remove(i);
                if (pathIndexList.size() > i)
                    pathIndexList.remove(i);
                if (pathList.size() == 0
                        && previewButton.getVisibility() == View.VISIBLE) {
                    previewButton.setTextColor(Color.GRAY);
                    previewButton.setEnabled(false);
                }
                // Refreshes both labels and, through updateToolbar, the original-size display.
                updatePreview();
                updateToolbar();
                return true;
            }
        }
        return false;
    }

    public boolean add(String path) {
        int size = pathList.size();
        // With maxCount 9 and 9 already selected, the method shows the limit hint and returns
        // false without changing the selection.
        if (size < maxCount) {
            pathList.add(path);
            int index = 0;
            for (index = 0; index < album.size(); index++) {
                // The loop does not stop at the first match, so each album entry with this path
                // adds an index.
                if (path.equals(album.get(index).path)) pathIndexList.add(index);
            }
            updatePreview();
            updateToolbar();
            return true;
        } else {
            // over
            showHint(getString(R.string.MAX_COUNT_HINT, String.valueOf(maxCount)), false);
            return false;
        }
    }

    public void resetOrgIB() {
        // An empty selection forces the original-size toggle off, so it cannot stay on with
        // nothing chosen.
        if (pathList.isEmpty()) {
            isOrig = false;
            origButton.setImageResource(R.drawable.ORIG_UNCHECKED);
            origSizeText.setText(getString(R.string.ORIG_SIZE_DEFAULT));
            origSizeText.setTextColor(Color.GRAY);
        } else {
            if (isOrig) {
                origSizeText.setTextColor(Color.BLACK);
                origButton.setImageResource(R.drawable.ORIG_CHECKED);
            } else {
                origSizeText.setTextColor(Color.GRAY);
                origButton.setImageResource(R.drawable.ORIG_UNCHECKED);
            }
            // Sums the file lengths of all selected paths on each call. For example, files of 1 MB
            // and 2 MB give a 3 MB label.
            long size = 0;
            for (String path : pathList) {
                size += FileUtils.getFileLength(path);
            }
            String sizeText = FileUtils.getFileSizeText(size);
            origSizeText.setText(getString(R.string.ORIG_SIZE_FORMAT, sizeText));
        }
    }

    /**
     * With 3 selected, the button is enabled and reads the preview label followed by "(3)". With
     * none, it is gray and disabled with the bare label.
     */
    public void updatePreview() {
        if (pathList.size() > 0) {
            previewButton.setEnabled(true);
            previewButton.setTextColor(Color.BLACK);
        } else {
            previewButton.setTextColor(Color.GRAY);
            previewButton.setEnabled(false);
        }
        String text = getString(R.string.PREVIEW_LABEL);
        if (pathList.size() > 0) {
            text += "(" + pathList.size() + ")";
        }
        previewButton.setText(text);
    }

    /**
     * Needs doneButton, which exists only after onCreateOptionsMenu. With confirmText "Send", 2
     * selected and maxCount 9, the button reads "Send(2/9)".
     */
    public void updateToolbar() {
        String text = confirmText;
        if (pathList.size() > 0) {
            text += "(" + pathList.size() + "/" + maxCount + ")";
            doneButton.setEnabled(true);
            resetOrgIB();
        } else {
            doneButton.setEnabled(false);
            resetOrgIB();
        }
        doneButton.setText(text);
    }

    public void toggleListView() {
        if (listViewVisible) {
            closeListView();
        } else {
            showListView();
        }
    }

    public void showListView() {
        listViewVisible = true;
        albumListView.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.VISIBLE);
        // The overlay is opaque white while the folder list is open, and 230 alpha white after
        // closing.
        overlayLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        ViewAnimator.fadeIn(listContainer, 300L);
        ViewAnimator.slideIn(albumListView, 300L);
    }

    public void closeListView() {
        listViewVisible = false;
        overlayLayout.setBackgroundColor(Color.argb(230, 255, 255, 255));
        // Reattaches the folder adapter so the list rebinds on close.
        albumListView.setAdapter(folderAdapter);
        ViewAnimator.fadeOut(listContainer, 300L);
        ViewAnimator.slideOut(albumListView, 300L);
    }

    /* Interface Methods */
    @Override
    public void onActivityResult(int requestType, int arg, Intent data) {
        // Other request codes and cancelled results leave the selection unchanged.
        if (requestType == AT_GALLERY && arg == RESULT_OK) {
            List<String> newList =
                    data.getStringArrayListExtra("list");
            boolean sent = data.getBooleanExtra("send", false);
            int index = data.getIntExtra("index", 0);
            // The gallery's list replaces the selection outright. pathIndexList is rebuilt later,
            // on the next grid tap.
            pathList = newList;
            // A true "send" extra means the user confirmed inside the gallery, so the result is
            // returned at once.
            if (sent) {
                Intent intent = ResultIntents.create(pathList, isOrig);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                updatePreview();
                updateToolbar();
                // The scroll is posted to the grid so it runs on a later pass of the UI thread.
                if (!returningFromGallery) {
                    gridView.post(() -> scrollToPosition(index));
                }
                // Rebinds the grid so selection marks follow the new pathList.
                gridAdapter.notifyDataSetChanged();
            }
            // Reset so that the next gallery opened from the grid scrolls again.
            returningFromGallery = false;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.PREVIEW_BUTTON) {
            // The preview gallery shows only selected items. Every entry is selected, so the
            // mapping is simply 0 to n-1.
            Album previewAlbum = new Album();
            for (int i = 0; i < pathList.size(); i++) {
                previewAlbum.pushBack(new Image(pathList.get(i)));
            }

            ArrayList<String> selectedAlbum = new ArrayList<>(pathList);
            ArrayList<Integer> selectedAlbumMapping = new ArrayList<>();
            for (int i = 0; i < previewAlbum.size(); i++) {
                selectedAlbumMapping.add(i);
            }
            returningFromGallery = true;
            AlertHelper.openGallery(context, previewAlbum, previewAlbum.size(), previewAlbum.size(),
                    0, selectedAlbum, selectedAlbumMapping, confirmText, false, AT_GALLERY);
        } else if (id == R.id.TITLE_BUTTON) {
            toggleListView();
        } else if (id == R.id.LIST_CONTAINER) {
            // A tap on the container around the folder list closes it.
            if (listViewVisible) closeListView();
        } else if (id == R.id.ORIG_BUTTON || id == R.id.ORIG_LAYOUT) {
            // set orig
            isOrig = !isOrig;
            resetOrgIB();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.layout.ALBUM_MENU, menu);
        MenuItem doneItem = menu.findItem(R.id.DONE_ITEM);
        // doneButton is assigned only here; updateToolbar relies on it.
        doneButton = (ColorGradButton) doneItem.getActionView().findViewById(R.id.DONE_BUTTON);
        doneButton.setEnabled(false);
        doneButton.setText(confirmText);
        doneButton.setVisibility(singleSelect ? View.GONE : View.VISIBLE);
        doneButton.setOnClickListener(this::finishWithResult);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open folder list instead of leaving the activity. Repeated key
        // events are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && listViewVisible) {
            closeListView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes without setting a result.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ALBUM helper, which holds a reference to this activity through its
        // callbacks.
        ImageLoader.getInstance().unregister(ImageLoader.Flag.ALBUM);
    }

}
