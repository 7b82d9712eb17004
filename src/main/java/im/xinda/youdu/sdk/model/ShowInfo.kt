/*
 * Holds a bitmap icon paired with a display name.
 */
package im.xinda.youdu.sdk.model

import android.graphics.Bitmap

data class ShowInfo(
    val icon: Bitmap,
    val name: String
)
