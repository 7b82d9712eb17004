/*
 * Shows a chat's images in a four-column grid grouped by type, and lets the user pick images to
 * save to the album or share with other apps. The image list comes from the static list field,
 * which must be filled before launch and is cleared in onDestroy. handleIntent turns the incoming
 * position into a grid index, loadDataAndBindListeners builds the grouped list and adapter, and
 * initSecondaryIfOvermuch registers the image loader helper that the CHAT_PREVIEW_MORE flag uses.
 * Selection state lives in selectedPaths, which the adapter changes through the SelectFileHelper
 * callbacks and which save, share and setPreview use or empty.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatImageInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.loader.AttachmentDownloader;
import im.xinda.youdu.sdk.loader.ChatPhotoFragmentLoaderHelper;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.loader.LoaderHelper;
import im.xinda.youdu.sdk.loader.LoaderHelperDefaults;
import im.xinda.youdu.sdk.utils.File;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.adapter.ChatPhotoPreviewAdapter;
import im.xinda.youdu.ui.adapter.SelectFileHelper;
import im.xinda.youdu.ui.fragment.ChatPhotoFragment;
import im.xinda.youdu.ui.utils.ViewAnimations;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.chat.view.AppNavigator;

import im.xinda.youdu.R;

/**
 * Acts as the adapter's SelectFileHelper, so ticking images in the grid calls back into add and
 * remove here.
 */
public class ChatPhotoPreviewActivity extends BaseActivity implements SelectFileHelper {


    /**
     * Shared through a static field instead of the intent; onDestroy sets it back to null, so it
     * has to be filled again before each launch.
     */
    public static List<ChatImageInfo> list;
    public static final String CHAT_PREVIEW_LOCATION = "CHAT_PREVIEW_LOCATION";

    private int currentPosition;
    private RecyclerView recyclerView;
    private ChatPhotoPreviewAdapter adapter;
    private TextView saveButton;
    private TextView shareButton;

    private LinearLayout bottomBar;
    /**
     * Static flag that the registered loader helper reads to choose the attachment model or the
     * assistant model for paths and downloads.
     */
    public static boolean isChat;
    private boolean selectedMode;
    private ImageView previewImage;
    /**
     * Created in initSecondaryIfOvermuch; a HashSet, so selecting the same path twice still counts
     * it once.
     */
    private HashSet selectedPaths;

    private ChatPhotoFragment photoFragment;
    private FrameLayout previewContainer;
    private ChatPhotoFragmentLoaderHelper loaderHelper;
    /**
     * Read from the intent in handleIntent; decides whether a grid tap closes the screen or opens
     * the in-place photo viewer.
     */
    public static boolean isSearch;
    private boolean initialized = false;

    @Override
    public void findViewsId() {
        saveButton = findViewById(R.id.apcpp_bottom_right_option);
        bottomBar = findViewById(R.id.apcpp_bottom_bar);

        previewContainer = findViewById(R.id.apcpp_content_operation);
        recyclerView = findViewById(R.id.apcpp_recycler_view);
        previewImage = findViewById(R.id.apcpp_preview_image);
        saveButton.setOnClickListener((view) -> saveToAlbum(view));
        shareButton = findViewById(R.id.apcpp_bottom_left_option);
        shareButton.setOnClickListener((view) -> shareSelected(view));

        // The save button is shown only when the settings model allows saving files; the share
        // button has no such check.
        boolean saveToAlbum = YDApiClient.INSTANCE.getModelManager().getSettingModel().enableFileSave();
        saveButton.setVisibility(saveToAlbum ? View.VISIBLE : View.GONE);
    }

    /**
     * Activity reference that the lambdas and the anonymous loader helper below use as their
     * Context.
     */
    private Context context = this;

    /**
     * Runs after the attachment model finishes saving; whatever the result, it shows the saved
     * hint and returns to preview mode, which also empties the selection.
     */
    private void onSaveFinished(Boolean result) {
        showHint(getString(R.string.saved_to_album_hint), true);
        setPreview();
        updateTitleAndButtons();
    }

    private void saveToAlbum(View view) {
        List<String> pathList = new ArrayList<>();
        pathList.addAll(selectedPaths);
        List<String> timeStampList = new ArrayList<>();
        timeStampList.add("0");

        YDApiClient.INSTANCE.getModelManager().getAttachmentModel()
                .saveImageToAlbum(pathList, timeStampList, (result) -> onSaveFinished(result));
    }

    /**
     * Gets the list produced by the attachment model, hands it to the share navigator, then leaves
     * select mode.
     */
    private void onShareFinished(ArrayList arrayList) {
        AppNavigator.shareImages(context, arrayList);
        setPreview();
        updateTitleAndButtons();

    }

    private void shareSelected(View view) {
        YDApiClient.INSTANCE.getModelManager().getAttachmentModel()
                .shareImageToExternalApp(selectedPaths, (arrayList) -> onShareFinished(arrayList));
    }

