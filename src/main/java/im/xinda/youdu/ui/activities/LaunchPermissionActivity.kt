/*
 * Shows a fixed guide page in a full-screen web view, with the toolbar hidden and the progress bar
 * hooks left empty. Opening the page marks the first launch as done. The page request and loading
 * come from WebActivity.
 */
package im.xinda.youdu.ui.activities

import android.content.Context
import android.content.Intent
import android.view.View
import im.xinda.youdu.sdk.impl.YDApiClient
import uikit.R

class LaunchPermissionActivity : WebActivity() {

    private var device: String? = null

    private val XIAOMI = "xiaomi"
    private val HUAWEI = "huawei"
    private val SAMSUNG = "samsung"
    private val MEIZU = "meizu"

    private val context: Context = this

    public override fun getContentViewId(): Int {
        return R.layout.activity_web
    }

    override fun handleIntent(intent: Intent): Boolean {
        super.handleIntent(intent)
        device = intent.getStringExtra("device")
        mTitle = ""
        isSystemWeb = true
        return false
    }

    override fun loadDataAndBindListeners() {
        toolbar.visibility = View.GONE
        val url = "https://app.example/android_power/index.html"
        init(url)
        // Runs every time the page is opened, not only the first time.
        YDApiClient.getModelManager().collectionModel.setIsFirstLaunch()
    }

    /**
     * These empty overrides keep any progress indicator from appearing while the page loads.
     */
    public override fun showProgressbar() {}

    public override fun stopProgressbar() {}

    override fun onResume() {
        super.onResume()
    }
}
