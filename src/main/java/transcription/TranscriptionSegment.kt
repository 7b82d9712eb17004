/*
 * Converts a LiveKit segment; lastReceivedTime defaults to the current time.
 */
package transcription

import livekit.LivekitModels.TranscriptionSegment

fun TranscriptionSegment.toSegmentInfo(firstReceivedTime: Long): TranscriptionSegmentInfo {
    return TranscriptionSegmentInfo(id, text, language, final, firstReceivedTime)
}
