/*
 * Lets the user pick photos, or photos and videos, from device storage and returns the chosen
 * paths to the caller in an activity result built by IntentFactory. The intent extras set the
 * mode, the limit and the labels. When the storage permission callback fires, loadMedia streams
 * batches from ImageInfoLoader into allImages and the per-folder groups in albumImages, and
 * refreshImageList points the grid at the chosen group. Ticks toggle entries in pathList, and cell
 * taps open the gallery with request code 1; onActivityResult folds that gallery's result back
 * into pathList and the grid's marks. The original-quality flag and the album name live in the
 * companion object, so every instance shares them.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper
import im.xinda.youdu.sdk.R as SdkR
import im.xinda.youdu.sdk.lib.utils.FileUtils
import im.xinda.youdu.sdk.loader.ImageInfoLoader
import im.xinda.youdu.sdk.utils.Image
import im.xinda.youdu.sdk.utils.ImageGroup
import im.xinda.youdu.sdk.utils.ViewUtils
import im.xinda.youdu.ui.R
import im.xinda.youdu.ui.adapter.AlbumAdapter
import im.xinda.youdu.ui.adapter.AlbumImageAdapter
import im.xinda.youdu.ui.databinding.ActivityAlbum2Binding
import im.xinda.youdu.ui.utils.IntentFactory
import im.xinda.youdu.ui.utils.ViewAnimations
import im.xinda.youdu.ui.widget.ColorGradButton
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlbumActivity2 : BaseActivity() {
    private lateinit var binding: ActivityAlbum2Binding
    /**
     * Lists the folder groups in the sliding panel. It is rebuilt after each refresh, so new
     * folders and counts appear.
     */
    private var albumListAdapter: AlbumAdapter? = null
    /**
     * True while the folder panel is open. onKeyDown and the backdrop tap check it so that they
     * close the panel instead of leaving.
     */
    private var albumListShown = false
    /**
     * Set by the preview button so that the next gallery result does not scroll the grid. It is
     * cleared at the end of onActivityResult.
     */
    private var skipScroll = false
    private var confirmText: String? = null
    private var gridAdapter: AlbumImageAdapter? = null
    /**
     * Name of the folder the user picked, or null for the all-items group. loadMedia reads it
     * after each batch to choose which group to show.
     */
    private var selectedAlbumKey: String? = null
    /**
     * Size of the shown group at the last refresh. The next refresh of the same group inserts only
     * the items beyond this count.
     */
    private var previousCount = 0
    /**
     * Grid positions that go with the pathList entries. Both lists are passed to the gallery.
     */
    lateinit var pathIndexList: MutableList<Int?>
    /**
     * Selected file paths in the order they were picked. Its size drives the counters and the
     * maxSelect limit.
     */
    lateinit var pathList: MutableList<String?>
    private var toolbarButton: ColorGradButton? = null
    /**
     * Limit on pathList in multi-pick mode, read from the "size" extra. If that extra is missing,
     * the limit is 0 and no tick can add a selection.
     */
    private var maxSelect = 0
    /**
     * Comes from the "mode" extra. When true, one tap returns one path, and the preview, original
     * toggle and toolbar button are hidden.
     */
    private var singlePick = false
    private var showVideo = false


    override fun findViewsId() {
        binding = ActivityAlbum2Binding.bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_album2
    }

    /**
     * Returns true at once if there are no extras, with no field set. Otherwise it returns false.
     */
    override fun handleIntent(intent: Intent): Boolean {
        val bundle = intent.getExtras() ?: return true
        singlePick = bundle.getBoolean("mode")
        maxSelect = bundle.getInt("size")
        confirmText = bundle.getString("confirmText")
        showVideo = bundle.getBoolean("showVideo")
        defaultOriginal = bundle.getBoolean("defaultOriginal", false)

        isOriginal = defaultOriginal
        // -1 matches no panel row, so the first folder tap always passes the check in
        // onAlbumSelected.
        albumIndex = -1

        confirmText =
            if (confirmText == null) getString(R.string.confirm_default) else confirmText
        val label: String = getString(if (showVideo) R.string.all_media else R.string.all_photos)
        allImages.setTitle(label)
        currentImages.setTitle(label)
        // The size is only an initial capacity; both lists start empty.
        pathList = ArrayList(maxSelect)
        pathIndexList = ArrayList(maxSelect)
        return false
    }

    /**
     * Clears any selection and resets the labels and the original flag, then builds the grid. The
     * grid must exist before the first batch, because refreshImageList returns early while
     * gridAdapter is null.
     */
    override fun initSecondaryIfOvermuch() {
        pathList = ArrayList<String?>()
        pathIndexList = ArrayList<Int?>()
        this.updateSelectionCount()
        this.updateSendButton()
        isOriginal = defaultOriginal
        this.initImageGrid()
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = getString(R.string.album_title)
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
    }


    override fun loadDataAndBindListeners() {
        binding.isOriginal.setOnClickListener { v -> onOriginalClick(v) }
        binding.tvOrig.setOnClickListener { v -> onOrigTextClick(v) }
        binding.albumPreview.setOnClickListener { v: View ->
            onPreviewClick(
                v
            )
        }
        binding.secondButton.setOnClickListener { v -> onAlbumTitleClick(v) }
        binding.albumWrap.setOnClickListener { v -> onListBackClick(v) }
        // Links the storage permission to request code 1. pickerCallback loads media when that
        // code comes back.
        PermissionHelper.registerCallback(
            this.pickerCallback,
            PermissionHelper.PERMISSION_STORAGE,
            1,
            true
        )

        // Single-pick mode returns on the first tap, so the preview and original controls are not
        // needed.
        if (singlePick) {
            ViewUtils.hide(binding.tvOrig)
            ViewUtils.hide(binding.isOriginal)
            ViewUtils.hide(binding.albumPreview)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results from the gallery opened with request code 1 are handled. A cancelled
        // gallery leaves the selection unchanged.
        if (requestCode != 1 || resultCode != RESULT_OK) {
            return
        }

        val list = data!!.getStringArrayListExtra("list")
        if (list == null) {
            return
        }

        val send = data.getBooleanExtra("send", false)
        val idx = data.getIntExtra("index", 0)

        // The gallery's list replaces the whole selection. pathIndexList is not touched here.
        pathList = list

        // "send" means the user confirmed inside the gallery, so the activity returns the list at
        // once with the current original flag.
        if (send) {
            setResult(RESULT_OK, IntentFactory.buildPathListIntent(pathList, isOriginal))
            finish()
        } else {
            this.updateSelectionCount()
            this.updateToolbar()

            if (!skipScroll) {
                binding.recyclerView.scrollToPosition(idx)
            }

            // Compares each image in the shown group with the new list and flips only the images
            // that differ, so only changed cells are redrawn. For example, if the gallery dropped
            // one of three picks, one cell is flipped and notified.
            this.lifecycleScope.launch(Dispatchers.Main) {
                for ((i, img) in currentImages.getImages().withIndex()) {
                    var marked = pathList.contains(img.path)
                    if (marked == img.isSelected) {
                        continue
                    }

                    withContext(Dispatchers.Main) {
                        img.isSelected = !img.isSelected
                        gridAdapter?.notifyItemChanged(i)
                    }
                }
            }
        }

        skipScroll = false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.album, menu)
        val confirmItem: MenuItem = menu.findItem(R.id.menuConfirm)
        val actionView: View? = confirmItem.getActionView()
        // The confirm button lives in the menu item's action view.
        toolbarButton = actionView?.findViewById<ColorGradButton?>(R.id.confirmButton)
        // Starts disabled because nothing is selected yet.
        toolbarButton?.setEnabled(false)
        toolbarButton?.setText(confirmText)
        toolbarButton?.setVisibility(if (singlePick) View.GONE else View.VISIBLE)
        toolbarButton?.setOnClickListener { v -> onConfirmClick(v) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes the folder panel first. A repeat event from holding the key is passed on to
        // super instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && this.albumListShown) {
            this.hideAlbumPanel()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow leaves without setting a result.
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }


    private fun hideAlbumPanel() {
        this.albumListShown = false
        // The footer is translucent white (alpha 0xE6) while the panel is closed and opaque white
        // while it is open.
        binding.footerView.setBackgroundColor(Color.argb(0xE6, 0xFF, 0xFF, 0xFF))
        binding.albumListview.setAdapter(albumListAdapter)
        ViewAnimations.fadeOutAndHide(binding.albumWrap, 300)
        ViewAnimations.slideOutToBottomAndHide(binding.albumListview, 300)
    }

    private fun showAlbumPanel() {
        this.albumListShown = true
        // The views are made visible first so that the fade and slide run on shown views.
        ViewUtils.show(binding.albumListview)
        ViewUtils.show(binding.albumWrap)
        binding.footerView.setBackgroundColor(Color.rgb(0xFF, 0xFF, 0xFF))
        ViewAnimations.fadeIn(binding.albumWrap, 300)
        ViewAnimations.slideInFromBottom(binding.albumListview, 300)
    }

    private fun initImageGrid() {
        // The grid starts over allImages. refreshImageList later swaps in another list when the
        // group changes.
        val list: MutableList<Image> = this.allImages.getImages()

        val itemClickListener: (Image, Int) -> Unit = { data, idx ->
            if (singlePick) {
                // In single-pick mode, the tapped path becomes the result and the activity closes.
                val path: String = currentImages.getImage(idx).path
                this.pathList = mutableListOf<String?>(path)
                this.setResult(RESULT_OK, IntentFactory.buildPathListIntent(listOf(currentImages.getImage(idx).path), isOriginal))
                finish()
            } else {//can select

                // Need ensure that pathIndexList content one by one corresponding to pathList
                this.lifecycleScope.launch(Dispatchers.Main) {
                    // Rebuilt by looking up each selected path in the shown group. Paths that are
                    // not found there get no entry.
                    pathIndexList.clear()
                    for (path in pathList) {
                        val index = currentImages.getImages()
                            .indexOfFirst { image -> image.path == path }

                        if (index != -1) {
                            pathIndexList.add(index)
                        }
                    }


                    skipScroll = false
                    var group = ImageGroup()
                    group.addImages(currentImages.getImages())
                    // Opens the gallery on the whole shown group at the tapped position. It passes
                    // maxSelect for both limits, copies of both lists and request code 1.
                    AppNavigator.openGallery(this@AlbumActivity2, group, maxSelect, maxSelect, idx, ArrayList<String?>(pathList), ArrayList<Int?>(pathIndexList), confirmText, false, 1)
                }

            }
        }

        // Toggles the selection of one cell. Deselecting removes the path, and removes the value
        // idx from pathIndexList by element, not by position. Selecting works only while pathList
        // has fewer than maxSelect paths: with maxSelect 9 and nine picks, a tick on a new cell
        // does nothing.
        val tickClickListener = { data: Image, idx: Int ->
            val image = currentImages.getImages().getOrNull(idx)
            if (image != null) {
                if (image.isSelected) {
                    this.pathList.remove(image.path)
                    this.pathIndexList.remove(idx)
                    // When the last pick is removed, the preview button is greyed out and disabled
                    // right away.
                    if (this.pathList.isEmpty()) {
                        if (binding.albumPreview.visibility == View.VISIBLE) {
                            binding.albumPreview.setTextColor(Color.GRAY)
                            binding.albumPreview.isEnabled = false
                        }
                    }
                    this.updateSelectionCount()
                    this.updateToolbar()
                    // The flag is flipped after the lists and labels are updated, and then only
                    // that cell is redrawn.
                    image.isSelected = !image.isSelected
                    gridAdapter?.notifyItemChanged(idx)
                } else if (this.pathList.size < this.maxSelect) {
                    val path: String = image.path

                    this.pathList.add(path)
                    this.pathIndexList.add(idx)
                    this.updateSelectionCount()
                    this.updateToolbar()
                    image.isSelected = !image.isSelected
                    gridAdapter?.notifyItemChanged(idx)
                }
            }
        }

        gridAdapter = AlbumImageAdapter(list, itemClickListener, tickClickListener)
        binding.recyclerView.setAdapter(gridAdapter)
        binding.recyclerView.setLayoutManager(GridLayoutManager(this, 4))
        // The folder panel shows albumImages, which stays empty until the first batch arrives.
        albumListAdapter = AlbumAdapter(this, albumImages)
        binding.albumListview.setAdapter(albumListAdapter)
        binding.albumListview.setOnItemClickListener { parent, view, idx, id -> onAlbumSelected(parent, view, idx, id) }
    }

    /**
     * Points the grid at group c, or adds to it when c is already shown. The work runs on Main, so
     * callers on any dispatcher can use it.
     */
    private suspend fun refreshImageList(c: ImageGroup) {
        if (gridAdapter == null) return

        withContext(Dispatchers.Main) {
            // Same group: only the newly appended items are notified. With previousCount 40 and 60
            // images, 20 items are inserted starting at position 40.
            if (currentImages === c) {
                val inserted = gridAdapter!!.images.size - previousCount
                gridAdapter!!.notifyItemRangeInserted(gridAdapter!!.images.size - inserted, inserted)
            } else {
                currentImages = c
                gridAdapter!!.images = currentImages.getImages()
                gridAdapter!!.notifyDataSetChanged()
                binding.recyclerView.scrollToPosition(0)
            }

            // Saved for the next refresh of the same group, which only adds items.
            previousCount = c.getImages().size
            albumListAdapter = AlbumAdapter(this@AlbumActivity2, albumImages)
            binding.albumListview.setAdapter(albumListAdapter)
        }
    }

    /**
     * Resets the title to the all-items label, then loads in the background.
     */
    private fun loadMedia() {
        albumName = getString(if (showVideo) R.string.all_media else R.string.all_photos)
        binding.secondButton.setText(albumName)

        this.lifecycleScope.launch(Dispatchers.IO) {
            val infoLoader = ImageInfoLoader(this@AlbumActivity2, this@AlbumActivity2)

            // Each emitted batch is appended to allImages and bucketed, then the grid is
            // refreshed, so images appear while loading continues. The grid's list changes on
            // Main, where the grid is built and its adapter is notified.
            val flow: Flow<List<Image>>? = infoLoader.loadMedia(showVideo)
            flow?.collect { images ->
                withContext(Dispatchers.Main) {
                    allImages.addImages(images)

                    for (image in images) {
                        //Parse Path and albmus
                        var name : String? = image.dir

                        // Any path ending in ".mp4" is filed under the video album whatever its
                        // folder. Other items are filed by their directory.
                        if (image.path.endsWith(".mp4")) {
                            name = getString(SdkR.string.album_video)
                        }

                        // A null directory falls back to the other-album label, so the key is
                        // never null. ConcurrentHashMap does not accept null keys.
                        if (name == null) {
                            name = getString(SdkR.string.other_album)
                        }

                        if (albumImages.containsKey(name)) {
                            albumImages.get(name)!!.addImage(image)
                        } else {
                            val group = ImageGroup()
                            group.setTitle(name)
                            group.addImage(image)
                            albumImages.put(name, group)
                        }
                    }

                    // With no folder picked, the all-items group is shown. A picked name not yet
                    // in the map gets a new empty group, which refreshImageList treats as a change
                    // of group.
                    var group: ImageGroup?
                    if (selectedAlbumKey == null) {
                        group = allImages
                    } else {
                        group = albumImages.get(selectedAlbumKey)
                        if (group == null) {
                            group = ImageGroup()
                        }
                    }

                    refreshImageList(group)
                }
            }
        }
    }

    /**
     * Updates the original-quality toggle and its label from pathList and isOriginal. An empty
     * selection forces the flag off. Otherwise the label shows the total size of the selected
     * files: two files of 1 MB and 2 MB give the size text for 3 MB.
     */
    private fun updateSendButton() {
        if (this.pathList.isEmpty()) {
            isOriginal = false
            binding.isOriginal.setImageResource(R.drawable.original_unchecked)
            binding.tvOrig.setText(getString(R.string.original_empty))
            binding.tvOrig.setTextColor(Color.GRAY)
            return
        }

        if (isOriginal) {
            binding.tvOrig.setTextColor(Color.BLACK)
            binding.isOriginal.setImageResource(R.drawable.original_checked)
        } else {
            binding.tvOrig.setTextColor(Color.GRAY)
            binding.isOriginal.setImageResource(R.drawable.original_unchecked)
        }

        var totalSize: Long = 0
        // Each file's length is read separately, so the cost grows with the size of the selection.
        for (path in pathList) {
            val len: Long = FileUtils.getFileLength(path)
            totalSize += len
        }
        binding.tvOrig.setText(getString(R.string.original_size, FileUtils.getFileSizeText(totalSize)))
    }

    /**
     * Enables the preview button only when something is picked. Its label adds the count, so three
     * picks give the send_button text followed by "(3)".
     */
    private fun updateSelectionCount() {
        if (this.pathList.size > 0) {
            binding.albumPreview.setEnabled(true)
            binding.albumPreview.setTextColor(Color.BLACK)
        } else {
            binding.albumPreview.setEnabled(false)
            binding.albumPreview.setTextColor(Color.GRAY)
        }

        var text: String = getString(R.string.send_button)
        if (this.pathList.size > 0) text += "(" + this.pathList.size + ")"
        binding.albumPreview.setText(text)
    }

    /**
     * With three picks and maxSelect 9, the text is confirmText followed by "(3/9)". It also
     * refreshes the original toggle. It uses toolbarButton!!, so onCreateOptionsMenu must have run
     * first.
     */
    private fun updateToolbar() {
        var text: String? = confirmText
        if (this.pathList.size > 0) {
            text += "(" + this.pathList.size + "/" + this.maxSelect + ")"
            toolbarButton!!.isEnabled = true
            updateSendButton()
        } else {
            toolbarButton!!.isEnabled = false
            updateSendButton()
        }
        toolbarButton!!.setText(text)
    }


    /**
     * Flips the shared flag. updateSendButton turns it off again if nothing is picked.
     */
    private fun onOriginalClick(v: View) {
        isOriginal = !isOriginal
        this.updateSendButton()
    }

    /**
     * The label passes taps to the checkbox image, so both toggle the same flag.
     */
    private fun onOrigTextClick(v: View) {
        binding.isOriginal.performClick()
    }

    /**
     * Opens the gallery at the start of a group made only of the selected files, with positions 0
     * to n-1 and both limits set to the selection size. skipScroll keeps the returned index from
     * scrolling the grid.
     */
    private fun onPreviewClick(v: View) {
        this.skipScroll = true

        var group = ImageGroup()
        val image = this.pathList.map { s -> Image(s) }
        group.addImages(image)
        val idList = (0 until group.size()).toList()
        AppNavigator.openGallery(this@AlbumActivity2, group, group.size(), group.size(), 0, ArrayList<String?>(this.pathList), ArrayList<Int?>(idList), confirmText, false, 1)
    }

    private fun onAlbumTitleClick(v: View) {
        this.toggleAlbumPanel()
    }

    private fun onListBackClick(v: View) {
        if (this.albumListShown) {
            this.hideAlbumPanel()
        }
    }

    private fun onConfirmClick(v: View) {
        val intent: Intent = IntentFactory.buildPathListIntent(this.pathList, isOriginal)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Tapping the current row again does nothing. The row's name becomes both the title and the
     * key that loadMedia reads. The !! requires that name to exist in albumImages.
     */
    private fun onAlbumSelected(parent: AdapterView<*>?, view: View?, idx: Int, id: Long) {
        if (idx != albumIndex) {
            albumIndex = idx
            albumName = albumListAdapter?.getName(albumIndex)
            selectedAlbumKey = albumName
            binding.secondButton.setText(albumName)

            // lifecycleScope runs on the main thread by default.
            this.lifecycleScope.launch {
                val group: ImageGroup? = albumImages.get(albumName)
                this@AlbumActivity2.refreshImageList(group!!)
            }
        }
    }

    private fun toggleAlbumPanel() {
        if (this.albumListShown) {
            this.hideAlbumPanel()
        } else {
            this.showAlbumPanel()
        }
    }

    /**
     * Holds every loaded item from all folders.
     */
    private val allImages: ImageGroup = ImageGroup()
    /**
     * The group the grid shows. It starts as a separate empty group, so the first refresh always
     * takes the replace path.
     */
    private var currentImages: ImageGroup = ImageGroup()
    /**
     * Maps each folder title to its group. It is filled on Main as loadMedia batches arrive.
     */
    private val albumImages = ConcurrentHashMap<String?, ImageGroup?>()

    /**
     * Loads media for request code 1 and ignores other codes.
     */
    private val pickerCallback: PermissionHelper.PermissionCallback = object : PermissionHelper.PermissionCallback() {
        override fun getActivity(): BaseActivity? {
            return this@AlbumActivity2
        }

        override fun onPermissionResult(requestCode: Int, granted: Boolean) {
            when (requestCode) {
                1 -> loadMedia()
            }
        }
    }

    companion object {
        /**
         * Has the same value as request code 1, which the gallery and permission calls use as a
         * literal.
         */
        const val AT_GALLERY = 1


        /**
         * Static, so the flag carries over between instances until handleIntent resets it to
         * defaultOriginal.
         */
        private var originalChecked = false

        var isOriginal: Boolean
            get() = originalChecked
            set(b) {
                originalChecked = b
            }

        private var defaultOriginal = false
        val isDefaultOriginal: Boolean
            get() = defaultOriginal

        const val MAX_SELECTED_NUMBER = 9


        /**
         * Shared name of the shown album. loadMedia and onAlbumSelected set it, and allAlbumName
         * reads it.
         */
        private var albumName: String? = null
        private var albumIndex = 0

        val allAlbumName: String?
            get() = albumName
    }
}
