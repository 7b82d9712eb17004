/*
 * Keeps one authentication token in an EncryptedSharedPreferences file whose keys and values are
 * encrypted under a master key alias. The preferences object is created lazily on first use and
 * then shared. Save, read and clear all go through getPreferences.
 */
package im.xinda.youdu.sdk.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

object SecureTokenStore {

    private const val PREFERENCES_NAME = "secure_app_prefs_v1"
    private const val KEY_AUTH_TOKEN = "auth_token"

    @Volatile
    private var preferencesInstance: SharedPreferences? = null

    /**
     * Evaluated when the object is first initialised; getOrCreate creates the AES-256-GCM key in
     * the Android Keystore if it does not exist yet.
     */
    private val masterKeyAlias: String = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

    /**
     * Double-checked lazy init: the volatile read skips locking once the instance exists. The lock
     * makes concurrent first calls create only one instance. The context is used only by the call
     * that creates it.
     */
    private fun getPreferences(context: Context): SharedPreferences {
        val cached = preferencesInstance
        if (cached != null) {
            return cached
        }

        return synchronized(this) {
            preferencesInstance ?: createPreferences(context).also {
                preferencesInstance = it
            }
        }
    }

    private fun createPreferences(context: Context): SharedPreferences {
        return EncryptedSharedPreferences.create(
            PREFERENCES_NAME,
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    fun saveAuthToken(token: String, context: Context) {
        val preferences = getPreferences(context)
        val editor = preferences.edit()
        editor.putString(KEY_AUTH_TOKEN, token)
        // apply writes to disk asynchronously, but the in-memory value can be read at once.
        editor.apply()
    }

    fun getAuthToken(context: Context): String? {
        val preferences = getPreferences(context)
        // Returns null when no token has been saved or it was cleared.
        return preferences.getString(KEY_AUTH_TOKEN, null)
    }

    fun clearAuthToken(context: Context) {
        val preferences = getPreferences(context)
        val editor = preferences.edit()
        editor.remove(KEY_AUTH_TOKEN)
        editor.apply()
    }
}
