/*
 * Pairs a request id with its report data string.
 */
package im.xinda.youdu.sdk.entity

data class DelegateReportInfo(val req_id: String, val data: String)
