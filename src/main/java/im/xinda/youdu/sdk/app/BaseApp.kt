package im.xinda.youdu.sdk.app

import android.app.Activity
import android.app.Application

/**
 * The application: it tells which activity is resumed and whether the app is in the foreground.
 */
abstract class BaseApp : Application() {
    abstract fun getCurrentResumeActivity(): Activity?

    abstract fun isAppForeground(): Boolean
}
