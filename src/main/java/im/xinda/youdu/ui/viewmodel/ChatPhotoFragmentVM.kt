/*
 * Holds photo-viewer state in a ViewModel, so it survives configuration changes.
 */
package im.xinda.youdu.ui.viewmodel

import android.graphics.Rect
import androidx.lifecycle.ViewModel
import im.xinda.youdu.sdk.item.ChatImageInfo

class ChatPhotoFragmentVM : ViewModel() {

    var photos: List<ChatImageInfo> = emptyList()

    /**
     * Position in photos; it is not checked against the list size.
     */
    var currentIndex = 0

    var originBounds: Rect? = null
    var targetBounds: Rect? = null

}
