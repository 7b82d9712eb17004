/*
 * Carries sessionId, gid, msgId and content for an event, with type defaulting to At.
 */
package im.xinda.youdu.sdk.item

class ImmediateEventInfo {
    lateinit var sessionId: String
    var gid: Long = 0
    var msgId: Long = 0
    lateinit var content: String
    var type = Type.At

    enum class Type {
        At, Reference, Online
    }
}
