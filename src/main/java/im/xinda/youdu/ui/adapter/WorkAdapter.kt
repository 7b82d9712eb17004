/*
 * Drives a workbench list with an optional banner row above one grid row. The grid row holds three
 * app groups: shortcuts, system apps and user apps. Binding hands the three lists to
 * ListAppGridViewHolder. setEditMode switches the rows between opening apps on click and moving
 * apps between groups on click. A placeholder entry is appended to the shortcuts outside edit mode
 * when showShortcutMore is set. Clicking that placeholder calls back into MainActivity instead of
 * opening an app.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import config.DeviceConfig
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.AppInfo
import im.xinda.youdu.sdk.item.Banner
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.activities.MainActivity
import im.xinda.youdu.ui.adapter.viewholders.BannerViewHolder
import im.xinda.youdu.ui.adapter.viewholders.ListAppGridViewHolder
import app.chat.view.AppNavigator
import im.xinda.youdu.R.string as StringRes

class WorkAdapter(
    private val context: Context,
    var banner: Banner?,
    var shortcutAppInfos: ArrayList<AppInfo>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder> (){

    /**
     * Placeholder entry whose appId "ShortCutMore" is matched in handleItemClick; it is kept out
     * of the shortcuts in edit mode.
     */
    private val shortcutMoreInfo: AppInfo = AppInfo()
    var systemAppInfos: ArrayList<AppInfo>? = null
    var userAppInfos: ArrayList<AppInfo>? = null

    private var editMode: Boolean = false
    var dragging: Boolean = false
    /**
     * When true the banner row is dropped and the grid is the only row, at position 0.
     */
    var showShortcutMore: Boolean = DeviceConfig.isBannerHidden()

    init {
        shortcutMoreInfo.setAppId("ShortCutMore")
        shortcutMoreInfo.setAppType(1003)
        shortcutMoreInfo.setAppName(ResourceUtils.getFormattedString(StringRes.rd))
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is the banner only while showShortcutMore is false; every other row is the
        // grid.
        if(position == 0 && !showShortcutMore){
            return 0
        }
        return 1
    }

    override fun getItemCount(): Int {
        // Counts the grid row alone, or the banner plus the grid.
        return if(showShortcutMore) 1 else 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder{
        when(viewType){
            0 ->{
                return BannerViewHolder.create(context, parent)
            }
            1 ->{
               val viewHolder = ListAppGridViewHolder.create(context, parent)
               viewHolder.itemFloatListener = (object : OnItemFloatListener{
                   override fun onFloatChanged(isFloat: Boolean) {
                       // dragging is the inverse of the reported float state, and isReorderable
                       // reads it.
                       dragging = !isFloat
                   }

               })
               viewHolder.itemLongClickListener = (object :
                   OnItemLongClickListener {
                   override fun onItemLongClick(appId: String) {
                   }
               })
               viewHolder.itemClickListener = OnItemClickListener { appId: String -> handleItemClick(this, appId) }
               return viewHolder
            }
            else ->{
                // Only types 0 and 1 come from getItemViewType, so any other type ends here with
                // an exception.
                throw NullPointerException()
            }
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int){
        if(holder is BannerViewHolder){
            holder.bindBanner(banner)
        }else if(holder is ListAppGridViewHolder){
            holder.isEdit = editMode
            if(!editMode){
                if(shortcutAppInfos == null){
                    // Creates an empty shortcut list so the placeholder can be added even when no
                    // shortcuts were given.
                    shortcutAppInfos = ArrayList()
                }
                // Outside edit mode the placeholder closes the shortcuts while there is no banner row.
                if(showShortcutMore && !shortcutAppInfos!!.contains(shortcutMoreInfo)){
                    shortcutAppInfos!!.add(shortcutMoreInfo)
                }
            }else{
                // In edit mode the placeholder is taken out, so it cannot be moved like a real
                // app.
                shortcutAppInfos?.remove(shortcutMoreInfo)
            }

            // The holder's third group is the shortcut list, the first is the system apps and the
            // second is the user apps.
            holder.thirdGroupItems = shortcutAppInfos
            holder.firstGroupItems = systemAppInfos
            holder.secondGroupItems = userAppInfos

            holder.refresh()
        }
    }

    fun isEditMode(): Boolean = editMode

    fun setEditMode(editMode: Boolean) {
        // Repeating the current mode does nothing, so the collection model is not called again and
        // nothing is rebound.
        if(this.editMode == editMode){
            return
        }
        this.editMode = editMode
        if(this.editMode){
            // Entering edit mode clears the collection model's new-app state before the rows are
            // rebound.
            YDApiClient.getModelManager().getCollectionModel().setHasNewApp(false, false)
        }
        notifyDataSetChanged()
    }

    fun isReorderable() : Boolean{
        return dragging && editMode
    }


    companion object{
        private fun handleItemClick(adapter: WorkAdapter, appId: String?) {
            // While editing and dragging, a click is ignored so that a drag is not also read as a
            // move.
            if(adapter.editMode && adapter.isReorderable()){
                return
            }

            if(appId.equals("ShortCutMore")){
                (adapter.context as MainActivity).onWorkFragmentAction(true)
                return
            }

            if(adapter.editMode){
                // In edit mode a click moves the app between the shortcuts and its own group.
                var addFrom: Int = -1
                // Lists are searched in this order, so an app found in the shortcuts gives addFrom
                // 0 even if it also sits in a group.
                val sources = arrayOf(
                    adapter.shortcutAppInfos, adapter.systemAppInfos, adapter.userAppInfos
                )
                var appInfo: AppInfo? = null
                for(i in 0..2){
                    appInfo = UIModel.findAppInfo(sources[i], appId)
                    if(appInfo != null){
                        addFrom = i
                        break
                    }
                }
                if(addFrom == 0){
                    // A shortcut returns to the system or user group according to isSystem, and
                    // that group is re-sorted.
                    if(appInfo!!.isSystem){
                        adapter.systemAppInfos!!.add(appInfo)
                        adapter.systemAppInfos!!.sort()
                    }else{
                        adapter.userAppInfos!!.add(appInfo)
                        adapter.userAppInfos!!.sort()
                    }
                    adapter.shortcutAppInfos!!.remove(appInfo)
                }else if(addFrom == 1 || addFrom == 2){
                    // An app taken from a group is appended to the shortcuts, marked read, and
                    // removed from its source group; an app found nowhere leaves addFrom at -1 and
                    // nothing moves.
                    adapter.shortcutAppInfos!!.add(appInfo!!)
                    YDApiClient.getModelManager().getCollectionModel().setAppRead(appInfo.appId)
                    sources[addFrom]!!.remove(appInfo)
                }
                adapter.notifyDataSetChanged()
            }else{
                // Outside edit mode only the shortcut list is searched, and a click on an app not
                // found there does nothing.
                var appInfo = UIModel.findAppInfo(adapter.shortcutAppInfos, appId)
                if (appInfo != null) {
                    AppNavigator.openApp(adapter.context, appInfo, null)
                }
            }
        }

    }
}
