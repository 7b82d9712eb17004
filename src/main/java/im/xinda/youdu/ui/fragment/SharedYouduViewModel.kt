/*
 * Loads the server config and builds a knowledge-base link, then merges both into one entry that
 * says whether the knowledge base is enabled and at which URL. prepareResource is the entry point.
 * If a meeting server URL is already cached, it refreshes at once. Otherwise it waits on the
 * server-list flow and refreshes for each non-null list. A refresh launches the config request and
 * the URL build as separate coroutines, and the mediator recomputes the entry whenever either
 * result changes.
 */
package im.xinda.youdu.ui.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import im.xinda.youdu.sdk.entity.ConfigRequest
import im.xinda.youdu.sdk.entity.ConfigResponse
import im.xinda.youdu.sdk.entity.KnowledgeBaseEntry
import im.xinda.youdu.sdk.entity.ServerList
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.network.apiservice.YouduApiService
import im.xinda.youdu.sdk.repository.ConfigRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import server.ServerCache
import server.getServerUrl

class SharedYouduViewModel : ViewModel() {
    private val apiService = YouduApiService.getService()
    private val configRepository = ConfigRepository

    val configResponse = MutableLiveData<ConfigResponse?>()
    val knowledgeUrl = MutableLiveData<String?>()

    private val endpointStore = ServerCache

    // Knowledge base is enabled only when the config allows it and a URL is known
    private val _knowledgeBase = MediatorLiveData<KnowledgeBaseEntry>()
    val knowledgeBase: LiveData<KnowledgeBaseEntry> get() = _knowledgeBase

    /**
     * Seeds a disabled entry so observers get a value before any source emits. Each handler reads
     * the other LiveData's current value, so the entry is right whichever result lands last.
     */
    init {
        _knowledgeBase.value = KnowledgeBaseEntry(
            false,
            null
        )
        _knowledgeBase.addSource(
            configResponse
        ) { value: ConfigResponse? ->
            val url = knowledgeUrl.value
            _knowledgeBase.value = KnowledgeBaseEntry(
                value != null && value.isKnowledgeOn() && !url.isNullOrEmpty(),
                url
            )
        }
        _knowledgeBase.addSource(
            knowledgeUrl
        ) { url: String? ->
            _knowledgeBase.value = KnowledgeBaseEntry(
                configResponse.value != null && configResponse.value!!.isKnowledgeOn() && !url.isNullOrEmpty(),
                url
            )
        }
    }

    private fun refreshAll(){
        fetchConfig();
        fetchKnowledgeBaseUrl()
    }

    /**
     * Returns the Job so callers can wait for or cancel the request. A failure other than
     * cancellation is only logged and leaves configResponse unchanged.
     */
    fun fetchConfig(): Job {
        return viewModelScope.launch {
            try {
                val request = ConfigRequest()
                val response: ConfigResponse? = apiService.getConfig(request)
                configResponse.postValue(response)
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stops when viewModelScope is cleared
                // instead of being logged as an error.
                if (e is CancellationException) {
                    throw e;
                }
                Logger.error(e.message)
            }
        }
    }


    private fun fetchKnowledgeBaseUrl() {
        viewModelScope.launch {
            // A base URL ending in "kb" becomes "kb/ydwiki?token=T", and one ending in "kb/" gets
            // no second slash.
            var urlStr = endpointStore.getServerUrl("sysKnowledge")?.toString()
            if (urlStr != null) {
                if (!urlStr.endsWith("/")) {
                    urlStr += "/"
                }
                // The token is read on the IO dispatcher, then the code resumes on the scope's
                // main dispatcher, which is why knowledgeUrl is set with value rather than
                // postValue.
                val token = withContext(Dispatchers.IO) {
                    YDApiClient.getModelManager().getOtherModel().getIdentifyToken()
                };
                urlStr += ("ydwiki?token=" + token)
                knowledgeUrl.value = urlStr
            } else {
                knowledgeUrl.value = null
            }
            // Only the part before the token is logged, so the token is not written to the log.
            Logger.info("fetchKnowledgeBaseUrl: ${urlStr?.substringBefore("?token=")}")
        }
    }

    fun prepareResource() {
        viewModelScope.launch {
            val serverUrl = endpointStore.getServerUrl("meeting")
            if(serverUrl!=null){
                refreshAll();
            }else{
                // collect keeps running until the flow ends or the scope is cleared, so refreshAll
                // may run once per non-null emission.
                configRepository.getServerList().collect { response: ServerList? ->
                    if (response != null) {
                        Logger.info("prepareResource serverList: $response")
                        refreshAll()
                    } else {
                        Logger.info("prepareResource serverList is null")
                    }
                }
            }
        }
    }

}
