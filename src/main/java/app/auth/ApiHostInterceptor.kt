/*
 * Rewrites the scheme, host and port of each outgoing request to those of a server found by the
 * name after "/api/" in its path, leaving path and query as they were. The name, or null when the
 * path has none, goes to getServerUrl, and a null result sends the request unchanged.
 */
package app.auth

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import server.ServerCache
import server.getServerUrl
import java.util.regex.Pattern

class ApiHostInterceptor : Interceptor {
    private val resolver = ServerCache

    private fun extractApiName(url: HttpUrl): String? {
        // Only the first "/api/" segment counts, and only its letters and digits:
        // "/v1/api/user2/list" yields "user2", "/api/user-info" yields "user".
        val matcher = Pattern.compile("/api/([a-zA-Z0-9]+)").matcher(url.encodedPath)
        return if (matcher.find()) matcher.group(1) else null
    }

    private fun resolveUrl(apiName: String?): HttpUrl? {
        return resolver.getServerUrl(apiName)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        val apiName = extractApiName(url)
        val resolvedUrl = resolveUrl(apiName)
        if (resolvedUrl != null) {
            val newUrl = url.newBuilder().scheme(resolvedUrl.scheme)
                .host(resolvedUrl.host)
                .port(resolvedUrl.port)
                .build()
            return chain.proceed(request.newBuilder().url(newUrl).build())
        }
        return chain.proceed(request)
    }
}
