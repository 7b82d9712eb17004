/*
 * Receives migration progress updates and a final success or failure result.
 */
package im.xinda.youdu.sdk.utils

interface MigrationCallback {
	fun onProgress(progress: Int)
	fun onFinished(success: Boolean)
}
