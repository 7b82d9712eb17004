/*
 * Shows chat images, GIFs and videos in a full-screen swipeable pager. It offers a
 * download-original button, a long-press action menu and an animated close back to the chat. The
 * list comes from a ChatPhotoFragmentLoaderHelper that the host sets, or that is rebuilt from the
 * view model after a restore. viewModel.currentIndex follows the selected page and is updated by
 * the page-change listener. Notifications registered in onCreate drive download progress, download
 * completion, message revocation and watermark refresh, matched by file id or message id against
 * the helper list. The host calls enterPreview before refreshControls, because refreshControls and
 * hideControls only act while controlsVisible is true.
 */
package im.xinda.youdu.ui.fragment

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import app.activity.SdkBootstrap
import app.dialog.AlertDialogBuilder
import app.chat.view.AppNavigator

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.FileUtils
import im.xinda.youdu.sdk.loader.AttachmentDownloader
import im.xinda.youdu.sdk.loader.ChatPhotoFragmentLoaderHelper
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.loader.Thumbnail
import im.xinda.youdu.sdk.model.AppSessionManager
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDAttachmentModel
import im.xinda.youdu.sdk.presenter.ImagePresenter
import im.xinda.youdu.sdk.segment.MsgSegmentBase
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.sdk.utils.ViewUtils
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.activities.ChatActivity
import im.xinda.youdu.ui.activities.ChatPhotoPreviewActivity
import im.xinda.youdu.ui.databinding.FragmentChatPhotoBinding
import im.xinda.youdu.ui.dialog.ListDialog
import im.xinda.youdu.ui.utils.ViewAnimations
import im.xinda.youdu.ui.viewmodel.ChatPhotoFragmentVM
import im.xinda.youdu.ui.widget.AdjustSelfImageView
import im.xinda.youdu.ui.widget.AsyImageView
import im.xinda.youdu.ui.widget.WaterMarkView

import java.io.File
import java.lang.ref.WeakReference

import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes

import pl.droidsonroids.gif.GifImageView

class ChatPhotoFragment : Fragment() {
    /**
     * Built by createAdapter in onCreateView and set to null in onDestroyView, so every !! use of
     * it assumes the view exists.
     */
    private var pagerAdapter: PagerAdapter? = null
    /**
     * Set true only by enterPreview and false by hideControls and onCreateView. It gates
     * refreshControls and hideControls, so a close runs at most once per enterPreview.
     */
    private var controlsVisible: Boolean = false
    /**
     * True while the long-press menu is open. It is cleared by any item callback, including an
     * outside touch, and by dismissActionDialog.
     */
    private var dialogShowing: Boolean = false
    private var binding: FragmentChatPhotoBinding? = null
    /**
     * Index of the page the preview was opened or refreshed at. scheduleImageReset and
     * hideControls compare it with currentIndex to tell whether the user is still on that page.
     */
    private var lastPosition: Int = 0
    /**
     * Time of the last accepted tap, used by onClick to drop taps that come within 500 ms.
     */
    private var lastClickTime: Long = 0
    /**
     * Each instantiateItem replaces this, so it holds the watermark view of the page inflated most
     * recently, and only that view is refreshed.
     */
    private var waterMarkRef: WeakReference<*>? = null
    private var loaderHelper: ChatPhotoFragmentLoaderHelper? = null
    /**
     * When true and the user is still on the opening page, hideControls hides the views without
     * any close animation.
     */
    private var smoothClose: Boolean = false
    /**
     * Also enables the forward and collect menu items. setDownloadEnabled copies its value into
     * moreEnabled.
     */
    private var downloadEnabled: Boolean = false
    private var moreEnabled: Boolean = false
    private var actionDialog: ListDialog? = null
    /**
     * Page whose full preview was last loaded. onPageScrolled compares against it so a settled
     * page is loaded in full only once.
     */
    private var selectedIndex: Int = 0
    /**
     * Latest positionOffset from the pager. Revoked images are removed only while it is
     * effectively zero, so the list does not change while a page is partly on screen.
     */
    private var scrollOffset: Float = 0f
    /**
     * Makes the download button visible whatever the image state. downloadCurrent clears it when a
     * download starts.
     */
    private var forceShow: Boolean = false
    private val viewModel: ChatPhotoFragmentVM by viewModels()
    /**
     * File ids whose original has been fetched, including ones the server reported missing. The
     * download button stays hidden for these ids.
     */
    private val downloadedIds: MutableSet<String> = mutableSetOf()
    /**
     * File id mapped to the last percent for downloads started by downloadCurrent. A present key
     * means a download is in flight and blocks a second start. Progress and completion
     * notifications for ids not in this map are ignored.
     */
    private val downloadProgress: MutableMap<String, Int> = mutableMapOf()
    private val handler: Handler = Handler()
    /**
     * Message ids reported as revoked that are still waiting to be removed from the list.
     * enterPreview clears them.
     */
    private val pendingMsgIds = mutableListOf<Long>()

    /**
     * forceShow wins first, a disabled download hides the button next, and otherwise the button
     * shows only for a non-original image not yet downloaded. For example, with downloadEnabled
     * true, isOriginal false and the id not in downloadedIds, the result is true. position must be
     * a valid index into the helper list.
     */
    private fun shouldShowDownload(position: Int): Boolean {
        if (forceShow) return true
        if (!downloadEnabled) return false
        val helper = loaderHelper!!
        return !helper.list[position].uiImageInfo.isOriginal && !downloadedIds.contains(helper.list[position].uiImageInfo.id)
    }

