/*
 * Builds "from -> to: body" text and leaves out each null part, so a, null, x gives "a: x".
 */
package util.io

import java.io.File

fun message(from: File, to: File?, body: String?): String = buildMessage(from, to, body)

private fun buildMessage(from: File, to: File?, body: String?): String {
    val buff = StringBuilder(from.toString())
    to?.also { buff.append(" -> $it") }
    body?.also { buff.append(": $it") }
    return buff.toString()
}
