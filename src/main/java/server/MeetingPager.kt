/*
 * Builds a Paging flow of meetings that loads 30 items first and then pages of 10, with no
 * placeholders.
 */
package server

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import im.xinda.youdu.sdk.repository.MeetingPagingSource
import kotlinx.coroutines.flow.Flow

class MeetingPager {
    fun pagedFlow(): Flow<PagingData<*>> {
        // Each call creates a new Pager with its own paging state. The factory makes a fresh
        // MeetingPagingSource each time the source is invalidated.
        return Pager(
            config = PagingConfig(
                pageSize = 10,
                prefetchDistance = 2,
                enablePlaceholders = false,
                initialLoadSize = 30,
            ),
            pagingSourceFactory = { MeetingPagingSource() }
        ).flow
    }

}
