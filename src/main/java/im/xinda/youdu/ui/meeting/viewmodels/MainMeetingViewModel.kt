package im.xinda.youdu.ui.meeting.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import im.xinda.youdu.sdk.entity.MeetingList
import im.xinda.youdu.sdk.repository.MeetingPagingSource
import kotlinx.coroutines.flow.Flow

/**
 * The meeting list of the meetings tab, page by page from the meeting server; refresh() loads it
 * again from the first page.
 */
class MainMeetingViewModel : ViewModel() {
    private var pagingSource: MeetingPagingSource? = null

    private val meetings: Flow<PagingData<MeetingList.Data.Meeting>> =
        Pager(PagingConfig(pageSize = 20)) { MeetingPagingSource().also { pagingSource = it } }
            .flow
            .cachedIn(viewModelScope)

    fun pagingData(): Flow<PagingData<MeetingList.Data.Meeting>> = meetings

    fun refresh() {
        pagingSource?.invalidate()
    }
}
