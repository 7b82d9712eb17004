package im.xinda.youdu.bridge;

/**
 * What the VoIP session logic asks of the app (the singleton from VoIPServiceEntryPoint).
 */
public interface IVoIPService {

    /** A new calling event is stored: stops the alert of the call that was ringing and brings up the new one. */
    void stopCall();
}
