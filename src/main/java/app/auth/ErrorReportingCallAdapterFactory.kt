/*
 * Puts itself in front of whatever call adapter Retrofit would otherwise pick. Any exception
 * thrown while adapting a call is passed to reportError and then rethrown unchanged.
 */
package app.auth

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.Type

class ErrorReportingCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // nextCallAdapter skips this factory, so the delegate comes from the factories after it.
        // Because get never returns null, every return type gets wrapped.
        val delegate = retrofit.nextCallAdapter(this, returnType, annotations) as CallAdapter<Any, Any>
        return ReportingCallAdapter(delegate, this)
    }

    class ReportingCallAdapter(private val delegate: CallAdapter<Any, Any>, private val factory: ErrorReportingCallAdapterFactory) : CallAdapter<Any, Any> {
        override fun responseType(): Type = delegate.responseType()

        /**
         * Only exceptions thrown by adapt itself are seen, not failures of the call once it runs.
         */
        override fun adapt(call: Call<Any>): Any {
            try {
                return delegate.adapt(call)
            } catch (e: Exception) {
                factory.reportError(e)
                throw e
            }
        }
    }

    private fun reportError(e: Exception) {
        // Currently does nothing with the error.
    }
}
