/*
 * Models a server list reply: a result code, a status, and an optional list of servers whose nodes
 * give host, port and protocol.
 */
package im.xinda.youdu.sdk.entity

data class ServerList(
		val result: Int,
		val list: List<Server>?,
		val status: Status
) {
	data class Status(
			val code: Int,
			val message: String
	)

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
}
