/*
 * Callback interface with two methods that report a view being expanded or collapsed, each
 * returning a Boolean.
 */
package im.xinda.youdu.ui.adapter.base

import android.view.View

interface OnExpandListener{

    fun onExpand(view: View):Boolean
    fun onCollapse(view: View):Boolean
}
