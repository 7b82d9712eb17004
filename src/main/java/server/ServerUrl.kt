package server

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

fun ServerCache.getServerUrl(serverName: String?): HttpUrl? {
    serverName ?: return null
    val node = getNode(serverName)
    return if (node != null) {
        "${node.proto}://${node.host}:${node.port}".toHttpUrlOrNull()
    } else {
        null
    }
}
