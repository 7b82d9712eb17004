/*
 * Shows one page of up to eight stickers from a shared list, mapping each page position to a
 * global index in that list. getCount sizes the page, and getView reuses or creates a StickerView.
 * It copies the sticker's file ids and GIF flag onto the view. The first sticker of the whole list
 * gets a fixed drawable, and every other sticker is loaded through ImageLoader.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import im.xinda.youdu.sdk.item.StickerInfo
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.widget.StickerView
import im.xinda.youdu.R

class StickerPageAdapter(
    private val context: Context,
    private val page: Int,
    list: MutableList<StickerInfo>,
) : BaseAdapter(){

    private val stickers: MutableList<StickerInfo> = list

    companion object{
        private const val PAGE_SIZE = 8

        /**
         * Returns a 1-based global index, so page 1, position 2 gives 1*8+2+1 = 11, and getView
         * then reads stickers[10].
         */
        fun toItemId(page: Int, position: Int): Int{
            return page * PAGE_SIZE + position + 1
        }

    }

    override fun getCount(): Int {
        // The last page holds only the remainder: with 19 stickers, page 2 shows min(8, 19-16) = 3
        // items.
        return Math.min(PAGE_SIZE, stickers.size - page * PAGE_SIZE)
    }

    override fun getItem(position: Int): String? {
        return stickers[page * PAGE_SIZE + position].fileId
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: StickerView = if(convertView == null){
            StickerView(context)
        }else{
            convertView as StickerView
        }
        // The view id is the 1-based global index, so every lookup below subtracts one.
        view.id = toItemId(page, position)

        view.fileId = stickers[view.id - 1].fileId
        view.originalFileId = stickers[view.id - 1].originalFileId
        view.isGIF = stickers[view.id - 1].isGif
        // Only page 0, position 0 reaches this branch; it gets a transparent button background and
        // a fixed drawable instead of an image loaded by file id.
        if (view.id == 1) {
            view.setButtonBackgroundDrawable(ResourceUtils.getDrawable(android.R.color.transparent))
            view.setDrawable(ResourceUtils.getDrawable(R.drawable.n0))
        } else {
            view.setButtonBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.u3))
            ImageLoader.getInstance().loadSticker(
                view,
                view.fileId,
                ImageLoader.Flag.Sticker
            )
        }

        return view
    }
}
