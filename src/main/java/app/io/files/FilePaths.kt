/*
 * Path helpers: nameWithoutExtension cuts the name at its last dot, and resolve appends a relative
 * path to this one, adding a separator only when needed.
 */
package app.io.files

import java.io.File

/**
 * With no '.' in the name this returns the whole name.
 */
fun File.nameWithoutExtension(): String = name.substringBeforeLast('.')

fun File.resolve(relative: File): File {
    // A rooted argument replaces the base entirely.
    if (relative.isRooted()) return relative

    val baseName = path

    when {
        baseName.isEmpty() -> return File(relative.path)
        // For example, with '/' as separator, base "a/" plus "b" gives "a/b", and base "a" gets
        // the separator added, also giving "a/b".
        baseName.last() == File.separatorChar -> return File(baseName + relative.path)
        else -> return File(baseName + File.separatorChar + relative.path)
    }
}

fun File.resolve(relative: String): File = resolve(File(relative))
