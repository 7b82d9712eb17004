/*
 * Lists stickers for management with a check mark on each row, and tracks the selection as a set
 * of fileId strings. Binding stores each row's fileId in its container tag and registers the
 * adapter itself as the click handler. onClick reads the tag back, toggles the id in the set,
 * redraws that row's check icon in place and forwards the id to the listener. Callers read the
 * result through getSelectedIds or getSelectedList.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.item.StickerInfo
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.widget.StickerView
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes

class ManageStickerAdapter(
    private val context: Context, private val stickerInfos: MutableList<StickerInfo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    /**
     * Selection is keyed by fileId, not by position, so a row re-bound at a new index keeps its
     * state, and two entries with the same fileId are checked and unchecked together.
     */
    private val selectedIds = HashSet<String>()
    private var listener: OnItemClickListener? = null

    override fun getItemCount(): Int = stickerInfos.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as StickerViewHolder
        val fileId = stickerInfos[position].fileId
        // The icon is recomputed on every bind, because a recycled holder still shows the icon of
        // the row it held before.
        updateCheckState(h.imageView, selectedIds.contains(fileId))

        h.container.setOnClickListener(this)
        // The tag is the only way onClick learns which sticker a tap belongs to, since one
        // listener instance serves every row.
        h.container.tag = fileId

        ImageLoader.getInstance().loadSticker(h.stickerView, fileId, ImageLoader.Flag.Sticker)
    }

    override fun onClick(v: View) {
        if (v.id == IdRes.sticker_container) {
            val fileId = v.tag as String
            // A tapped id already in the set is removed, otherwise it is added. The icon is then
            // refreshed directly on the tapped view without a rebind.
            if (selectedIds.contains(fileId)) {
                selectedIds.remove(fileId)
            } else {
                selectedIds.add(fileId)
            }
            val iv = v.findViewById<ImageView>(IdRes.sticker_check)
            updateCheckState(iv, selectedIds.contains(fileId))
            listener?.onItemClick(fileId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(LayoutRes.item_manage_sticker, parent, false)
        return StickerViewHolder(v)
    }

    /**
     * Returns the adapter's own set, so edits made through it change what the next bind shows.
     * getSelectedList returns an independent copy instead.
     */
    fun getSelectedIds(): HashSet<String> = selectedIds

    fun getSelectedList(): MutableList<String> {
        return selectedIds.toMutableList()
    }

    fun getStickerInfos(): MutableList<StickerInfo> = stickerInfos

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    private fun updateCheckState(img: ImageView, select: Boolean) {
        if (select) {
            img.setImageDrawable(ResourceUtils.getDrawable(DrawableRes.sticker_selected))
        } else {
            img.setImageDrawable(ResourceUtils.getDrawable(DrawableRes.sticker_unselected))
        }
    }

    class StickerViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val stickerView: StickerView = itemView.findViewById<StickerView>(IdRes.sticker_view)
        val imageView: ImageView = itemView.findViewById(IdRes.sticker_check)
        val container: RelativeLayout = itemView.findViewById(IdRes.sticker_container)

        init {
            stickerView.setButtonEnabled(false)
        }
    }
}
