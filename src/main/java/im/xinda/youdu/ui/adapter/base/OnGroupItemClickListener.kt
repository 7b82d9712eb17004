/*
 * Functional interface with one method for clicks that carry the view, a row and a position, so a
 * lambda can implement it.
 */
package im.xinda.youdu.ui.adapter.base

import android.view.View

fun interface OnGroupItemClickListener {

     fun onGroupItemClick(view: View, row: Int, position: Int)

}
