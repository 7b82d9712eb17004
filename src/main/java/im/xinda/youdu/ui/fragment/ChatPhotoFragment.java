/*
 * Shows a full-screen, swipeable viewer over a list of chat images held by a
 * ChatPhotoFragmentLoaderHelper. Its action button downloads the original of the current image,
 * and a long-press menu offers forward, collect and save. The host supplies the list and position,
 * calls openPreview, and then applyPreviewState makes the pager visible; hidePreview animates back
 * to the image's spot in the chat or fades out. Download progress, download completion and message
 * revocations arrive through NotificationCenter handlers, which are registered in onCreate and
 * cleared in onDestroy. Most methods read the list at currentPosition and share the
 * downloadProgress and loadedIds collections. Revoked messages are queued and only removed from
 * the list while the pager is at rest.
 */
package im.xinda.youdu.ui.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import common.ActivityProvider;

import helper.ResHelper;

import resources.DrawableIds;
import resources.ViewIds;
import resources.LayoutIds;
import resources.StringIds;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatImageInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.loader.AttachmentDownloader;
import im.xinda.youdu.sdk.loader.ChatPhotoFragmentLoaderHelper;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.loader.Thumbnail;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.segment.MsgSegmentBase;
import im.xinda.youdu.ui.activities.BaseActivity;
import im.xinda.youdu.ui.activities.ChatActivity;
import im.xinda.youdu.ui.activities.ChatPhotoPreviewActivity;
import im.xinda.youdu.ui.dialog.ListDialog;
import im.xinda.youdu.ui.utils.ViewAnimUtils;
import im.xinda.youdu.ui.widget.AdjustSelfImageView;
import im.xinda.youdu.ui.widget.AsyImageView;
import im.xinda.youdu.ui.widget.DispatchViewPager;

import app.dialog.AlertDialogBuilder;

