package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.xinda.youdu.R;
import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.File;
import im.xinda.youdu.ui.adapter.FileBrowserAdapter;
import im.xinda.youdu.ui.adapter.SelectFileHelper;
import im.xinda.youdu.ui.widget.ColorGradButton;

import app.chat.view.AppNavigator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The files received and sent in all sessions, newest first under day headers. A tap opens a file;
 * in select mode ("select" extra, or a long press) taps pick the files that are on this device,
 * and Delete removes their local copies and returns RESULT_OK; picking for SDCardActivity ("pick"
 * extra), Send adds them to its selection instead.
 */
public class FileBrowserActivity extends BaseActivity implements SelectFileHelper {
    private FileBrowserAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ColorGradButton deleteButton;

    private String title;
    private boolean selectMode;
    private boolean pick;
    private final HashSet<String> selected = new HashSet<>();

    @Override
    public boolean handleIntent(Intent intent) {
        title = intent.getStringExtra("title");
        selectMode = intent.getBooleanExtra("select", false);
        pick = intent.getBooleanExtra("pick", false);
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.file_browser;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = StringUtils.isEmptyOrNull(title) ? getString(R.string.file) : title;
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void findViewsId() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    public void loadDataAndBindListeners() {
        adapter = new FileBrowserAdapter(this, new ArrayList<File>());
        adapter.setSelectHelper(this);
        adapter.setSelectMode(selectMode);
        recyclerView.setAdapter(adapter);
        YDApiClient.INSTANCE.getModelManager().getAttachmentModel().fetchNoneImageAttachments(this::setFiles);
    }

    @Override
    public void initSecondaryIfOvermuch() {
    }

    private void setFiles(List<File> files) {
        adapter.setItems(files);
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        deleteButton = menu.findItem(R.id.save_menu).getActionView().findViewById(R.id.id_save_button);
        deleteButton.setText(getString(pick ? R.string.send : R.string.delete));
        deleteButton.setOnClickListener(v -> {
            if (pick) pickSelected();
            else deleteSelected();
        });
        updateDeleteButton();
        return super.onCreateOptionsMenu(menu);
    }

    private void updateDeleteButton() {
        if (deleteButton == null) return;
        deleteButton.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        deleteButton.setEnabled(!selected.isEmpty());
    }

    /** Hands the selected files to SDCardActivity's selection, which sends them by their attachment ids. */
    private void pickSelected() {
        for (String path : selected) {
            SDCardActivity.addFile(adapter.findByPath(path));
        }
        setResult(RESULT_OK);
        finish();
    }

    /** Removes the local copy of each selected file and its record, so that it leaves the list. */
    private void deleteSelected() {
        for (String path : selected) {
            File file = adapter.findByPath(path);
            Attachment attachment = YDApiClient.INSTANCE.getModelManager().getAttachmentModel().findAttachmentByFileId(file.getFileId());
            new java.io.File(path).delete();
            if (attachment != null) YDApiClient.INSTANCE.getModelManager().getAttachmentModel().deleteAttachment(attachment);
        }
        adapter.removeByPaths(selected);
        selected.clear();
        setResult(RESULT_OK);
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        updateDeleteButton();
    }

    @Override
    public boolean onSelected(String fileKey) {
        selected.add(fileKey);
        updateDeleteButton();
        return true;
    }

    @Override
    public boolean onSelected(HashSet<String> selectedKeys) {
        selected.addAll(selectedKeys);
        updateDeleteButton();
        return true;
    }

    @Override
    public boolean onRemoved(String fileKey) {
        selected.remove(fileKey);
        updateDeleteButton();
        return true;
    }

    @Override
    public boolean contain(String fileKey) {
        return selected.contains(fileKey);
    }

    @Override
    public void onMultiSelected() {
        selectMode = true;
        adapter.setSelectMode(true);
        updateDeleteButton();
    }

    /** A file with no local copy opens in the file screen, which downloads it. */
    @Override
    public void requestDownload(File file) {
        AppNavigator.openChatFile(this, UIModel.toUiFileInfo(file), file.getSessionId(), file.getMsgId());
    }
}
