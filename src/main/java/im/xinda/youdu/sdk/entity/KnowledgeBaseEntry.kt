/*
 * Holds a show flag and a URL that may be null.
 */
package im.xinda.youdu.sdk.entity

data class KnowledgeBaseEntry(val show: Boolean, val url: String?)
