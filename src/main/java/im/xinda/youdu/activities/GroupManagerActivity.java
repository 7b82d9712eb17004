/*
 * Shows an editor for the shortcut set of the group passed in the intent, as a vertical list of
 * exactly three sections: slot 0 holds the group's current shortcuts (view type 1), slot 1
 * enterprise apps (view type 2), slot 2 fixed entries built by the collection data manager (view
 * type 3). Each section row is a GroupViewHolder hosting its own four-column grid driven by a
 * ShortCutAdapter, and every grid reads and mutates the shared groupLists and shortCutAppIds. Taps
 * in view types 2 and 3 add absent items to slot 0, the state button in view type 1 removes them,
 * and drags in view type 1 reorder slot 0 in place. The edit menu action hands slot 0 to the model
 * and a notification, then closes the screen.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.viewholder.ShortCutViewHolder;
import im.xinda.youdu.viewholder.ViewHolder;
import im.xinda.youdu.app.YouduApp;
import im.xinda.youdu.drag.ItemMoveListener;
import im.xinda.youdu.drag.ItemTouchCallback;
import im.xinda.youdu.item.GroupInfo;
import im.xinda.youdu.item.ShortCut;
import im.xinda.youdu.lib.task.Task;
import im.xinda.youdu.lib.task.ThreadPools;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.model.Callback;
import im.xinda.youdu.model.ModelFacade;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.DisplayUtils;
import im.xinda.youdu.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupManagerActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Holds three lists once bindDataAndSetListeners runs, indexed by section position.
     * handleShortCutResult swaps slots 0 and 1 with remove and add at the same index, so the size
     * stays three and GroupListAdapter.getItemCount keeps returning three.
     */
    private List<List<ShortCut>> groupLists = new ArrayList<>();

    private GroupListAdapter adapter;
    /**
     * Used only by the grid height calculation in GroupViewHolder; the grid layout managers pass
     * the literal 4 themselves.
     */
    private final int columnCount = 4;

    private GroupInfo group;

    /**
     * App ids of the slot 0 members that have one, kept in step with slot 0 by
     * handleShortCutResult and addOrRemove. isInGroup uses it as a direct lookup, so only
     * shortcuts without an id need a scan of the list.
     */
    Set<String> shortCutAppIds = new HashSet<String>();
    /**
     * Copy of shortCutAppIds taken by saveChanges at the moment of saving.
     */
    Set<String> savedAppIds;

    /**
     * Keyed by section view type (1, 2 or 3); each entry is created on the first bind of that
     * section and reused on every rebind.
     */
    private HashMap<Integer, ItemTouchHelper> touchHelpers = new HashMap<>();
    /**
     * One grid adapter per section view type, so a section keeps the same adapter object across
     * outer notifyDataSetChanged calls.
     */
    private HashMap<Integer, ShortCutAdapter> shortCutAdapters = new HashMap<>();
    /**
     * Pixel height of one grid cell (80 dp). ShortCutAdapter applies it to each cell and
     * GroupViewHolder multiplies it by the row count.
     */
    private int itemHeight;

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void setPart() {
    }

    @Override
    public int getContentViewId() {
        return R.layout.group_manager2;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // Kept unchanged and passed later to the notification and to resetShortCutsByGroup in
        // saveChanges.
        group = intent.getParcelableExtra("group");
        return false;
    }

    @Override
    public void initSetting(TitleBarConfig config) {
        config.navigationIcon = NavigationIcon.BACK;
        config.title = "快捷方式";
    }

    @Override
    public void findViewIds() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    public void bindDataAndSetListeners() {
        itemHeight = DisplayUtils.dip2px(YouduApp.getContext(), 80);
        // Slots 0 and 1 start as empty placeholders so all three sections can render before the
        // fetch returns; slot 2 is built here synchronously and is never replaced.
        groupLists.add(new ArrayList<ShortCut>());
        groupLists.add(new ArrayList<ShortCut>());
        groupLists.add(ModelFacade.getModelMgr().getDataManager().getCollectionDataManager().makeYouduEntries());
        setupRecycler();
        // The adapter exists before this call, though handleShortCutResult still checks it for
        // null.
        fetchShortCuts();
    }

    private void fetchShortCuts() {
        // The callback does not touch any state itself; handleShortCutResult reposts the work onto
        // the main executor, where binding also reads the same lists.
        ModelFacade.getModelMgr().getCollectionModel().fetchShortCutsAndEntApp(new Callback<List<Pair<String, List<ShortCut>>>>() {
            @Override
            public void onFinished(List<Pair<String, List<ShortCut>>> result) {
                handleShortCutResult(result);
            }
        });
    }

    /**
     * The list most recently put into slot 0 by a shortcut_group result.
     */
    List<ShortCut> shortCutList;

    /**
     * Routes each result pair by the prefix of its key and skips null pairs; keys matching neither
     * prefix are ignored. A single outer refresh follows after all pairs are applied.
     */
    private void handleShortCutResult(final List<Pair<String, List<ShortCut>>> results) {
        ThreadPools.getMainExecutor().post(new Task() {
            @Override
            public void run() {

                for (int i = 0; i < results.size(); i++) {
                    Pair<String, List<ShortCut>> pair = results.get(i);
                    if (pair == null) {
                        continue;
                    }
                    // Replaces slot 0 and rebuilds shortCutAppIds from scratch. A null list
                    // becomes a new empty one so later addOrRemove calls always have a list to
                    // change.
                    if (pair.first.startsWith("shortcut_group:")) {
                        groupLists.remove(0);
                        if (pair.second == null) {
                            shortCutList = new ArrayList<>();
                        } else {
                            shortCutList = pair.second;
                        }
                        groupLists.add(0, shortCutList);
                        shortCutAppIds.clear();
                        for (ShortCut shortCut : shortCutList) {
                            // Shortcuts without an app id stay out of the set; isInGroup and
                            // addOrRemove match them by session, department or group id instead.
                            if (shortCut.getAppId() != null) {
                                shortCutAppIds.add(shortCut.getAppId());
                            }
                        }
                    } else if (pair.first.startsWith("entAppList:")) {
                        // Slot 1 is replaced as given, even with null; GroupViewHolder binds a
                        // null list as an empty one.
                        groupLists.remove(1);
                        groupLists.add(1, pair.second);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void setupRecycler() {
        // The adapter, layout manager and decoration are set up only once; later calls only
        // refresh.
        if (adapter == null) {
            adapter = new GroupListAdapter();
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // A transparent drawable with a 17 dp height gives blank space without a visible line;
            // DividerDecoration applies it to the first row only.
            DividerDecoration decoration = new DividerDecoration(this, 1, new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            decoration.setHeight(DisplayUtils.dip2px(this, 17));
            recyclerView.addItemDecoration(decoration, 0);
            recyclerView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Refetches both lists; slot 0 is replaced by the fetched list, so unsaved edits in it are
        // replaced.
        fetchShortCuts();
    }

    /**
     * Time of the last accepted item click, used for the 500 ms debounce.
     */
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item:
                // Example: clicks at 1000 ms and 1300 ms; the second is dropped because 300 is
                // under 500, and lastClickTime stays 1000, so a click at 1500 ms is accepted.
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Expects the view to carry the shortcut under tag_first and the section view type
                // under tag_second, as ShortCutAdapter sets on each contentView; a missing second
                // tag fails on unboxing.
                onItemClicked((ShortCut) v.getTag(R.id.tag_first), ((Integer) v.getTag(R.id.tag_second)).intValue());
                break;
        }
    }

    /**
     * A shortcut already in slot 0 is removed only when tapped from view type 1; taps on it from
     * the other sections do nothing. An absent one is added with the add flag set, so the call can
     * only append.
     */
    private void onItemClicked(ShortCut shortCut, int viewType){
        if (isInGroup(shortCut)) {
            if (viewType == 1) {
                addOrRemove(shortCut);
            }
        } else {
            if (groupLists.get(0).size() >= Integer.MAX_VALUE) {
                showHint("超过上限", false);
            } else {
                addOrRemove(shortCut, true);
            }
        }
    }

    /**
     * Without a true first flag this toggles the shortcut's membership in slot 0; with it, the
     * call only appends when no match exists. The outer adapter is refreshed afterwards so every
     * section updates its state icons.
     */
    public void addOrRemove(ShortCut shortCut, boolean... add) {
        List<ShortCut> list = groupLists.get(0);
        // Shortcuts without an app id are matched by type and then by session id (type 4),
        // department id (type 5) or group id (type 6). Example: adding a type 5 with department 7
        // while slot 0 already holds one with department 7 sets removed and appends nothing; the
        // same call without the flag removes the existing one instead.
        if (shortCut.getAppId() == null) {
            boolean removed = false;
            for (int i = 0; i < list.size(); i++) {
                ShortCut shortCut1 = list.get(i);
                if (shortCut1.getAppType() == shortCut.getAppType()) {
                    switch (shortCut1.getAppType()) {
                        case 4:
                            if (shortCut.getSessionId().equals(shortCut1.getSessionId())) {
                                if (add.length > 0 && add[0] == true) {
                                    removed = true;
                                    break;
                                }
                                list.remove(i);
                                removed = true;
                            }
                            break;
                        case 5:
                            if (shortCut.getDeptId() == shortCut1.getDeptId()) {
                                if (add.length > 0 && add[0] == true) {
                                    removed = true;
                                    break;
                                }
                                list.remove(i);
                                removed = true;
                            }
                            break;
                        case 6:
                            if (shortCut.getGid() == shortCut1.getGid()) {
                                if (add.length > 0 && add[0] == true) {
                                    removed = true;
                                    break;
                                }
                                list.remove(i);
                                removed = true;
                            }
                            break;
                    }
                    // Stops at the first match, so the index is not used again after a removal
                    // shifts the list.
                    if (removed) {
                        break;
                    }
                }
            }

            // Covers no match at all, including types other than 4, 5 and 6, which the switch
            // never matches, so each such call appends.
            if (!removed) {
                list.add(list.size(), shortCut);
            }
        } else {
            // With an app id, membership comes from shortCutAppIds; a removal takes only the first
            // list entry with that id and drops the id from the set too.
            if (shortCutAppIds.contains(shortCut.getAppId())) {
                if (add.length > 0 && add[0] == true) {
                    return;
                }

                for (int i = 0; i < list.size(); i++) {
                    ShortCut shortCut1 = list.get(i);
                    if (shortCut.getAppId().equals(shortCut1.getAppId())) {
                        list.remove(i);
                        shortCutAppIds.remove(shortCut1.getAppId());
                        break;
                    }
                }
            } else {
                list.add(list.size(), shortCut);
                shortCutAppIds.add(shortCut.getAppId());
            }
        }
        // The outer adapter rebinds every section, so each grid picks up the new slot 0 contents
        // and icons.
        adapter.notifyDataSetChanged();
    }


    /**
     * Returns whether an equal shortcut is in slot 0, using the same matching rules as
     * addOrRemove: app id through the set, otherwise type plus the type's own id field.
     */
    private boolean isInGroup(ShortCut shortCut) {
        boolean added = false;
        if (shortCut.getAppId() != null) {
            added = shortCutAppIds.contains(shortCut.getAppId());
        } else {
            List<ShortCut> list = groupLists.get(0);
            for(int i = 0;i<list.size();i++) {
                ShortCut shortCut1 = list.get(i);
                if (shortCut1.getAppType() == shortCut.getAppType()) {
                    switch (shortCut1.getAppType()) {
                        case 4:
                            // Leaves the switch to reach the session id comparison below; every
                            // other type returns or continues inside the switch.
                            break;
                        case 6:
                            if (shortCut.getGid() == shortCut1.getGid()) {
                                return true;
                            }
                            continue;
                        case 5:
                            if (shortCut.getDeptId() == shortCut1.getDeptId()) {
                                return true;
                            }
                            continue;
                        default:
                            continue;
                    }
                    if (shortCut.getSessionId().equals(shortCut1.getSessionId())) {
                        return true;
                    }
                }
            }
        }
        return added;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The edit action is retitled on every menu preparation.
        menu.findItem(R.id.action_edit).setTitle("完成");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Saving runs first; finish is then posted on the main executor to run 150 ms
                // later.
                saveChanges();
                ThreadPools.getMainExecutor().postDelayed(new Task() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 150);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveChanges() {
        // Posts slot 0 with the group to observers of kGroupDataHasChanged, then asks the
        // collection model to reset the group's shortcuts to the same list.
        savedAppIds = new HashSet<>(shortCutAppIds);
        NotificationCenter.post("kGroupDataHasChanged", new Object[]{group, groupLists.get(0)});
        ModelFacade.getModelMgr().getCollectionModel().resetShortCutsByGroup(group, groupLists.get(0));
    }

    private class GroupListAdapter extends
            RecyclerView.Adapter<ViewHolder> implements
            View.OnClickListener, ItemMoveListener {

        public GroupListAdapter() {
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 maps to view type 1, position 1 to view type 2, every other position to
            // view type 3; the grids and texts all branch on these numbers.
            if (position == 0) {
                return 1;
            }
            if (position == 1) {
                return 2;
            }
            return 3;
        }

        public void setShortCutData(List<ShortCut> data) {
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // All sections share one layout; the view type alone decides the header, empty text
            // and grid behaviour.
            return new GroupViewHolder(R.layout.short_cut_group_no_margin, parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Passes the slot's list itself, which can be null for slot 1.
            holder.refreshData((groupLists.get(position)), position);
        }

        @Override
        public int getItemCount() {
            return groupLists.size();
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Sections themselves cannot be reordered.
            return false;
        }

        @Override
        public void onItemDismiss(int position) {
        }
    }


    private class DividerDecoration extends DividerItemDecoration {

        public DividerDecoration(Context context, int orientation) {
            super(context, orientation);
        }

        public DividerDecoration(Context context, int orientation, Drawable drawable) {
            super(context, orientation, drawable);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the row at adapter position 0 gets the divider offsets; every other row gets
            // zero on all sides.
            if (parent.getChildAdapterPosition(view) == 0) {
                super.getItemOffsets(outRect, view, parent, state);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    private class GroupViewHolder extends ViewHolder<List<ShortCut>> {

        private RecyclerView itemRecycler;
        private List<ShortCut> items;

        public GroupViewHolder(int layoutId, ViewGroup parent, int viewType) {
            super(layoutId, parent, viewType);
            itemRecycler = (RecyclerView) itemView.findViewById(R.id.item_recyclerview);
            // Each grid cell gets 5 dp of space on its left and top through SpacingItemDecoration.
            itemRecycler.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dip2px(YouduApp.getContext(), 5)));
            handleView = (ImageView) itemView.findViewById(R.id.handle);
            groupNameView = (TextView) itemView.findViewById(R.id.groupName);
            emptyView = (TextView) itemView.findViewById(R.id.empty_view);
            innerContainer = (LinearLayout) itemView.findViewById(R.id.innerContainer);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.rlTitle);
        }

        public ImageView handleView;
        public TextView groupNameView;
        public TextView emptyView;
        public LinearLayout innerContainer;
        public RelativeLayout titleLayout;

        @Override
        public void refreshData(List<ShortCut> object, int position) {
            super.refreshData(object, position);

            items = object;
            // The empty list is local to the holder; a null slot stays null in groupLists.
            if (items == null) {
                items = new ArrayList<ShortCut>();
            }

            // Replaced further down by a vertical four-column grid, which is the manager in effect
            // after binding.
            itemRecycler.setLayoutManager(new GridLayoutManager(GroupManagerActivity.this, 4, 0, false));

            ViewGroup.LayoutParams params = itemRecycler.getLayoutParams();
            // Rows are the item count divided by four, rounded up, and there is one 5 dp gap more
            // than rows. Example: 6 items give 2 rows, so the height is 2 times itemHeight plus 3
            // times 5 dp; 8 items give the same. An empty list would give 5 dp, but is forced to
            // zero just below.
            int height = itemHeight * (items.size()%columnCount==0?items.size()/columnCount:items.size()/columnCount+1) + (items.size()%columnCount==0?items.size()/columnCount+1:items.size()/columnCount+2)* DisplayUtils.dip2px(YouduApp.getContext(), 5);
            params.height = height;
            if (items.size() == 0) {
                params.height = 0;
            }

            itemRecycler.setLayoutParams(params);

            ShortCutAdapter shortCutAdapter;
            // Reuses the section's adapter so drags and state icons keep working on the same
            // object across rebinds.
            shortCutAdapter = shortCutAdapters.get(getViewType());
            if (shortCutAdapter == null) {
                shortCutAdapter = new ShortCutAdapter();
                shortCutAdapter.setViewType(getViewType());
                shortCutAdapters.put(getViewType(), shortCutAdapter);
            }
            // Stores the list reference, so moves made in the grid reorder the slot's list in
            // groupLists directly.
            shortCutAdapter.setItems(items);
            itemRecycler.setAdapter(shortCutAdapter);
            itemRecycler.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(GroupManagerActivity.this, 4);
            itemRecycler.setLayoutManager(layoutManager);

            // One helper per section view type, built around the section's adapter so moves it
            // reports reach onItemMove; drags are started by calling startDrag from
            // ShortCutAdapter's touch listener.
            ItemTouchHelper touchHelper = touchHelpers.get(getViewType());

            if (touchHelper == null) {
                ItemTouchCallback callback = new ItemTouchCallback(shortCutAdapter);
                callback.setLongPressDragEnable(false);
                callback.setItemViewSwipeEnabled(false);
                callback.setLongPressDragEnable(false);
                touchHelper = new ItemTouchHelper(callback);
                touchHelpers.put(getViewType(), touchHelper);
            }

            // Attached on every bind, since the holder may be rebound with a new grid setup.
            touchHelper.attachToRecyclerView(itemRecycler);

            // Empty text depends on the section: enterprise apps use a string resource, the others
            // literal texts.
            if (items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                if (getViewType() == 2) {
                    emptyView.setText(R.string.ent_app_list_empty);
                } else if (getViewType() == 1) {
                    emptyView.setText("暂无快捷方式");
                } else {
                    emptyView.setText("暂无数据");
                }
            } else {
                emptyView.setVisibility(View.GONE);
            }

            if (getViewType() == 1) {
                groupNameView.setText("已添加快捷方式（拖动图标可移动位置）");
            } else if (getViewType() == 2) {
                groupNameView.setText("企业应用");
            } else if (getViewType() == 3) {
                groupNameView.setText("快捷方式");
            }
        }

        @Override
        public void onItemClear() {

        }
    }

    /**
     * Adds the given pixel spacing to the left and top of every cell; right and bottom offsets are
     * left unset.
     */
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.left = spacing;
            outRect.top = spacing;
        }
    }

    private class ShortCutAdapter extends RecyclerView.Adapter<ShortCutViewHolder> implements ItemMoveListener {

        private List<ShortCut> items;
        private int viewType;

        @Override
        public ShortCutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell gets the fixed itemHeight so the grid height computed in GroupViewHolder
            // matches the cells.
            ShortCutViewHolder shortCutViewHolder = new ShortCutViewHolder(R.layout.short_cut_item, parent, viewType);
            ViewGroup.LayoutParams params = shortCutViewHolder.itemView.getLayoutParams();
            params.height = itemHeight;
            shortCutViewHolder.itemView.setLayoutParams(params);
            return shortCutViewHolder;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        private void setItems(List<ShortCut> items) {
            this.items = items;
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            ShortCut s = items.get(fromPosition);
            ShortCut toShortCut = items.get(toPosition);
            if (toShortCut.getAppType() == 1001
                    || toShortCut.getAppType() == 1002) {
                return false;
            }
            items.remove(fromPosition);
            items.add(toPosition, s);

            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        /**
         * Touch state is held by the adapter, so all cells of one section share one tracked press;
         * the slop is 10 raw pixels.
         */
        private final float touchSlop = 10;
        private float downX, downY;
        private boolean touching;
        @Override
        public void onBindViewHolder(final ShortCutViewHolder holder, int position) {
            final ShortCut shortCut = items.get(position);
            holder.refreshData(items.get(position), position);
            // These tags are what the activity's onClick reads back to find the shortcut and its
            // section.
            holder.contentView.setTag(R.id.tag_first, items.get(position));
            holder.contentView.setTag(R.id.tag_second, viewType);

            holder.stateButton.setVisibility(View.VISIBLE);

            // View type 1 shows one icon for members; other sections show a different icon for
            // members and a third for non-members.
            if (isInGroup(items.get(position))) {
                if (viewType == 1) {
                    holder.stateIcon.setImageResource(R.drawable.a16000_004);
                } else {
                    holder.stateIcon.setImageResource(R.drawable.a16000_006);
                }
            } else {
                holder.stateIcon.setImageResource(R.drawable.a16000_062);
            }


            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(shortCut, viewType);
                }
            };

            // In view type 1 only the state button reacts to clicks, leaving the cell body for
            // dragging; elsewhere the whole cell and the button both add.
            if (viewType == 1) {
                holder.contentView.setBackgroundResource(R.drawable.shortcut_bg_transparent_shadow);
                holder.stateButton.setOnClickListener(onClickListener);
                holder.contentView.setOnClickListener(null);
            } else {
                holder.stateButton.setOnClickListener(onClickListener);
                holder.contentView.setOnClickListener(onClickListener);
            }

            // Returns false for every event, so click handling on the view still receives them.
            holder.contentView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            touching = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            // A plain up is left to the click listener.
                            touching = false;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // A cancel that never passed the slop counts as a tap, except
                            // in the added-shortcuts section, where only the state button acts.
                            if (touching && viewType != 1) {
                                onItemClicked(shortCut, viewType);
                            }
                            touching = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Example: down at (100, 100) and a move to (105, 112) give a vertical
                            // distance of 12, above 10, so tap tracking ends and, in view type 1,
                            // a drag begins.
                            if (touching && (Math.abs(downX - event.getX()) > touchSlop
                                    || Math.abs(downY - event.getY()) > touchSlop)) {
                                touching = false;
                                if (viewType == 1) {
                                    // The helper for this adapter's view type was created when the
                                    // section was bound, before any cell could be touched.
                                    ItemTouchHelper touchHelper = touchHelpers.get(ShortCutAdapter.this.viewType);
                                    touchHelper.startDrag(holder);
                                    holder.contentView.setBackgroundResource(R.drawable.shortcut_bg_blue_shadow);
                                }
                            }
                            break;
                    }
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            // A section bound without a list shows no cells.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onItemDismiss(int position) {

        }

    }
}
