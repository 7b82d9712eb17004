/*
 * Keeps an auth token, published through a StateFlow, in step with a boolean flag in the
 * DataStore. On first use, the init block collects the flag. False clears the stored token and
 * publishes null. True publishes any saved token at once, then waits for ApiWrapper's HTTP token,
 * saving and publishing it if it differs. enableFlag and disableFlag write the flag, which drives
 * that collector.
 */
package im.xinda.youdu.sdk.utils

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import app.network.dataStore
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.model.ApiWrapper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map

object TokenHelper {

    /**
     * Stays null until the init collector emits.
     */
    private val mutableTokenStateFlow = MutableStateFlow<String?>(null)
    val tokenStateFlow = mutableTokenStateFlow as StateFlow<String?>

    private val flagKey = booleanPreferencesKey("dslk")
    /**
     * A missing key counts as false, so the first run clears any stored token.
     */
    private val flagFlow = YDApiClient.context.dataStore
        .data.map { it[flagKey] ?: false }

    init {
        // Keeps the stored and published token in step with the flag in the data store.
        CoroutineUtils.launch {
            val context = YDApiClient.context
            // collectLatest cancels work for the previous flag value, so a fetchToken wait still
            // running is dropped when the flag changes.
            flagFlow.collectLatest { flagValue ->
                if (!flagValue) {
                    SecureTokenStore.clearAuthToken(context)
                    mutableTokenStateFlow.emit(null)
                } else {
                    val savedToken = SecureTokenStore.getAuthToken(context)
                    // Publishing the saved token first gives subscribers a token before the fetch
                    // returns.
                    if (savedToken != null) {
                        mutableTokenStateFlow.emit(savedToken)
                    }
                    val fetchedToken = fetchToken()
                    // An equal token is neither saved nor published again.
                    if (savedToken != fetchedToken) {
                        SecureTokenStore.saveAuthToken(fetchedToken, context)
                        mutableTokenStateFlow.emit(fetchedToken)
                    }
                }
            }
        }
    }

    // Polls every 100 ms until a valid, non-empty HTTP token is available.
    suspend fun fetchToken(): String {
        var token = if (ApiWrapper.getInstance().isHttpTokenValid) {
            ApiWrapper.getInstance().httpToken
        } else {
            null
        }
        // Both emptiness and validity are checked again after each read. delay suspends, so
        // cancellation from collectLatest ends the wait.
        while (token.isNullOrEmpty() || !ApiWrapper.getInstance().isHttpTokenValid) {
            delay(100)
            token = if (ApiWrapper.getInstance().isHttpTokenValid) {
                ApiWrapper.getInstance().httpToken
            } else {
                null
            }
        }
        return token
    }

    fun enableFlag(): Job = CoroutineUtils.launch {
        YDApiClient.context.dataStore.edit {
            it[flagKey] = true
        }
    }

    fun disableFlag(): Job = CoroutineUtils.launch {
        val context = YDApiClient.context
        // Clearing before the DataStore write lets subscribers see null without waiting for the
        // flag round trip. The collector then clears once more.
        SecureTokenStore.clearAuthToken(context)
        mutableTokenStateFlow.emit(null)
        context.dataStore.edit {
            it[flagKey] = false
        }
    }
}
