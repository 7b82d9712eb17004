/*
 * Checks through reflection whether an app-op is allowed for this app's own uid and package, and
 * treats any failure as a denial. On first use of the object it also fills a private table that
 * maps permission names to op numbers, and creates a version counter and a lazily built sparse
 * array.
 */
package im.xinda.youdu.ui.utils

import android.app.AppOpsManager
import android.content.Context
import android.util.SparseArray
import androidx.collection.SimpleArrayMap

object AppOpsPermissions {
    @JvmStatic
    fun isOpAllowed(context: Context, op: Int): Boolean {
        // Starts as false, so an exception or a result that is not an Int both count as a denial.
        var allow = false
        try {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val managerClass: Class<out AppOpsManager?> = manager.javaClass
            // Looks up checkOpNoThrow by reflection with an (int, int, String) signature; it
            // returns a mode instead of throwing for an unknown op.
            val method = managerClass.getMethod("checkOpNoThrow", Int::class.java, Int::class.java, String::class.java)
            // Checks the op against this process's uid and this app's package name.
            val result = method.invoke(manager, op, android.os.Process.myUid(), context.packageName)
            if (result is Int) {
                // Only MODE_ALLOWED gives true; the ignored, errored and default modes all give
                // false.
                allow = result == AppOpsManager.MODE_ALLOWED
            }
        } catch (e: Exception) {
            // The stack trace is printed and the method falls through to return false.
            e.printStackTrace()
        }
        return allow
    }

    private var version = 1
    private var appOpCodes: SimpleArrayMap<String, Int?>

    private val lazyOpCodes = lazy {
        SparseArray<Any>()
    }

    init {
        val opCodes = SimpleArrayMap<String, Int?>(8)
        opCodes.put("android.permission.SYSTEM_ALERT_WINDOW", 23)
        opCodes.put("android.permission.WRITE_SETTINGS", 23)
        opCodes.put("android.permission.READ_EXTERNAL_STORAGE", 16)
        opCodes.put("android.permission.READ_CALL_LOG", 16)
        opCodes.put("android.permission.WRITE_CALL_LOG", 16)
        opCodes.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14)
        opCodes.put("android.permission.USE_SIP", 9)
        opCodes.put("android.permission.BODY_SENSORS", 20)
        appOpCodes = opCodes
    }
}