    /**
     * Each page is a RelativeLayout inflated for one list position. The page count follows the
     * helper list, and a page matches its object by identity.
     */
    private fun createAdapter() {
        this.pagerAdapter = object : PagerAdapter() {
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                val item = obj as RelativeLayout
                // Drops the page's drawable before the view is removed, so the detached view no
                // longer holds the image.
                item.findViewById<AdjustSelfImageView>(IdRes.photoImage).setImageDrawable(null)
                container.removeView(item)
            }

            override fun getCount(): Int {
                // Returns 0 when no helper or list is set, so the adapter can be attached before
                // any data arrives.
                val helper = this@ChatPhotoFragment.loaderHelper
                if (helper != null && helper.list != null) {
                    return helper.list.size
                }
                return 0
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // Inflated without a parent; the pager lays it out when it is added below.
                val item = LayoutInflater.from(this@ChatPhotoFragment.getActivity()).inflate(LayoutRes.fragment_photo_chat_item, null) as RelativeLayout
                this@ChatPhotoFragment.waterMarkRef = WeakReference(
                    item.findViewById<View>(IdRes.waterMark)
                )
                val adjust = item.findViewById<AdjustSelfImageView>(IdRes.photoImage)
                val gifView = item.findViewById<AsyImageView>(IdRes.gifImage)
                val playBtn = item.findViewById<ImageView>(IdRes.videoPlay)
                playBtn.setOnClickListener { this@ChatPhotoFragment.openCurrentImage() }
                // The play button is shown only for video entries. Its click opens the entry at
                // currentIndex, which is the page being viewed.
                playBtn.visibility = if (this@ChatPhotoFragment.isVideoAt(position)) View.VISIBLE else View.GONE
                val action = object : AdjustSelfImageView.ActionListener {
                    // The menu is skipped while the placeholder exists and is GONE, which is the
                    // state onCreateView and hideControls leave it in. Forward needs
                    // downloadEnabled. Collect also needs a positive msgId and a ChatActivity
                    // host. Save needs the file-save setting. The dialog is shown even if no item
                    // applies.
                    override fun onLongPress() {
                        val current = this@ChatPhotoFragment.binding
                        if (current != null && current.placeholderView != null && current.placeholderView.getVisibility() == View.GONE) {
                            return
                        }
                        val items = mutableListOf<String>()
                        if (this@ChatPhotoFragment.downloadEnabled) {
                            items.add(this@ChatPhotoFragment.getString(StringRes.forward))
                            val helper = this@ChatPhotoFragment.loaderHelper!!
                            val info = helper.list[this@ChatPhotoFragment.viewModel.currentIndex]
                            if (info.msgId > 0 && this@ChatPhotoFragment.getActivity() is ChatActivity) {
                                items.add(this@ChatPhotoFragment.getString(StringRes.collect))
                            }
                        }
                        if (YDApiClient.getModelManager().getSettingModel().enableFileSave()) {
                            items.add(this@ChatPhotoFragment.getString(StringRes.saveToAlbum))
                        }
                        this@ChatPhotoFragment.actionDialog = ListDialog(this@ChatPhotoFragment.getActivity(), items)
                        // The selected label is compared with the same localized strings used to
                        // build the list, so the labels themselves identify the action.
                        this@ChatPhotoFragment.actionDialog?.setItemClickListener { selected ->
                            this@ChatPhotoFragment.dialogShowing = false
                            // Sent when the dialog is dismissed by touching outside of it
                            if ("/out_side" == selected) {
                                return@setItemClickListener
                            }
                            // The dialog reference is cleared only for a real selection; an
                            // outside touch returns before this line.
                            this@ChatPhotoFragment.actionDialog = null
                            val helper = this@ChatPhotoFragment.loaderHelper!!
                            val item = helper.list[this@ChatPhotoFragment.viewModel.currentIndex]
                            if (selected == this@ChatPhotoFragment.getString(StringRes.forward)) {
                                AppNavigator.shareMessage(this@ChatPhotoFragment.getActivity(), item.sessionId, item.msgId, 119)
                                return@setItemClickListener
                            }
                            if (selected == this@ChatPhotoFragment.getString(StringRes.collect)) {
                                YDApiClient.getModelManager().getCollectionModel().addCollectForMsg(item.sessionId, item.msgId)
                                return@setItemClickListener
                            }
                            if (selected == this@ChatPhotoFragment.getString(StringRes.saveToAlbum)) {
                                // saveImageToAlbum takes parallel lists of file ids and GIF flags
                                // ("1" for GIF, "0" otherwise), each holding one element here.
                                val fileId = item.uiImageInfo.id
                                val ids = mutableListOf<String>(fileId)
                                val gifFlags = mutableListOf<String>()
                                gifFlags.add(if (item.uiImageInfo.isGif) "1" else "0")
                                // The callback can arrive after the fragment is detached, so a
                                // null activity ends it without a hint.
                                YDApiClient.getModelManager().getAttachmentModel().saveImageToAlbum(ids, gifFlags) { success ->
                                    val activity = this@ChatPhotoFragment.getActivity() ?: return@saveImageToAlbum
                                    if (success) {
                                        (activity as BaseActivity).showHint(this@ChatPhotoFragment.getString(StringRes.savedToAlbum), true)
                                    }
                                }
                            }
                        }
                        this@ChatPhotoFragment.actionDialog?.show()
                        this@ChatPhotoFragment.dialogShowing = true
                    }

                    override fun onDrag(step: Int) {
                    }

                    // After the debounce, the zoom is reset if the user is still on the opening
                    // page, the download button is hidden, and the fragment closes through
                    // hideControls when a helper is set.
                    override fun onClick() {
                        // Ignore clicks that follow the last recorded click within 500 ms
                        if (System.currentTimeMillis() - 500 < this@ChatPhotoFragment.lastClickTime) {
                            return
                        }
                        this@ChatPhotoFragment.lastClickTime = System.currentTimeMillis()
                        this@ChatPhotoFragment.scheduleImageReset(adjust)
                        val current = this@ChatPhotoFragment.binding
                        if (current != null && current.button != null) {
                            this@ChatPhotoFragment.binding!!.button!!.setVisibility(View.GONE)
                        }
                        if (this@ChatPhotoFragment.loaderHelper != null) {
                            this@ChatPhotoFragment.hideControls()
                        }
                    }
                }
                // The stored position lets showBitmapAt and onPageScrolled find the image view of
                // a list index among the pager's children.
                adjust.setPosition(position)
                adjust.setAction(action)
                // The GIF view is tagged with its position so showGifAt can find it after a
                // download.
                gifView.setTag(IdRes.positionTag, position)
                val helper = this@ChatPhotoFragment.loaderHelper!!
                val current = helper.list[position]
                val fileId = current.uiImageInfo.id
                val isGif = current.uiImageInfo.isGif
                // Exactly one of the still-image view and the GIF view is visible on a page.
                adjust.setVisibility(if (isGif) View.GONE else View.VISIBLE)
                gifView.setVisibility(if (isGif) View.VISIBLE else View.GONE)
                // GIFs always go through loadPreviewInto. A still image gets the full preview when
                // it is the current page or already has a CHAT_PREVIEW cache entry; otherwise it
                // gets the chat thumbnail. For example, if the preview opens at index 3, page 3
                // loads in full while page 2 shows a thumbnail unless it was cached.
                if (isGif) {
                    gifView.setOnClickListener { action.onClick() }
                    gifView.setOnLongClickListener {
                        action.onLongPress()
                        return@setOnLongClickListener true
                    }
                    this@ChatPhotoFragment.loadPreviewInto(gifView, fileId)
                } else if (position == this@ChatPhotoFragment.viewModel.currentIndex || (fileId != null && ImageLoader.getInstance().get(ImageLoader.Flag.CHAT_PREVIEW, fileId) != null)) {
                    if (position == this@ChatPhotoFragment.viewModel.currentIndex) {
                        // Recording the opening page here stops onPageScrolled from loading the
                        // same full preview again.
                        this@ChatPhotoFragment.selectedIndex = this@ChatPhotoFragment.viewModel.currentIndex
                    }
                    this@ChatPhotoFragment.loadFullPreviewInto(adjust, fileId)
                } else {
                    this@ChatPhotoFragment.loadImageInto(adjust, fileId)
                }
                // Inserted at child index 0; lookups scan all children by position or tag, so the
                // order of children does not matter.
                container.addView(item, 0)
                return item
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }
        }
    }

    /**
     * Looks up the current entry's file through the attachment model and opens the video viewer
     * with its session id, message id, file id and name.
     */
    private fun openCurrentImage() {
        val helper = this.loaderHelper!!
        val info = helper.list[this.viewModel.currentIndex]
        val fileName = info.uiImageInfo.name
        val fileId = info.uiImageInfo.id
        val fm: YDAttachmentModel = YDApiClient.getModelManager().getAttachmentModel()
        val requestFile = fm.requestFile(fileId!!)
        val filePath = requestFile.getFilePath()
        FileUtils.pathIsOK(filePath)
        val context = this.getContext()
        val sessionId = helper.list[this.viewModel.currentIndex].sessionId
        AppNavigator.openVideoViewMsg(
            context, sessionId, helper.list[this.viewModel.currentIndex].msgId,
            fileId, fileName, true, true
        )
    }

    /**
     * Starts fetching the original of the current page unless a download for that id is already in
     * the map. The 0 entry lets progress and completion notifications through. The button shows 0%
     * and is disabled until the download finishes. forceShow is cleared so visibility falls back
     * to shouldShowDownload afterwards.
     */
    private fun downloadCurrent() {
        val helper = this.loaderHelper!!
        val fileId = helper.list[this.viewModel.currentIndex].uiImageInfo.id
        if (this.downloadProgress.containsKey(fileId)) {
            return
        }
        val current = helper.list[this.viewModel.currentIndex].uiImageInfo.id!!
        this.downloadProgress[current] = 0
        val button = this.binding?.button
        button?.setText("0%")
        button?.setEnabled(false)
        this.forceShow = false
        // Size type 2 is the only type onImageDownloadFinish accepts.
        AttachmentDownloader.downloadImage(current, 2)
    }

    /**
     * Walks the helper list and matches each entry against pending revoked ids. A match on another
     * page removes that entry and moves currentIndex down if the entry was before it. A match on
     * the current page shows a non-cancelable dialog, posts a close for the preview activity and
     * stops without rebuilding the pager. Example: list [A,B,C,D] with current 2 (C); revoking A
     * gives [B,C,D] with current 1, still C.
     */
    private fun removeRevokedImages() {
        if (this.pendingMsgIds.size == 0) {
            return
        }
        var exit = false
        val helper = this.loaderHelper!!
        val imageList = helper.list
        var index = 0
        while (index < imageList.size) {
            val info = imageList[index]
            var i = 0
            val count = this.pendingMsgIds.size
            while (i < count) {
                if (info.msgId != this.pendingMsgIds[i]) {
                    ++i
                    continue
                }
                // Each pending id is consumed by its first match; ids with no match in the list
                // stay pending.
                this.pendingMsgIds.removeAt(i)
                if (index == this.viewModel.currentIndex) {
                    val builder = AlertDialogBuilder(this.getActivity())
                    val dialog: Dialog = builder
                        .setTitle(this.getString(StringRes.messageRevoked))
                        .setPositiveText(this.getString(StringRes.confirm))
                        .setOnButtonClickListener { name ->
                            if (name == this@ChatPhotoFragment.getString(StringRes.confirm)) {
                                this@ChatPhotoFragment.hideControls()
                            }
                        }
                    dialog.setCancelable(false)
                    dialog.show()
                    // The close notification is addressed by the tag that UIModel gives the
                    // preview activity class.
                    val tag = UIModel.getTagByActivityClass(ChatPhotoPreviewActivity::class.java)
                    NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", tag)
                    exit = true
                } else {
                    helper.list.removeAt(index)
                    if (index < this.viewModel.currentIndex) {
                        val viewModel = this.viewModel
                        viewModel.currentIndex = viewModel.currentIndex - 1
                    }
                    // Together with the ++index below, this checks the same slot again, which now
                    // holds the next element.
                    --index
                }
                // At most one pending id is matched per list entry.
                break
            }
            if (exit) {
                break
            }
            ++index
        }
        // Resetting the adapter and page count rebuilds the pages from the shortened list, then
        // the pager jumps to the adjusted index without animation. This also runs when nothing
        // matched.
        if (!exit) {
            val viewPager = this.binding?.viewPager
            viewPager?.setAdapter(this.pagerAdapter)
            val dispatchPager = this.binding?.viewPager
            if (dispatchPager != null) {
                dispatchPager.setPagerCount(this.pagerAdapter!!.getCount())
            }
            val currentPager = this.binding?.viewPager
            currentPager?.setCurrentItem(this.viewModel.currentIndex, false)
            this.pagerAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Resets the zoom only when the current page is still lastPosition.
     */
    private fun scheduleImageReset(view: AdjustSelfImageView) {
        if (this.lastPosition == this.viewModel.currentIndex) {
            view.resetToFit()
        }
    }

    /**
     * Returns false when no helper is set. Otherwise currentIndex must be a valid index into the
     * list.
     */
    private fun isCurrentFile(fileId: String): Boolean {
        if (this.loaderHelper != null) {
            val helper = this.loaderHelper!!
            if (helper.list[this.viewModel.currentIndex].uiImageInfo.id == fileId) {
                return true
            }
        }
        return false
    }

    /**
     * A video is an entry whose fileType equals the VIDEO content type value.
     */
    private fun isVideoAt(position: Int): Boolean {
        val helper = this.loaderHelper!!
        return helper.list[position].fileType == MsgSegmentBase.ContentType.VIDEO.getValue()
    }

    /**
     * Loads the chat-sized image through the CHAT cache flag; instantiateItem uses this for pages
     * not yet in the preview cache.
     */
    private fun loadImageInto(img: Thumbnail, fileId: String?) {
        ImageLoader.getInstance().loadImage(img, fileId, ImageLoader.Flag.CHAT)
    }

    /**
     * Returns silently on a null view, since callers pass views looked up by id that may be
     * missing or of another type.
     */
    private fun loadPreviewInto(img: Thumbnail?, fileId: String?) {
        if (img == null) {
            return
        }
        ImageLoader.getInstance().loadImage(img, fileId, true, ImageLoader.Flag.CHAT_PREVIEW)
    }

    /**
     * Loads the preview-sized image under CHAT_PREVIEW, the flag the helper is registered under
     * and the cache instantiateItem checks.
     */
    private fun loadFullPreviewInto(img: Thumbnail?, fileId: String?) {
        if (img == null) {
            return
        }
        ImageLoader.getInstance().loadImagePreview(img, fileId, ImageLoader.Flag.CHAT_PREVIEW)
    }

    /**
     * The path comes from pair.first. A null path shows the failure text and re-enables the button
     * for a retry. Any non-null path marks the id downloaded, including FILE_NOT_IN_SERVER, so the
     * button hides after the message. For the current file, a still image's decoded preview is
     * cached and shown, and a GIF is loaded from the path.
     */
    private fun onDownloadFinished(fileId: String, pair: Pair<String?, Any?>) {
        val helper = this.loaderHelper!!
        // isGif is read from the current page before any checks, and the display below applies
        // only when the file is still current.
        val isGif = helper.list[this.viewModel.currentIndex].uiImageInfo.isGif
        val path = pair.first as String?
        this.downloadProgress.remove(fileId)
        if (path == null) {
            val button = this.binding?.button
            button?.setText(this.getString(StringRes.downloadFailed))
            button?.setEnabled(true)
            return
        }
        this.downloadedIds.add(fileId)
        if (path == "FILE_NOT_IN_SERVER") {
            val position = this.viewModel.currentIndex
            val context = SdkBootstrap.getAppContext()
            val message = context.getString(StringRes.fileNotInServer)
            this.showProgressText(position, message)
            return
        }
        if (this.isCurrentFile(fileId)) {
            val position = this.viewModel.currentIndex
            val message = this.getString(StringRes.downloadComplete)
            this.showProgressText(position, message)
            if (!isGif) {
                val preview = ImagePresenter.getImagePreview(path)
                if (preview != null) {
                    // Caching under CHAT_PREVIEW lets a page inflated later show this preview
                    // instead of the thumbnail.
                    ImageLoader.getInstance().add(ImageLoader.Flag.CHAT_PREVIEW, fileId, preview)
                    this.showBitmapAt(this.viewModel.currentIndex, preview)
                }
            } else {
                this.showGifAt(this.viewModel.currentIndex, path)
            }
        }
    }

    /**
     * After recreation, the helper is rebuilt from the photos kept in the view model and
     * registered again. The restored fragment then removes itself from its fragment manager,
     * allowing state loss.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            val photos = this.viewModel.photos
            this.loaderHelper = ChatPhotoFragmentLoaderHelper()
            this.loaderHelper!!.list = photos
            this.setLoaderHelper(this.loaderHelper!!)
            val activity = this.getActivity()
            val fm = activity!!.supportFragmentManager
            fm.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    /**
     * An encrypted file is decrypted into the account's decryption directory under /gif, keeping
     * its file name, and shown by file URI if the result exists. The failure image is set only for
     * a null path; if decryption yields nothing or the file is missing, the view is left as it
     * was.
     */
    private fun loadGifInto(gifImageView: GifImageView, path: String?) {
        val success = path != null
        if (path != null) {
            val file = File(path)
            val realPath = path
            var filePath = realPath
            if (FileUtils.isEncryptionFile(realPath)) {
                val baseDir = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption)
                filePath = FileUtils.decryptFile(
                    realPath,
                    baseDir + "/gif",
                    file.getName()
                )
            }
            if (filePath != null) {
                val source = File(filePath)
                if (source.exists()) {
                    val uri = Uri.fromFile(source)
                    gifImageView.setImageURI(uri)
                    return
                }
            }
        }
        if (!success) {
            val fallback = ResourceUtils.getDrawable(DrawableRes.image_load_failed)
            gifImageView.setImageDrawable(fallback)
        }
    }

    /**
     * Handles only size type 2 and only downloads this fragment started. The progress key is
     * removed before dispatch. If the user has moved to another page, a successful path only marks
     * the id downloaded, so the button stays hidden on return.
     */
    @NotificationHandler(name = "ON_IMAGE_DOWNLOADED")
    private fun onImageDownloadFinish(fileId: String, sizeType: Int, path: String?) {
        if (this.loaderHelper == null || this.loaderHelper!!.list == null || sizeType != 2) {
            return
        }
        if (!this.downloadProgress.containsKey(fileId)) {
            return
        }
        this.downloadProgress.remove(fileId)
        val helper = this.loaderHelper!!
        val codeLocation = helper.list[this.viewModel.currentIndex].uiImageInfo.id
        // Finishing is only applied when the downloaded file is still the current page. Otherwise
        // the result is left to the image cache, and a fetched file is marked downloaded.
        if (fileId == codeLocation) {
            this.onDownloadFinished(codeLocation!!, Pair(path, sizeType))
        } else if (path != null) {
            this.downloadedIds.add(fileId)
        }
    }

    /**
     * Acts only on a successful revocation (errorCode 0) in the same session as the first entry,
     * and only when the message is in the list. The id is queued and removed at once if the pager
     * is at rest, otherwise on the next settled onPageScrolled.
     */
    @NotificationHandler(name = "NONOTIFICATION_REVOCATION_MESSAGE")
    private fun onRevocationMessage(errorCode: Int, messageInfo: MessageInfo?) {
        if (errorCode != 0) {
            return
        }
        if (this.loaderHelper == null) {
            return
        }
        if (messageInfo == null) {
            return
        }
        if (this.loaderHelper!!.list.size == 0) {
            return
        }
        val helper = this.loaderHelper!!
        // Only the first entry's session is checked, so all entries are treated as one session.
        if (helper.list[0].sessionId != messageInfo.sessionId) {
            return
        }
        var found = false
        for (item in helper.list) {
            if (item.msgId == messageInfo.msgId) {
                found = true
            }
        }
        if (!found) {
            return
        }
        this.pendingMsgIds.add(messageInfo.msgId)
        if (Math.abs(this.scrollOffset.toDouble()) < 1E-6) {
            this.removeRevokedImages()
        }
    }

    /**
     * Refreshes the watermark of the last inflated page while that view is still alive.
     */
    @NotificationHandler(name = "NOTIFICATION_WATER_MARK_PREFERENCE")
    private fun onWaterMarkSwitched() {
        val ref = this.waterMarkRef
        if (ref != null && ref.get() != null) {
            val previewWater = this.waterMarkRef!!.get() as WaterMarkView
            previewWater.updateWaterMark()
        }
    }

    /**
     * scrollToPosition ignores positions outside the list.
     */
    @NotificationHandler(name = "CHAT_PREVIEW_LOCATION")
    private fun previewLocation(position: Int) {
        this.scrollToPosition(position)
    }

    /**
     * For the current page, the text is shown and visibility is checked again after 200 ms. After
     * downloadComplete the id is in downloadedIds, so shouldShowDownload returns false and the
     * button hides. For any other position, visibility is updated at once with no text change.
     */
    private fun showProgressText(nowPosition: Int, text: String) {
        if (nowPosition == this.viewModel.currentIndex) {
            val button = this.binding?.button
            button?.setText(text)
            this.handler.postDelayed({
                val button = this@ChatPhotoFragment.binding?.button
                button?.setVisibility(if (this@ChatPhotoFragment.shouldShowDownload(this@ChatPhotoFragment.viewModel.currentIndex)) View.VISIBLE else View.GONE)
            }, 200)
            return
        }
        val button = this.binding?.button
        button?.setVisibility(if (this.shouldShowDownload(this.viewModel.currentIndex)) View.VISIBLE else View.GONE)
    }

    /**
     * Only pages currently attached to the pager are scanned; a page that is not instantiated is
     * left alone. Returns if the fragment is not added, since the loaded view would not be on
     * screen.
     */
    private fun showGifAt(nowPosition: Int, path: String) {
        if (!this.isAdded) {
            return
        }
        val pager = this.binding?.viewPager ?: return
        val count = pager.getChildCount()
        var index = 0
        while (index < count) {
            val photoView = this.binding?.viewPager?.getChildAt(index)?.findViewById<AdjustSelfImageView>(IdRes.photoImage)
            val gifView = this.binding?.viewPager?.getChildAt(index)?.findViewById<GifImageView>(IdRes.gifImage)
            if (gifView != null) {
                val tagObj = gifView.getTag(IdRes.positionTag)
                if (tagObj != null) {
                    val tag = tagObj.toString()
                    // The tag was stored as an Int and is compared here through its string form.
                    if (Integer.parseInt(tag) == nowPosition) {
                        photoView?.setVisibility(View.GONE)
                        gifView.setVisibility(View.VISIBLE)
                        this.loadGifInto(gifView, path)
                    }
                }
            }
            ++index
        }
    }

    /**
     * Matches pages by AdjustSelfImageView position. A page not attached now does nothing here,
     * but gets the cached preview when it is instantiated.
     */
    private fun showBitmapAt(position: Int, bitmap: Bitmap) {
        val pager = this.binding?.viewPager ?: return
        val count = pager.getChildCount()
        var index = 0
        while (index < count) {
            val photoView = this.binding?.viewPager?.getChildAt(index)?.findViewById<AdjustSelfImageView>(IdRes.photoImage)
            if (photoView != null && photoView.getPosition() == position) {
                photoView.setImageBitmap(bitmap)
            }
            ++index
        }
    }

    /**
     * Progress is stored even for pages not on screen, so onPageSelected can show it later. Only
     * the current page's button text changes, and a value of 0 leaves the text as it is.
     */
    @NotificationHandler(name = "DOWNLOAD_ATTACHMENT_PROGRESS")
    private fun updateForDownload(fileId: String, progress: Int) {
        if (this.loaderHelper == null || this.loaderHelper!!.list == null) {
            return
        }
        // Progress is recorded only for downloads started by downloadCurrent.
        if (!this.downloadProgress.containsKey(fileId)) {
            return
        }
        this.downloadProgress[fileId] = progress
        val helper = this.loaderHelper!!
        val currentId = helper.list[this.viewModel.currentIndex].uiImageInfo.id
        if (fileId != currentId) {
            return
        }
        if (progress != 0) {
            val button = this.binding?.button
            button?.setText("$progress%")
        }
    }

    /**
     * Used by the host to force the download button visible. The force lasts until downloadCurrent
     * clears it.
     */
    fun forceShowControls() {
        this.forceShow = true
        if (this.binding?.button != null) {
            ViewUtils.showView(this.binding?.button!!)
        }
    }

    /**
     * Returns unless controlsVisible is true and a binding and pager exist. It hides all controls
     * at once and clears the flag, then picks the close. There is no animation when smoothClose is
     * set on the opening page. It zooms back to the chat image when a ChatActivity host returns
     * its rect and originBounds is set. Otherwise it scales and fades out over 200 ms.
     */
    fun hideControls() {
        if (!this.controlsVisible) {
            return
        }
        val current = this.binding
        if (current == null) {
            return
        }
        val pager = current.viewPager
        if (pager == null) {
            return
        }
        val placeholderView = current.placeholderView
        if (placeholderView != null) {
            ViewUtils.hideView(placeholderView)
        }
        val button = current.button
        if (button != null) {
            ViewUtils.hideView(button)
        }
        if (current.imageButton != null) {
            ViewUtils.hideView(current.imageButton!!)
        }
        if (current.viewPager != null) {
            ViewUtils.hideView(current.viewPager!!)
        }
        this.controlsVisible = false
        // The listener hides the same views again when the animation starts and hides the pager
        // when it ends.
        val animListener = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                if (this@ChatPhotoFragment.binding != null && this@ChatPhotoFragment.binding?.placeholderView != null) {
                    ViewUtils.hideView(this@ChatPhotoFragment.binding?.placeholderView!!)
                }
                if (this@ChatPhotoFragment.binding != null && this@ChatPhotoFragment.binding?.button != null) {
                    ViewUtils.hideView(this@ChatPhotoFragment.binding?.button!!)
                }
                if (this@ChatPhotoFragment.binding != null && this@ChatPhotoFragment.binding?.imageButton != null) {
                    ViewUtils.hideView(this@ChatPhotoFragment.binding?.imageButton!!)
                }
                if (this@ChatPhotoFragment.binding != null && this@ChatPhotoFragment.binding?.viewPager != null) {
                    ViewUtils.hideView(this@ChatPhotoFragment.binding?.viewPager!!)
                }
                this@ChatPhotoFragment.controlsVisible = false
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                if (this@ChatPhotoFragment.binding != null && this@ChatPhotoFragment.binding?.viewPager != null) {
                    ViewUtils.hideView(this@ChatPhotoFragment.binding?.viewPager!!)
                }
            }
        }
        // Views are already hidden above, so this return leaves the close without any animation.
        if (this.lastPosition == this.viewModel.currentIndex && this.smoothClose) {
            return
        }
        var imageRect: Rect? = null
        val activity = this.getActivity()
        if (activity != null && activity is ChatActivity) {
            val helper = this.loaderHelper!!
            val msgId = helper.list[this.viewModel.currentIndex].msgId
            val fileId = helper.list[this.viewModel.currentIndex].uiImageInfo.id
            // Asks the chat screen where this message's image sits, to use as one rect of the
            // zoom.
            imageRect = activity.getImageViewRect(msgId, fileId)
        }
        if (imageRect == null || this.viewModel.originBounds == null) {
            ViewAnimations.scaleAndFadeOut(pager, 200L, animListener)
            return
        }
        val originRect = this.viewModel.originBounds
        val helper = this.loaderHelper!!
        val imgWidth = helper.list[this.viewModel.currentIndex].uiImageInfo.width
        val imgHeight = helper.list[this.viewModel.currentIndex].uiImageInfo.height
        // The image's own width and height are passed with the two rects.
        ViewAnimations.zoomBetweenRects(pager, imageRect, originRect!!, imgWidth, imgHeight, 200L, true, animListener)
    }

    fun dismissActionDialog() {
        this.actionDialog?.dismiss()
        this.dialogShowing = false
    }

    fun getCurrentPosition(): Int {
        return this.viewModel.currentIndex
    }

    fun isControlsVisible(): Boolean {
        return this.controlsVisible
    }

    fun isDialogShowing(): Boolean {
        return this.dialogShowing
    }

    /**
     * Works only while controlsVisible is true and the pager exists. It records the current page
     * as lastPosition, syncs the page count and position, shows the root and pager on a black
     * placeholder, and sets the more and download buttons from their flags.
     */
    fun refreshControls() {
        if (
            this.binding?.viewPager != null &&
            this.controlsVisible
        ) {
            this.pagerAdapter!!.notifyDataSetChanged()
            this.lastPosition = this.viewModel.currentIndex
            this.binding?.viewPager?.setPagerCount(this.pagerAdapter!!.getCount())
            this.binding?.viewPager?.setCurrentItem(this.viewModel.currentIndex, false)
            val root = this.binding?.root
            if (root != null) {
                ViewUtils.showView(root)
            }
            val placeholderView = this.binding?.placeholderView
            placeholderView?.setBackgroundColor(Color.argb(255, 0, 0, 0))
            if (this.binding?.placeholderView != null) {
                ViewUtils.showView(this.binding?.placeholderView!!)
            }
            if (this.binding?.viewPager != null) {
                ViewUtils.showView(this.binding?.viewPager!!)
            }
            val moreButton = this.binding?.imageButton
            moreButton?.setVisibility(if (this.moreEnabled) View.VISIBLE else View.GONE)
            val downloadButton = this.binding?.button
            downloadButton?.setVisibility(if (this.shouldShowDownload(this.lastPosition)) View.VISIBLE else View.GONE)
        }
    }

    /**
     * pagerAdapter!! is evaluated only when the pager is not null, because || stops at the first
     * true test.
     */
    fun scrollToPosition(position: Int) {
        if (
            this.binding?.viewPager == null ||
            position >= this.pagerAdapter!!.getCount() ||
            position < 0
        ) {
            return
        }
        this.binding?.viewPager?.setCurrentItem(position, false)
    }

    /**
     * Registers the helper with the image loader under CHAT_PREVIEW; onDestroy unregisters that
     * flag.
     */
    fun setLoaderHelper(helper: ChatPhotoFragmentLoaderHelper) {
        this.loaderHelper = helper
        ImageLoader.getInstance().register(ImageLoader.Flag.CHAT_PREVIEW, helper)
    }

    /**
     * Before the view exists the index is only stored, and onCreateView and instantiateItem use it
     * later.
     */
    fun setCurrentIndex(position: Int) {
        this.viewModel.currentIndex = position
        if (this.binding?.viewPager != null) {
            this.refreshControls()
        }
    }

    /**
     * Also sets moreEnabled, so a setMoreEnabled call must come after this one to override it.
     */
    fun setDownloadEnabled(showDownloadButton: Boolean) {
        this.downloadEnabled = showDownloadButton
        this.moreEnabled = showDownloadButton
    }

    fun setMoreEnabled(showMoreButton: Boolean) {
        this.moreEnabled = showMoreButton
    }

    fun setSmoothClose(smoothClose: Boolean) {
        this.smoothClose = smoothClose
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Handlers are scanned here and cleared in onDestroy, so notifications can arrive while no
        // view exists; the handlers reach views through binding?.
        NotificationCenter.scanHandlers(this)
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Restores first, so a helper rebuilt from saved photos exists before the adapter is
        // created.
        restoreState(savedInstanceState)
        val host = LayoutInflater.from(requireContext())
        this.binding = FragmentChatPhotoBinding.inflate(host)
        // An empty helper keeps the later !! uses and the adapter count working when the host
        // never set one.
        if (loaderHelper == null) {
            loaderHelper = ChatPhotoFragmentLoaderHelper()
        }
        binding?.button?.setOnClickListener { downloadCurrent() }
        binding?.imageButton?.setOnClickListener { onPreviewClick() }
        binding?.viewPager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Shows the in-flight percent when this page's file is downloading, otherwise the
                // download-original label with the button enabled.
                var showDownload = shouldShowDownload(position)
                if (forceShow) showDownload = true
                binding?.button?.visibility = if (showDownload) View.VISIBLE else View.GONE
                if (showDownload) {
                    val imageInfo = loaderHelper!!.list[position]
                    val id = imageInfo.uiImageInfo.id
                    if (downloadProgress.containsKey(id)) {
                        val progress = downloadProgress.get(id)
                        binding?.button?.setText("$progress%")
                        binding?.button?.isEnabled = false
                    } else {
                        binding?.button?.setText(getString(StringRes.downloadOriginal))
                        binding?.button?.isEnabled = true
                    }
                }

                // Keeps the view model, the pager and the helper in agreement on the current
                // index.
                viewModel.currentIndex = position
                binding?.viewPager?.setCurrentIndex(viewModel.currentIndex)
                loaderHelper!!.setNowIndex(viewModel.currentIndex)
            }

            // At rest (offset below 1e-6), pending revocations are processed. A page that settles
            // other than selectedIndex gets its full preview loaded once, through the GIF view for
            // GIF entries.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                scrollOffset = positionOffset
                if (Math.abs(scrollOffset.toDouble()) < 1E-6) {
                    removeRevokedImages()
                }
                if (Math.abs(positionOffset.toDouble()) < 1E-6 && selectedIndex != position) {
                    if (binding?.viewPager != null) {
                        selectedIndex = position
                        val count = binding?.viewPager?.getChildCount()!!
                        var index = 0
                        while (index < count) {
                            val photoView = binding?.viewPager?.getChildAt(index)?.findViewById<AdjustSelfImageView>(IdRes.photoImage)
                            if (photoView != null && photoView.getPosition() == position) {
                                val helper = loaderHelper!!
                                if (helper.list[selectedIndex].uiImageInfo.isGif) {
                                    val gifView = binding?.viewPager?.getChildAt(index)?.findViewById<View>(IdRes.gifImage) as Thumbnail?
                                    val gifFileId = helper.list[position].uiImageInfo.id
                                    loadPreviewInto(gifView, gifFileId)
                                } else {
                                    val fileId = helper.list[position].uiImageInfo.id
                                    loadFullPreviewInto(photoView, fileId)
                                }
                            }
                            ++index
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // All controls start hidden and controlsVisible false, so nothing shows until enterPreview
        // and refreshControls run.
        this.createAdapter()
        binding?.viewPager?.setAdapter(pagerAdapter)
        lastPosition = viewModel.currentIndex
        binding?.placeholderView?.setVisibility(View.GONE)
        if (binding?.button != null) ViewUtils.hideView(binding?.button!!)
        if (binding?.imageButton != null) ViewUtils.hideView(binding?.imageButton!!)
        if (binding?.viewPager != null) ViewUtils.hideView(binding?.viewPager!!)
        controlsVisible = false
        return binding?.root
    }

    /**
     * An empty list just closes. Otherwise the list is handed over through the static
     * ChatPhotoPreviewActivity.list before the preview opens at the current index.
     */
    private fun onPreviewClick() {
        val helper = this.loaderHelper!!
        if (helper.list.size == 0) {
            this.hideControls()
            return
        }
        ChatPhotoPreviewActivity.list = this.loaderHelper!!.list
        AppNavigator.openPhotoPreview(this.getActivity(), this.viewModel.currentIndex, false, 9)
    }

    /**
     * Clears the notification handlers and the CHAT_PREVIEW registration made by setLoaderHelper.
     */
    public override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.clearHandlers(this)
        ImageLoader.getInstance().unregister(ImageLoader.Flag.CHAT_PREVIEW)
    }

    public override fun onDestroyView() {
        // After this, binding and pagerAdapter are null until the next onCreateView.
        binding = null
        pagerAdapter = null
        super.onDestroyView()
    }

    public override fun onResume() {
        super.onResume()
        // The config task is posted to the global executor each time the fragment resumes.
        TaskManager.getGlobalExecutor().post(CommonConfigTask())
        if (this.waterMarkRef != null && this.waterMarkRef!!.get() != null) {
            val previewWater = this.waterMarkRef!!.get() as WaterMarkView
            previewWater.updateWaterMark()
        }
    }

    /**
     * Copies the helper list into the view model, where restoreState reads it back after
     * recreation.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        if (this.loaderHelper != null && this.loaderHelper!!.list != null) {
            this.viewModel.photos = this.loaderHelper!!.list
            super.onSaveInstanceState(outState)
        }
    }

    /**
     * Does nothing while already visible. It clears revocations queued earlier and stores the
     * origin and target rects; hideControls later zooms back to originBounds.
     */
    fun enterPreview(rect: Rect, parentRect: Rect) {
        if (this.controlsVisible) {
            return
        }
        this.pendingMsgIds.clear()
        this.controlsVisible = true
        this.viewModel.originBounds = rect
        this.viewModel.targetBounds = parentRect
    }

    /**
     * Fetches the common configs only when the memo cache has none.
     */
    class CommonConfigTask internal constructor() : Task() {
        override fun run() {
            val accountModel = AppSessionManager.getAccountModel()
            if (accountModel.dataManager.getMemoDao().getCommonConfigCache() == null) {
                AppSessionManager.getAccountModel().getSettingModel().getCommonConfigs()
            }
        }
    }

    companion object
}
