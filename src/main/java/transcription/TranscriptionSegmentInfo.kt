/*
 * Holds one transcription segment with epoch-millisecond timestamps, both of which default to the
 * construction time. Equality compares all six fields, while the hash uses only id. This stays
 * consistent because equal objects always share an id.
 */
package transcription

import java.util.Date

class TranscriptionSegmentInfo(
    private val id: String,
    private val text: String,
    private val language: String,
    private val isFinal: Boolean,
    private val firstReceivedTime: Long = Date().time,
    private val lastReceivedTime: Long = Date().time
) {

    fun isFinal() = isFinal

    fun getFirstReceivedTime() = firstReceivedTime

    fun getId() = id

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TranscriptionSegmentInfo) return false

        if (id != other.id) return false
        if (text != other.text) return false
        if (language != other.language) return false
        if (isFinal != other.isFinal) return false
        if (firstReceivedTime != other.firstReceivedTime) return false
        if (lastReceivedTime != other.lastReceivedTime) return false

        return true
    }

    /**
     * Segments with the same id but different text or times share a hash but stay unequal, so a
     * hash set can hold several versions of one id.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "TranscriptionSegment(id=$id, text=$text, language=$language, final=$isFinal, firstReceivedTime=$firstReceivedTime, lastReceivedTime=$lastReceivedTime)"
    }
}
