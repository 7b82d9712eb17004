/*
 * Starts two separate server-list loads when loadData is called. Both run in viewModelScope, so
 * they are cancelled when the ViewModel is cleared.
 */
package im.xinda.youdu.sdk.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.model.ServerAddressFetcher
import im.xinda.youdu.sdk.networktmp.RetrofitProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {

    private val repository = ServerAddressFetcher

    fun loadData() {
        viewModelScope.launch {
            repository.queryServerListSafe()
        }
        // The list for RetrofitProvider's clients (ServerListCache); fetchServerList blocks its thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The account's buin is sent as a string. A failure is only logged, so it leaves
                // the first load untouched.
                RetrofitProvider.fetchServerList(YDApiClient.modelManager.ydAccountInfo.buin.toString())
            } catch (e: Exception) {
                Logger.error("fetchServerList error: $e")
            }
        }
    }
}
