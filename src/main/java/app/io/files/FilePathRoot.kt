package app.io.files

import java.io.File

fun File.isRooted(): Boolean = path.rootLength > 0

// Length of the root prefix: a leading separator, a UNC "\\server\share\" prefix or a drive prefix.
private val String.rootLength: Int
    get() {
        val sep = File.separatorChar
        val index = indexOf(sep, 0)
        if (index == 0) {
            // A single leading separator, not followed by another, is a root of length 1.
            if (length <= 1 || this[1] != sep) return 1
            val nextIndex = indexOf(sep, 2)
            if (nextIndex < 0) return 1
            val thirdIndex = indexOf(sep, nextIndex + 1)
            // A UNC prefix with no separator after the share makes the whole path the root.
            if (thirdIndex < 0) return length
            return thirdIndex + 1
        }
        // A drive prefix such as "C:" followed by a separator includes that separator.
        if (index > 0 && this[index - 1] == ':') return index + 1
        if (index == -1 && endsWith(':')) return length
        return 0
    }
