/*
 * Lets the user browse folders, starting at the "path" intent extra, and pick files into the
 * selection held in SDCardActivity's static state. Each opened folder becomes a new ListView page
 * appended to a non-swiping ViewPager. pageViews, pathStack and scrollPositions grow together in
 * goForwardPath and shrink together in goBack, so the back key climbs back up the folders before
 * it closes the screen. A bottom list can show the current selection, rebuilt from SDCardActivity
 * each time it opens. Confirm finishes with RESULT_OK; back from the first folder, or the toolbar
 * home button, finishes with RESULT_CANCELED.
 */
package im.xinda.youdu.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import im.xinda.youdu.ui.adapter.FileListAdapter;
import im.xinda.youdu.ui.adapter.SdcardFileAdapter;
import im.xinda.youdu.ui.utils.ViewAnimations;
import im.xinda.youdu.ui.widget.ColorGradButton;
import im.xinda.youdu.ui.widget.NonSlideViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

public class SDCardFileActivity extends BaseActivity implements View.OnClickListener {

    private NonSlideViewPager pager;
    private View emptyView;
    private TextView pathText;
    private String initialPath;
    /**
     * Folder path of each page, index-aligned with pageViews; the last entry is the folder on
     * screen.
     */
    private List pathStack;
    /**
     * Pairs of first visible row index and first child top offset, one saved for each page below
     * the top one. Its size stays one less than pageViews.
     */
    private List scrollPositions;
    private List pageViews;
    private PagerAdapter pagerAdapter;
    /**
     * True while the selection list is shown; the back key closes that list before it leaves any
     * folder.
     */
    private boolean selectedViewVisible;
    private Button selectButton;
    private ColorGradButton confirmButton;
    /**
     * The bottom selection list, not a folder page. goForwardPath builds its pages in a local
     * variable with the same name.
     */
    private ListView fileListView;
    private SdcardFileAdapter fileAdapter;

    @Override
    public int getContentViewId() {
        return R.layout.activity_sdcard_file;
    }

    @Override
    public void findViewsId() {
        pager = (NonSlideViewPager) findViewById(R.id.file_pager);
        pathText = (TextView) findViewById(R.id.path_text);
        fileListView = (ListView) findViewById(R.id.selected_list);
        selectButton = (Button) findViewById(R.id.selected_button);
        selectButton.setOnClickListener(this);

        confirmButton = (ColorGradButton) findViewById(R.id.confirm_button);
        // Stays disabled until updateToolbar sees at least one selected file.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this::confirmSelection);

        // Both read the static selection in SDCardActivity, so the buttons reflect files that were
        // already chosen before this screen opened.
        updateToolbar();
        updateTextview();

        // Inflated without a parent; initSecondaryIfOvermuch attaches it and updatePath toggles
        // it.
        emptyView = getLayoutInflater().inflate(R.layout.empty_view, null, false);
    }

    private void confirmSelection(View view) {
        send(true);
    }

