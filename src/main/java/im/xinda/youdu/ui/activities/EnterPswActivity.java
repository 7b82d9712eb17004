/*
 * Locks the app behind a six-character password, checking the input against the collection model
 * each time it reaches six characters. A match records the time of the check and opens the main
 * screen with the incoming intent. A mismatch shakes and vibrates, clears the input and counts the
 * failure. The third failure clears the offline password, logs out, resets the last account and
 * registers a callback that shows an attempts-exceeded dialog on the activity it receives.
 */
package im.xinda.youdu.ui.activities;

import app.activity.SdkBootstrap;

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

import app.chat.view.AppNavigator;
import app.dialog.AlertHelper;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.TaskCallback;

import im.xinda.youdu.R;

public class EnterPswActivity extends BaseActivity {

  /**
   * Counts failures for this activity instance only and is not stored, so a new instance starts at
   * 0.
   */
  private int wrongCount = 0;

  private EditText pswInput;
  private TextView errorText;
  private TextView titleText;
  private Vibrator vibrator;

  @Override public int getContentViewId() {
    return R.layout.activity_enter_password;
  }

  @Override public void findViewsId() {
    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    pswInput = findViewById(R.id.password_input);
    errorText = findViewById(R.id.password_error_text);
    titleText = findViewById(R.id.password_title_text);
    titleText.setText(getString(R.string.enter_password_title));
    errorText.setVisibility(View.GONE);
    pswInput.requestFocus();

    pswInput.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        // Checked only at exactly six characters. Clearing the input below calls this method again
        // with length 0, which does nothing.
        if (s.length() == 6) {
          YDApiClient client = YDApiClient.INSTANCE;
          if (client.getModelManager().getCollectionModel().iSamePsw(s.toString())) {
            finish();
            AppSessionManager.getAccountModel()
                .getDataManager()
                .getAppStateCache()
                .saveLastShowPswTime(System.currentTimeMillis());
            AppNavigator.openMainFromIntent(EnterPswActivity.this, getIntent());
          } else {
            // Moves 5 px to the left over 200 ms and repeats 3 times in reverse, giving four
            // passes and about 800 ms in total.
            Animation shakeAnim = new TranslateAnimation(0.0f, -5.0f, 0.0f, 0.0f);
            shakeAnim.setInterpolator(new OvershootInterpolator());
            shakeAnim.setDuration(200);
            shakeAnim.setRepeatCount(3);
            shakeAnim.setRepeatMode(TranslateAnimation.REVERSE);
            pswInput.startAnimation(shakeAnim);
            vibrator.vibrate(100);
            pswInput.setText("");
            wrongCount++;

            // three wrong attempts drop the offline password and force a fresh login
            if (wrongCount >= 3) {
              finish();
              client.getModelManager().getCollectionModel().clearOffLinePassword();
              AppNavigator.logout(EnterPswActivity.this);
              YDLoginModel.getInstance().resetLastAccount(true);
              // The dialog is deferred through SdkBootstrap so it appears on the activity handed
              // to onFinished, not on this finished one. The callback then marks itself finished.
              SdkBootstrap.registerCallback(new TaskCallback() {
                @Override public void onFinished(Object activity) {
                  showLockedDialog((Activity) activity);

                }

                public void showLockedDialog(Activity activity) {
                  new AlertHelper(activity).setMessage(getString(R.string.password_attempts_exceeded_message))
                      .setPositiveButton(getString(R.string.dialog_confirm))
                      .show();
                  SdkBootstrap.markCallbackFinished(this);
                }
              });
            }
          }
        }
      }
    });
  }

  @Override public void initSetting(ToolbarConfig tb) {
    tb.title = getString(R.string.enter_password_title);
    // No navigation icon is shown, and back presses are ignored below.
    tb.navigationIcon = NavigationIcon.NONE;
  }

  @Override public void loadDataAndBindListeners() {

  }

  @Override public boolean handleIntent(Intent intent) {
    return false;
  }

  /**
   * Left empty, so the back button does not leave this screen.
   */
  @Override public void onBackPressed() {
  }

  @Override public void initSecondaryIfOvermuch() {}
}
