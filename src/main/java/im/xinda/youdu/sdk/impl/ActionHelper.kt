/*
 * Defines the callback the host supplies to handle a tap on a ClickableLinkSpan.
 */
package im.xinda.youdu.sdk.impl

import android.content.Context
import android.view.View
import im.xinda.youdu.sdk.utils.ClickableLinkSpan

interface ActionHelper {

    fun onTouchableSpanClick(context: Context, widget: View, span: ClickableLinkSpan)

}
