/*
 * Lists every hit of one result type, taken from the "searchType" extra, for the keyword passed in
 * the "key" extra, ten rows at a time. search empties the adapter and asks for the first page,
 * while pulling up at the end of the list asks for the next page, starting at the adapter's row
 * count. Replies arrive as "kSearchAllCompleted" notifications. The first reply for a keyword
 * replaces the rows and is recorded in lastKeyword, and later replies for that same key are
 * appended. "kSessionRead" notifications clear the unread count and @ mark of a matching session
 * row.
 */
package im.xinda.youdu.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.text.Selection;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;

import im.xinda.youdu.R;
import im.xinda.youdu.adapter.SearchResultAdapter;
import im.xinda.youdu.datastructure.search.CollectionItem;
import im.xinda.youdu.datastructure.search.ContactItem;
import im.xinda.youdu.datastructure.search.DeptItem;
import im.xinda.youdu.datastructure.search.SearchResultItem;
import im.xinda.youdu.datastructure.search.SessionItem;
import im.xinda.youdu.navigation.Navigator;
import im.xinda.youdu.item.ChatMsgInfo;
import im.xinda.youdu.item.SessionListItem;
import im.xinda.youdu.lib.anim.library.PullToRefreshBase;
import im.xinda.youdu.lib.anim.library.PullToRefreshBase.Mode;
import im.xinda.youdu.lib.anim.library.PullToRefreshBase.OnRefreshListener;
import im.xinda.youdu.lib.anim.library.PullToRefreshListView;
import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.lib.util.StringUtils;
import im.xinda.youdu.model.ChatMsgConverter;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;

import java.util.ArrayList;
import java.util.List;

public class SearchMoreActivity extends BaseActivity implements OnItemClickListener {

    AutoCompleteTextView searchInput;

    /**
     * search turns a null keyword into an empty string, so after it runs, keyword is never null.
     */
    String keyword, searchType;

    FrameLayout touchLayout;

    private PullToRefreshListView listView;

    SearchResultAdapter adapter;

    /**
     * Key of the rows now in the adapter; an empty value means no reply has been applied yet, so
     * the next reply replaces the list instead of appending to it.
     */
    private String lastKeyword = "";

    private final int pageSize = 10;

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void setContentView() {
        NotificationCenter.scanHandlers(this);
        setContentView(R.layout.search);
    }

