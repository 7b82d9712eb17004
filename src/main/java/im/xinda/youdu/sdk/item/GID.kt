package im.xinda.youdu.sdk.item

/** A user's global id. */
typealias GID = Long
