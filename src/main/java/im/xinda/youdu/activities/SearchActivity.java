/*
 * Runs a combined search screen whose results arrive later through the "kSearchAllCompleted"
 * notification, not from the search call itself. Text changes, focus and a return from another
 * screen all call search, which records the keyword and asks the search model for resultLimit + 1
 * hits per type. Each reply whose key matches the current keyword is stored in resultsByType. The
 * flat items list is then rebuilt in sorted type order, with section headers and "more" rows, and
 * handed to the adapter before the background and empty view are refreshed. When no results are
 * shown, a blurred copy of an image passed in the launching intent serves as the background.
 */
package im.xinda.youdu.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.adapter.SearchResultAdapter;
import im.xinda.youdu.datastructure.search.CollectionItem;
import im.xinda.youdu.datastructure.search.ContactItem;
import im.xinda.youdu.datastructure.search.DeptItem;
import im.xinda.youdu.datastructure.search.EmptyPlaceholderItem;
import im.xinda.youdu.datastructure.search.MoreItem;
import im.xinda.youdu.datastructure.search.SearchResultItem;
import im.xinda.youdu.datastructure.search.SectionHeaderItem;
import im.xinda.youdu.datastructure.search.SessionItem;
import im.xinda.youdu.navigation.Navigator;
import im.xinda.youdu.item.ChatMsgInfo;
import im.xinda.youdu.lib.anim.library.PullToRefreshBase.Mode;
import im.xinda.youdu.lib.anim.library.PullToRefreshListView;
import im.xinda.youdu.lib.util.StringUtils;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.ChatMsgConverter;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;
import im.xinda.youdu.widget.BlurRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Its pull mode is disabled here; onItemClick subtracts one from the clicked position to index
     * items.
     */
    PullToRefreshListView listView;

    /**
     * The text field inside the toolbar SearchView; it is null until onCreateOptionsMenu runs, and
     * the touch listener depends on it.
     */
    AutoCompleteTextView searchInput;

    /**
     * Keyword of the latest search, null when the query was cleared; onResultBack ignores replies
     * for any other key.
     */
    String keyword;

    FrameLayout touchLayout;

    RelativeLayout container;

    private TextView emptyTip;

    private LinearLayout iconsLayout;

    SearchResultAdapter adapter;

    /**
     * Blurred drawable built from the intent image; null when none was passed, and then the plain
     * app background color is used instead.
     */
    Drawable background;

    /**
     * The list shows this view whenever the adapter has no rows; updateEmptyView switches its tip
     * text and icons.
     */
    View emptyView;

    /**
     * 联系人, 会话, 部门显示条数
     */
    private int resultLimit = 3;

    /**
     * Blue font color, read once in bindDataAndSetListeners.
     */
    int fontColor;

    /**
     * Latest result list per type key, such as "01.result_contacts". Entries are only replaced or
     * removed, never cleared, so a type keeps its last list until a reply for that type arrives.
     */
    HashMap resultsByType = new HashMap();

    /**
     * Flat rows handed to the adapter; rebuildItems refills it, and onItemClick indexes into it.
     */
    List items = new ArrayList<>();

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void setContentView() {
        // Registers this activity's @NotificationHandler methods, onResultBack and
        // onStateNotification, before the layout is set.
        NotificationCenter.scanHandlers(this);
        setContentView(R.layout.search);
    }

    @Override
    public void setToolbar() {
        // Keeps the window from resizing or panning when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setToolbar("搜索", NavigationIcon.BACK);
    }

    @Override
    public void findViewIds() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Pulling is off because this screen shows only the first few hits per type.
        listView.setMode(Mode.DISABLED);
        touchLayout = (FrameLayout) findViewById(R.id.touchInterceptor);
        emptyView = View.inflate(this, R.layout.emptyview_full_search, null);
        emptyTip = (TextView) emptyView.findViewById(R.id.emptyTip);
        iconsLayout = (LinearLayout) emptyView.findViewById(R.id.llIcons);
        // Whenever the adapter is empty, the list shows emptyView in its place.
        listView.setEmptyView(emptyView);
    }

    @Override
    public void bindDataAndSetListeners() {
        fontColor = getResources().getColor(R.color.font_blue);
        container = (RelativeLayout) findViewById(R.id.container);
        adapter = new SearchResultAdapter(this);
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(this);
        touchLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching outside the input drops its focusability, which takes focus off the
                // field, then restores it so a later tap can focus the field again. Returning
                // false lets the touch still reach the views below.
                searchInput.setFocusable(false);
                searchInput.setFocusableInTouchMode(false);
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                return false;
            }

        });
        // Needs container, which is looked up just above, so it must run after that lookup.
        loadBackgroundBitmap();
    }

    @Override
    public void setPart() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The SearchView is expanded at once so the text field is visible without tapping the
        // icon.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.actionSearch));
        searchView.setIconified(false);
        // searchInput and closeIcon are the SearchView's own inner views, looked up by the support
        // library's ids.
        searchInput = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        final ImageView closeIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // Each time the field gains focus, for example after the touch listener took it away, the
        // search is repeated with the current text.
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
                // Submitting only hides the keyboard; returning false leaves the SearchView's
                // default submit handling in place.
                InputMethodManager imm = (InputMethodManager) SearchActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏输入法
                imm.hideSoftInputFromWindow(searchView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty or null text becomes a null keyword, which onResultBack then matches
                // against a null reply key.
                if (StringUtils.isEmptyOrNull(newText)) {
                    search(null);
                } else {
                    search(newText);
                }
                return false;

            }
        });
        // Shows the clear button only while the field holds text.
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    closeIcon.setVisibility(View.GONE);
                } else {
                    closeIcon.setVisibility(View.VISIBLE);
                }
            }

        });
        // Hidden at first because the field starts empty.
        closeIcon.setVisibility(View.GONE);
        closeIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onQueryTextChange with empty text, which searches with
                // null, and the watcher above then hides this button.
                searchInput.getText().clear();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 搜索
     * @param keyword 搜索关键字
     */
    private void search(String keyword) {
        // Stored before the request is sent, so onResultBack can discard any reply that arrives
        // for an older key.
        this.keyword = keyword;
        // Asks for one more hit than resultLimit, starting at offset 0. With a limit of 3, a
        // fourth hit tells rebuildItems there are more results than it shows.
        ModelLocator.getModelMgr().getSearchModel().searchAllByKey(this.keyword, 0, resultLimit + 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
        // The Up button closes the screen with a slide-down animation.
        case android.R.id.home:
            finish();
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.slide_out_to_bottom);
            break;
        default:
            isHandled = super.onOptionsItemSelected(item);
            break;
        }
        return isHandled;
    }

    /**
     * Handles each per-type reply to searchAllByKey, applying only replies whose key equals the
     * current keyword, where both may be null. A contacts reply removes the
     * "01.result_search_no_index" entry and requests online state for those users; those state
     * updates arrive through onStateNotification. The type's list, possibly null, is then stored,
     * and items, background, adapter and empty view are refreshed in that order. updateBackground
     * reads items and updateEmptyView reads the adapter count, so each must run after the step
     * that fills it.
     */
    @SuppressLint("DefaultLocale")
    @SuppressWarnings("unchecked")
    @NotificationHandler(name = "kSearchAllCompleted")
    private void onResultBack(String key, String type, List data) {
        if (keyword == null ? key == null : keyword.equals(key)) {
            if (type.equals("01.result_contacts") && data != null) {
                resultsByType.remove("01.result_search_no_index");
                // 提交用户状态请求
                List uidList = new ArrayList(data.size());
                // Every element of a contacts reply is cast to ContactItem to collect its user's
                // gid.
                for (Object o : data) {
                    uidList.add(((ContactItem) o).getUserInfo().getGid());
                }
                ModelLocator.getModelMgr().getStateModel().signUserListState(uidList);
            }
            resultsByType.put(type, data);
            rebuildItems();
            updateBackground();
            adapter.resetItems(keyword, items);
            updateEmptyView();
        }
    }

    /**
     * Shows "无结果" with the icons hidden only when a non-empty keyword found nothing. In every
     * other case, including the idle state with no keyword, it shows the prompt and the icons.
     */
    final void updateEmptyView() {
        if (adapter.getCount() == 0 && !StringUtils.isEmptyOrNull(keyword)) {
            emptyTip.setText("无结果");
            iconsLayout.setVisibility(View.GONE);
        } else {
            emptyTip.setText("搜索更多内容");
            iconsLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uses the blurred image, if there is one, only while there are no rows; once results exist it
     * switches to the plain color.
     */
    final void updateBackground() {
        if (items.isEmpty()) {
            if (background != null) {
                container.setBackgroundDrawable(background);
            }
            else {
                container.setBackgroundResource(R.color.app_background);
            }
        }
        else {
            container.setBackgroundResource(R.color.app_background);
        }
    }

    /**
     * State changes only affect how existing rows are drawn, so a redraw is enough.
     */
    @NotificationHandler(name = "kStateDicNotification")
    public void onStateNotification() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 按照确定顺序显示搜索结果
     */
    private void rebuildItems() {
        // Keys sort as strings, so their numeric prefixes fix the section order: contacts,
        // sessions, departments, collections. "01.result_contacts" sorts before
        // "01.result_search_no_index" because 'c' < 's'. Keys other than these five add nothing.
        items.clear();
        String keys[] = new String[resultsByType.size()];
        resultsByType.keySet().toArray(keys);
        Arrays.sort(keys);

        for (String type : keys) {
            // This entry always yields a contacts header and a placeholder row; its stored list is
            // never read.
            if (type.equals("01.result_search_no_index")) {
                SectionHeaderItem item = new SectionHeaderItem();
                item.setTitle("联系人");
                items.add(item);

                EmptyPlaceholderItem eItem = new EmptyPlaceholderItem();
                items.add(eItem);
                continue;
            }

            List l = (List) resultsByType.get(type);
            // A type with a null or empty list gets no section at all.
            if (l == null || l.isEmpty()) {
                continue;
            }
            // Each section adds a header, marks its first row as first, adds up to resultLimit
            // rows, then a MoreItem carrying the type. With a limit of 3, a list of 4 shows 3 rows
            // and leaves the MoreItem's default has-more state. A list of 2 shows both rows and
            // sets hasMore to false.
            if (type.equals("01.result_contacts")) {
                SectionHeaderItem item = new SectionHeaderItem();
                item.setTitle("联系人");
                items.add(item);

                ((ContactItem) l.get(0)).setFirstItem(true);
                MoreItem mItem = new MoreItem();
                mItem.setTitle("查看更多联系人");
                mItem.setType(type);

                if (l.size() <= resultLimit) {
                    items.addAll(l);
                    mItem.setHasMore(false);
                } else {
                    items.addAll(l.subList(0, resultLimit));
                }
                items.add(mItem);
            } else if (type.equals("02.result_session")) {
                SectionHeaderItem item = new SectionHeaderItem();
                item.setTitle("群组");
                items.add(item);

                ((SessionItem) l.get(0)).setFirstItem(true);
                MoreItem mItem = new MoreItem();
                mItem.setTitle("查看更多群组");
                mItem.setType(type);

                if (l.size() <= resultLimit) {
                    items.addAll(l);
                    mItem.setHasMore(false);
                } else {
                    items.addAll(l.subList(0, resultLimit));
                }
                items.add(mItem);
            } else if (type.equals("03.result_dept")) {
                SectionHeaderItem item = new SectionHeaderItem();
                item.setTitle("部门");
                items.add(item);

                ((DeptItem) l.get(0)).setFirstItem(true);
                MoreItem mItem = new MoreItem();
                mItem.setTitle("查看更多部门");
                mItem.setType(type);

                if (l.size() <= resultLimit) {
                    items.addAll(l);
                    mItem.setHasMore(false);
                } else {
                    items.addAll(l.subList(0, resultLimit));
                }
                items.add(mItem);
            } else if (type.equals("04.result_collection")) {
                SectionHeaderItem item = new SectionHeaderItem();
                String title = String.format("包含%s的收藏", keyword);
                SpannableString spannableString = new SpannableString(title);
                spannableString.setSpan(new ForegroundColorSpan(fontColor), 2, keyword.length() + 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle("收藏");
                items.add(item);

                ((CollectionItem) l.get(0)).setFirstItem(true);
                MoreItem mItem = new MoreItem();
                mItem.setTitle("查看更多收藏");

                mItem.setType(type);

                if (l.size() <= resultLimit) {
                    items.addAll(l);
                    mItem.setHasMore(false);
                } else {
                    items.addAll(l.subList(0, resultLimit));
                }
                items.add(mItem);
            }
        }
    }

    @Override
    protected void onPause() {
        // Handlers are cleared while the screen is paused, so replies and state updates that
        // arrive then are not applied; onResume registers them again.
        NotificationCenter.clearHandlers(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        NotificationCenter.scanHandlers(this);
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // List positions are one higher than indexes into items, so position 1 maps to items[0].
        // Rows that are not sessions, departments or collections do nothing when clicked.
        SearchResultItem item = (SearchResultItem) items.get(position - 1);
        if (item instanceof SessionItem) {
            Navigator.gotoSession(this, ((SessionItem) item).getUiSessionInfo().getSessionId());
        } else if (item instanceof DeptItem) {
            Navigator.gotoDept(this, ((DeptItem) item).getOrgDeptInfo().getDeptId());
        } else if (item instanceof CollectionItem) {
            // The collected message is converted to a chat message, marked as not mine and stamped
            // with its collection time before the detail screen opens.
            ChatMsgInfo msgInfo = ChatMsgConverter.toChatMsgInfo(((CollectionItem) item).getMessageInfo());
            msgInfo.setIsMine(false);
            msgInfo.setCollecTime(((CollectionItem) item).getCollecTime());
            Navigator.gotoCollectDetail(this, msgInfo, 1);
        }
    }

    private void loadBackgroundBitmap() {
        // The image bytes come from the "BMP" intent extra; when the extra is absent, the plain
        // color is used.
        byte[] photoData = getIntent().getByteArrayExtra("BMP");
        if (photoData == null) {
            container.setBackgroundResource(R.color.app_background);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
        // The blur is rendered only once, here; the drawable is kept in background so
        // updateBackground can restore it later.
        bitmap = new BlurRenderer(this).render(bitmap, true);
        background = new BitmapDrawable(getResources(), bitmap);
        container.setBackgroundDrawable(background);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 4098 reruns the current search, which refreshes the
        // results after that screen closes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 4098:
                search(keyword);
                break;
            default:
            }
        }
    }

}
