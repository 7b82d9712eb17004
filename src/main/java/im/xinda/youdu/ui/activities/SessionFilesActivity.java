/*
 * Lists a session's non-image attachments and filters them by a case-insensitive name search typed
 * into the toolbar. The session id comes from the launching intent, and the attachment model
 * fetches the list asynchronously and hands it to setFiles. setFiles keeps the full list and shows
 * it through a lazily created adapter. Each edit of the search text either restores that full list
 * or narrows it with filterFiles, and both paths end in updateEmptyView so the placeholder matches
 * what the adapter holds. The selection callbacks required by SelectFileHelper do nothing here.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.File;
import im.xinda.youdu.ui.adapter.FileBrowserAdapter;
import im.xinda.youdu.ui.adapter.SelectFileHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import im.xinda.youdu.R;

public class SessionFilesActivity extends BaseActivity implements SelectFileHelper {

    private FileBrowserAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;

    /**
     * Full, unfiltered list from the last fetch. Filtering reads from it but never replaces it,
     * which is what lets clearing the search restore every file. It is null until the fetch
     * callback runs.
     */
    private List files;

    private SearchView searchView;
    /**
     * Search text written into the field when the options menu is built; it starts empty.
     */
    private String query = "";

    private String sessionId;

    /**
     * On first use this creates the adapter with an empty list, registers this activity as its
     * select helper and attaches it to the RecyclerView, so findViewsId must already have set
     * recyclerView. Later calls return the same instance.
     */
    private FileBrowserAdapter ensureAdapter() {
        if (adapter == null) {
            adapter = new FileBrowserAdapter(this, new ArrayList<File>());
            adapter.setSelectHelper(this);
            recyclerView.setAdapter(adapter);
        }
        return adapter;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getResources().getString(R.string.session_file_title);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    @Override
    public void findViewsId() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        emptyView = (TextView) findViewById(R.id.empty_view);
    }

    /**
     * Fetch callback target: the full list is stored before it is bound, so later searches filter
     * this list and not a previous filtered view.
     */
    private void setFiles(List files) {
        this.files = files;
        ensureAdapter().setItems(files);
        updateEmptyView();
    }

    /**
     * With no keyword the result is an empty string, so an empty session shows blank placeholder
     * text. With a keyword such as "abc" it is search_no_result_format filled with "abc".
     */
    private String buildEmptyMessage(String query) {
        String content = "";
        if (!StringUtils.isEmptyOrNull(query)) {
            content = getString(R.string.search_no_result_format, query);
        }
        return content;
    }

    private void hideKeyboardOnFocusLost(View v, boolean hasFocus) {
        if (!hasFocus) {
            DisplayUtils.hideKeyboard(this, v);
        }
    }

    /**
     * Clears only non-empty text. Setting "" fires the TextWatcher, and its empty branch rebinds
     * the full list.
     */
    private static void clearQuery(final TextView textView, View v) {
        if (!StringUtils.isEmptyOrNull(textView.getText().toString())) {
            textView.setText("");
        }
    }

    /**
     * Keeps files whose lowercased name contains the lowercased query anywhere. For example, "Rep"
     * matches "q1_report.pdf" because indexOf("rep") returns 3, not -1. The result list is created
     * only when the first match is found.
     */
    private void filterFiles(String query) {
        List files = null;
        // Falls back to an empty list when a search runs before the fetch has delivered any files.
        for (File file : this.files == null ? new ArrayList<File>() : (List<File>) this.files) {
            int startIndex = file.getName().toLowerCase().indexOf(query.toLowerCase());
            if (startIndex != -1) {
                if (files == null) {
                    files = new ArrayList();
                }
                files.add(file);
            }

        }
        FileBrowserAdapter adapter = ensureAdapter();
        adapter.setItems(files);
        // The keyword stored on the adapter is what updateEmptyView reads, both for the message
        // and for its highlighting.
        adapter.setKeyword(query);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Reads the adapter field directly, so it must only run after ensureAdapter has created it;
     * every caller here does that first. The keyword is highlighted inside the no-result message.
     */
    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            String message = buildEmptyMessage(adapter.getKeyword());
            CharSequence styledMessage = UIModel.highLightKeyWord(this, adapter.getKeyword(), message);
            emptyView.setText(styledMessage);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadDataAndBindListeners() {
        // The attachment model is asked for the non-image attachments of the session whose id
        // handleIntent stored, and its callback passes the list to setFiles.
        YDApiClient.INSTANCE.getModelManager().getAttachmentModel()
                .fetchNoneImageAttachments(list -> setFiles(list), sessionId);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        this.sessionId = intent.getStringExtra("sessionId");
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_session_files;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Opens the search field expanded at once instead of showing only the icon.
        searchView.setIconified(false);
        ChatViewUtils.INSTANCE.styleSearchView(this, searchView);
        final TextView textView = searchView.findViewById(R.id.search_src_text);
        final ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // Losing focus hides the soft keyboard; submitting a query clears focus, so it also lands
        // here.
        textView.setOnFocusChangeListener((v, hasFocus) -> {
            hideKeyboardOnFocusLost(v, hasFocus);
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The close button is visible only while the field holds text.
                closeButton.setVisibility(StringUtils.isEmptyOrNull(newText) ? View.GONE : View.VISIBLE);
                return true;
            }
        });
        textView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field resets the keyword and rebinds the full unfiltered list. Any
                // other text goes through filterFiles.
                if (StringUtils.isEmptyOrNull(s.toString())) {
                    FileBrowserAdapter adapter = ensureAdapter();
                    adapter.setKeyword("");
                    adapter.setItems(files);
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                } else {
                    filterFiles(s.toString());
                }
            }
        });
        // Starts hidden to match the initially empty field.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(v -> {
            clearQuery(textView, v);
        });
        this.searchView = searchView;
        // With an empty stored query this clears focus and writes "" into the field, which runs
        // the TextWatcher's empty branch and binds the full list with no keyword. The cursor is
        // then placed at the end of the text.
        if (StringUtils.isEmptyOrNull(query)) {
            searchView.clearFocus();
            textView.setText(query);
            Selection.setSelection(textView.getEditableText(), query.length());
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The adapter's selection callbacks are no-ops here: every check returns false and download
     * requests are ignored.
     */
    @Override
    public void onMultiSelected() {

    }

    @Override
    public boolean onSelected(HashSet s) {
        return false;
    }

    @Override
    public boolean onSelected(String fileKey) {
        return false;
    }

    @Override
    public boolean onRemoved(String fileKey) {
        return false;
    }

    @Override
    public boolean contain(String fileKey) {
        return false;
    }

    @Override
    public void requestDownload(File file) {

    }
}
