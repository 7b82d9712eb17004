/*
 * A web activity that sets BlacklistManager.refreshing to false when destroyed, before the base
 * onDestroy runs.
 */
package im.xinda.youdu.ui.activities

import androidx.compose.runtime.internal.StabilityInferred
import im.xinda.youdu.sdk.model.BlacklistManager

@StabilityInferred(parameters = 1)
class SupressBlackListCheckWebActivity : WebActivity() {
    override fun onDestroy() {
        BlacklistManager.refreshing.set(false)
        super.onDestroy()
    }
}
