/*
 * Requests one page of meetings; QueryArgs holds the page size and page number.
 */
package im.xinda.youdu.sdk.entity

data class MeetingListRequest(val queryArgs: QueryArgs) {
    data class QueryArgs(val pageSize: Int, val page: Int)
}
