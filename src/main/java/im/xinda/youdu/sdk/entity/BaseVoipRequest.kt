package im.xinda.youdu.sdk.entity

/**
 * Each request gets a fresh Header unless a header is passed in.
 */
open class BaseVoipRequest(val header: Header = Header())
