/*
 * Exposes one boolean preference as a Flow and writes it with setFlag. flow reads the data store's
 * preferences, turns IO read errors into empty preferences and rethrows other errors, then maps
 * each snapshot to the flag value.
 */
package im.xinda.youdu.sdk.utils

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences

import im.xinda.youdu.sdk.impl.YDApiClient

import java.io.IOException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

object DataStoreConfigManager {
	private val context = YDApiClient.getContext()

	/**
	 * When this key is absent from the stored preferences, flow reads it as false.
	 */
	val flagKey = booleanPreferencesKey("kulkv")

	val flow: Flow<Boolean> = getNormalConfigDataStore(context)
		.data
		.catch { exception ->
			// 读取数据发生IO异常时，使用空配置
			if (exception is IOException) {
				emit(emptyPreferences())
			} else {
				throw exception
			}
		}
		.map { preferences ->
			preferences[flagKey] ?: false
		}

	suspend fun setFlag(value: Boolean) {
		getNormalConfigDataStore(context).edit { preferences ->
			preferences[flagKey] = value
		}
	}
}
