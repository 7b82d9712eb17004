package im.xinda.youdu.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import im.xinda.youdu.sdk.utils.DataStoreConfigManager
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.sdk.utils.ViewUtils
import im.xinda.youdu.ui.widget.MoreView
import im.xinda.youdu.ui.widget.RedDotView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.string as StringRes

/**
 * drawableIds and tags are parallel by position. tags needs at least as many entries as
 * drawableIds.
 */
class MoreAdapter2(
    private val context: Context,
    private val moreStyle: Int,
    drawableIds: MutableList<Int?>,
    private val tags: MutableList<String?>,
) : BaseAdapter() {

    private val drawables = mutableListOf<Drawable>()
    private val viewsByPosition: MutableMap<Int, MoreView> = LinkedHashMap()
    private val collectors: MutableMap<MoreView, Job> = LinkedHashMap()

    init {
        drawableIds.forEach(){
            // Drawables are resolved once, at construction. A null id throws.
            this.drawables.add(ResourceUtils.getDrawable(it!!))
        }
    }

    override fun getCount() = drawables.size

    override fun getItem(position: Int): Any? = null

    override fun getItemId(position: Int) = position.toLong()



    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup) : View{
        val view: MoreView = if(convertView == null){
            // The position given here stays with the view when it is recycled for another
            // position. Only the drawable and tag are rebound below.
            MoreView(context, moreStyle, position).apply {
                // -1 is MATCH_PARENT for both width and height.
                layoutParams = AbsListView.LayoutParams(-1, -1)
            }
        }else{
            convertView as MoreView
        }

        view.setImageDrawable(drawables[position])
        view.tag = tags[position]
        viewsByPosition[position] = view
        // A rebound view drops the collector of the row it showed before, so each view has one.
        collectors.remove(view)?.cancel()

        // String?.equals returns false for a null tag, so untagged entries get no red dot.
        if(tags[position].equals(context.getString(StringRes.Of))){
            // Keeps the red dot of this entry in sync with the stored flag.
            (context as? AppCompatActivity)?.lifecycleScope?.launch {
                // Collection runs in the activity's lifecycleScope and ends when the view is bound
                // again or the activity is destroyed. A context that is not an AppCompatActivity
                // launches nothing.
                DataStoreConfigManager.flow.collect{
                    // A view without this red dot id is left unchanged. True shows the dot and
                    // false hides it.
                    view.findViewById<RedDotView>(IdRes.ii)?.run {
                        if(it){
                            ViewUtils.show(this)
                        }else{
                            ViewUtils.hide(this)
                        }
                    }
                }
            }?.let { collectors[view] = it }
        }
        return view

    }




}
