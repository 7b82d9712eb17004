/*
 * Declares abstract read-only accessors for a track's publishing settings. They cover DTX, the
 * source, the video encoding, the WebRTC degradation preference, the MIME type and the stream id.
 * The class holds no state of its own.
 */
package app.room;

import livekit.org.webrtc.RtpParameters;

import track.TrackSource;

public abstract class PublishOptions {
    public abstract boolean isDtx();
    public abstract TrackSource getSource();
    public abstract VideoEncoding getEncoding();
    public abstract RtpParameters.DegradationPreference getDegradationPreference();
    public abstract String getMimeType();
    public abstract String getStreamId();
}
