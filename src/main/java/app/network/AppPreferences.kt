/*
 * Returns the default_preferences SharedPreferences file from the SDK context, opened with mode 0
 * (private).
 */
package app.network

import android.content.SharedPreferences
import im.xinda.youdu.sdk.impl.YDApiClient

object AppPreferences {
  fun getDefaultPreferences(): SharedPreferences =
    YDApiClient.context.getSharedPreferences("default_preferences", 0)
}