    @Override
    public void loadDataAndBindListeners() {
        pathStack = new ArrayList();
        pageViews = new ArrayList();
        scrollPositions = new ArrayList();
        // Serves pageViews directly. instantiateItem adds the stored ListView to the pager and
        // returns it, so each page is its own key in isViewFromObject.
        pagerAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = (View) SDCardFileActivity.this.pageViews.get(position);
                SDCardFileActivity.this.pager.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // A position past the end belongs to a page goBack has already dropped from
                // pageViews, so there is no view left to remove.
                if (position < SDCardFileActivity.this.pageViews.size()) {
                    SDCardFileActivity.this.pager.removeView((View) SDCardFileActivity.this.pageViews.get(position));
                }
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return SDCardFileActivity.this.pageViews.size();
            }
        };
        this.pager.setAdapter(this.pagerAdapter);
        // Keeps only the neighbours of the current page attached; deeper pages stay alive in
        // pageViews and are re-added when the user returns to them.
        this.pager.setOffscreenPageLimit(1);

        // pageViews is still empty here, so no scroll position is saved for this first page.
        goForwardPath(initialPath);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        initialPath = intent.getStringExtra("path");
        return false;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        ((TextView) emptyView.findViewById(R.id.empty_hint_text)).setText(getString(R.string.empty_folder));
        // -1 is MATCH_PARENT, so the empty hint covers the whole content area. It stays hidden
        // until updatePath finds a folder with no entries.
        this.addContentView(emptyView, new AbsListView.LayoutParams(-1, -1));
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        // Picks the title from the start folder: "/" gives the root title, the external storage
        // root gives the SD card title, and any other folder gives the generic folder title.
        if ("/".equals(initialPath)) {
            config.title = getString(R.string.root_directory);
        } else if (initialPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            config.title = getString(R.string.sd_card);
        } else {
            config.title = getString(R.string.folder);
        }

        config.navigationIcon = NavigationIcon.BACK;
    }

    /**
     * A directory opens as a new page. A file is toggled in the shared selection: it is removed if
     * already selected, added if the maximum is not yet reached, and otherwise left out with a
     * hint naming the maximum. The buttons and this page's adapter are refreshed after every file
     * click, so the row's selected state redraws.
     */
    private void onFileItemClick(final FileListAdapter adapter, String path) {
        File clicked = new File(path);
        if (clicked.isDirectory()) {
            goForwardPath(clicked.getPath());
        } else {
            if (isSelected(clicked.getPath())) {
                SDCardActivity.remove(clicked.getPath());

            } else {
                if (!SDCardActivity.isEqualMaxSize()) {
                    SDCardActivity.addFile(clicked.getPath());
                } else {
                    this.showHint(getString(R.string.max_file_count_hint, "" + SDCardActivity.getMaxSize()), false);
                }
            }
            updateToolbar();
            updateTextview();

            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Called by clicks in the selection list. The path is not used; it only refreshes the confirm
     * count and redraws that list, so the select button colour is left until closeSelectedView.
     */
    private void refreshSelection(String path) {
        updateToolbar();
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Order: close the selection list, otherwise pop one folder, and only at the first folder
        // finish as cancelled. In that last case super.onKeyDown still receives the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectedViewVisible) {
                closeSelectedView();
                return true;
            } else if (goBack()) {
                return true;
            }
            send(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Example: with pages [A,B,C], scrollPositions is [posA,posB]. The pager moves to B, C and its
     * path are dropped, posB is applied to B's list and removed, and [posA] is left. Returns false
     * when only one page remains.
     */
    public boolean goBack() {
        if (this.pageViews.size() > 1) {
            // The pager moves to the previous page before the list shrinks, so its current item is
            // still in range when notifyDataSetChanged reports the smaller count.
            this.pager.setCurrentItem(this.pageViews.size() - 2, false);
            this.pageViews.remove(this.pageViews.size() - 1);
            this.pathStack.remove(this.pathStack.size() - 1);
            // Trims any extra saved positions so that at most one per remaining page is kept
            // before the last one is restored.
            while (this.scrollPositions.size() > this.pathStack.size()) {
                this.scrollPositions.remove(this.scrollPositions.size() - 1);
            }

            this.pagerAdapter.notifyDataSetChanged();

            ListView listView = (ListView) this.pageViews.get(this.pageViews.size() - 1);
            listView.setSelectionFromTop(((Integer) ((Pair) this.scrollPositions.get(this.scrollPositions.size() - 1)).first).intValue(), ((Integer) ((Pair) this.scrollPositions.get(this.scrollPositions.size() - 1)).second).intValue());
            this.scrollPositions.remove(this.scrollPositions.size() - 1);

            updatePath();

            return true;
        }
        return false;
    }

    public void goForwardPath(String path) {
        if (this.pageViews.size() > 0) {
            // Saves where the current top list is scrolled: its first visible row and the pixel
            // top of its first child. setSelectionFromTop replays this in goBack.
            this.scrollPositions.add(new Pair(Integer.valueOf(((ListView) this.pageViews.get(this.pageViews.size() - 1)).getFirstVisiblePosition()), Integer.valueOf(((ListView) this.pageViews.get(this.pageViews.size() - 1)).getChildAt(0).getTop())));
        }

        ListView fileListView = new ListView(this);
        fileListView.setLayoutParams(new ViewPager.LayoutParams());
        fileListView.setDivider(drawableOf(R.color.divider));
        fileListView.setDividerHeight(1);
        // Each page gets its own adapter for its folder. The lambda captures that adapter, so a
        // click refreshes the page that was clicked.
        FileListAdapter fileAdapter = new FileListAdapter(this, path);
        fileAdapter.setOnItemClickListener(item -> onFileItemClick(fileAdapter, item));
        fileListView.setAdapter(fileAdapter);

        this.pageViews.add(fileListView);
        this.pathStack.add(path);

        this.pagerAdapter.notifyDataSetChanged();
        // Setting the adapter again makes the pager rebuild its pages from pageViews before it
        // jumps to the new last index.
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setCurrentItem(this.pageViews.size() - 1, false);

        updatePath();
    }

    public void updatePath() {
        // pathStack and pageViews have the same length, so the top path's index also picks the top
        // page whose adapter count drives the empty hint.
        String path = (String) this.pathStack.get(this.pathStack.size() - 1);
        pathText.setText(path);
        if (((ListView) this.pageViews.get(this.pathStack.size() - 1)).getAdapter().getCount() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    public void updateTextview() {
        if (SDCardActivity.getSeletedSize() > 0) {
            selectButton.setTextColor(colorOf(R.color.highlight_text));
        } else {
            // Opaque grey when nothing is selected.
            this.selectButton.setTextColor(0xFF888888);
        }
    }

    public void updateToolbar() {
        String txt = getString(R.string.confirm);
        if (SDCardActivity.getSeletedSize() > 0) {
            // With 2 files chosen and a maximum of 9, the label becomes the confirm text followed
            // by "(2/9)".
            txt = txt + "(" + SDCardActivity.getSeletedSize() + "/" + SDCardActivity.getMaxSize() + ")";
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
        confirmButton.setText(txt);
    }

    /**
     * Resets the label and refreshes both buttons, because clicks inside the list may have changed
     * the selection. It then re-sets the same adapter and slides the list out over 300 ms.
     */
    public void closeSelectedView() {
        if (selectedViewVisible) {
            selectedViewVisible = false;
            selectButton.setText(getString(R.string.show_selected));
            updateToolbar();
            updateTextview();
            this.fileListView.setAdapter(fileAdapter);

            ViewAnimations.slideOutToBottomAndHide(fileListView, 300);
        }
    }

    public void showSelectedView() {
        if (selectedViewVisible) {
            return;
        }

        selectedViewVisible = true;
        this.selectButton.setText(getString(R.string.hide_selected));
        // Rebuilt on every open: entries of selectedFile come first as they are, then each path in
        // selectedPath is wrapped as an sdk File marked nativeFile.
        List<im.xinda.youdu.sdk.utils.File> sdCardFiles = new ArrayList<im.xinda.youdu.sdk.utils.File>();
        for (int i = 0; i < SDCardActivity.selectedFile.size(); i++) {
            sdCardFiles.add((im.xinda.youdu.sdk.utils.File) SDCardActivity.selectedFile.get(i));
        }
        for (int i = 0; i < SDCardActivity.selectedPath.size(); i++) {
            File file = new File(SDCardActivity.selectedPath.get(i));
            im.xinda.youdu.sdk.utils.File selectFile = new im.xinda.youdu.sdk.utils.File(file, true);
            selectFile.nativeFile = true;
            sdCardFiles.add(selectFile);
        }

        fileAdapter = new SdcardFileAdapter(this, sdCardFiles);
        fileAdapter.setOnItemClickListener(item -> refreshSelection(item));
        this.fileListView.setAdapter(fileAdapter);
        this.fileListView.setVisibility(View.VISIBLE);

        ViewAnimations.slideInFromBottom(fileListView, 300);


    }

    public void toggleSelectedView() {
        if (selectedViewVisible) {
            closeSelectedView();
        } else {
            // The list only opens when at least one file is selected.
            if (SDCardActivity.getSeletedSize() > 0) {
                showSelectedView();
            }
        }
    }

    public boolean isSelected(String path) {
        return SDCardActivity.contain(path);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.selected_button) {
            toggleSelectedView();
        }
    }

    public void send(boolean success) {
        // RESULT_OK only comes from the confirm button; every other exit passes false.
        setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button cancels like the back key does, and the item is still passed to
        // super.
        if (item.getItemId() == android.R.id.home) {
            send(false);
        }

        return super.onOptionsItemSelected(item);
    }
}
