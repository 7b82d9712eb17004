/*
 * Holds the access and refresh tokens for the whole process, in memory and in shared preferences
 * under keys suffixed with the current account's gid. Each setter updates the field at once and
 * queues the preference write on a single-thread scope, so writes happen off the caller's thread
 * in call order. init runs once, so the in-memory tokens belong to the account that was current
 * then.
 */
package app.auth

import android.content.SharedPreferences
import app.concurrency.ExecutorScopes
import app.network.AppPreferences
import im.xinda.youdu.sdk.impl.YDApiClient
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

object TokenStore {
    private val prefs: SharedPreferences = AppPreferences.getDefaultPreferences()
    private val scope = ExecutorScopes.create(Executors.newSingleThreadExecutor())

    var accessToken: String? = null
        set(value) {
            field = value
            // The key is built when the write runs, so it uses the user ID at that moment. A null
            // value removes the key.
            scope.launch { prefs.edit().putString("access_token_" + currentUserId(), value).apply() }
        }

    var refreshToken: String? = null
        set(value) {
            field = value
            scope.launch { prefs.edit().putString("refresh_token_" + currentUserId(), value).apply() }
        }

    init {
        // Assigning through the setter also queues a write back of the value just read.
        accessToken = prefs.getString("access_token_${currentUserId()}", null)
        refreshToken = prefs.getString("refresh_token_${currentUserId()}", null)
    }

    private fun currentUserId(): String {
        return YDApiClient.getModelManager().ydAccountInfo.gid.toString()
    }

    /**
     * The stored entries are removed and the in-memory accessToken and refreshToken are set to
     * null.
     */
    fun clearTokens() {
        // These removals are applied on the calling thread, and the null assignments below then
        // queue their own removals.
        prefs.edit().remove("access_token_" + currentUserId()).apply()
        prefs.edit().remove("refresh_token_${currentUserId()}").apply()
        accessToken = null
        refreshToken = null
    }
}
