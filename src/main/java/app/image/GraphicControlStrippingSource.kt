/*
 * Passes a byte stream through and rewrites the two-byte delay that follows each occurrence of a
 * fixed four-byte marker when that delay is below 2. Bytes are read ahead from upstream into a
 * private buffer. Each read finds the marker in that buffer, forwards everything up to and
 * including the marker, patches the fields after it in the sink, and then forwards the rest up to
 * the requested count.
 */
package app.image

import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.decodeHex
import okio.ForwardingSource
import okio.Source

class GraphicControlStrippingSource(source: Source) : ForwardingSource(source) {
    private val buffer = Buffer()

    override fun read(sink: Buffer, byteCount: Long): Long {
        request(byteCount)
        if (buffer.size == 0L) {
            return if (byteCount == 0L) 0 else -1
        }
        var totalRead = 0L
        var graphicControl: Long
        while (true) {
            graphicControl = indexOf(graphicControlMarker)
            if (graphicControl == -1L) break
            totalRead += readFromBuffer(sink, graphicControl + 4)
            // Five bytes past the marker are needed, with the last one zero. The delay is
            // little-endian at offsets 1 and 2: bytes 01 00 give 1, which is below 2, so the sink
            // gets byte 0 unchanged followed by 0A 00, a delay of 10.
            if (request(5) && buffer[4] == 0x00.toByte()) {
                val delayCentiseconds = (buffer[2].toInt() and 0xff shl 8) or (buffer[1].toInt() and 0xff)
                if (delayCentiseconds < 2) { // If the delay is faster than 2 centiseconds ...
                    sink.writeByte(buffer[0].toInt())
                    sink.writeByte(0x0A)
                    sink.writeByte(0x00)
                    buffer.skip(3)
                }
            }
        }
        if (totalRead < byteCount) {
            totalRead += readFromBuffer(sink, byteCount - totalRead)
        }
        return if (totalRead != 0L) totalRead else -1
    }

    private fun readFromBuffer(sink: Buffer, byteCount: Long): Long {
        return buffer.read(sink, byteCount).coerceAtLeast(0)
    }

    private fun indexOf(bytes: ByteString): Long {
        var fromIndex = -1L
        while (true) {
            fromIndex = buffer.indexOf(bytes[0], fromIndex + 1)
            if (fromIndex == -1L || (request(fromIndex + bytes.size) && buffer.rangeEquals(
                    fromIndex,
                    bytes
                ))
            ) {
                return fromIndex
            }
        }
    }

    /**
     * Tops the buffer up from upstream and returns true only when one upstream read supplied every
     * missing byte.
     */
    private fun request(byteCount: Long): Boolean {
        return if (buffer.size >= byteCount) {
            true
        } else {
            val needed = byteCount - buffer.size
            val read = super.read(buffer, needed)
            read == needed
        }
    }

    private companion object {
        private val graphicControlMarker = "0021F904".decodeHex()
    }
}
