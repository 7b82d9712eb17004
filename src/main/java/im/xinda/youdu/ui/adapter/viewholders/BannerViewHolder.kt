/*
 * Shows one banner row. The constructor finds the image and title views once, and create inflates
 * item_banner. bindBanner fills the row from a Banner, or from a default when the banner is null.
 * A banner sets the title from appName and loads its image by fileId through ImageLoader; a null
 * banner shows the bundled default picture with no title.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.item.Banner
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.ui.widget.AsyImageView
import im.xinda.youdu.R

class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val container: RelativeLayout
    private val imageView: AsyImageView
    private val titleView: TextView

    init {
        container = view.findViewById<RelativeLayout>(R.id.bannerLayout)
        imageView = view.findViewById<AsyImageView>(R.id.bannerImage)
        titleView = view.findViewById<TextView>(R.id.bannerTitle)
    }

    fun bindBanner(b: Banner?) {
        if (b != null) {
            titleView.text = b.appName
            // Visibility is set in both branches because holders are recycled, so a title hidden
            // for one banner would otherwise stay hidden; an empty or null appName hides it.
            titleView.visibility = if (StringUtils.isEmptyOrNull(b.appName)) View.GONE else View.VISIBLE
            ImageLoader.getInstance().loadBanner(imageView, b.fileId)
        } else {
            // No banner: show the default image without a title
            imageView.setImageResource(R.drawable.banner_default)
            titleView.visibility = View.GONE
        }
    }

    companion object {
        fun create(context: Context, parent: ViewGroup): BannerViewHolder {
            // The layout is inflated without attaching it, so RecyclerView can add the view
            // itself.
            val itemView: View = LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false)
            return BannerViewHolder(itemView)
        }
    }
}
