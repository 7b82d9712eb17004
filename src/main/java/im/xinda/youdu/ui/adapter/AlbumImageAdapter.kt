/*
 * Shows album images in a grid, four square cells across the screen width, with Glide loading each
 * image's path into the top view, center-cropped. Whether a cell is selected comes only from the
 * item's isSelected flag: selected cells get a translucent white tint and the ticked icon. Taps on
 * the cell and on the tick are passed to the two callbacks with the item and its bound position.
 * The adapter never changes isSelected itself, so the caller must update the flag and notify the
 * adapter to redraw.
 */
package im.xinda.youdu.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import im.xinda.youdu.sdk.utils.Image
import im.xinda.youdu.sdk.utils.ViewUtils
import im.xinda.youdu.ui.databinding.AlbumImageItem2Binding
import im.xinda.youdu.R.drawable as DrawableRes

class AlbumImageAdapter(data: List<Image>,
                    private val onImageClick: (Image, Int) -> Unit,
                    private val onTickClick: (Image, Int) -> Unit)
    : RecyclerView.Adapter<AlbumImageAdapter.ViewHolder>() {

    var images = data

    /**
     * Alpha 125 of 255 puts a roughly half-opaque white wash over a selected image.
     */
    private val selectedTint = Color.argb(125, 255, 255, 255)

    // 生命/控件周期
    // ------------------------------------------------------------------------

    class ViewHolder(val binding: AlbumImageItem2Binding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The dp division is an integer division done before conversion, so a 411dp-wide screen
        // gives 102dp per cell and any remainder is left unused.
        val width = ViewUtils.dpToPx(parent.context.resources.configuration.screenWidthDp / 4)
        return ViewHolder(AlbumImageItem2Binding.inflate(LayoutInflater.from(parent.context), parent, false)).apply {
            binding.root.run {
                layoutParams = layoutParams.apply {
                    height = width.toInt()
                    this.width = width.toInt()
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = images[position]
        holder.binding.apply {
            val screenWidthDp = root.context.resources.configuration.screenWidthDp
            if (item.isSelected) {
                topImage.setColorFilter(selectedTint)
                middleImage.setImageResource(DrawableRes.album_selected_tick)
            } else {
                // The tint is cleared explicitly because holders are recycled, and a cell reused
                // from a selected item would otherwise stay tinted.
                topImage.colorFilter = null
                middleImage.setImageResource(DrawableRes.album_unselected_tick)
            }

            Glide.with(holder.itemView.context)
                    .load(item.path)
                    .centerCrop().into(topImage)

            // The position passed to both callbacks is the one captured at this bind.
            root.setOnClickListener { onImageClick(item, position) }

            middleImage.setOnClickListener { onTickClick(item, position) }
        }
    }

    override fun getItemCount() = images.size

    /**
     * The id comes from the Image's hashCode, so two images with equal hash codes get the same id.
     */
    override fun getItemId(position: Int) = images[position].hashCode().toLong()
}