    @Override
    public void setToolbar() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setToolbar("更多", NavigationIcon.BACK);
    }

    @Override
    public void findViewIds() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        touchLayout = (FrameLayout) findViewById(R.id.touchInterceptor);
    }

    @Override
    public void bindDataAndSetListeners() {
        adapter = new SearchResultAdapter(this);
        // Pulling from the end of the list loads the next page; the loading drawable is removed.
        listView.setMode(Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingDrawable(null);
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(this);
        Bundle extras = getIntent().getExtras();
        // The result type this screen pages through; every request sends it.
        searchType = extras.getString("searchType");
        touchLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch outside the field takes focus off it; returning false lets the touch
                // continue on to the list.
                searchInput.setFocusable(false);
                searchInput.setFocusableInTouchMode(false);
                return false;
            }

        });
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page starts after the rows already shown: with 10 rows, it asks for
                // offset 10 with size 10.
                int startPosition = adapter.getCount();
                // Pages with the key of the rows already listed, falling back to keyword before
                // any reply has been applied.
                String key = lastKeyword.equals("") ? keyword : lastKeyword;
                ModelLocator.getModelMgr().getSearchModel()
                        .searchAllByKeyAndSearchType(key, searchType, startPosition, pageSize);
            }

        });

    }

    @Override
    public void setPart() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.actionSearch));
        searchView.setIconified(false);
        searchInput = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @SuppressLint("DefaultLocale")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    search(searchInput.getText().toString());
                }
            }
        });
        searchView.setOnQueryTextListener(new OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                InputMethodManager imm = (InputMethodManager) SearchMoreActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏输入法
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return true;// 屏蔽系统默认功能
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty or null text becomes a search for the empty string.
                if (StringUtils.isEmptyOrNull(newText)) {
                    search(null);
                } else {
                    search(newText);
                }
                return false;

            }
        });

        // The keyword is set before the text, and setting the text runs the onQueryTextChange
        // listener registered above, which starts the first search.
        keyword = getIntent().getExtras().getString("key");
        searchInput.setText(keyword);
        // 鼠标键盘定位到字符串末尾
        Selection.setSelection(searchInput.getText(), keyword.length());
        // Moves focus off the field to the window's root view.
        searchView.clearFocus();
        getWindow().getDecorView().requestFocus();
        return super.onCreateOptionsMenu(menu);
    }

    private void search(String keyword) {
        // Always fetches from offset 0, the first page, so the list is emptied for its reply.
        this.keyword = keyword == null ? "" : keyword;
        lastKeyword = "";
        adapter.clearItems();
        ModelLocator.getModelMgr().getSearchModel()
                .searchAllByKeyAndSearchType(this.keyword, searchType, 0, pageSize);
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("DefaultLocale")
    @NotificationHandler(name = "kSearchAllCompleted")
    private void onResultBack(String key, String type, List data) {
        // Replies for any key other than the current keyword are dropped.
        if (keyword.equals(key)) {
            if (type.equals("01.result_contacts") && data != null) {
                List uidList = new ArrayList(data.size());
                for (Object o : data) {
                    uidList.add(((ContactItem) o).getUserInfo().getGid());
                }
                ModelLocator.getModelMgr().getStateModel().signUserListState(uidList);
            }
            // A key that differs from lastKeyword is a first page: it replaces the rows, or
            // empties them on null, and is recorded. A repeat key is a later page and is appended.
            // For example, after search("ab") clears lastKeyword, the first reply sets it to "ab",
            // and a pull then appends page two.
            if (!lastKeyword.equals(key)) {
                if (data == null) {
                    adapter.clearItems();
                } else {
                    adapter.resetItems(key, data);
                }
                lastKeyword = key;
            } else {
                if (data != null)
                    adapter.addItems(keyword, data);
            }
            // Ends the pull-to-refresh indicator after both first and later pages.
            listView.onRefreshComplete(true);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Adapter positions are one lower than the list positions passed here.
        SearchResultItem item = adapter.getItem(position - 1);
        if (item instanceof SessionItem) {
            Navigator.gotoSession(this, ((SessionItem) item).getUiSessionInfo().getSessionId());
        } else if (item instanceof DeptItem) {
            Navigator.gotoDept(this, ((DeptItem) item).getOrgDeptInfo().getDeptId());
        } else if (item instanceof CollectionItem) {
            ChatMsgInfo msgInfo = ChatMsgConverter.toChatMsgInfo(((CollectionItem) item).getMessageInfo());
            msgInfo.setIsMine(false);
            msgInfo.setCollecTime(((CollectionItem) item).getCollecTime());
            Navigator.gotoCollectDetail(this, msgInfo, 1);
        }
    }

    @NotificationHandler(name = "kSessionRead")
    public void updateIsRead(String sessionId) {
        // -1 means the session is not among the listed rows; that case is only logged.
        int index = indexOfSession(sessionId);
        if (index == -1) {
            Logger.error("can not found " + sessionId);
        } else {
            SearchResultItem item = adapter.getItem(index);
            if (item instanceof SessionItem) {
                SessionListItem si = ((SessionItem) item).getUiSessionInfo();
                boolean changed = false;
                // The adapter is redrawn only when the unread count or the @ mark actually
                // changed.
                if (si.getUnreadSize() > 0) {
                    changed = true;
                    si.setUnreadSize(0);
                }
                if (si.isAt()) {
                    changed = true;
                    si.setIsAt(false);
                }
                if (changed) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Scans the adapter rows in order and returns the index of the first session row with this id,
     * or -1 if there is none.
     */
    private int indexOfSession(String sessionId) {
        int index = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            SearchResultItem searchItem = adapter.getItem(i);
            if (searchItem instanceof SessionItem) {
                String id = ((SessionItem) searchItem).getUiSessionInfo().getSessionId();
                if (id.equals(sessionId)) {
                    index = i;
                    break;
                }
            }

        }
        return index;
    }

}
