/*
 * A FrameLayout that can stand in wherever a Thumbnail target is expected. Its setBitmap takes the
 * bitmap and animation flag and does nothing with them. Its border, size, download and common
 * hooks fall back to Thumbnail's default bodies.
 */
package im.xinda.youdu.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import im.xinda.youdu.sdk.loader.Thumbnail

/**
 * 异步加载View
 */
class AsyLoadingImageView constructor(
        context: Context, attrs: AttributeSet?, defStyle: Int)
    : FrameLayout(context, attrs, defStyle), Thumbnail {

    /**
     * This is the only secondary constructor, taking the context-plus-attributes form used when
     * the view is inflated from layout XML. It passes a defStyle of 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun getUri(): String {
        TODO("not implemented")
    }

    override fun setUri(path: String?) {
        TODO("not implemented")
    }

    override fun setDrawable(drawable: Drawable?) {
        TODO("not implemented")
    }

    override fun setBitmap(bm: Bitmap?, animation: Boolean) {
    }

    override fun setSelect(selected: Boolean) {
        TODO("not implemented")
    }

    /**
     * These use Thumbnail's default bodies unchanged.
     */
    override fun setBorderWidth(width: Int) = super.setBorderWidth(width)

    override fun setBorderColor(color: Int) = super.setBorderColor(color)

    override fun isLarge(): Boolean = super.isLarge()

    override fun onDownloading() = super.onDownloading()

    override fun setCommon(common: Boolean) = super.setCommon(common)

}
