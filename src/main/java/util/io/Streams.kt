/*
 * Copies an input stream to an output stream until read returns -1 and returns the byte count;
 * neither stream is closed.
 */
package util.io

import java.io.InputStream
import java.io.OutputStream

fun InputStream.copyStream(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var bytes: Long = 0
    val buff = ByteArray(bufferSize)
    var len = read(buff)
    while (len >= 0) {
        out.write(buff, 0, len)
        bytes += len
        len = read(buff)
    }
    return bytes
}
