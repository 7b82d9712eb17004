/*
 * Declares the host's upgrade check and APK download hook.
 */
package im.xinda.youdu.sdk.impl

interface UpgradeImpl {

    fun checkUpgrade()

    fun onDownloadApk(url: String?, shaSum: String?)

}
