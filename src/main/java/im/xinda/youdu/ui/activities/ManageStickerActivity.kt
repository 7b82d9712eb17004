/*
 * Shows the collected stickers in a five-column grid where the user selects items, then deletes
 * them or moves them to the front of the list. The adapter holds both the sticker list and the
 * selected ids, and each item click re-evaluates the bottom buttons. Both actions edit the
 * adapter's list in place with per-item notifications, clear the selection, and pass the list to
 * the collection model's changeSticker.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.StickerInfo
import im.xinda.youdu.ui.adapter.ManageStickerAdapter
import im.xinda.youdu.ui.decorations.GridDecoration
import k3.R

class ManageStickerActivity : BaseActivity(), View.OnClickListener{

    lateinit var recyclerView: RecyclerView

    lateinit var adapter: ManageStickerAdapter

    private lateinit var bottomBar: LinearLayout
    lateinit var move: TextView
    lateinit var delete: TextView

    override fun getContentViewId() = R.layout.activity_manage_sticker

    override fun handleIntent(intent: Intent?) = false

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = getString(R.string.sticker)
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
    }

    override fun findViewsId() {
        recyclerView = findViewById(R.id.rv)
        bottomBar = findViewById(R.id.bottom_bar)
        move = findViewById(R.id.move)
        delete = findViewById(R.id.delete)
    }

    override fun initSecondaryIfOvermuch() {
        updateActionButtons()
    }

    override fun loadDataAndBindListeners() {
        move.setOnClickListener(this)
        delete.setOnClickListener(this)
        recyclerView.layoutManager = GridLayoutManager(this, 5)
        recyclerView.addItemDecoration(GridDecoration())
        recyclerView.setHasFixedSize(true)
        val stickerInfos = YDApiClient.getModelManager().collectionModel.stickerInfos
        adapter = ManageStickerAdapter(this, stickerInfos)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener{ _ -> updateActionButtons() }
    }

    /**
     * Move is enabled only while something is selected; both buttons use G5 then and G4 otherwise,
     * and the delete label shows the count, e.g. 3 for three selected stickers.
     */
    private fun updateActionButtons() {
        val enabled = adapter.getSelectedIds().isNotEmpty()
        move.isEnabled = enabled
        val color = colorOf(if (enabled) R.color.G5 else R.color.G4)
        move.setTextColor(color)
        delete.setTextColor(color)
        if (adapter.getSelectedIds().isEmpty()) {
            delete.text = getString(R.string.batch_delete)
        } else {
            delete.text = getString(R.string.sticker_del_title, adapter.getSelectedIds().size)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.delete -> deleteSelectedStickers()
            R.id.move -> moveSelectedStickers()
        }
    }

    /**
     * Each sticker whose fileId is selected is announced with notifyItemRemoved at its current
     * index before removeAt drops it.
     */
    private fun deleteSelectedStickers(): Boolean {
        val deletedIds = adapter.getSelectedList()
        val all = adapter.getStickerInfos()
        for (id in deletedIds) {
            for (i in all.indices) {
                // all.indices is fixed when the loop starts, so once a removal shortens the list
                // this check stops reads past its end.
                if (i >= all.size) break
                if (id == all[i].fileId) {
                    adapter.notifyItemRemoved(i)
                    all.removeAt(i)
                }
            }
        }
        adapter.getSelectedIds().clear()
        updateActionButtons()
        YDApiClient.getModelManager().collectionModel.changeSticker(all)
        return true
    }

    /**
     * Brings the selected stickers to the front in their existing order by moving the item at
     * sorted positions[i] to index i. For selections at 3 and 7, item 3 goes to 0 and shifts only
     * indices 0 to 2, so item 7 is still at 7 and goes to 1.
     */
    private fun moveSelectedStickers(): Boolean {
        val movedIds = adapter.getSelectedList()
        val positions: MutableList<Int> = ArrayList()
        val all: MutableList<StickerInfo> = adapter.getStickerInfos()
        for (id in movedIds) {
            for (i in all.indices) {
                if (id == all[i].fileId) {
                    positions.add(i)
                }
            }
        }
        adapter.getSelectedIds().clear()
        positions.sort()
        var needRefresh = false
        for (i in 0 until positions.size) {
            // A selection already at its target index is left alone; if all of them are,
            // needRefresh stays false.
            if (positions.elementAt(i) != i) {
                needRefresh = true
                adapter.notifyItemMoved(positions.elementAt(i), i)
                all.add(i, all.removeAt(positions.elementAt(i)))
            }
        }

        val movedCount = positions.size
        // Rebinds the first movedCount rows, 300 ms later when anything moved and at once
        // otherwise.
        recyclerView.handler.postDelayed(
            {
                refreshItemsRange(movedCount)
            }, if (needRefresh) 300L else 0L
        )
        updateActionButtons()
        YDApiClient.getModelManager().collectionModel.changeSticker(all)
        return true
    }

    private fun refreshItemsRange(count: Int) {
        adapter.notifyItemRangeChanged(0, count)
    }
}
