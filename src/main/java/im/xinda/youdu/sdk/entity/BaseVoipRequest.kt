package im.xinda.youdu.sdk.entity

/**
 * Each request gets a fresh VoipHeader unless a header is passed in.
 */
open class BaseVoipRequest(val header: VoipHeader = VoipHeader())
