package voip;

import android.content.Context;
import android.content.Intent;

import im.xinda.youdu.bridge.IVoIPService;

/**
 * The app's side of VoIP calls, built by the application's component with the application context.
 */
public class VoIPServiceImpl implements IVoIPService {

    private final Context context;

    public VoIPServiceImpl(Context context) {
        this.context = context;
    }

    /** Tells the call alert service to stop ringing and take its notification down. */
    @Override
    public void stopCall() {
        Intent intent = new Intent("im.xinda.youdu.sdk.ACTION_STOP_ALARM")
                .setClassName(context.getPackageName(), "im.xinda.youdu.ui.service.CallAlertService");
        context.startService(intent);
    }
}
