/*
 * Lets the user pick a chat session and sends content to it, then returns the chosen session id as
 * the activity result and closes. handleIntent fills the fields: an intent with an action (send,
 * send-multiple or view) from another app becomes a list of local paths or links in sharePaths,
 * while an in-app launch without an action carries a numeric "type" plus the ids, text or file it
 * needs. loadDataAndBindListeners adds a ShareFragment, and the options-menu search view can
 * overlay a SearchMoreFragment. A pick from either fragment goes to shareForOther for external
 * content or shareForNative for in-app content, except type 6, which only returns the document
 * extras to the caller.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import im.xinda.youdu.sdk.datastructure.tables.MessageAttachmentInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.segment.MsgSegmentBase;
import im.xinda.youdu.sdk.utils.UiUtils;
import im.xinda.youdu.sdk.utils.Utils;
import im.xinda.youdu.ui.fragment.SearchMoreFragment;
import im.xinda.youdu.ui.fragment.ShareFragment;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import im.xinda.youdu.R;

public class ShareActivity extends BaseActivity {
    /**
     * Selects the in-app share branch, read from the "type" extra; it stays 0 for external shares,
     * where externalShare decides the branch instead.
     */
    private int shareType;
    private String shareText;
    private String sessionId;
    private String filePath;
    private String docName;
    private String docOrigin;
    /**
     * Message ids from the source session. Types 0, 1 and 4 read element 0 in handleIntent, so
     * this list must be non-empty for them.
     */
    private ArrayList msgIds;
    private ArrayList sessionIds;
    private ArrayList batchMsgIds;
    private HashMap netdiskFileInfo;
    /**
     * Local file paths or link text gathered from an external share intent; shareForOther sends
     * each entry in order.
     */
    private ArrayList sharePaths;
    private boolean canRepost;
    private boolean externalShare;

    private int sendType;

    private ShareFragment shareFragment;
    private SearchMoreFragment searchFragment;
    /**
     * Caller-supplied "requestCode" extra, forwarded to each single-message repost and not used as
     * an activity request code.
     */
    private int requestCode;

    private FrameLayout searchContainer;
    private FrameLayout shareContainer;
    private MenuItem searchMenuItem;
    private Menu optionsMenu;

    public ShareActivity() {
        searchMenuItem = null;
    }

    /**
     * Result path used by the search fragment's share listener. Apart from the two early-return
     * checks it does the same work as onSessionPicked.
     */
    private void returnResult(String selectedSessionId) {
        if (selectedSessionId == "null") {
            showHint(getString(R.string.share_target_null), false);
            return;
        } else if (selectedSessionId == "isLeave") {
            showHint(getString(R.string.share_target_left), false);
            return;
        }

        Intent intent = new Intent();
        if (shareType == 6) {
            intent.putExtra("sessionId", selectedSessionId);
            intent.putExtra("docName", docName);
            intent.putExtra("docOrigin", docOrigin);
            ShareActivity.this.setResult(RESULT_OK, intent);
            ShareActivity.this.finish();
        } else {
            if (externalShare) {
                shareForOther(selectedSessionId);
                intent.putExtra("sessionId", selectedSessionId);
                showToast(getString(R.string.share_sent));
            } else {
                shareForNative(selectedSessionId);
                // For in-app shares the result carries the source session id rather than the
                // picked one.
                intent.putExtra("sessionId", sessionId);
            }
            ShareActivity.this.setResult(RESULT_OK, intent);
            ShareActivity.this.finish();
        }
    }

    @Override
    public void findViewsId() {
        shareContainer = (FrameLayout) findViewById(R.id.share_container);
        searchContainer = (FrameLayout) findViewById(R.id.search_container);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.close_exit);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_share;
    }

    @SuppressWarnings("ConstantConditions")
    public String getPath(Uri uri) {
        String uriString = Uri.decode(uri.toString());
        if (uriString.startsWith("file://")) {
            return uriString.substring(7);
        }

        if (uriString.startsWith("content://")) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                // Asks the provider for its data column. A null cursor or any exception during the
                // lookup falls back to copying the content into an encrypted local file.
                cursor = getContentResolver().query(uri, projection, null, null, null);
                if (cursor == null) {
                    return copyUriToEncryptedFile(uri, uriString);
                }
                String path = null;
                // An empty cursor, or a row whose column holds null, returns null, and the caller
                // then drops this Uri.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
                return path;
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                Logger.error("unkonwn uri :" + uriString);
                try {
                    return copyUriToEncryptedFile(uri, uriString);
                } catch (FileNotFoundException e1) {
                    Logger.error(e1);
                }
            }

        }
        return null;
    }

    /**
     * Called by ShareFragment on a pick. Type 6 sends nothing here and hands the document name and
     * origin back to the caller. Every other type sends first, then sets RESULT_OK and finishes.
     */
    private void onSessionPicked(String sessionId){
        Intent intent = new Intent();
        if (shareType == 6) {
            intent.putExtra("sessionId", sessionId);
            intent.putExtra("docName", docName);
            intent.putExtra("docOrigin", docOrigin);
            ShareActivity.this.setResult(RESULT_OK, intent);
            ShareActivity.this.finish();
        } else {
            if (externalShare) {
                shareForOther(sessionId);
                intent.putExtra("sessionId", sessionId);
                showToast(getString(R.string.share_sent));
            } else {
                shareForNative(sessionId);
                intent.putExtra("sessionId", this.sessionId);
            }
            ShareActivity.this.setResult(RESULT_OK, intent);
            ShareActivity.this.finish();
        }
    }

    /**
     * Also flags the share as external as a side effect, which later routes picks to
     * shareForOther. Paths that getPath cannot resolve are dropped, so the list may end up empty.
     */
    public ArrayList<String> getSharePath(Intent intent) {
        externalShare = true;
        ArrayList<String> sharePaths = new ArrayList<>();
        Uri uri = null;
        String action = intent.getAction();
        if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            //待分享内容为文字时会执行这里
            ArrayList<CharSequence> sharedIntentList = intent.getCharSequenceArrayListExtra(Intent.EXTRA_TEXT);
            if (sharedIntentList != null) {
                for (int i = 0; i < sharedIntentList.size(); i++) {
                    sharePaths.add(sharedIntentList.get(i).toString());
                }

            }
            //待分享内容为文件时会执行这里
            else {
                ArrayList streamList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (streamList != null) {
                    for (int i = 0; i < streamList.size(); i++) {
                        String path = getPath((Uri) streamList.get(i));
                        if (path != null)
                            sharePaths.add(path);
                    }
                }
            }
        } else if (Intent.ACTION_SEND.equals(action)) {
            //URL链接分享
            CharSequence sharedIntent = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            // Only text that contains an http or https link is kept. Plain text falls through to
            // the stream extra, which is then read as a file.
            if (sharedIntent != null && isUrl(sharedIntent.toString())) {
                sharePaths.add(sharedIntent.toString());
            }
            //分享文件
            else {
                uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
        } else if (Intent.ACTION_VIEW.equals(action)) {
            uri = intent.getData();
        }
        // Shared by the single-send and view actions, which leave a Uri here rather than adding to
        // the list directly.
        if (uri != null) {
            String path = getPath(uri);
            if (path != null)
                sharePaths.add(path);
        }

        return sharePaths;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // An intent with an action comes from another app. With nothing to share the activity
        // finishes, yet canRepost is still set.
        if (intent.getAction() != null) {
            sharePaths = getSharePath(intent);
            if (sharePaths.size() == 0) {
                finish();
            }
            canRepost = true;
        } else {
            shareType = getIntent().getIntExtra("type", 0);

            if (shareType == 0 || shareType == 1 || shareType == 4) {
                sessionId = intent.getStringExtra("sessionId");
                msgIds = (ArrayList) intent.getSerializableExtra("msgId");
                // Whether repost is allowed is decided from the first selected message only.
                canRepost = UIModel.canRepostToFileApp(sessionId, (long) msgIds.get(0));
            } else if (shareType == 2) {
                sessionIds = (ArrayList) intent.getSerializableExtra("sessionIds");
                // Parallel lists: entry i of sessionIds owns entry i of batchMsgIds, and
                // shareForNative relies on this pairing.
                batchMsgIds = (ArrayList) intent.getSerializableExtra("msgIds");
                canRepost = true;
            } else if (shareType == 3) {
                shareText = getIntent().getStringExtra("text");
                canRepost = true;
            } else if (shareType == 5) {
                netdiskFileInfo = (HashMap) intent.getSerializableExtra("netdiskFileInfo");
                canRepost = true;
            } else if (shareType == 6) {
                docOrigin = getIntent().getStringExtra("docOrigin");
                docName = getIntent().getStringExtra("docName");
                canRepost = true;
            } else if (shareType == 7) {
                filePath = getIntent().getStringExtra("filePath");
                sendType = getIntent().getIntExtra("sendType", 0);
                canRepost = true;
            }

            requestCode = getIntent().getIntExtra("requestCode", 0);
        }
        return false;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        overridePendingTransition(R.anim.open_enter, R.anim.hold);

    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(R.string.share_title);
        config.navigationIcon = NavigationIcon.CLOSE;
    }

    public boolean isUrl(String url) {
        if (url == null)
            return false;
        return url.contains("http://") || url.contains("https://");
    }

    @Override
    public void loadDataAndBindListeners() {
        ChatActivity.onShare = true;
        // The fragment is given canRepost when it is created, so handleIntent must have set the
        // flag before this runs.
        shareFragment = new ShareFragment();
        shareFragment.setCanRepost(canRepost);
        getSupportFragmentManager().beginTransaction().add(R.id.share_container, shareFragment).commitAllowingStateLoss();
        shareFragment.setOnSearchListener(this::openSearch);
        shareFragment.setOnSessionSelectedListener(this::onSessionPicked);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2: {
                if (resultCode == RESULT_OK) {
                    int res = data.getIntExtra("manageType", 0);
                    String sessionId = data.getStringExtra("sessionId");
                    Logger.info("share activity received DOCUMENT_MANAGE manageType: " + res);
                }
                break;
            }
            case 1: {
                if (resultCode == RESULT_OK) {
                    String sessionId = data.getStringExtra("sessionId");
                    if (!StringUtils.isEmptyOrNull(sessionId)) {
                        // Request 1 returns a session chosen elsewhere; it is fed to ShareFragment
                        // so the pick goes through the same path as a tap there.
                        shareFragment.selectSession(sessionId);
                    } else {
                        Logger.error("share activity received an empty sessionId ");
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            Utils.hideKeyboard(this, view);
        }
    }

    private void filterSearch(String key) {
        searchFragment.search(key);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is inflated only once, and later calls find the search item and just defer to
        // the superclass.
        if (menu.findItem(R.id.action_search) != null) {
            return super.onPrepareOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.menu_share, menu);

        searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setIcon(null);
        searchMenuItem.setTitle(null);
        optionsMenu = menu;
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // The view starts expanded with no icon or title on the item, so the toolbar shows a
        // search field instead of a button.
        searchView.setIconified(false);
        UiUtils.INSTANCE.customMadeSearchView(this, searchView);
        AutoCompleteTextView searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setOnFocusChangeListener(this::onSearchFocusChanged);
        // Expanding the item creates or reuses the search fragment and shows its container.
        // Collapsing only hides the container and keeps the fragment for reuse.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                ensureSearchFragment();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchContainer.setVisibility(View.GONE);
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke re-runs the search, so the fragment must already exist, which
                // expanding the item ensures.
                filterSearch(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }
        });

        searchView.clearFocus();
        return super.onCreateOptionsMenu(menu);
    }

    private void ensureSearchFragment() {
        if (searchFragment == null) {
            // The lookup by tag picks up a fragment the fragment manager already holds, for
            // example after recreation, instead of adding a second one.
            Fragment item = getSupportFragmentManager().findFragmentByTag("ShareActivity-SearchMoreFragment");
            if (item != null && item instanceof SearchMoreFragment) {
                searchFragment = (SearchMoreFragment) item;
            }

            if (searchFragment == null) {
                searchFragment = new SearchMoreFragment();
                getSupportFragmentManager().beginTransaction().
                        add(R.id.search_container, searchFragment, "ShareActivity-SearchMoreFragment")
                        .commitAllowingStateLoss();
                Bundle bundle = new Bundle();
                // Set only on a newly created fragment. A reused fragment keeps the arguments it
                // already has.
                bundle.putString("searchType", "1.result_contacts");

                searchFragment.setArguments(bundle);
                searchFragment.setMultiSearch(true);
            }
            // Attached whenever the field was null, including for a fragment found by tag, so
            // picks from search always reach returnResult.
            searchFragment.setShareListener(selectedSessionId -> ShareActivity.this.returnResult(selectedSessionId));
        }

        searchContainer.setVisibility(View.VISIBLE);
    }

    private void openSearch(boolean selectMode) {
        // The selectMode flag is not used. Triggering the search menu item runs the expand
        // listener above, so optionsMenu must already be prepared.
        optionsMenu.performIdentifierAction(R.id.action_search, 0);
    }

    public void shareForNative(String selectedSessionId) {
        if (shareType == 0) {
            // Type 0 reposts each message separately. Type 1 below passes the whole id list in a
            // single repost call.
            for (int i = 0; i < msgIds.size(); i++) {
                YDApiClient.INSTANCE.getModelManager().getMsgModel().repost(sessionId, (long) msgIds.get(i), selectedSessionId, requestCode);
            }
        } else if (shareType == 1) {
            YDApiClient.INSTANCE.getModelManager().getMsgModel().repost(sessionId, msgIds, selectedSessionId);
        } else if (shareType == 2) {
            // Type 2 sends nothing when either list is missing or their sizes differ.
            if (sessionIds != null && batchMsgIds != null && sessionIds.size() == batchMsgIds.size()) {
                for (int i = 0; i < sessionIds.size(); i++) {
                    YDApiClient.INSTANCE.getModelManager().getMsgModel().repost((String) sessionIds.get(i), (long) batchMsgIds.get(i), selectedSessionId, requestCode);
                }
            }
        } else if (shareType == 3) {
            Pair pair = UIModel.getFilterText(shareText);
            // 2 means the text is not allowed to be reposted
            if ((int) pair.first != 2) {
                // pair.second is the filtered text, and it is sent instead of the raw shareText.
                YDApiClient.INSTANCE.getModelManager().getMsgModel().sendText(selectedSessionId, (String) pair.second);
                NotificationCenter.post("NOTIFICATION_REPOST_FINISH", new Object[0]);
            } else {
                showHintNoIcon(getString(R.string.repost_forbidden));
            }
        } else if (shareType == 4) {
            // Type 4 sends nothing here; it posts the source session, ids and target for another
            // component to handle.
            NotificationCenter.post("NOTIFICATION_REPOST_BY_ONE", new Object[]{sessionId, msgIds, selectedSessionId});
        } else if (shareType == 5) {
            YDApiClient.INSTANCE.getModelManager().getMsgModel().sendNetDiskFile(selectedSessionId, netdiskFileInfo);
            NotificationCenter.post("NOTIFICATION_REPOST_NETDISK_FINISH", new Object[0]);
        } else if (shareType == 7) {
            // Type 7 sends filePath as a file; sendType is stored but not read here.
            YDApiClient.INSTANCE.getModelManager().getMsgModel().sendFile(selectedSessionId, filePath, 0);
            NotificationCenter.post("NOTIFICATION_REPOST_FINISH", new Object[0]);
        }
    }

    public void shareForOther(String selectedSessionId) {
        for (int i = 0; i < sharePaths.size(); i++) {
            String path = (String) sharePaths.get(i);
            String lowerCasePath = path.toLowerCase(Locale.getDefault());
            if (isUrl(lowerCasePath)) {
                YDApiClient.INSTANCE.getModelManager().getMsgModel().sendText(selectedSessionId, path);
            } else if (lowerCasePath.endsWith(".png") ||
                    lowerCasePath.endsWith(".jpg") ||
                    lowerCasePath.endsWith(".jpeg") ||
                    lowerCasePath.endsWith(".gif") ||
                    lowerCasePath.endsWith(".bmp")) {
                YDApiClient.INSTANCE.getModelManager().getMsgModel().sendImage(selectedSessionId, path, false);
            } else if (lowerCasePath.endsWith(".mp4")) {
                YDApiClient.INSTANCE.getModelManager().getMsgModel().sendVideo(selectedSessionId, path);
            } else {
                boolean send_exist_file_flag = false;
                // For an encrypted local file, the name is matched to a stored attachment. A match
                // that is not audio is reposted from its original message instead of being
                // uploaded again.
                if (FileUtils.isEncryptionFile(lowerCasePath)) {
                    String name = ImagePresenter.getName(path);
                    if (name != null) {
                        MessageAttachmentInfo mainfo = YDApiClient.INSTANCE.getModelManager().getAttachmentModel().findMessageAttachmentInfo(name);
                        if (mainfo != null && mainfo.getFileType() == MsgSegmentBase.ContentType.AUDIO.getValue()) {
                            send_exist_file_flag = false;
                        } else if (mainfo != null) {
                            String sessionId = mainfo.getSessionId();
                            long msgId = mainfo.getMsgId();
                            YDApiClient.INSTANCE.getModelManager().getMsgModel().repost(sessionId, msgId, selectedSessionId, requestCode);
                            send_exist_file_flag = true;
                        }
                    }

                }
                // A file goes through sendFile when it is not encrypted, has no name or matching
                // record, or is audio.
                if (!send_exist_file_flag) {
                    YDApiClient.INSTANCE.getModelManager().getMsgModel().sendFile(selectedSessionId, path, 0);
                }
            }
        }
    }

    private String copyUriToEncryptedFile(Uri sourceUri, String sourceIntentString) throws
            FileNotFoundException {
        ParcelFileDescriptor inputPFD = getContentResolver().openFileDescriptor(sourceUri, "r");
        if (inputPFD != null) {
            FileDescriptor fd = inputPFD.getFileDescriptor();
            Logger.error(fd.toString());

            FileInputStream inputStream = new FileInputStream(fd);
            try {
                String name = sourceIntentString.substring(sourceIntentString.lastIndexOf("/"), sourceIntentString.length());
                String baseName = name.substring(1);
                // An empty, "." or ".." base name would not name a file in the temp or account
                // directory, so the copy is refused.
                if (baseName.isEmpty() || ".".equals(baseName) || "..".equals(baseName)) {
                    Logger.error("invalid file name in uri :" + sourceIntentString);
                    return null;
                }
                String tempFilePath = FileUtils.combineFilePath(FileUtils.getTmpPath(), name);
                // Any old temp file with the same name is removed before the stream is copied in.
                FileUtils.deleteFile(tempFilePath);
                FileUtils.copy(inputStream, tempFilePath);
                FileUtils.encryptFile(tempFilePath, FileUtils.getCurrentAccountDirectory(FileUtils.PathType.File), name);
                // The returned path is the encrypted copy in the account file directory, built
                // from the same name that encryptFile received.
                return FileUtils.combineFilePath(FileUtils.getCurrentAccountDirectory(FileUtils.PathType.File), name);
            } finally {
                // Runs on every exit, including the invalid-name return, so the stream and the
                // descriptor are both closed.
                try {
                    inputStream.close();
                    inputPFD.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
        return null;
    }
}
