/*
 * Carries request ids in an array, which data-class equality compares by reference.
 */
package im.xinda.youdu.sdk.entity

data class ReportAnalyticsUploadedRequest(
    val reqIds: Array<String>,
)
