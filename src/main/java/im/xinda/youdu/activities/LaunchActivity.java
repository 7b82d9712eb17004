/*
 * Splash screen shown for 1.5 s before a runnable picks the next step; the runnable is chosen by
 * whether the server config is authed. In the authed case the session-load flag is reset and the
 * data manager is fetched first. An authed user with a custom logo sees that logo and the
 * enterprise name, and anyone else sees the default logo. Login notifications set loginSucceeded,
 * FINISH_COMMAND schedules a finish runnable after 0.5 s, and the back key marks backPressed and
 * closes the screen.
 */
package im.xinda.youdu.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.common.SessionLoadState;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.model.ServerConfigManager;
import im.xinda.youdu.utils.DensityUtils;

public class LaunchActivity extends Activity {
    Context context;
    private boolean backPressed;
    private boolean loginSucceeded;
    private boolean pending;
    private ImageView logoView;
    private TextView enterpriseNameView;
    private ImageView defaultLogoView;
    /**
     * Created in the constructor, so it posts to the looper of the thread building the activity.
     */
    private Handler handler;

    public LaunchActivity() {
        this.handler = new Handler();
        this.context = this;
        this.backPressed = false;
        this.loginSucceeded = false;
        this.pending = false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ServerConfigManager.isAuthed()) {
            SessionLoadState.setIsLoadSession(false);
            // Called only for its effect; the returned manager is not kept.
            ModelLocator.getModelMgr().getDataManager();
            this.handler.postDelayed(new LaunchAuthedRunnable(this), 1500L);
        }
        else {
            this.handler.postDelayed(new LaunchUnauthedRunnable(this), 1500L);
        }
        // Handlers are registered right away so login and finish notifications arriving during the
        // 1.5 s delay are received.
        NotificationCenter.scanHandlers(this);
        this.setContentView(R.layout.activity_app_show);
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, which hides the status bar.
        this.getWindow().setFlags(1024, 1024);
        this.setData();
    }

    public void setData() {
        this.logoView = (ImageView)this.findViewById(R.id.logo_roundimageview);
        this.enterpriseNameView = (TextView)this.findViewById(R.id.enterprise_name);
        this.defaultLogoView = (ImageView)this.findViewById(R.id.default_logo);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.logoView.getLayoutParams();
        final RelativeLayout.LayoutParams layoutParams2 = layoutParams;
        // square logo sized relative to the screen width
        final int n = (int)(DensityUtils.getDeviceWidth(this) * 0.28125);
        layoutParams2.height = n;
        layoutParams.width = n;
        this.logoView.setLayoutParams(layoutParams);
        // Set to 1 only when an authed user has a custom logo; it drives the visibility choices
        // below.
        int n2 = 0;
        if (ServerConfigManager.isAuthed()) {
            final Pair<Bitmap, String> appCustomLogo = ModelLocator.getModelMgr().getOtherModel().getAppCustomLogo();
            if (appCustomLogo != null) {
                n2 = 1;
            }
            if (appCustomLogo != null) {
                this.logoView.setImageBitmap((Bitmap) appCustomLogo.first);
                this.enterpriseNameView.setText((CharSequence) appCustomLogo.second);
            }
            if (n2 == 0) {
                // Top margin is 14.6% of the screen height, e.g. 146 * 1920 / 1000 = 280 px. It
                // applies only to authed users without a custom logo; unauthed users keep the
                // layout's margin.
                final int n3 = 146 * DensityUtils.getDeviceHeight(this.context) / 1000;
                ((RelativeLayout.LayoutParams)this.defaultLogoView.getLayoutParams()).setMargins(0, n3, 0, 0);
            }
        }
        // 8 is View.GONE and 0 is View.VISIBLE. Either the default logo shows, or the custom logo
        // and name show, never both.
        this.defaultLogoView.setVisibility((n2 != 0) ? 8 : 0);
        this.logoView.setVisibility((n2 != 0) ? 0 : 8);
        this.enterpriseNameView.setVisibility((n2 != 0) ? 0 : 8);
    }

    @NotificationHandler(name = "FINISH_COMMAND")
    private void onNextActivityPrepare() {
        this.handler.postDelayed(new LaunchFinishRunnable(this), 500L);
    }

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(final Long n) {
        this.loginSucceeded = true;
        // Once login succeeds, this activity's handlers are cleared, so later notifications are no
        // longer delivered to it.
        NotificationCenter.clearHandlers(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @NotificationHandler(name = "kLoginFailNotification")
    private void onLoginFail(final int n, final String s) {
        this.loginSucceeded = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handlers so a destroyed activity is not called by later notifications.
        NotificationCenter.clearHandlers(this);
    }

    @Override
    public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
        boolean b = true;
        // Key code 4 is KeyEvent.KEYCODE_BACK. It is consumed by returning true and closes the
        // splash, while other keys get the default handling.
        if (n == 4) {
            this.backPressed = true;
            this.finish();
        }
        else {
            b = super.onKeyDown(n, keyEvent);
        }
        return b;
    }
}
