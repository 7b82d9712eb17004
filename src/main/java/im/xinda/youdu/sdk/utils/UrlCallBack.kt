/*
 * Declares UrlCallBack, an empty interface with no members.
 */
package im.xinda.youdu.sdk.utils

interface UrlCallBack
