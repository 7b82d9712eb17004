/*
 * Turns a failed Retrofit response into a toast. The error body is parsed with Gson into an
 * ErrorResponse. Eleven known codes are mapped to localized string resources, and any other code
 * shows the server's own message. If parsing throws, the error is logged and no toast appears.
 */
package im.xinda.youdu.sdk.utils

import com.google.gson.Gson
import im.xinda.youdu.sdk.entity.ErrorResponse
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.R.string as ResourceIdsGroupL
import retrofit2.Response

object ResponseErrorHandler {
    fun handleError(response: Response<*>) {
        val errorBody = try {
            // The body can be read only once. A missing body gives null through the safe call, and
            // Gson returns null for null input. Either way nothing is shown, while malformed JSON
            // throws and is caught below.
            Gson().fromJson(response.errorBody()?.string(), ErrorResponse::class.java)
        } catch (e: Exception) {
            Logger.error(e.message)
            null
        }
        errorBody?.apply {
            with(YDApiClient) {
                // Listed codes show app text from the context and ignore the server message.
                when (code) {
                    110001 -> ToastHelper.showToast(context.getString(ResourceIdsGroupL.errorCode110001))
                    110002 -> ToastHelper.showToast(context.getString(ResourceIdsGroupL.errorCode110002))
                    110003 -> ToastHelper.showToast(context.getString(ResourceIdsGroupL.errorCode110003))
                    110103 -> ToastHelper.showToast(context.getString(ResourceIdsGroupL.errorCode110103))
                    110201 -> ToastHelper.showToast(context.getString(ResourceIdsGroupL.errorCode110201))
                    110404 -> ToastHelper.showToast(context.getString(ResourceIdsGroupL.errorCode110404))
                    110405 -> ToastHelper.showToast(context.getString(ResourceIdsGroupL.errorCode110405))
                    110501 -> ToastHelper.showToast(context.getString(ResourceIdsGroupL.errorCode110501))
                    110503 -> ToastHelper.showToast(context.getString(ResourceIdsGroupL.errorCode110503))
                    110504 -> ToastHelper.showToast(context.getString(ResourceIdsGroupL.errorCode110504))
                    110505 -> ToastHelper.showToast(context.getString(ResourceIdsGroupL.errorCode110505))
                    else -> {
                        // Unlisted codes show the server message only when it is non-null.
                        message?.let { ToastHelper.showToast(it) }
                    }
                }
            }
        }
    }
}
