/*
 * Builds Handler-backed dispatchers for the main thread or any given looper. MAIN is built once,
 * when the object is first used, by wrapping an async Handler on the main looper in
 * HandlerContext. createHandler chooses how to get an async Handler based on the API level.
 */
package app.exception

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainDispatchers {
    @JvmField
    val MAIN: HandlerDispatcher? = try {
        HandlerContext(createHandler(Looper.getMainLooper(), true))
    } catch (e: Throwable) {
        null
    }

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler = when {
        // On API 28 and later, Handler.createAsync is called by reflection.
        async && Build.VERSION.SDK_INT >= 28 -> Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            .invoke(null, looper) as Handler
        async -> try {
            // Below API 28, the three-argument constructor is tried with async set to true.
            Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
                .newInstance(looper, null, true)
        } catch (e: NoSuchMethodException) {
            // Async constructor absent: fall back to a plain Handler.
            Handler(looper)
        }
        else -> Handler(looper)
    }

    @JvmStatic
    fun createDispatcher(handler: Handler, name: String): HandlerDispatcher = HandlerContext(handler, name)

    @Volatile
    private var choreographer: Choreographer? = null
}
