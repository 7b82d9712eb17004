/*
 * Supplies the Paging library with meetings fetched from the meeting API one page at a time, keyed
 * by 1-based page numbers. Each load sends the requested load size and page. Any exception,
 * including the one from the non-null assertion on the response, becomes a LoadResult.Error.
 */
package im.xinda.youdu.sdk.repository

import androidx.paging.PagingSource
import androidx.paging.PagingState
import im.xinda.youdu.sdk.entity.MeetingList
import im.xinda.youdu.sdk.entity.MeetingListRequest
import im.xinda.youdu.sdk.network.apiservice.MeetingApiService
import im.xinda.youdu.sdk.utils.ResponseErrorHandler

class MeetingPagingSource : PagingSource<Int, MeetingList.Data.Meeting>() {

    private val meetingApiService: MeetingApiService = MeetingApiService.getService()

    override fun getRefreshKey(state: PagingState<Int, MeetingList.Data.Meeting>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            // Recovers the page number at the anchor. With prevKey 2 the anchor page was 3. With
            // no prevKey and nextKey 4, it was also 3.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MeetingList.Data.Meeting> {
        val page = params.key ?: 1
        return try {
            val response = meetingApiService.getMeetingList(MeetingListRequest(MeetingListRequest.QueryArgs(pageSize = params.loadSize, page = page)))!!
            if (!response.isSuccessful) {
                ResponseErrorHandler.handleError(response)
            }

            // A missing body or missing list counts as an empty page, which makes nextKey null and
            // ends forward paging.
            val meetingList = response.body()?.data?.meetings ?: emptyList()
            LoadResult.Page(
                data = meetingList,
                prevKey = if (page == 1) null else page - 1,
                nextKey = if (meetingList.isEmpty()) null else page + 1
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
