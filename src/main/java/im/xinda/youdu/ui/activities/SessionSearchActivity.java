/*
 * Searches the messages of one chat session page by page and lists the matches, with a grid of
 * shortcut tiles for members, media, dates, links and files while the query is empty. Each text
 * change resets the page offset and calls searchMessages, which asks the search model for one
 * page. Its callback posts a SearchResultTask to the main executor, which stores the page in
 * searchResult and calls setListview. setListview runs filterLocalResults to copy rows whose key
 * contains the typed text into filteredSearchResult, the list the adapter shows, then tells the
 * refresh layout whether more pages may follow. onLoadMore moves the offset past the last page and
 * repeats the search.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import im.xinda.youdu.sdk.datastructure.tables.MessageAttachmentInfo;
import im.xinda.youdu.sdk.datastructure.tables.MessageIndexInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.adapter.MessageIndexAdapter;
import im.xinda.youdu.ui.adapter.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

import app.chat.view.AppNavigator;

/**
 * The activity is its own listener for list touches, tile clicks and load-more requests.
 */
public class SessionSearchActivity extends BaseActivity implements View.OnTouchListener
        , OnItemClickListener, OnLoadMoreListener {
    private Context context = this;

    private AutoCompleteTextView keyword;

    private RelativeLayout tipLayout;

    private RecyclerView searchTipView;

    private RelativeLayout noResultActivity;
    private TextView resultCountText;

    private SearchTipAdapter searchTipAdapter;

    /**
     * Holds only the latest page returned by the search model and is replaced by SearchResultTask;
     * its size drives both the no-more-data check and the next page offset.
     */
    List<MessageIndexInfo> searchResult;

    /**
     * The query that produced the current searchResult page, written together with it by
     * SearchResultTask.
     */
    String searchedKeyword;

    /**
     * Rows shown by messageIndexAdapter; it is cleared only while pageOffset is 0, so later pages
     * append to the first page's matches.
     */
    private List<MessageIndexInfo> filteredSearchResult;

    private MessageIndexAdapter messageIndexAdapter;

    private ImageView clear;

    private ListView searchResultListView;

    private Handler handler = new Handler();

    private String sessionId;

    /**
     * Icon and title string resource pairs, one per shortcut tile, in grid order.
     */
    private List<Pair<Integer, Integer>> imgRes;

    /**
     * Reset to 0 on every text change. onLoadMore advances it by the number of rows in the latest page.
     */
    private int pageOffset = 0;

    /**
     * Rows asked for per request; any page shorter than this ends load-more.
     */
    final private int pageSize = 30;

    /**
     * Package-visible so SearchResultTask can reset its no-more-data state.
     */
    SmartRefreshLayout refreshLayout;

    /**
     * Latest text from the search view, kept so onLoadMore can repeat the same search; it is null
     * until the first text change.
     */
    private String query;

    /**
     * Shows each shortcut as an icon and a title in a grid cell and reports a tap as the title's
     * string resource id in text form.
     */
    public static class SearchTipAdapter extends RecyclerView.Adapter<SearchTipAdapter.TipHolder> implements View.OnClickListener {
        private List<Pair<Integer, Integer>> imgRes;

        private OnItemClickListener clickListener;

        private static class TipHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final ImageView imageView;

            public TipHolder(View rootView) {
                super(rootView);
                titleView = rootView.findViewById(R.id.directry);
                imageView = rootView.findViewById(R.id.ivImg);
            }
        }

        public SearchTipAdapter(List<Pair<Integer, Integer>> imgRes) {
            this.imgRes = imgRes;
        }

        @Override
        public void onBindViewHolder(TipHolder holder, final int position) {
            holder.imageView.setImageResource(imgRes.get(position).first);
            holder.titleView.setText(imgRes.get(position).second);
            // The tag carries the string resource id so onClick can name the tile without a
            // position lookup.
            holder.itemView.setTag(imgRes.get(position).second);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return imgRes.size();
        }

        @Override
        public TipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_tip_item, parent, false);
            return new TipHolder(rootView);
        }

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // the tag holds the title string resource of the tapped tip
            clickListener.onItemClick(String.valueOf(view.getTag()));
        }
    }

    /**
     * Spreads a fixed horizontal gap across the columns of a grid so each cell gets an equal
     * share, and adds vertical space between rows.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private int verticalSpacing;
        private boolean includeEdge;

        public SpaceItemDecoration(int spanCount, int verticalSpacing, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.verticalSpacing = verticalSpacing;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column comes straight from the adapter position, so each item is counted as one
            // cell.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With 3 columns and spacing 90, column 0 gets left 90 and right 30, column 1 gets
                // 60 and 60, and column 2 gets 30 and 90, so neighbours total 90 between them and
                // each outer edge also gets 90.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top space while every row gets bottom space, so rows end
                // up verticalSpacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = verticalSpacing;
                }
                outRect.bottom = verticalSpacing; // item bottom
            } else {
                // Without edges, 3 columns and spacing 90 give left and right of 0 and 60, 30 and
                // 30, then 60 and 0, so inner gaps stay 90 and the outer edges get none.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get top space, so none sits above the first row or below
                // the last.
                if (position >= spanCount) {
                    outRect.top = verticalSpacing; // item top
                }
            }
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.session_search;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // The session whose messages and attachments this screen searches, used by every search
        // and shortcut.
        sessionId = intent.getStringExtra("sessionId");
        return false;
    }

    @Override
    public void findViewsId() {
        refreshLayout = findViewById(R.id.refreshLayout);
        searchResultListView = findViewById(R.id.listView1);
        tipLayout = findViewById(R.id.tipLayout);
        searchTipView = findViewById(R.id.searchTipView);
        noResultActivity = findViewById(R.id.noResultActivity);
        resultCountText = findViewById(R.id.tvresultcount);
    }

    private static void onFocusChange(View v, boolean hasFocus) {

    }

    /**
     * Emptying the field fires onQueryTextChange, which resets the page and shows the tiles again.
     */
    private void clearSearchText(View clear) {
        if (keyword.getText().length() != 0) {
            keyword.setText("");
        }
    }

    @Override
    public void loadDataAndBindListeners() {

        refreshLayout.setOnLoadMoreListener(this);

        // sessionInfo only decides whether the member tile is shown; the order of the adds below
        // is the grid order.
        SessionInfo sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId);
        searchTipView.setLayoutManager(new GridLayoutManager(this, 3));
        imgRes = new ArrayList<>();

        // A one-to-one chat gets no member tile, leaving four tiles instead of five.
        if (!sessionInfo.isSingleSession())
            imgRes.add(new Pair<>(R.drawable.ic_chat_member, R.string.search_tip_member));

        imgRes.add(new Pair<>(R.drawable.ic_chat_media, R.string.search_tip_media));
        imgRes.add(new Pair<>(R.drawable.ic_chat_calendar, R.string.search_tip_date));
        imgRes.add(new Pair<>(R.drawable.ic_chat_link, R.string.search_tip_link));
        imgRes.add(new Pair<>(R.drawable.ic_chat_file, R.string.search_tip_file));
        searchTipAdapter = new SearchTipAdapter(imgRes);
        searchTipView.setAdapter(searchTipAdapter);
        searchTipAdapter.setClickListener(this);

        int screenWidth = DisplayUtils.getScreenWidth(this);
        int imgDistance = DisplayUtils.dpToPx(this, 210.0F);
        // Three columns leave four gaps, two edges and two between, so a 1080 px wide screen with
        // 630 px for the items gets (1080 - 630) / 4 = 112 px per gap.
        int spacing = (screenWidth - imgDistance) / 4;
        // 60 px goes above the first row and below every row.
        searchTipView.addItemDecoration(new SpaceItemDecoration(3, 60, spacing, true));

        // Keeps the layout from resizing or panning when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Touching the result list hides the keyboard through onTouch.
        searchResultListView.setOnTouchListener(this);
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = "";
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        // Both lists start empty so the adapter and setListview work before any search returns.
        searchResult = new ArrayList<>();
        filteredSearchResult = new ArrayList<>();
        // The adapter gets filteredSearchResult, which filterLocalResults edits before
        // notifyDataSetChanged.
        messageIndexAdapter = new MessageIndexAdapter(context, filteredSearchResult);
        searchResultListView.setOnItemClickListener((adapterView, view, i, l) -> onResultClick(adapterView, view, i, l));
        searchResultListView.setAdapter(messageIndexAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sessionsearch, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Expands the search view at once so the field is ready for typing.
        searchView.setIconified(false);
        ChatViewUtils.INSTANCE.styleSearchView(this, searchView);
        // keyword and clear exist only after the menu is built, and the methods that read keyword
        // depend on this having run.
        keyword = searchView.findViewById(R.id.search_src_text);
        clear = searchView.findViewById(R.id.search_close_btn);
        // The close button starts hidden, and searchMessages shows it only while the query has
        // text.
        clear.setVisibility(View.GONE);
        keyword.setOnFocusChangeListener((v, hasFocus) -> onFocusChange(v, hasFocus));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus, because each keystroke has already started a
                // search.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // A new query starts from the first page, so filterLocalResults clears the old
                // matches.
                pageOffset = 0;
                SessionSearchActivity.this.query = query;
                searchMessages(query);
                return true;
            }
        });

        // Replaces the close button's click handling with clearSearchText.
        clear.setOnClickListener(this::clearSearchText);

        return super.onCreateOptionsMenu(menu);
    }

    private void onResultClick(AdapterView<?> adapterView, View view, int i, long l) {
        // close the open chat screens before jumping to the selected message
        NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", new Object[]{UIModel.getTagByActivityClass(ChatActivity.class)});
        NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", new Object[]{UIModel.getTagByActivityClass(ChatDetailActivity.class)});
        // Position i indexes filteredSearchResult, the list the adapter shows, not searchResult.
        AppNavigator.openChatMessage(context, filteredSearchResult.get(i).getSessionId(), filteredSearchResult.get(i).getMsgId());
        finish();
    }

    /**
     * Returns an empty hint for a null or empty keyword, otherwise the formatted result hint.
     */
    private String buildHint(String keyword) {
        if (StringUtils.isEmptyOrNull(keyword)) return "";
        return getString(R.string.search_result_hint, keyword);
    }

    private void showKeyboard() {
        DisplayUtils.showKeyboard(context, keyword);
    }

    private void hideKeyboard() {
        // keyword is null until the options menu is built, so an early call does nothing.
        if (null == keyword) return;
        DisplayUtils.hideKeyboard(context, keyword);
    }

    private void openSessionFiles() {
        AppNavigator.openSessionFiles(this, sessionId);
    }

    /**
     * Loads the session's image and video attachments and passes them to openPhotoPreview;
     * 2147483647L is Integer.MAX_VALUE.
     */
    private void loadMediaAttachments() {
        YDApiClient.INSTANCE.getModelManager().getAttachmentModel().findImageAndVideoMessageAttachmentInfo(
                sessionId
                , 2147483647L
                , this::openPhotoPreview);
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.listView1)
            hideKeyboard();
        // Returning false lets the list still handle the touch for scrolling and item clicks.
        return false;
    }

    @Override
    public void onItemClick(String itemName) {
        try {
            // The tile tag holds a string resource id as text, and a tag that is not a number is
            // logged and ignored.
            int res = Integer.parseInt(itemName);
            if (res == R.string.search_tip_member) {
                AppNavigator.openSearchWith(this, "1.session_search_result_member", "", sessionId, false, false);
            } else if (res == R.string.search_tip_date) {
                AppNavigator.openSessionCalendar(this, sessionId);
            } else if (res == R.string.search_tip_media) {
                loadMediaAttachments();
            } else if (res == R.string.search_tip_file) {
                openSessionFiles();
            } else if (res == R.string.search_tip_link) {
                AppNavigator.openSearchWith(this, "5.session_search_result_links", "", sessionId, false, false);
            }
        } catch (NumberFormatException e) {
            Logger.error(e);
        }
    }

    /**
     * A null result is dropped, leaving the list and refresh state unchanged; otherwise the page
     * is applied on the main executor.
     */
    private void onSearchResults(String query, List<MessageIndexInfo> messageIndexInfo) {
        if (messageIndexInfo == null) return;
        TaskManager.getMainExecutor().post(new SearchResultTask(this, messageIndexInfo, query));
    }

    /**
     * Converts each attachment to preview data in order, then opens the preview from the main
     * executor.
     */
    private void openPhotoPreview(List<MessageAttachmentInfo> messageAttachmentInfo) {
        List list = new ArrayList<>();
        for (int i = 0; i < messageAttachmentInfo.size(); i++) {
            list.add(UIModel.toChatImageInfo(messageAttachmentInfo.get(i)));
        }
        TaskManager.getMainExecutor().post(new ImagePreviewTask(this, list));
    }

    /**
     * Runs for each new page and for an empty query. A page shorter than pageSize, say 12 rows,
     * marks no more data, while a full 30-row page lets another load start.
     */
    final void setListview() {
        filterLocalResults();
        messageIndexAdapter.notifyDataSetChanged();
        if (searchResult.size() < pageSize)
            refreshLayout.finishLoadMoreWithNoMoreData();
        else
            refreshLayout.finishLoadMore();
    }

    /**
     * Matching is a case-sensitive substring test of each row's key against the field's current
     * text, and it records the start and end of the first hit. For example, the key "meeting
     * notes" with the text "note" gets the match place (8, 12).
     */
    private void filterLocalResults() {
        // Only the first page clears old matches; later pages append to them.
        if (pageOffset == 0)
            filteredSearchResult.clear();
        String matchKeyword = keyword.getText().toString();
        // An empty field leaves the list cleared and skips the count text, so the tiles show with
        // no rows.
        if ("".equals(matchKeyword))
            return;
        for (int i = 0; i < searchResult.size(); i++) {
            int index = searchResult.get(i).getKey().indexOf(matchKeyword);
            if (index != -1) {
                filteredSearchResult.add(searchResult.get(i));
                searchResult.get(i).setMatchPlace(new Pair<>(index, index + matchKeyword.length()));
            }
        }
        // The empty-result view shows only when nothing matched across all pages loaded so far.
        noResultActivity.setVisibility(filteredSearchResult.size() > 0 ? View.GONE : View.VISIBLE);
        resultCountText.setText(getString(R.string.search_result_count, matchKeyword));
        // If DisplayUtils.isShortNumber accepts the keyword, an invalid-keyword text is shown;
        // otherwise the hint is shown with the keyword highlighted.
        if (DisplayUtils.isShortNumber(matchKeyword))
            resultCountText.setText(getString(R.string.search_keyword_invalid));
        else
            resultCountText.setText(UIModel.highLightKeyWord(SessionSearchActivity.this, matchKeyword, buildHint(matchKeyword)));
    }

    private void searchMessages(String query) {
        // The clear button shows only while there is text.
        clear.setVisibility(query.length() != 0 ? View.VISIBLE : View.GONE);
        if (query.length() <= 0) {
            // An empty query fetches nothing: setListview clears the list when pageOffset is 0,
            // and the tiles come back.
            setListview();
            tipLayout.setVisibility(View.VISIBLE);
            noResultActivity.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.GONE);
            // The callback captures this query, so each task records the text that produced its
            // page.
            YDApiClient.INSTANCE.getModelManager().getSearchModel().searchMessage(
                    sessionId
                    , query
                    , pageOffset
                    , pageSize
                    , result -> onSearchResults(query, result));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the keyboard on the search field 150 ms after each start, posted through the
        // handler.
        handler.postDelayed(SessionSearchActivity.this::showKeyboard, 150);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        DisplayUtils.hideKeyboard(this, keyword);
    }

    /**
     * After one full page of 30 rows, pageOffset goes from 0 to 30; a null query searches the
     * empty string, which only refreshes the list.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The next page starts after the rows fetched so far, filtered or not.
        pageOffset += searchResult.size();
        searchMessages(query != null ? query : "");
    }
}
