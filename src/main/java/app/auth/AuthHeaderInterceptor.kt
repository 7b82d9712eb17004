/*
 * Adds a bearer access token to each request. When TokenStore holds none, it first logs in with
 * the SDK's identify token and stores the returned access and refresh tokens for later requests.
 */
package app.auth

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.network.apiservice.MeetingAuthApiService
import okhttp3.Interceptor
import okhttp3.Response

class AuthHeaderInterceptor : Interceptor {
    private val authApi = MeetingAuthApiService.getService()
    private val tokenStore = TokenStore

    override fun intercept(chain: Interceptor.Chain): Response {
        var access = tokenStore.accessToken
        // Any exception from the login call is swallowed, so the request still proceeds, just
        // without a token.
        try { if (access.isNullOrEmpty()) {
                val identifyToken = YDApiClient.getModelManager().otherModel.identifyToken
                    ?: return chain.proceed(chain.request())
                val r = authApi.login("Bearer $identifyToken").execute()
                // A failed response or a missing data body leaves access empty, which leads to the
                // unauthenticated path below.
                if (r.isSuccessful) {
                    val d = r.body()?.data
                    if (d != null) {
                        tokenStore.accessToken = d.accessToken
                        tokenStore.refreshToken = d.refreshToken
                        access = d.accessToken
                    }
                }
            } } catch (_: Exception) {}

        // addHeader appends, so an Authorization header already on the request is kept. If login
        // failed, the request goes out without an Authorization header.
        if (access.isNullOrEmpty()) return chain.proceed(chain.request())
        val req = chain.request().newBuilder().addHeader("Authorization", "Bearer $access").build()
        return chain.proceed(req)
    }
}
