/*
 * Has the user type a six-character offline password twice and stores it once both entries match.
 * A text watcher on the single input field drives the whole flow. The first full entry is kept in
 * firstPsw and the field is cleared for confirmation. A matching second entry is saved through the
 * collection model, and the screen returns RESULT_OK and posts kNewOfflinePassword before
 * finishing. A mismatch shakes the field, vibrates and starts over. The CreateMode extra selects
 * the mode: in MODE_FORCE_PSW there is no navigation icon and back is ignored, and MODE_MODIFY is
 * never tested here, so it behaves like MODE_SETTING.
 */
package im.xinda.youdu.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.utils.StringUtils;

import im.xinda.youdu.R;

public class CreatePswActivity extends BaseActivity {
    public static final int MODE_SETTING = 1;
    public static final int MODE_FORCE_PSW = 2;
    public static final int MODE_MODIFY = 3;
    /**
     * Notification posted after a new password has been saved.
     */
    public static final String kNewOfflinePassword = "kNewOfflinePassword";

    Vibrator vibrator;
    private EditText pswEdit;
    private TextView titleView;
    private int mode = MODE_SETTING;
    /**
     * firstPsw stays null or empty until the first full entry. The isEmptyOrNull check on it
     * decides whether an entry is the first one or the confirmation.
     */
    private String firstPsw, secondPsw;
    private TextView tipView;

    @Override
    public int getContentViewId() {
        return R.layout.activity_create_psw;
    }

    @Override
    public void findViewsId() {
        pswEdit = findViewById(R.id.psw_edit);
        titleView = findViewById(R.id.psw_title_view);
        tipView = findViewById(R.id.tip_view);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        mode = intent.getIntExtra("CreateMode", MODE_SETTING);
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(R.string.create_psw_title);
        if (mode == MODE_FORCE_PSW) {
            config.navigationIcon = NavigationIcon.NONE;
        } else {
            config.navigationIcon = NavigationIcon.BACK;
        }
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    @Override
    public void onBackPressed() {
        if (mode != MODE_FORCE_PSW) {
            super.onBackPressed();
        }
    }

    @Override
    public void loadDataAndBindListeners() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        updateTitle();
        pswEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a length of exactly six triggers a step; shorter entries just wait.
                if (s.length() == 6) {
                    if (StringUtils.isEmptyOrNull(firstPsw)) {
                        firstPsw = s.toString();
                        // Clearing the field runs afterTextChanged again with length 0, which the
                        // length check ignores.
                        pswEdit.setText("");
                        titleView.setText(getString(R.string.psw_confrim_enter_again));
                    } else {
                        secondPsw = s.toString();
                        if (secondPsw.equals(firstPsw)) {
                            YDApiClient.INSTANCE.getModelManager().getCollectionModel().setOffLinePassword(firstPsw);
                            setResult(Activity.RESULT_OK);
                            NotificationCenter.post(kNewOfflinePassword);
                            CreatePswActivity.this.finish();
                        } else {
                            // The shake moves the field 5 pixels left and back, one pass plus
                            // three reversed repeats at 200 ms each, about 800 ms in all, with a
                            // 100 ms vibration.
                            TranslateAnimation animation = new TranslateAnimation(0, -5, 0, 0);
                            animation.setInterpolator(new OvershootInterpolator());
                            animation.setDuration(200);
                            animation.setRepeatCount(3);
                            animation.setRepeatMode(Animation.REVERSE);
                            pswEdit.startAnimation(animation);
                            vibrator.vibrate(100);
                            // Both entries are dropped, so the next six characters count as a
                            // first entry again.
                            firstPsw = null;
                            secondPsw = null;
                            pswEdit.setText("");
                            updateTitle();
                        }
                    }
                }
            }
        });
    }

    /**
     * Also restores the title after a mismatch. In force mode the tip view keeps its layout
     * visibility; in every other mode it is hidden.
     */
    private void updateTitle() {
        if (mode == MODE_FORCE_PSW) {
            titleView.setText(getString(R.string.create_psw_first_set));
        } else {
            titleView.setText(getString(R.string.create_psw_title));
            tipView.setVisibility(View.GONE);
        }
    }
}
