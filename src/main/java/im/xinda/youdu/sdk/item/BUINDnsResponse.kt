/*
 * Models a DNS reply as a result code and a list of host, port and protocol nodes, all nullable.
 */
package im.xinda.youdu.sdk.item

data class BUINDnsResponse(
    val nodes: List<Node>? = null,
    val result: Int? = null
) {
    data class Node(
        val host: String? = null,
        val port: Int? = null,
        val proto: String? = null
    )
}