    /**
     * The fragment is found by its tag first, so a ChatPhotoFragment that already exists in the
     * fragment manager is reused rather than added a second time.
     */
    private void showPhotoFragment(int currentPosition, View originView) {
        if (!initialized) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("ChatPhotoPreviewActivity-ChatPhotoFragment");
            if (fragment != null && fragment instanceof ChatPhotoFragment) {
                photoFragment = (ChatPhotoFragment) fragment;
            }
            if (photoFragment == null) {
                photoFragment = new ChatPhotoFragment();
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                        .add(R.id.apcpp_content_operation, photoFragment, "ChatPhotoPreviewActivity-ChatPhotoFragment")
                        .commit();
            }
            loaderHelper = new ChatPhotoFragmentLoaderHelper();
            initialized = true;
        }

        // The work is posted twice to the main executor, so it runs on a later main-thread pass
        // than the fragment commit above, after previewContainer has its size for targetRect.
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            protected void run() {

                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        photoFragment.setLoaderHelper(loaderHelper);
                        photoFragment.setLoaderHelper(loaderHelper);
                        // When the fragment's controls are already visible, the viewer is taken to
                        // be open and nothing is reset.
                        if(photoFragment.isControlsVisible()){
                            return;
                        }
                        photoFragment.setSmoothClose(true);
                        photoFragment.setDownloadEnabled(true);
                        loaderHelper.setList(list);
                        // The zoom animation goes from the tapped cell's place on screen to the
                        // full preview container.
                        Rect originRect = DisplayUtils.getViewScreenRect(context, originView);
                        Rect targetRect = new Rect(0, 0, previewContainer.getWidth(), previewContainer.getHeight());
                        photoFragment.enterPreview(originRect, targetRect);
                        // Uses the field, not the parameter; onItemClick sets both to the same
                        // index into list, which has no header items.
                        photoFragment.setCurrentIndex(ChatPhotoPreviewActivity.this.currentPosition);

                    }
                });
            }
        });


    }

    @Override
    public boolean onSelected(String path) {
        return add(path);
    }

    /**
     * Adds every path in the set one at a time, so the title and buttons update once per path.
     */
    @Override
    public boolean onSelected(HashSet<String> pathSet) {
        for (String item : pathSet) {
            add(item);
        }
        return true;
    }

    /**
     * Always returns true, including for a path that is already selected.
     */
    public boolean add(String path) {
        selectedPaths.add(path);
        updateTitleAndButtons();
        return true;
    }

    @Override
    public boolean contain(String path) {
        return selectedPaths.contains(path);
    }

    @Override
    public boolean onRemoved(String path) {
        return remove(path);
    }

    public boolean remove(String path) {
        selectedPaths.remove(path);
        updateTitleAndButtons();
        return true;
    }

    @Override
    public void requestDownload(File attachment) {

    }

    @Override
    public void onMultiSelected() {
        setSelectedMode();
    }

    /**
     * With a non-empty selection both buttons turn on and the title shows the count, for example
     * "3" for three paths; when the selection is empty both turn off and the plain prompt shows.
     */
    private void updateTitleAndButtons() {
        if (selectedPaths.size() > 0) {
            saveButton.setEnabled(true);
            shareButton.setEnabled(true);
            int enableColor = colorOf(R.color.enabled_text);
            saveButton.setTextColor(enableColor);
            shareButton.setTextColor(enableColor);
            getSupportActionBar().setTitle(getString(R.string.selected_count, String.valueOf(selectedPaths.size())));
        } else {
            saveButton.setEnabled(false);
            shareButton.setEnabled(false);
            int disableColor = colorOf(R.color.disabled_text);
            saveButton.setTextColor(disableColor);
            shareButton.setTextColor(disableColor);
            getSupportActionBar().setTitle(getString(R.string.select_items));
        }
    }

    /**
     * Closes the screen only when the exited session is the session of the first image in list.
     */
    @NotificationHandler(name = "kExitSession")
    private void onExitSession(String sessionId) {
        if (list.get(0).getSessionId().equals(sessionId) == false) {
            return;
        }

        finish();
    }

    @NotificationHandler(name = "NONOTIFICATION_REVOCATION_MESSAGE")
    private void onRevocationMessage(Integer status, MessageInfo newMsg) {
        if (status == 0 && newMsg != null && list != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Searches list, which has no headers, for the message id; if no match is found,
     * currentPosition keeps its previous value.
     */
    public void onItemClick(long mid, View originView) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMsgId() == mid) {
                currentPosition = i;
                break;
            }
        }

        // Outside search mode the index goes back to the chat screen through a notification and
        // the activity closes; in search mode the viewer opens here.
        if (!isSearch) {
            NotificationCenter.post(CHAT_PREVIEW_LOCATION, currentPosition);
            finish();
        } else {
            showPhotoFragment(currentPosition, originView);
        }

    }

    @Override
    public void initSetting(ToolbarConfig toolbarConfig) {
        toolbarConfig.title = getString(R.string.chat_photos_title);
        toolbarConfig.navigationIcon = BaseActivity.NavigationIcon.BACK;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_chat_photo_preview;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // Returns true right away when no image list was supplied, without reading any extras.
        if (list == null) {
            return true;
        }
        currentPosition = intent.getIntExtra("position", 0);
        isSearch = intent.getBooleanExtra("isSearch", false);
        // Shift the position by one header item per type section before it
        int sectionStartCount = 1;
        for (int i = 1; i <= currentPosition; i++) {
            if (list.get(i).getType() != list.get(i - 1).getType()) {
                sectionStartCount++;
            }
        }
        currentPosition += sectionStartCount;
        return false;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        ImageLoader.getInstance().register(ImageLoader.Flag.CHAT_PREVIEW_MORE, new LoaderHelper() {
            @Override
            public boolean canLoad(String path) {
                return LoaderHelperDefaults.canLoad(this, path);
            }

            @Override
            public boolean download(String url, int downloadTaskType) {
                // Downloads are started only for chat images; otherwise false is returned and no
                // download is started.
                if (isChat) {
                    AttachmentDownloader.downloadImage(url, 0);
                    return true;
                }
                return false;
            }

            @Override
            public Pair<String, Boolean> getPath(String fileId, int type) {
                if (isChat) {
                    Pair<String, Integer> previewSet = YDApiClient.INSTANCE.getModelManager().getAttachmentModel()
                            .getPreviewPath(fileId, false);
                    // Only the path part of the attachment model's preview pair is kept, and the
                    // flag is always false.
                    return new Pair<>(previewSet.first, false);
                } else {
                    return new Pair<String, Boolean>(YDApiClient.INSTANCE.getModelManager().getAssistantModel()
                            .getPathAndDownload(fileId, fileId), false);
                }
            }

            @Override
            public boolean isSelected(String mid) {
                // Lets the loader show selection state by checking the given id against
                // selectedPaths.
                return selectedPaths.contains(mid);
            }

            @Override
            public Drawable defaultDrawable(int size) {
                return null;
            }
        });
        selectedPaths = new HashSet();
    }

    @Override
    public void loadDataAndBindListeners() {
        // Insert a header item before each run of items of the same type
        List<ChatImageInfo> listNew = new ArrayList<>();
        for (ChatImageInfo chatImageInfo : list) {
            if (listNew.size() == 0 || listNew.get(listNew.size() - 1).getType() != chatImageInfo.getType()) {
                ChatImageInfo header = new ChatImageInfo();
                header.setType(chatImageInfo.getType());
                listNew.add(header);
            }
            listNew.add(chatImageInfo);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items with view type 0 take one of the four columns and every other view type
                // fills the whole row; until the adapter is set, each position gets one column.
                if (adapter != null) {
                    return adapter.getItemViewType(position) == 0 ? 1 : 4;
                }

                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new ChatPhotoPreviewAdapter(ChatPhotoPreviewActivity.this, listNew);
        adapter.setSelectFileHelper(this);
        recyclerView.setAdapter(adapter);
        // currentPosition already includes the header offset from handleIntent, so it points into
        // listNew.
        recyclerView.smoothScrollToPosition(currentPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_photo_preview_menu, menu);
        // The menu title is the only record that onOptionsItemSelected reads to decide between
        // entering and leaving select mode.
        menu.getItem(0).setTitle(getString(selectedMode ? R.string.cancel : R.string.select));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().unregister(ImageLoader.Flag.CHAT_PREVIEW_MORE);
        // Clears the shared static list so the next launch can't see this screen's images.
        ChatPhotoPreviewActivity.list = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.acpm_select:
                // Compares the title text that onCreateOptionsMenu set from selectedMode, so
                // invalidateOptionsMenu in each mode change must keep the two in step.
                if (item.getTitle().equals(getString(R.string.select))) {
                    setSelectedMode();
                } else {
                    setPreview();
                }
                break;
        }
        return true;
    }

    public void setSelectedMode() {
        selectedMode = true;
        // updateTitleAndButtons just below replaces this title with the count when a selection is
        // already present.
        getSupportActionBar().setTitle(getString(R.string.select_items));
        adapter.setSelectMode(true);
        bottomBar.setVisibility(View.VISIBLE);
        updateTitleAndButtons();
        ViewAnimations.slideInFromBottom(bottomBar, 200L);
        invalidateOptionsMenu();
    }

    public void setPreview() {
        selectedMode = false;
        // Leaving select mode always throws away the selection, which is why save and share both
        // end here.
        selectedPaths.clear();
        getSupportActionBar().setTitle(getString(R.string.chat_photos_title));
        adapter.setSelectMode(false);
        ViewAnimations.slideOutToBottomAndHide(bottomBar, 200L);
        invalidateOptionsMenu();
    }
}
