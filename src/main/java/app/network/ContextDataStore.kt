package app.network

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * 通过扩展属性的方式作用于Context对象，创建存储信息的dataStore
 *  共享的Context扩展属性DataStore，确保只有一个DataStore实例属性。
 */
val Context.dataStore: DataStore<Preferences>
        by preferencesDataStore(name = "user_preferences")
