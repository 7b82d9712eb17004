package im.xinda.youdu.ui.viewmodel

import android.graphics.Rect
import androidx.lifecycle.ViewModel

/**
 * Held in a ViewModel so these values survive configuration changes.
 */
class ChatPhotoFragmentVM : ViewModel() {

    var photos: List<Any> = emptyList()

    var currentIndex = 0

    /**
     * Both bounds stay null until assigned.
     */
    var originBounds: Rect? = null
    var targetBounds: Rect? = null

}
