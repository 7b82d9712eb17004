package voip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import im.xinda.youdu.bridge.IVoIPService;
import im.xinda.youdu.sdk.app.BaseApp;

/**
 * The app's side of VoIP calls, built by the application's component with the application context.
 */
public class VoIPServiceImpl implements IVoIPService {

    private final Context context;

    public VoIPServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * Stops the alert of the call that was ringing, then brings up the calling event just stored:
     * the calling screen over the resumed activity, else (in the background) the call alert's ring
     * and notification, which opens that screen.
     */
    @Override
    public void stopCall() {
        context.startService(alarm("im.xinda.youdu.sdk.ACTION_STOP_ALARM"));
        Activity shown = ((BaseApp) context.getApplicationContext()).getCurrentResumeActivity();
        if (shown != null) {
            shown.startActivity(new Intent().setClassName(context.getPackageName(), "im.xinda.youdu.ui.activities.VoIPCallingActivity"));
        } else {
            context.startService(alarm("im.xinda.youdu.sdk.ACTION_START_ALARM"));
        }
    }

    private Intent alarm(String action) {
        return new Intent(action).setClassName(context.getPackageName(), "im.xinda.youdu.ui.service.CallAlertService");
    }
}
