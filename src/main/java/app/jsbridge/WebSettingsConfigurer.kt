package app.jsbridge

import android.app.Activity
import com.tencent.smtt.sdk.WebSettings

/**
 * Settings every web page of the app runs with: scripts and storage for the web apps and their
 * bridge, location for the location bridge, and pages fitted to the screen.
 */
object WebSettingsConfigurer {
    fun configure(activity: Activity, settings: WebSettings) {
        settings.setJavaScriptEnabled(true)
        settings.setDomStorageEnabled(true)
        settings.setDatabaseEnabled(true)
        settings.setGeolocationEnabled(true)
        settings.setGeolocationDatabasePath(activity.filesDir.path)
        settings.setAllowFileAccess(true)
        settings.setSupportZoom(true)
        settings.setBuiltInZoomControls(true)
        settings.setDisplayZoomControls(false)
        settings.setUseWideViewPort(true)
        settings.setLoadWithOverviewMode(true)
        settings.setDefaultTextEncodingName("utf-8")
    }
}
