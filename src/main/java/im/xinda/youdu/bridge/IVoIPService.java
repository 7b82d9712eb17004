package im.xinda.youdu.bridge;

/**
 * What the VoIP session logic asks of the app (the singleton from VoIPServiceEntryPoint).
 */
public interface IVoIPService {

    /** Stops the alert (ring and notification) of the call that was ringing. */
    void stopCall();
}
