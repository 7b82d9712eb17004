/*
 * Rewrites the scheme, host and port of each outgoing request to a server chosen by service name,
 * and keeps its path and query. intercept takes the name from the URL path and asks resolveBaseUrl
 * for a target. If it gets no name or no valid URL, the request goes on unchanged.
 */
package im.xinda.youdu.sdk.networktmp

import im.xinda.youdu.sdk.model.ApiWrapper
import java.util.regex.Pattern
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

class HostRoutingInterceptor: Interceptor {

    private fun extractServiceName(url: HttpUrl): String? {
        // Example: the path /v3/api/jgdns/service.query yields jgdns. Only the first /api/ segment
        // counts, and the name ends at the first character that is not a letter or digit.
        val matcher = Pattern.compile("/api/([a-zA-Z0-9]+)").matcher(url.encodedPath)
        return if (matcher.find()) {
            return matcher.group(1)
        } else {
            null
        }
    }

    private fun resolveBaseUrl(serviceName: String?): HttpUrl? {
        if (serviceName == null) {
            return null
        }
        // A node in ServerListCache takes priority over the URL from ApiWrapper.
        val node = ServerListCache.getInstance().findNode(serviceName)
        return if (node != null) {
            val url = "${node.proto}://${node.host}:${node.port}"
            // Gives null when the built string is not a valid HTTP URL, and intercept then passes
            // the request through untouched.
            url.toHttpUrlOrNull()
        } else {
            val url = ApiWrapper.getInstance().getServiceUrl(serviceName)
            url!!.toHttpUrlOrNull()
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        
        val serviceName = extractServiceName(url)
        val baseUrl = resolveBaseUrl(serviceName)
        
        if (baseUrl != null) {
            val newUrl = url.newBuilder()
                .scheme(baseUrl.scheme)
                .host(baseUrl.host)
                .port(baseUrl.port)
                .build()
            
            val newRequest = request.newBuilder()
                .url(newUrl)
                .build()
            
            return chain.proceed(newRequest)
        }
        
        return chain.proceed(request)
    }
}
