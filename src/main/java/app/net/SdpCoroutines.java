/*
 * Turns the callback-style SDP calls of a WebRTC PeerConnection into suspending calls: each method
 * makes a fresh SdpResultAwaiter, hands it to the PeerConnection as the observer, then suspends on
 * it through the given Continuation. The create methods use await to get a result back, while the
 * set methods use awaitVoid because they only signal completion.
 */
package app.net;

import kotlin.coroutines.Continuation;

import livekit.org.webrtc.MediaConstraints;
import livekit.org.webrtc.PeerConnection;
import livekit.org.webrtc.SessionDescription;

public abstract class SdpCoroutines {
    public static final Object createAnswer(PeerConnection peerConnection, MediaConstraints mediaConstraints, Continuation continuation) {
        SdpResultAwaiter sdpResultAwaiter = new SdpResultAwaiter();
        // The awaiter is registered with the operation first and only then awaited; every method
        // here repeats this two-step order with its own awaiter, so results of separate calls stay
        // apart.
        peerConnection.createAnswer(sdpResultAwaiter, mediaConstraints);
        return sdpResultAwaiter.await(continuation);
    }

    public static final Object createOffer(PeerConnection peerConnection, MediaConstraints mediaConstraints, Continuation continuation) {
        SdpResultAwaiter sdpResultAwaiter = new SdpResultAwaiter();
        peerConnection.createOffer(sdpResultAwaiter, mediaConstraints);
        return sdpResultAwaiter.await(continuation);
    }

    public static final Object setRemoteDescription(PeerConnection peerConnection, SessionDescription sessionDescription, Continuation continuation) {
        SdpResultAwaiter sdpResultAwaiter = new SdpResultAwaiter();
        peerConnection.setRemoteDescription(sdpResultAwaiter, sessionDescription);
        return sdpResultAwaiter.awaitVoid(continuation);
    }

    public static final Object setLocalDescription(PeerConnection peerConnection, SessionDescription sessionDescription, Continuation continuation) {
        SdpResultAwaiter sdpResultAwaiter = new SdpResultAwaiter();
        peerConnection.setLocalDescription(sdpResultAwaiter, sessionDescription);
        return sdpResultAwaiter.awaitVoid(continuation);
    }
}
