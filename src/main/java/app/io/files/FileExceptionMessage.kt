/*
 * Formats exception text as "file -> other: reason", leaving out the arrow part when other is null
 * and the colon part when reason is null.
 */
package app.io.files

import java.io.File

fun exceptionMessage(file: File, other: File?, reason: String?): String = buildMessage(file, other, reason)

private fun buildMessage(file: File, other: File?, reason: String?): String {
    val sb = StringBuilder(file.toString())
    if (other != null) sb.append(" -> $other")
    if (reason != null) sb.append(": $reason")
    return sb.toString()
}
