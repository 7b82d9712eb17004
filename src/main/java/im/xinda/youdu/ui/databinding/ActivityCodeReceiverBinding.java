/*
 * View binding for a code-entry screen. inflate builds the view_vpn_code_receiver layout and
 * passes its root to bind, which looks up fourteen child views by ID and wraps them, with the
 * root, in one object. Callers reach each view through its public final field. A missing view ends
 * binding with a NullPointerException naming that view's ID, so the layout and this class must
 * agree on every ID.
 */
package im.xinda.youdu.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fraggjkee.smsconfirmationview.SmsConfirmationView;

import im.xinda.youdu.ui.widget.ColorGradButton;
import im.xinda.youdu.ui.widget.YDProgressbar;

import im.xinda.youdu.R;

public final class ActivityCodeReceiverBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Holds the same object as rootView, because bind fills it with the root itself rather than a
   * looked-up child.
   */
  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final YDProgressbar progressBar;

  @NonNull
  public final EditText codeInput;

  @NonNull
  public final RelativeLayout resendLayout;

  @NonNull
  public final YDProgressbar secondProgressBar;

  @NonNull
  public final ColorGradButton confirmButton;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView smsCodeHelpText;

  @NonNull
  public final TextView smsCodeStateText;

  @NonNull
  public final SmsConfirmationView smsCodeView;

  /**
   * Private; only bind calls it, after each argument has been checked for null.
   */
  private ActivityCodeReceiverBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull LinearLayout footerLayout,
      @NonNull ImageButton backButton, @NonNull YDProgressbar progressBar,
      @NonNull EditText codeInput, @NonNull RelativeLayout resendLayout,
      @NonNull YDProgressbar secondProgressBar, @NonNull ColorGradButton confirmButton,
      @NonNull LinearLayout actionLayout, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull Button submitButton, @NonNull TextView smsCodeHelpText,
      @NonNull TextView smsCodeStateText, @NonNull SmsConfirmationView smsCodeView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.footerLayout = footerLayout;
    this.backButton = backButton;
    this.progressBar = progressBar;
    this.codeInput = codeInput;
    this.resendLayout = resendLayout;
    this.secondProgressBar = secondProgressBar;
    this.confirmButton = confirmButton;
    this.actionLayout = actionLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.submitButton = submitButton;
    this.smsCodeHelpText = smsCodeHelpText;
    this.smsCodeStateText = smsCodeStateText;
    this.smsCodeView = smsCodeView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. With a null parent, LayoutInflater cannot build
   * layout params for the root.
   */
  @NonNull
  public static ActivityCodeReceiverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCodeReceiverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the call returns the layout root rather than the
    // parent; the parent is only used to build layout params.
    View root = inflater.inflate(R.layout.view_vpn_code_receiver, parent, false);
    // Attaching is done by hand afterwards, so parent must be non-null whenever attachToParent is
    // true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the fourteen looked-up views in order. id is set before each lookup so that, after a
   * break out of missingId, it still holds the ID that failed. The generic findChildViewById casts
   * to the variable's type, so a view of the wrong class throws ClassCastException instead.
   */
  @NonNull
  public static ActivityCodeReceiverBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.codeContentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // footerLayout is not looked up: it is the root cast to LinearLayout, so it can never
      // trigger the missing-ID path.
      LinearLayout footerLayout = (LinearLayout) rootView;

      id = R.id.codeBackButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // progressBar and secondProgressBar share a type, so only their IDs tell them apart.
      id = R.id.codeProgressBar;
      YDProgressbar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.codeInput;
      EditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.codeResendLayout;
      RelativeLayout resendLayout = ViewBindings.findChildViewById(rootView, id);
      if (resendLayout == null) {
        break missingId;
      }

      id = R.id.codeSecondProgressBar;
      YDProgressbar secondProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (secondProgressBar == null) {
        break missingId;
      }

      id = R.id.codeConfirmButton;
      ColorGradButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.codeActionLayout;
      LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.codeTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.codeSubtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.codeSubmitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // Field names differ from the IDs here: codeHintText fills smsCodeHelpText and
      // codeCountdownText fills smsCodeStateText.
      id = R.id.codeHintText;
      TextView smsCodeHelpText = ViewBindings.findChildViewById(rootView, id);
      if (smsCodeHelpText == null) {
        break missingId;
      }

      id = R.id.codeCountdownText;
      TextView smsCodeStateText = ViewBindings.findChildViewById(rootView, id);
      if (smsCodeStateText == null) {
        break missingId;
      }

      id = R.id.codeSmsView;
      SmsConfirmationView smsCodeView = ViewBindings.findChildViewById(rootView, id);
      if (smsCodeView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout a second time here, so rootView and footerLayout end up
      // pointing to the same view.
      return new ActivityCodeReceiverBinding((LinearLayout) rootView, contentLayout, footerLayout,
          backButton, progressBar, codeInput, resendLayout, secondProgressBar, confirmButton,
          actionLayout, titleText, subtitleText, submitButton, smsCodeHelpText, smsCodeStateText, smsCodeView);
    }
    // Only reached through a break. The resource name of the missing ID becomes part of the
    // NullPointerException message; for example, a layout lacking codeInput stops at that lookup
    // and names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
