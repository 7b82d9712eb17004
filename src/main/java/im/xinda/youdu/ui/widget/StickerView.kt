package im.xinda.youdu.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import im.xinda.youdu.sdk.loader.Thumbnail
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes

/**
 * A sticker preview cell showing a downloaded sticker image or its placeholder.
 */
class StickerView : LinearLayout, Thumbnail {
    /** Image button showing the sticker. */
    lateinit var img: AsyImageButton

    /** Whether the button background may be changed. */
    private var enabled: Boolean = true

    /** File id of the sticker. */
    var fileId: String? = null

    /** Original file id of the sticker. */
    var originalFileId: String? = null

    /** Whether the sticker image is animated GIF content. */
    private var gif: Boolean = false
    private var context: Context? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        gravity = Gravity.CENTER
        // Inflates into this layout first, because sticker_image exists only afterwards. img is
        // therefore set before any other method can run.
        LayoutInflater.from(context).inflate(LayoutRes.sticker_view, this)
        this.context = context
        img = findViewById(IdRes.sticker_image)
    }

    // ---- Button state ----

    fun setButtonEnabled(enable: Boolean) {
        // While this flag is false, setButtonBackgroundDrawable is ignored, so the transparent
        // background set here stays.
        enabled = enable
        img.setClickable(false)
        img.background = ResourceUtils.getDrawable(
            if (enable) DrawableRes.sticker_background else android.R.color.transparent,
        )
    }

    fun setButtonBackgroundDrawable(drawable: Drawable) {
        // A disabled cell keeps the background from setButtonEnabled. The drawable is dropped, not
        // stored for later.
        if (!enabled) {
            return
        }

        img.background = drawable
    }

    // ---- Sticker properties ----

    var isGIF: Boolean
        get() = gif
        set(isGif) {
            gif = isGif
        }

    // ---- Thumbnail interface ----

    override fun setDrawable(drawable: Drawable?) {
        // Thumbnail calls go straight to img, and this view keeps no image or uri state of its
        // own.
        img.setDrawable(drawable)
    }

    override fun setBitmap(
        bitmap: Bitmap?,
        animation: Boolean,
    ) {
        img.setBitmap(bitmap, animation)
    }

    override fun setSelect(isSelect: Boolean) {
        img.setSelect(isSelect)
    }

    override fun setUri(uri: String?) {
        img.setUri(uri)
    }

    override fun getUri(): String {
        return img.getUri()
    }
}
