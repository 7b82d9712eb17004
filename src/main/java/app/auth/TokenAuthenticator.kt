/*
 * OkHttp calls authenticate after a challenged response. On a 401 it first tries the refresh
 * token, then a fresh login with the identify token, and returns the original request with the new
 * bearer token. When both fail it clears the stored tokens. @Synchronized makes concurrent 401s on
 * one instance run one at a time.
 */
package app.auth

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.network.apiservice.MeetingAuthApiService
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class TokenAuthenticator : Authenticator {
    private val authApi = MeetingAuthApiService.getService()
    private val tokenStore = TokenStore

    @Synchronized
    override fun authenticate(route: Route?, response: Response): Request? {
        // Returning null tells OkHttp not to retry.
        if (response.code != 401) return null

        // Without a refresh token it gives up here, before trying login and without clearing
        // tokens.
        val refreshToken = tokenStore.refreshToken ?: return null
        try { val r = authApi.refreshAccessToken("Bearer $refreshToken").execute()
            // A null body throws at "!!", is caught, and falls through to login.
            if (r.isSuccessful) { val d = r.body()!!.data
                tokenStore.accessToken = d.accessToken
                tokenStore.refreshToken = d.refreshToken
                // header() replaces the stale Authorization value instead of adding a second one.
                return response.request.newBuilder().header("Authorization", "Bearer ${d.accessToken}").build()
            } } catch (_: Exception) {}

        val identifyToken = YDApiClient.getModelManager().otherModel.identifyToken ?: return null
        try { val r = authApi.login(identifyToken).execute()
            if (r.isSuccessful) { val d = r.body()!!.data
                tokenStore.accessToken = d.accessToken
                tokenStore.refreshToken = d.refreshToken
                return response.request.newBuilder().header("Authorization", "Bearer ${d.accessToken}").build()
            } } catch (ex: Exception) { Logger.error(ex) }

        // Reached only after both refresh and login failed to return a successful response.
        tokenStore.clearTokens()
        return null
    }
}
