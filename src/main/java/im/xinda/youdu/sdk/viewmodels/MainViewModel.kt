package im.xinda.youdu.sdk.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import im.xinda.youdu.sdk.model.ServerAddressFetcher
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {

    private val repository = ServerAddressFetcher

    fun loadData() {
        // viewModelScope cancels the query when this ViewModel is cleared.
        viewModelScope.launch {
            repository.queryServerListSafe()
        }
    }
}
