package im.xinda.youdu.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.YouduApplication;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.ui.activities.LoginActivity;
import im.xinda.youdu.ui.widget.LoadingIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A menu dialog hands on the item picked; a loading spinner with a listener gives up in time; a
 * countdown dialog closes itself; the login's agreement dialog shows its links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsTest {
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  @Test
  public void listDialogReportsThePickedItemAndCloses() {
    List<String> picked = new ArrayList<>();
    ListDialog dialog = new ListDialog(activity, Arrays.asList("Save", "Forward"));
    dialog.setItemClickListener(picked::add);
    dialog.show();
    ListView list = dialog.findViewById(R.id.dialog_list_view);
    list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
    assertEquals(Arrays.asList("Forward"), picked);
    assertFalse(dialog.isShowing());
  }

  @Test
  public void aListDialogWithoutAnItemListenerCancelsQuietly() {
    app.dialog.ListDialog dialog = new app.dialog.ListDialog(activity, Arrays.asList("Copy"));
    dialog.show();
    dialog.cancel();
    ShadowLooper.idleMainLooper();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void loadingTimesOutOnlyForAListener() {
    List<String> events = new ArrayList<>();
    LoadingIndicator watched = new LoadingIndicator(activity);
    watched.setOnDismissListener(new LoadingIndicator.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        events.add("dismiss");
      }

      @Override
      public void onTimeout(DialogInterface dialog) {
        events.add("timeout");
      }
    });
    LoadingIndicator plain = new LoadingIndicator(activity);
    watched.show("Connecting");
    plain.show("Loading");
    ShadowLooper.idleMainLooper(LoadingIndicator.TIMEOUT_MILLIS - 1, TimeUnit.MILLISECONDS);
    assertTrue(watched.isShowing());
    ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
    assertFalse(watched.isShowing());
    assertTrue(events.contains("timeout"));
    assertTrue(plain.isShowing());
  }

  @Test
  public void aCountdownDialogClosesItselfAndReportsTheTimeout() {
    List<String> picked = new ArrayList<>();
    app.dialog.CountdownDialog.showCountdown(activity, "Notice", "Member removed", picked::add);
    android.app.Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    assertFalse(dialog.isShowing());
    assertEquals(Arrays.asList(""), picked);
  }

  @Test
  @Config(application = YouduApplication.class)
  public void loginWithoutTheAgreementShowsItsDialogWithTwoLinks() {
    ServerInfo server = YDLoginModel.getInstance().getServerSetting();
    server.buin = StandInApi.accounts().getProperty("zhangwei.buin");
    YDLoginModel.getInstance().saveServerSetting(server);
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    ((TextView) login.findViewById(R.id.login_account)).setText("zhangwei");
    ((TextView) login.findViewById(R.id.login_passwd)).setText("Zw-2024-login");
    login.findViewById(R.id.login_button).performClick();
    ViewGroup content = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
    Spanned message = SpannableString.valueOf(((TextView) content.getChildAt(0)).getText());
    URLSpan[] links = message.getSpans(0, message.length(), URLSpan.class);
    assertEquals(2, links.length);
    assertEquals("https://vendor.example/copyright/ios_conceal.html", links[0].getURL());
    assertFalse(message.toString().contains("<a"));
  }
}
