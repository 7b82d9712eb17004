/*
 * Exposes one preferences DataStore named "normal_config"; the top-level delegate creates it once,
 * and every caller gets that same instance.
 */
package im.xinda.youdu.sdk.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.dataStore: DataStore<Preferences> by preferencesDataStore("normal_config")

fun getNormalConfigDataStore(context: Context): DataStore<Preferences> = context.dataStore
