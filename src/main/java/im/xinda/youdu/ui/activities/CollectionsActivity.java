/*
 * Shows the user's favourited messages in a list that can be filtered by a keyword, and lets the
 * user open or remove entries through the adapter's callbacks. The full list is held in favMsgs
 * and is replaced whenever a FETCH_FAV_MSGS notification arrives. Typing in the search box
 * rebuilds filteredMsgs from favMsgs and shows that list instead; clearing the box shows the full
 * list again. Item clicks and deletes pass an index as a string, which is resolved against one of
 * the two lists according to the searching flag. A removal takes effect only when
 * REMOVE_FAV_MSG_RESULT reports success, and thumbnails come from a loader helper that is
 * registered in loadDataAndBindListeners and unregistered in onDestroy.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.view.AppNavigator;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.loader.AttachmentDownloader;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.loader.LoaderHelper;
import im.xinda.youdu.sdk.loader.LoaderHelperDefaults;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.adapter.CollectAdapter;
import im.xinda.youdu.ui.observer.SoftKeyBoardListener;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

public class CollectionsActivity extends BaseActivity {

    /**
     * Request code passed to both the chat-record screen and the collect-detail screen in openMsg.
     */
    public static final int REQUEST_CODE_COLLECT_DETAIL = 1;
    View emptyView;
    CollectAdapter adapter;
    private String keyword = "";
    /**
     * True while the search box holds text. openMsg and removeFav use it, together with a
     * non-empty filteredMsgs, to decide which list an index refers to.
     */
    private Boolean searching = false;
    /**
     * onFetchFavMsg reassigns this field to whatever adapter.getItems() returns. Removals and
     * searches always read this field.
     */
    List<ChatMsgInfo> favMsgs = new ArrayList<>();
    /**
     * searchCollectMsgs clears and refills this list on every keystroke, and the adapter shows it
     * while a keyword is set.
     */
    List<ChatMsgInfo> filteredMsgs = new ArrayList<>();
    private ListView listView;
    private EditText searchEdit;
    private TextView hintView3;
    /**
     * Shows the hint overlay whenever the soft keyboard appears. Tapping the hint hides both the
     * hint and the keyboard through hideHintAndKeyboard, and a hidden keyboard changes nothing
     * here.
     */
    private SoftKeyBoardListener.OnSoftKeyBoardChangeListener keyBoardListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
        @Override
        public void onKeyboardShown(int height) {
            hintView3.setVisibility(View.VISIBLE);
        }

        @Override
        public void onKeyboardHidden(int height) {
        }
    };

    /**
     * Returns true only when v is an EditText and the touch point lies outside its window
     * rectangle. The comparisons are strict, so a touch exactly on an edge counts as outside: with
     * left 0 and width 100, x = 100 fails x < right. A null view or any view that is not an
     * EditText returns false.
     */
    private boolean isOutsideView(View v, MotionEvent e) {
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(e.getX() > left && e.getX() < right && e.getY() > top && e.getY() < bottom);
        }
        return false;
    }

    private void openMsg(String index) {
        // The adapter passes the index as a string, and Integer.valueOf throws on non-numeric
        // text. When searching finds no matches, the index is read from favMsgs.
        ChatMsgInfo info = searching && filteredMsgs.size() > 0 ? filteredMsgs.get(Integer.valueOf(index)) : favMsgs.get(Integer.valueOf(index));
        // A record opens as its list of messages, which the detail screen does not show.
        if (info.getMsgType() == 8) {
            AppNavigator.openChatRecord(this, info.getUIRecordInfo().getTitle(), info.getSessionId(), info.getMsgId(), true, REQUEST_CODE_COLLECT_DETAIL);
        } else {
            AppNavigator.openCollectDetail(this, info, REQUEST_CODE_COLLECT_DETAIL);
        }
    }

    /**
     * Only asks the collection model to remove the message. The list itself changes later, in
     * onRemFavMsg, and only if the removal succeeds.
     */
    private void removeFav(String index) {
        if (searching && filteredMsgs.size() > 0) {
            YDApiClient.INSTANCE.getModelManager().getCollectionModel().removeFavMsg(filteredMsgs.get(Integer.valueOf(index)).getSessionId(), filteredMsgs.get(Integer.valueOf(index)).getMsgId());

        } else {
            YDApiClient.INSTANCE.getModelManager().getCollectionModel().removeFavMsg(favMsgs.get(Integer.valueOf(index)).getSessionId(), favMsgs.get(Integer.valueOf(index)).getMsgId());
        }
    }

    private void hideHintAndKeyboard(View view) {
        hintView3.setVisibility(View.GONE);
        DisplayUtils.hideKeyboard(this, searchEdit);
    }

    /**
     * The empty view shows when there are no favourites at all, or when a keyword is typed and
     * nothing matches. For example, 3 favourites and 0 matches for the typed keyword make it
     * visible.
     */
    private void updateEmptyView() {
        if (favMsgs.size() == 0 || (searchEdit.getText().length() > 0 && filteredMsgs.size() == 0)) {
            emptyView.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.GONE);

        }
    }

    /**
     * Replaces the whole list with the fetched one and points favMsgs at the adapter's items.
     * Later searches and removals then work on the fetched data.
     */
    @NotificationHandler(name = "FETCH_FAV_MSGS")
    private void onFetchFavMsg(List<ChatMsgInfo> infos) {
        adapter.setItems(infos);
        favMsgs = adapter.getItems();
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Removes the first favourite whose session id and message id both match, then returns at
     * once, so the for-each loop never advances over the list it just changed. A failed result or
     * an unknown message leaves the screen unchanged.
     */
    @NotificationHandler(name = "REMOVE_FAV_MSG_RESULT")
    private void onRemFavMsg(String sessionId, long msgId, boolean result) {
        if (result) {
            for (ChatMsgInfo info : favMsgs) {
                if (info.getSessionId().equals(sessionId) && info.getMsgId() == msgId) {
                    favMsgs.remove(info);
                    // After a removal the full list is shown with no highlight, even if the search
                    // box still holds text.
                    searching = false;
                    adapter.setKeyword("");
                    adapter.setItems(favMsgs);
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    return;
                }
            }
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_collections;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {

        // Only ACTION_DOWN is checked, so the keyboard hides once per tap outside the focused
        // field. The event is still passed to super, so the tapped view handles it as usual.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideView(v, motionEvent)) {
                DisplayUtils.hideKeyboard(v.getContext(), v);
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void findViewsId() {
        listView = findViewById(R.id.collect_list_view);
        // The empty view is inflated on its own and laid over the whole content with
        // addContentView. It starts hidden, and updateEmptyView switches it on and off.
        emptyView = getLayoutInflater().inflate(R.layout.empty_view_layout, null, false);
        searchEdit = findViewById(R.id.search_edit);
        hintView3 = findViewById(R.id.hint_view_3);
        TextView emptyTextView = (TextView) emptyView.findViewById(R.id.empty_text_view);
        emptyTextView.setText(getString(R.string.collect_empty_tip));
        addContentView(emptyView, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(R.string.my_collect);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        // Starts the fetch. The result arrives later as the FETCH_FAV_MSGS notification.
        YDApiClient.INSTANCE.getModelManager().getCollectionModel().fetchFavMsgs();
    }

    @Override
    public void loadDataAndBindListeners() {
        ImageLoader.getInstance().register(ImageLoader.Flag.CHAT_COLLECT, new LoaderHelper() {
            // Maps a loader id to a point of (message index, image slot) by scanning favMsgs, and
            // returns x = -1 when no message owns the id. Types 1 and 5 check image slots 0 and 1,
            // and type 9 checks its video preview id.
            private Point findPosition(String id) {
                for (int i = 0; i < favMsgs.size(); i++) {
                    String imageId;
                    // Only message types 1, 5 and 9 are searched for loadable ids. Messages of any
                    // other type are skipped.
                    switch (favMsgs.get(i).getMsgType()) {
                        case 1:
                        case 5: {
                            imageId = null;
                            for (int j = 0; j < 2; j++) {
                                imageId = favMsgs.get(i).getUiImageInfo(j).getId();
                                if (id.equals(imageId)) {
                                    return new Point(i, j);
                                }
                            }
                            if (id.equals(imageId)) {
                                return new Point(i, 0);
                            }
                            break;

                        }
                        case 9: {
                            imageId = favMsgs.get(i).getUiVideoInfo().getId();
                            if (id.equals(imageId)) {
                                return new Point(i, 0);
                            }
                        }
                    }
                }
                return new Point(-1, 0);
            }

            @Override
            public boolean canLoad(String id) {
                return LoaderHelperDefaults.canLoad(this, id);
            }

            @Override
            public Drawable defaultDrawable(int width) {
                // A width of 1 gets the default image background colour as a placeholder. Any
                // other width gets no placeholder.
                return width == 1 ? drawableOf(R.color.img_bg_default) : null;
            }

            @Override
            public boolean download(String id, int width) {
                // An id that belongs to no favourite returns false and nothing is downloaded. Type
                // 9 fetches a video preview, and every other owner fetches an image.
                int i = (int) findPosition(id).x;
                if (i == -1) return false;
                if (favMsgs.get(i).getMsgType() == 9) {
                    AttachmentDownloader.downloadVideoPreview(id);
                } else {
                    AttachmentDownloader.downloadImage(id, 0);
                }
                return true;
            }

            @Override
            public Pair<String, Boolean> getPath(String id, int width) {
                // Returns null for an unknown id. In both branches the second value of the
                // returned pair is false, and the Integer part of getPreviewPath's result is
                // dropped.
                int i = (int) findPosition(id).x;
                if (i == -1) return null;
                if (favMsgs.get(i).getMsgType() == 9) {
                    String videoPath = YDApiClient.INSTANCE.getModelManager().getAttachmentModel().getVideoPreviewPath(id, false);
                    return new Pair<>(videoPath, false);
                } else {
                    Pair<String, Integer> p = YDApiClient.INSTANCE.getModelManager().getAttachmentModel().getPreviewPath(id, false);
                    return new Pair<>(p.first, false);
                }
            }

            @Override
            public boolean isSelected(String id) {
                return LoaderHelperDefaults.isSelected(this, id);
            }
        });
        // The adapter starts on the still-empty favMsgs. Data arrives later through onFetchFavMsg.
        adapter = new CollectAdapter(CollectionsActivity.this, favMsgs);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(this::openMsg);
        adapter.setDeleteListener(this::removeFav);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit reruns the full search over favMsgs. An empty box clears the
                // highlight keyword and restores the whole list.
                if (searchEdit.getText().toString().length() > 0) {
                    searching = true;
                    keyword = searchEdit.getText().toString();
                    adapter.setKeyword(keyword);
                    searchCollectMsgs();
                } else {
                    searching = false;
                    adapter.setKeyword("");
                    adapter.setItems(favMsgs);
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        SoftKeyBoardListener.attach(this, keyBoardListener);
        hintView3.setOnClickListener(this::hideHintAndKeyboard);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the helper, which reads this activity's favMsgs for every image lookup.
        ImageLoader.getInstance().unregister(ImageLoader.Flag.CHAT_COLLECT);
    }

    /**
     * Keeps a message if its sender's display name contains the keyword, ignoring case. Otherwise,
     * depending on its type, the message is kept if its text, record content, file name, operation
     * item name, or any of its three text parts (type 5) contains the keyword. Types 1 and 9 match
     * on the sender only. For example, the keyword "Rep" keeps a file named "report.pdf", because
     * "report.pdf".indexOf("rep") is 0.
     */
    public void searchCollectMsgs() {
        filteredMsgs.clear();
        for (ChatMsgInfo info : favMsgs) {
            // The sender's name is looked up in the org model for every favourite on every
            // keystroke.
            boolean senderMatch = UIModel.toSimpleUser(YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(info.getSender())).name
                    .toLowerCase().indexOf(keyword.toLowerCase()) != -1;
            switch (info.getMsgType()) {
                case 0:
                case 6:
                case 7: {
                    String content = info.getUiTextInfo().getContent();
                    if (!senderMatch && content.toLowerCase().indexOf(keyword.toLowerCase()) == -1) {
                        // continue skips the add and moves to the next message. The break after an
                        // add only leaves the switch.
                        continue;
                    }
                    filteredMsgs.add(info);
                    break;
                }
                case 1: {
                    if (senderMatch) {
                        filteredMsgs.add(info);
                    }
                    break;
                }
                case 8: {
                    String content = info.getUIRecordInfo().getContent();
                    if (!senderMatch && content.toLowerCase().indexOf(keyword.toLowerCase()) == -1) {
                        continue;
                    }
                    filteredMsgs.add(info);
                    break;
                }
                case 2: {
                    String content = info.getUIFileInfo().getName();
                    if (!senderMatch && content.toLowerCase().indexOf(keyword.toLowerCase()) == -1) {
                        continue;
                    }
                    filteredMsgs.add(info);
                    break;
                }
                case 5: {
                    String content1 = info.getUiTextInfo().getContent();
                    String content2 = info.getUiTextInfo(1).getContent();
                    String content3 = info.getUiTextInfo(2).getContent();
                    if (!senderMatch &&
                            content1.toLowerCase().indexOf(keyword.toLowerCase()) == -1 &&
                            content2.toLowerCase().indexOf(keyword.toLowerCase()) == -1 &&
                            content3.toLowerCase().indexOf(keyword.toLowerCase()) == -1)
                        continue;

                    filteredMsgs.add(info);
                    break;
                }
                case 40: {
                    String content = info.getOperationInfo().getItemName();
                    if (!senderMatch && content.toLowerCase().indexOf(keyword.toLowerCase()) == -1) {
                        continue;
                    }
                    filteredMsgs.add(info);
                    break;
                }
                case 9: {
                    if (senderMatch) {
                        filteredMsgs.add(info);
                    }
                    break;
                }
                // For any other type, text content is searched if it is non-empty; otherwise the
                // message matches on its sender only.
                default: {
                    String content = info.getUiTextInfo().getContent();
                    if (content.length() > 0) {
                        if (!senderMatch && content.toLowerCase().indexOf(keyword.toLowerCase()) == -1) {
                            continue;
                        }
                        filteredMsgs.add(info);
                    } else {
                        if (senderMatch) {
                            filteredMsgs.add(info);
                        }
                    }
                }
            }
        }
        // The results replace the adapter's items even when there are none, and updateEmptyView
        // then shows the empty view.
        adapter.setItems(filteredMsgs);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

}
