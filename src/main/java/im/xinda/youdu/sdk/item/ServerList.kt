/*
 * Immutable nested data classes hold a result code, a status code with message, and named servers,
 * each listing nodes of host, port and protocol.
 */
package im.xinda.youdu.sdk.item

data class ServerList(
        val result: Int,
        val list: List<Server>,
        val status: Status
) {
    data class Server(
            val name: String,
            val nodes: List<Node>
    ) {
        data class Node(
                val host: String,
                val port: Int,
                val proto: String
        )
    }

    data class Status(
            val code: Int,
            val message: String
    )
}
