/*
 * Shows background drawable resources in a grid three cells wide, sizes each cell from the screen
 * width, and marks the cell at selectedPosition. A tap passes the cell's position, as a string, to
 * clickListener. The adapter does not update selectedPosition itself, so the caller must set it
 * and rebind.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.widget.RoundedImageView
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes

class BackgroundAdapter(private var context: Context,
                              list: List<Int>?,
                              selectPosition: Int)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() 
{

    private var backgrounds = list

    var selectedPosition = selectPosition

    class BackgroundViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: RoundedImageView = view.findViewById(IdRes.background_image)
        var selectedMark: View = view.findViewById(IdRes.background_selected_mark)
    }

    var clickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val padding = DisplayUtils.dpToPx(context, 6f)
        // For example, on a 1080px-wide screen at 3x density, the padding is 18px and the width is
        // (1080 − 18) / 3 = 354.
        val imageWidth = (DisplayUtils.getScreenWidth(context) - padding) / 3
        // Keep the 1080x1920 aspect ratio of the backgrounds
        val imageHeight = (imageWidth - padding) * 1920 / 1080
        // Continuing the example, the height is (354 − 18) × 1920 / 1080 = 597 after integer
        // truncation, and the cell is 615 tall once the padding is added.
        return BackgroundViewHolder(LayoutInflater.from(context).inflate(LayoutRes.background_item,
                parent, false)).apply {
            (itemView).layoutParams = RecyclerView.LayoutParams(imageWidth, imageHeight + padding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is BackgroundViewHolder) return
        val viewHolder = holder as BackgroundViewHolder?

        viewHolder?.apply {
            // backgrounds is dereferenced without a check, but a null list reports 0 items, so no
            // bind happens in that case.
            imageView.setImageResource(backgrounds!![position])
            selectedMark.visibility = if (position == selectedPosition) View.VISIBLE else View.GONE
        }?.itemView?.apply {
            // The position is stored in the tag and read back at click time, rather than captured
            // in the listener.
            tag = position
            setOnClickListener {
                clickListener?.onItemClick(it.tag.toString())
            }
        }
    }

    override fun getItemCount() = backgrounds?.size ?: 0
}
