/*
 * Stores a server list as a JSON string under one Preferences DataStore key, and exposes that same
 * key back as a flow of parsed server lists.
 */
package im.xinda.youdu.sdk.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.network.dataStore
import com.google.gson.Gson
import im.xinda.youdu.sdk.entity.ServerList
import im.xinda.youdu.sdk.impl.YDApiClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

object ConfigRepository {

    private val dataStore: DataStore<Preferences> = YDApiClient.context.dataStore

    private val serverListKey = stringPreferencesKey("server_list")

    fun getServerList(): Flow<ServerList?> = dataStore.data
        .map { preferences ->
            preferences[serverListKey]?.takeIf { it.isNotEmpty() }?.apply {
                return@map Gson().fromJson(this, ServerList::class.java)
            }
            null
        }

    suspend fun saveServerList(list: ServerList) {
        dataStore.edit { preferences ->
            preferences[serverListKey] = Gson().toJson(list)
        }
    }
}
