package im.xinda.youdu.ui.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import im.xinda.youdu.R

/**
 * Loads a meeting member's avatar (the address the meeting server gives) into an image view; the
 * default head stands in while it loads or when there is none.
 */
object AvatarLoader {
    fun load(view: ImageView, avatar: String) {
        Glide.with(view).load(avatar).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(view)
    }
}
