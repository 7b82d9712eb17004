/*
 * Checks whether an app op is allowed for the calling app by calling AppOpsManager.checkOpNoThrow
 * through reflection with the process uid and package name. The companion also holds a table from
 * permission names to integer op codes and a lazily built SparseArray.
 */
package im.xinda.youdu.ui.utils

import android.app.AppOpsManager
import android.content.Context
import android.os.Process
import android.util.SparseArray
import androidx.collection.SimpleArrayMap

abstract class AppOpPermissions  {
    companion object {
        @JvmStatic
        fun isOpAllowed(context: Context, op: Int): Boolean {
            var allow = false
            try {
                val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

                val clazz: Class<*> = appOpsManager.javaClass
                // The method is looked up by name with (int, int, String) parameters. If the
                // service or the method is missing, the exception is caught below and the result
                // stays false.
                val method = clazz.getMethod("checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
                val set = method.invoke(appOpsManager, op, Process.myUid(), context.packageName)
                // Only a boxed 0, which is AppOpsManager.MODE_ALLOWED, gives true. A result of 1,
                // any other mode or null gives false.
                allow = Integer.valueOf(0) == set
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return allow
        }

        private const val initFlag = 1
        private val permissionOpCodes = SimpleArrayMap<String, Int>(8).apply {
            this.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14)
            this.put("android.permission.BODY_SENSORS", 20)
            this.put("android.permission.READ_CALL_LOG", 16)
            this.put("android.permission.READ_EXTERNAL_STORAGE", 16)
            this.put("android.permission.USE_SIP", 9)
            this.put("android.permission.WRITE_CALL_LOG", 16)
            this.put("android.permission.SYSTEM_ALERT_WINDOW", 23)
            this.put("android.permission.WRITE_SETTINGS", 23)
        }

        private val cacheLazy by lazy {
            SparseArray<Any>()
        }
    }
}