import app.dialog2.ActivityNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ChatPhotoFragment extends Fragment {

    private RelativeLayout rootLayout;
    private View backgroundView;
    private DispatchViewPager pager;
    private Button actionButton;
    private ImageButton optionButton;
    private ChatPhotoFragmentLoaderHelper loaderHelper;
    private PagerAdapter adapter;

    /**
     * True between openPreview and hidePreview; applyPreviewState does nothing and hidePreview
     * returns early unless it is set.
     */
    private boolean previewing;
    /**
     * Enables the forward and collect menu items and the download button; setActionsEnabled also
     * copies it into optionVisible.
     */
    private boolean actionsEnabled;
    private boolean optionVisible;
    /**
     * When true and the viewer closes on the page it opened on, hidePreview runs no closing
     * animation.
     */
    private boolean fromOrigin;

    /**
     * Page shown when the preview was last applied; hidePreview and resetCurrentView compare it
     * with currentPosition.
     */
    private int openedPosition;
    /**
     * Last page whose preview-quality image was requested; onPageScrolled reloads only when the
     * settled page differs from it.
     */
    private int lastSelectedPosition;
    /**
     * Time in milliseconds of the last accepted tap, used for the 500 ms tap debounce.
     */
    private long lastClickTime;

    /**
     * Ids whose original download finished here, or which the server reported missing;
     * isActionVisible hides the button for them.
     */
    private HashSet loadedIds = new HashSet();
    /**
     * Maps image id to its last Integer percentage for downloads started by this fragment; a key
     * is present only while that download is in flight, and notifications for other keys are
     * ignored.
     */
    private HashMap downloadProgress = new HashMap();
    private Handler handler = new Handler();
    /**
     * Set by forceShowButton so that isActionVisible returns true for any page; cleared when a
     * download starts.
     */
    private boolean forceVisible = false;
    private Rect originRect;
    /**
     * Saved and restored with the instance state; parentRect is the frame passed to the closing
     * animation.
     */
    private Rect parentRect;

    private ListDialog menuDialog;

    /**
     * Index into the helper's list of the page on screen; most handlers index the list with it, so
     * it must stay within the list's bounds.
     */
    private int currentPosition;
    /**
     * Long message ids revoked while viewing, waiting for the pager to settle before their pages
     * are removed.
     */
    private List revokedMsgIds = new ArrayList();
    /**
     * Latest page offset from onPageScrolled; a value within 1e-6 of zero means the pager is at
     * rest.
     */
    private float pageOffset;
    private boolean menuShowing;

    /**
     * The button shows when forced, or when actions are enabled, the image is not already the
     * original and its original was not downloaded here; for example, actionsEnabled true,
     * isOriginal false and an id absent from loadedIds gives true.
     */
    private boolean isActionVisible(int pos) {
        if (forceVisible) {
            return true;
        }
        if (!actionsEnabled
                || loaderHelper.getList().get(pos).getUiImageInfo().isOriginal()
                || loadedIds.contains(loaderHelper.getList().get(pos).getUiImageInfo().getId())
                ) return false;
        return true;
    }

    /**
     * Builds the pager adapter over the helper's list; each page inflates its own layout holding a
     * still image view and a GIF view, of which exactly one is visible.
     */
    private void createAdapter(){
        adapter = new PagerAdapter() {


            @Override
            public int getCount() {
                // Reports zero pages when there is no helper or list, so the pager can be attached
                // before any data is set.
                return loaderHelper == null || loaderHelper.getList() == null ? 0 : loaderHelper.getList().size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page layout itself as the key, so identity is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                // The layout is inflated without a parent because it is added to the container
                // explicitly at the end of this method.
                RelativeLayout layout = (RelativeLayout) LayoutInflater
                        .from(getActivity()).inflate(LayoutIds.chatPhotoItem, null);
                final AdjustSelfImageView imageView = (AdjustSelfImageView) layout
                        .findViewById(ViewIds.previewImage);
                final AsyImageView gifView = (AsyImageView) layout.findViewById(ViewIds.gifImage);
                ImageView videoBtn = (ImageView) layout.findViewById(ViewIds.videoPlay);
                videoBtn.setOnClickListener(v -> onPreviewClick(v));
                // The play icon shows only on pages whose file type is video; tapping it opens the
                // single-photo viewer for the current page.
                videoBtn.setVisibility(isVideoAt(position) ? View.VISIBLE : View.GONE);
                // Callbacks from the image view: long press opens the menu and tap closes the
                // viewer.
                AdjustSelfImageView.Action action = new AdjustSelfImageView.Action() {

                    @Override
                    public void showMenu() {

                        // The background is hidden by hidePreview, so no menu is offered while the
                        // viewer is closing or closed.
                        if (backgroundView.getVisibility() == View.GONE) {
                            return;
                        }
                        List<String> items = new ArrayList<String>();


                        if (actionsEnabled) {
                            items.add(getString(StringIds.forward));

                            // Collect is offered only for a message with a positive id and only
                            // when the host is a ChatActivity.
                            if (loaderHelper.getList().get(currentPosition).getMsgId() > 0 && getActivity() instanceof ChatActivity) {
                                items.add(getString(StringIds.collect));
                            }
                        }

                        // Saving to the album depends on the file-save setting from the setting
                        // model.
                        if (YDApiClient.INSTANCE.getModelManager().getSettingModel().enableFileSave()) {
                            items.add(getString(StringIds.saveImage));
                        }


                        menuDialog = new ListDialog(getActivity(), items);
                        menuDialog.setOnItemClickListener(s -> onMenuItemSelected(s));
                        menuDialog.show();
                        menuShowing = true;
                    }

                    // Matches the chosen label against the same string resources used to build the
                    // menu, acting on the item at currentPosition.
                    private void onMenuItemSelected(String s) {

                        menuShowing = false;

                        // dialog dismissed by touching outside
                        if (s.equals("/out_side")) {
                            return;
                        }
                        // The dialog reference is cleared only for a real choice; an outside
                        // dismissal keeps it for dismissMenu.
                        menuDialog = null;
                        ChatImageInfo info = loaderHelper.getList().get(currentPosition);
                        if (s.equals(getString(StringIds.forward))) {
                            ActivityNavigator.shareMessage(getActivity(), info.getSessionId(), info.getMsgId(), 119);
                        } else if (s.equals(getString(StringIds.collect))) {
                            YDApiClient.INSTANCE.getModelManager().getCollectionModel().addCollectForMsg(info.getSessionId(), info.getMsgId());
                        } else if (s.equals(getString(StringIds.saveImage))) {

                            List<String> fileIds = new ArrayList();
                            fileIds.add(info.getUiImageInfo().getId());
                            List<String> fileTypes = new ArrayList();
                            // The type list runs parallel to fileIds, one entry per id: "1" for a
                            // GIF and "0" otherwise.
                            fileTypes.add(info.getUiImageInfo().isGif() ? "1" : "0");
                            YDApiClient.INSTANCE.getModelManager().getAttachmentModel().saveImageToAlbum(fileIds, fileTypes, o -> showSaveResult(o));
                        }
                    }

                    // A hint appears only if the fragment still has an activity and the result is
                    // exactly true; false or null shows nothing, and the host must be a
                    // BaseActivity.
                    private void showSaveResult(Boolean o) {
                        FragmentActivity activity = getActivity();
                        if (activity == null || !Boolean.TRUE.equals(o)) {
                            return;
                        }
                        ((BaseActivity) activity).showHint(getString(StringIds.savedToAlbum), true);
                    }

                    // Runs on an accepted tap: resets the zoom if still on the opened page, hides
                    // the button and closes the viewer when a helper exists.
                    private void onDeleted() {
                        resetCurrentView(imageView);
                        actionButton.setVisibility(View.GONE);
                        if (loaderHelper != null) {
                            hidePreview();
                        }

                    }

                    @Override
                    public void onClick() {
                        // Taps within 500 ms of the last accepted one are dropped; with
                        // lastClickTime 1000, a tap at 1400 gives 900 < 1000 and is ignored, while
                        // a tap at 1600 gives 1100 and is accepted.
                        if (System.currentTimeMillis() - 500 < lastClickTime) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();
                        onDeleted();
                    }
                };


                ChatImageInfo info = loaderHelper.getList().get(position);
                String id = loaderHelper.getList().get(position).getUiImageInfo().getId();

                boolean isGif = loaderHelper.getList().get(position).getUiImageInfo().isGif();

                // The position is stored on the image view and as a tag on the GIF view so that
                // showGifAt, setBitmapAt and onPageScrolled can find this page among the pager's
                // children.
                imageView.setPosition(position);
                imageView.setAction(action);
                gifView.setTag(ViewIds.positionTag, position);

                imageView.setVisibility(isGif ? View.GONE : View.VISIBLE);
                gifView.setVisibility(isGif ? View.VISIBLE : View.GONE);
                if (isGif) {
                    // The GIF view routes tap and long press to the same Action that the still
                    // image view uses.
                    gifView.setOnClickListener(o -> action.onClick());
                    gifView.setOnLongClickListener(o -> {
                        action.showMenu();
                        return true;
                    });
                }

                // GIFs always load at preview quality. A still image loads at preview quality when
                // it is the current page or its preview is already cached; otherwise it loads as
                // the smaller chat image and is upgraded in onPageScrolled once its page settles.
                if (isGif) {
                    loadGifPreview(gifView, id);
                } else if (position == currentPosition || id != null && ImageLoader.getInstance().get(ImageLoader.Flag.CHAT_PREVIEW, id) != null) {
                    if (position == currentPosition) {
                        // Recording the current page here stops onPageScrolled from loading the
                        // same page again when it first settles.
                        lastSelectedPosition = currentPosition;
                    }
                    loadPreviewImage(imageView, id);
                } else {
                    loadChatImage(imageView, id);
                }

                container.addView(layout, 0);
                return layout;
            }

            private void onPreviewClick(View v) {
                openCurrentImage();
            }

            // Releases the still image's drawable before the page layout is removed from the
            // pager.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                RelativeLayout layout = (RelativeLayout) object;
                AdjustSelfImageView imageView = (AdjustSelfImageView) layout
                        .findViewById(ViewIds.previewImage);
                imageView.setImageDrawable(null);
                container.removeView(layout);
            }
        };
    }

    /**
     * Opens the single-photo viewer for the current page's session, message id, file id and name.
     */
    private void openCurrentImage() {
        int index = currentPosition;
        String id = loaderHelper.getList().get(index).getUiImageInfo().getId();
        String name = loaderHelper.getList().get(index).getUiImageInfo().getName();
        FileUtils.pathIsOK(YDApiClient.INSTANCE.getModelManager().getAttachmentModel().requestFile(id).getFilePath());
        ActivityNavigator.openSinglePhotoWithSession(getContext(), loaderHelper.getList().get(index).getSessionId(), loaderHelper.getList().get(index).getMsgId(),
                id, name,true,true);
    }

    /**
     * Starts downloading the original of the current page at most once, since a repeat click
     * returns while its id is in downloadProgress. The button shows 0% and stays disabled until
     * onImageLoaded; the flag 2 passed here is the only flag onImageDownloadFinish accepts.
     */
    private void downloadCurrentImage() {

        if (downloadProgress.containsKey(loaderHelper.getList().get(currentPosition).getUiImageInfo().getId())) return;

        int position = currentPosition;
        String id = loaderHelper.getList().get(position).getUiImageInfo().getId();
        downloadProgress.put(id, 0);
        actionButton.setText("0%");
        actionButton.setEnabled(false);
        forceVisible = false;
        AttachmentDownloader.downloadImage(id, 2);
    }

    /**
     * Drops pages whose messages were revoked. If the current page is revoked, it shows a
     * non-cancelable dialog, closes the photo preview activity and stops; otherwise it removes the
     * page and moves currentPosition back when the removed page was before it. For example, with
     * five pages, currentPosition 3 and index 1 revoked, the list becomes four pages and
     * currentPosition becomes 2.
     */
    private void removeRevokedImages() {
        if((revokedMsgIds == null ) || revokedMsgIds.size() == 0){
            return;
        }
        boolean needClose = false;
        List<ChatImageInfo> infos = loaderHelper.getList();

        for(int i = 0;i < infos.size();i++){

            ChatImageInfo info = infos.get(i);
            for(int j = 0,length = revokedMsgIds.size();j < length;j++){
                if(info.getMsgId() == ((Long) revokedMsgIds.get(j)).longValue()){
                    // The matched id leaves the queue so it is applied once; the break below is
                    // needed because length no longer matches the shrunken queue.
                    revokedMsgIds.remove(j);
                    if(i == currentPosition){
                        needClose = true;
                        Dialog dialog = new AlertDialogBuilder(getActivity())
                                .setTitle(getString(StringIds.messageRevoked))
                                .setMessage(getString(StringIds.confirm))
                                .setPositiveButton(b -> onErrorDialogResult(b));
                        dialog.setCancelable(false);
                        dialog.show();

                        // ChatPhotoPreviewActivity may be showing this same list through its
                        // static field, so it is closed as well.
                        NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", new Object[]{UIModel.getTagByActivityClass(ChatPhotoPreviewActivity.class)});
                    }else{
                        loaderHelper.getList().remove(i);
                        if(i<currentPosition){
                            currentPosition--;
                        }
                        // Steps back so the element that slid into index i is checked on the next
                        // pass.
                        i--;
                    }
                    break;
                }
            }
            if(needClose){
                break;
            }
        }

        // Setting the adapter again makes the pager rebuild every page with its new index, then
        // realign the count and current item.
        if(!needClose){
            pager.setAdapter(adapter);
            pager.setPagerCount(adapter.getCount());
            pager.setCurrentItem(currentPosition, false);
            adapter.notifyDataSetChanged();
        }
    }

    private void resetCurrentView(AdjustSelfImageView imageView){
        if (openedPosition == currentPosition) {
            imageView.resetView();
        }
    }

    /**
     * Gives false when there is no helper; otherwise compares with the id on the current page.
     */
    private boolean isCurrentId(String id){

        return loaderHelper != null && loaderHelper.getList().get(currentPosition).getUiImageInfo().getId().equals(id);
    }

    private boolean isVideoAt(int position){

        return loaderHelper.getList().get(position).getFileType() == MsgSegmentBase.ContentType.VIDEO.getValue();
    }

    private void onErrorDialogResult(String value) {
        if (value.equals(getString(StringIds.confirm))) {
            hidePreview();
        }
    }

    private void onDownloadClicked(View v) {
        downloadCurrentImage();
    }

    /**
     * Hands the list to ChatPhotoPreviewActivity through its static field and opens it at the
     * current page; an empty list closes the viewer instead.
     */
    private void openPreviewActivity(View v) {

        if(loaderHelper.getList().size() == 0){
            hidePreview();
            return;
        }

        ChatPhotoPreviewActivity.list = loaderHelper.getList();
        ActivityNavigator.openPhotoPreview(getActivity(), currentPosition, false, 9);
    }

    private void updateButtonVisibility() {
        actionButton.setVisibility(isActionVisible(currentPosition) ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the chat-size image into the thumbnail under the CHAT flag.
     */
    private void loadChatImage(Thumbnail thumbnail, String id) {
        ImageLoader.getInstance().loadImage(thumbnail, id, ImageLoader.Flag.CHAT);
    }

    /**
     * Loads a GIF under the CHAT_PREVIEW flag through the four-argument loadImage.
     */
    private void loadGifPreview(Thumbnail thumbnail, String id) {
        ImageLoader.getInstance().loadImage(thumbnail, id, true, ImageLoader.Flag.CHAT_PREVIEW);

    }

    private void loadPreviewImage(Thumbnail imageView, String id) {
        ImageLoader.getInstance().loadImagePreview(imageView, id, ImageLoader.Flag.CHAT_PREVIEW);
    }

    /**
     * Handles a finished original download. info.first is the local path, null on failure, or the
     * FILE_NOT_IN_SERVER marker. On failure the button shows an error and is re-enabled so the
     * user can retry. Otherwise the id joins loadedIds, and the page is refreshed only if it is
     * still current.
     */
    private void onImageLoaded(String id, Pair info) {

        // Read from the current page, which matches the isCurrentId check further down.
        boolean isGif = loaderHelper.getList().get(currentPosition).getUiImageInfo().isGif();

        String result = (String) info.first;

        // Clearing the entry lets downloadCurrentImage start again after a failure.
        downloadProgress.remove(id);

        if (result == null) {
            actionButton.setText(getString(StringIds.downloadFailed));
            actionButton.setEnabled(true);
            return;
        }

        loadedIds.add(id);

        if (result.equals("FILE_NOT_IN_SERVER")) {
            // Shows the message; setButtonText then hides the button 200 ms later, because the id
            // is now in loadedIds.
            setButtonText(currentPosition, ActivityProvider.getContext().getString(StringIds.fileNotOnServer));
            return;
        }

        if (isCurrentId(id)) {

            setButtonText(currentPosition, getString(StringIds.downloadComplete));

            if (!isGif) {
                Bitmap bitmap = ImagePresenter.getImagePreview(result);
                if (bitmap != null) {
                    // Caching the preview under CHAT_PREVIEW lets instantiateItem load preview
                    // quality when this page is recreated.
                    ImageLoader.getInstance().add(ImageLoader.Flag.CHAT_PREVIEW, id, bitmap);
                    setBitmapAt(currentPosition, bitmap);
                }
            } else {
                showGifAt(currentPosition, result);
            }
        }
    }

    /**
     * Rebuilds the list, position and rectangles from a saved bundle, registers the helper, and
     * then removes this fragment from the activity's fragment manager, allowing state loss.
     */
    private void restoreState(Bundle state){

        if(state != null){
            ArrayList<ChatImageInfo> infos = state.getParcelableArrayList("list");
            currentPosition = state.getInt("position");
            loaderHelper = new ChatPhotoFragmentLoaderHelper();
            loaderHelper.setList(infos);
            originRect = state.getParcelable("rect");
            parentRect = state.getParcelable("parentRect");
            setLoaderHelper(loaderHelper);
            setPosition(currentPosition);
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * A null path shows the default image. An encrypted file is decrypted into the account's
     * decryption directory under "/gif" with its own name, while a plain file is used as is. The
     * image is set only if the resulting file exists, so a null decryption result leaves the view
     * unchanged.
     */
    private void showGif(GifImageView imageView, String path) {
        boolean isLocalPath = (path != null);
        String decryptFilePath = "";
        if (isLocalPath) {
            File file = new File(path);
            if (FileUtils.isEncryptionFile(path)) {
                decryptFilePath = FileUtils.decryptFile(path, FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/gif", file.getName());
            } else {
                decryptFilePath = path;
            }
            if (decryptFilePath != null) {
                File decryptFile = new File(decryptFilePath);
                if (decryptFile.exists()) {
                    imageView.setImageURI(Uri.fromFile(decryptFile));
                }
            }
        }
        if (!isLocalPath) {
            imageView.setImageDrawable(ResHelper.getDrawable(DrawableIds.defaultImage));
        }
    }

    /**
     * Accepts only flag 2 and keys started by downloadCurrentImage. The current page goes through
     * onImageLoaded; for another page a non-null path is only recorded in loadedIds, so its button
     * stays hidden when the user swipes back.
     */
    @NotificationHandler(name = "ON_IMAGE_DOWNLOADED")
    private void onImageDownloadFinish(String key,int flag,String path){

        if(loaderHelper == null || loaderHelper.getList() == null ){
            return;
        }
        if(flag != 2){
            return;
        }
        if(!downloadProgress.containsKey(key)){
            return;
        }
        downloadProgress.remove(key);
        String id = loaderHelper.getList().get(currentPosition).getUiImageInfo().getId();
        if (key.equals(id)) {
            onImageLoaded(id, new Pair(path, flag));
        } else if (path != null) {
            loadedIds.add(key);
        }
    }

    /**
     * Queues a revocation only when the type is 0, the message is in the first item's session and
     * its id appears in the list; it is applied now if the pager is at rest, and otherwise by
     * onPageScrolled once the pager settles.
     */
    @NotificationHandler(name = "NONOTIFICATION_REVOCATION_MESSAGE")
    private void onRevocationMessage(Integer type, MessageInfo info){

        if(type != 0){
            return;
        }
        if(loaderHelper == null || info == null){
            return;
        }
        if(loaderHelper.getList().size() == 0){
            return;
        }
        if(!loaderHelper.getList().get(0).getSessionId().equals(info.getSessionId())){
            return;
        }

        boolean find = false;
        for(ChatImageInfo infos : loaderHelper.getList()){
            long msgId = infos.getMsgId();
            if(msgId == info.getMsgId()){
                find = true;
            }
        }
        if(!find){
            return;
        }

        revokedMsgIds.add(info.getMsgId());

        // only apply while the pager is not mid-scroll
        if(Math.abs(pageOffset) < 0.000001){
            removeRevokedImages();
        }
    }

    @NotificationHandler(name = "CHAT_PREVIEW_LOCATION")
    private void previewLocation(int position){
        // setCurrentPage ignores positions outside the adapter's range.
        setCurrentPage(position);
    }

    /**
     * On the current page it shows the text and recomputes visibility after 200 ms, so the text is
     * seen briefly; for any other index it only recomputes visibility for the current page.
     */
    private void setButtonText(int index, String text) {

        if (index == currentPosition) {
            actionButton.setText(text);
            handler.postDelayed(() -> updateButtonVisibility(), 200);
        } else {
            actionButton.setVisibility(isActionVisible(currentPosition) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Finds the page through the GIF view's position tag and switches it to GIF display; it
     * returns if the fragment is detached or the pager was cleared in onDestroy.
     */
    private void showGifAt(int position, String path) {
        if (!isAdded() || pager == null) {
            return;
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View layout = pager.getChildAt(i);
            AdjustSelfImageView imageView = (AdjustSelfImageView) layout.findViewById(ViewIds.previewImage);
            GifImageView gifView = (GifImageView) layout.findViewById(ViewIds.gifImage);
            int index = Integer.parseInt(String.valueOf(gifView.getTag(ViewIds.positionTag)));
            if (index == position) {
                imageView.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);
                showGif(gifView, path);
            }
        }
    }

    @NotificationHandler(name = "DOWNLOAD_ATTACHMENT_PROGRESS")
    private void updateForDownload(String id, int progress) {

        if(loaderHelper == null || loaderHelper.getList() == null){
            return;
        }

        // Progress is recorded for ids downloaded here, so onPageSelected can show it when the user
        // returns to that page.
        if (!downloadProgress.containsKey(id)) {
            return;
        }
        downloadProgress.put(id, progress);

        if (!loaderHelper.getList().get(currentPosition).getUiImageInfo().getId().equals(id)) {
            return;
        }

        // A progress of 0 is skipped; downloadCurrentImage already shows 0%.
        if (progress != 0) {
            actionButton.setText(progress + "%");
        }
    }

    /**
     * Only pages currently instantiated as pager children are updated; others pick the bitmap up
     * from the cache when they are recreated.
     */
    private void setBitmapAt(int position, Bitmap bitmap) {

        if (pager == null) {
            return;
        }

        for (int i = 0; i < pager.getChildCount(); i++) {

            View layout = pager.getChildAt(i);
            AdjustSelfImageView imageView = (AdjustSelfImageView) layout.findViewById(ViewIds.previewImage);

            if (imageView.getPosition() == position) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Can be called before the view exists; the flag is honoured when the button is shown later.
     */
    public void forceShowButton() {
        forceVisible = true;
        if (actionButton != null) {
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all views at once, then animates only when the page changed or fromOrigin is false. It
     * shrinks the pager to the image's rectangle reported by ChatActivity, using the image's width
     * and height over 200 ms, or fades out when no rectangle is found. When the view was never
     * created, previewing stays true.
     */
    public void hidePreview() {
        if (!previewing) return;

        if (pager != null) {
            backgroundView.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            optionButton.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            previewing = false;

            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Repeats the hiding at animation start and again at the end, so the views
                    // stay gone whatever the animation changed.
                    backgroundView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    optionButton.setVisibility(View.GONE);
                    pager.setVisibility(View.GONE);
                    previewing = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pager.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            };

            if (openedPosition != currentPosition || !fromOrigin) {

                Rect rect = null;
                FragmentActivity  activity = getActivity();
                if (activity != null && activity instanceof ChatActivity) {
                    rect = ((ChatActivity) activity).getImageViewRect(loaderHelper.getList().get(currentPosition).getMsgId(),
                            loaderHelper.getList().get(currentPosition).getUiImageInfo().getId());
                }

                if (rect != null) {
                    ViewAnimUtils.animateToRect(pager, rect, parentRect,
                            loaderHelper.getList().get(currentPosition).getUiImageInfo().getWidth(),
                            loaderHelper.getList().get(currentPosition).getUiImageInfo().getHeight(),
                            200, true, listener);
                } else {
                    ViewAnimUtils.fadeOut(pager, 200, listener);
                }
            }
        }
    }

    /**
     * Clears the flag even when no dialog exists.
     */
    public void dismissMenu() {
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
        menuShowing = false;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Needs both the view and a prior openPreview. Notifying the adapter first makes the count
     * match the current list before the pager count and current item are set. It records the
     * opened page and shows an opaque black background.
     */
    public void applyPreviewState() {
        if (pager == null || !previewing) {
            return;
        }

        adapter.notifyDataSetChanged();
        openedPosition = currentPosition;
        pager.setPagerCount(adapter.getCount());
        pager.setCurrentItem(currentPosition, false);
        rootLayout.setVisibility(View.VISIBLE);
        backgroundView.setBackgroundColor(Color.argb(255, 0, 0, 0));
        backgroundView.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
        optionButton.setVisibility(optionVisible ? View.VISIBLE : View.GONE);
        actionButton.setVisibility(isActionVisible(openedPosition) ? View.VISIBLE : View.GONE);
    }

    /**
     * Ignored before the view exists or for a position outside zero to count minus one.
     */
    public void setCurrentPage(int position) {
        if (pager != null && position<adapter.getCount() && position>=0) {
            pager.setCurrentItem(position, false);
        }
    }

    /**
     * Registers the helper with ImageLoader under CHAT_PREVIEW; onDestroy unregisters that flag.
     */
    public void setLoaderHelper(ChatPhotoFragmentLoaderHelper helper) {
        loaderHelper = helper;
        ImageLoader.getInstance().register(ImageLoader.Flag.CHAT_PREVIEW, helper);
    }

    /**
     * Before the view exists the position is only stored, and onCreateView takes it as
     * openedPosition.
     */
    public void setPosition(int position) {
        // set current position
        currentPosition = position;
        if (pager != null) {
            applyPreviewState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment's NotificationHandler methods for the download, revocation and
        // location notifications.
        NotificationCenter.scanHandlers(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Restoring first lets a recreated fragment reuse its saved list; otherwise an empty
        // helper keeps later list reads from failing on a missing helper.
        restoreState(savedInstanceState);
        if(loaderHelper == null){
            loaderHelper = new ChatPhotoFragmentLoaderHelper();
        }

        rootLayout = (RelativeLayout) LayoutInflater
                .from(getActivity()).inflate(LayoutIds.chatPhotoFragment, null);
        backgroundView = rootLayout.findViewById(ViewIds.background);
        optionButton = (ImageButton) rootLayout.findViewById(ViewIds.optionButton);
        actionButton = (Button) rootLayout.findViewById(ViewIds.downloadButton);
        actionButton.setOnClickListener(v -> onDownloadClicked(v));
        optionButton.setOnClickListener(v -> openPreviewActivity(v));
        pager = (DispatchViewPager) rootLayout.findViewById(ViewIds.viewPager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // For a visible button, an in-flight download shows its stored percentage with the
                // button disabled; otherwise the button offers to view the original.
                boolean actionVisible = isActionVisible(position);
                if (forceVisible) {
                    actionVisible = true;
                }
                actionButton.setVisibility(actionVisible ? View.VISIBLE : View.GONE);
                if (actionVisible) {
                    String id = loaderHelper.getList().get(position).getUiImageInfo().getId();
                    if (downloadProgress.containsKey(id)) {
                        Integer progress = (Integer) downloadProgress.get(id);
                        actionButton.setText(progress + "%");
                        actionButton.setEnabled(false);
                    } else {
                        actionButton.setText(getString(StringIds.viewOriginal));
                        actionButton.setEnabled(true);
                    }
                }

                // currentPosition is updated after the button logic, and the pager and helper are
                // told the new index.
                currentPosition = position;
                pager.setCurrentIndex(currentPosition);
                loaderHelper.setNowIndex(currentPosition);
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                // An offset below 1e-6 means the pager has settled. Queued revocations are then
                // applied, and the settled page is upgraded to a preview-quality image once per
                // new page. For example, a swipe from page 2 to page 3 ends with offset 0 at
                // position 3; since lastSelectedPosition is 2, page 3's preview loads.
                pageOffset = arg1;
                if(Math.abs(pageOffset) < 0.000001){
                    removeRevokedImages();
                }
                if (Math.abs(arg1) < 0.000001) {
                    if (lastSelectedPosition != position) {
                        lastSelectedPosition = position;

                        for (int i = 0; i < pager.getChildCount(); i++) {
                            View layout = pager.getChildAt(i);
                            AdjustSelfImageView imageView = (AdjustSelfImageView) layout.findViewById(ViewIds.previewImage);
                            if (imageView.getPosition() == position) {
                                // lastSelectedPosition was just set to position, so this checks
                                // the settled page.
                                if (loaderHelper.getList().get(lastSelectedPosition).getUiImageInfo().isGif()) {
                                    AsyImageView gifView = (AsyImageView) pager.getChildAt(i).findViewById(ViewIds.gifImage);
                                    loadGifPreview(gifView, loaderHelper.getList().get(position).getUiImageInfo().getId());
                                } else {
                                    loadPreviewImage(imageView, loaderHelper.getList().get(position).getUiImageInfo().getId());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        // The adapter is created after restoreState, so its count reflects the restored list. All
        // views start hidden and previewing is false until openPreview and applyPreviewState run.
        createAdapter();
        pager.setAdapter(adapter);
        openedPosition = currentPosition;
        backgroundView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        optionButton.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        previewing = false;

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing pager and adapter below makes showGifAt, setBitmapAt and setCurrentPage return
        // early from then on.
        NotificationCenter.clearHandlers(this);
        ImageLoader.getInstance().unregister(ImageLoader.Flag.CHAT_PREVIEW);
        pager = null;
        adapter = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written to the bundle when there is no list.
        if(loaderHelper == null || loaderHelper.getList() == null ){
            return;
        }
        // The list is copied into an ArrayList because the bundle stores a parcelable ArrayList.
        outState.putParcelableArrayList("list",new ArrayList<>(loaderHelper.getList()));
        outState.putInt("position",currentPosition);
        outState.putParcelable("rect",originRect);
        outState.putParcelable("parentRect",parentRect);
        super.onSaveInstanceState(outState);
    }

    public void setActionsEnabled(boolean enable) {
        // Also sets optionVisible, so a later setOptionVisible call is needed to change the option
        // button separately.
        this.actionsEnabled = enable;
        optionVisible = enable;
    }

    public void setOptionVisible(boolean visible) {
        this.optionVisible = visible;
    }

    public void setFromOrigin(boolean fromOrigin) {
        this.fromOrigin = fromOrigin;
    }

    /**
     * Only records state; applyPreviewState actually shows the views. It is ignored while already
     * previewing and clears any revocations queued from an earlier session.
     */
    public void openPreview(Rect rect, Rect parent) {
        if (previewing) {
            return;
        }
        revokedMsgIds.clear();
        previewing = true;
        originRect = rect;
        parentRect = parent;
    }
}
