package im.xinda.youdu.sdk.utils

import com.google.gson.Gson
import im.xinda.youdu.sdk.entity.ErrorResponse
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import app.activity.ResourceIdsGroupL
import retrofit2.Response

object ResponseErrorHandler {
    /**
     * Shows a toast for a failed response, preferring localized text for known error codes.
     */
    fun handleError(response: Response<*>) {
        val errorBody = try {
            // Reading the error body consumes it, so later reads of the same response get nothing.
            Gson().fromJson(response.errorBody()?.string(), ErrorResponse::class.java)
        } catch (e: Exception) {
            Logger.error(e.message)
            null
        }
        // Nothing is shown when the body is empty or cannot be parsed.
        errorBody?.apply {
            with(YDApiClient) {
                when (code) {
                    110001 -> ToastUtils.showToast(context.getString(ResourceIdsGroupL.errorCode110001))
                    110002 -> ToastUtils.showToast(context.getString(ResourceIdsGroupL.errorCode110002))
                    110003 -> ToastUtils.showToast(context.getString(ResourceIdsGroupL.errorCode110003))
                    110103 -> ToastUtils.showToast(context.getString(ResourceIdsGroupL.errorCode110103))
                    110201 -> ToastUtils.showToast(context.getString(ResourceIdsGroupL.errorCode110201))
                    110404 -> ToastUtils.showToast(context.getString(ResourceIdsGroupL.errorCode110404))
                    110405 -> ToastUtils.showToast(context.getString(ResourceIdsGroupL.errorCode110405))
                    110501 -> ToastUtils.showToast(context.getString(ResourceIdsGroupL.errorCode110501))
                    110503 -> ToastUtils.showToast(context.getString(ResourceIdsGroupL.errorCode110503))
                    110504 -> ToastUtils.showToast(context.getString(ResourceIdsGroupL.errorCode110504))
                    110505 -> ToastUtils.showToast(context.getString(ResourceIdsGroupL.errorCode110405))
                    else -> {
                        ToastUtils.showToast(message!!)
                    }
                }
            }
        }
    }
}
