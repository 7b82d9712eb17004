/*
 * A DialogFragment that builds an AlertDialog from Bundle arguments set through its Builder.
 * Button clicks, cancel and dismiss are forwarded to a Listener. That listener is the attached
 * context when it implements Listener. Otherwise it is looked up on every callback, first on the
 * target fragment and then on the activity.
 */
package com.garsadex.sdk.utils.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

public class AlertDialogFragment extends DialogFragment {

  /**
   * Set in onAttach only when the context implements Listener; otherwise it stays null and
   * findListener is used.
   */
  private Listener listener;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof Listener) listener = (Listener) context;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    if (listener == null) {
      // findListener returns null when neither the target fragment nor the activity implements
      // Listener, so one of them must.
      findListener().onCancel(AlertDialogFragment.this);
    } else {
      listener.onCancel(AlertDialogFragment.this);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    AlertDialog.Builder builder;
    // API 22 and above use the Material alert theme; older releases use the device default dark
    // theme.
    if (Build.VERSION.SDK_INT >= 22) {// 边框风格
      builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
    } else {
      builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
    }
    // Missing int keys read as 0, which means not set. So resource id 0 is never applied, and a
    // title or button appears only when its id was set.
    int titleId = args.getInt("title_id");
    int messageId = args.getInt("message_id");
    String messageText = args.getString("message_text");
    int positiveId = args.getInt("positive_id");
    int negativeId = args.getInt("negative_id");
    // When no value was set, cancelable defaults to true.
    boolean isCancelable = args.getBoolean("cancelable", true);
    setCancelable(isCancelable);
    if (titleId != 0) {
      builder.setTitle(titleId);
    }
    // A message id takes precedence over text. The Builder's two message setters reset each other,
    // so the last one called decides.
    if (messageId != 0) builder.setMessage(messageId);
    else if (messageText != null) builder.setMessage(messageText);
    if (positiveId != 0) {
      builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (listener == null) {
            findListener().onPositiveButtonClick(AlertDialogFragment.this);
          } else {
            listener.onPositiveButtonClick(AlertDialogFragment.this);
          }
        }
      });
    }
    if (negativeId != 0) {
      builder.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (listener == null) {
            findListener().onNegativeButtonClick(AlertDialogFragment.this);
          } else {
            listener.onNegativeButtonClick(AlertDialogFragment.this);
          }
        }
      });
    }
    return builder.create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (listener == null) {
      findListener().onDismiss(AlertDialogFragment.this);
    } else {
      listener.onDismiss(AlertDialogFragment.this);
    }
  }

  private Listener findListener() {
    return findHost(Listener.class);
  }

  /**
   * Prefers the target fragment over the activity and returns null when neither is assignable to
   * type; the unchecked cast follows the isAssignableFrom test.
   */
  protected <T> T findHost(Class<T> type) {
    T t = null;
    Fragment targetFragment = getTargetFragment();
    if (targetFragment != null && type.isAssignableFrom(targetFragment.getClass())) {
      t = (T) targetFragment;
    } else if (getActivity() != null && type.isAssignableFrom(getActivity().getClass())) {
      t = (T) getActivity();
    }
    return t;
  }

  public void setMessage(CharSequence msg) {
    // getDialog is null before the dialog is created or after it closes, and then the call does
    // nothing.
    final AlertDialog alertDialog = (AlertDialog) getDialog();
    if (alertDialog == null) return;//dialog关闭了
    alertDialog.setMessage(msg);
  }

  public interface Listener {
    void onPositiveButtonClick(AlertDialogFragment fragment);

    void onNegativeButtonClick(AlertDialogFragment fragment);

    void onCancel(AlertDialogFragment fragment);

    void onDismiss(AlertDialogFragment fragment);
  }

  /**
   * Collects the arguments that onCreateDialog reads. Keys left unset fall back to 0, null or true
   * there.
   */
  public static class Builder {
    private Bundle arguments = new Bundle();

    public Builder setMessageId(int messageId) {
      arguments.putInt("message_id", messageId);
      // Clears any earlier text, so setMessageId wins only if it is the last message setter
      // called.
      arguments.putString("message_text", null);
      return this;
    }

    public Builder setNegativeId(int negativeId) {
      arguments.putInt("negative_id", negativeId);
      return this;
    }

    public Builder setPositiveId(int positiveId) {
      arguments.putInt("positive_id", positiveId);
      return this;
    }

    public Builder setTitleId(int titleId) {
      arguments.putInt("title_id", titleId);
      return this;
    }

    public Builder setMessageText(String messageText) {
      arguments.putString("message_text", messageText);
      arguments.putInt("message_id", 0);
      return this;
    }

    public Builder setCancelable(boolean isCancelable) {
      arguments.putBoolean("cancelable", isCancelable);
      return this;
    }

    public AlertDialogFragment build() {
      AlertDialogFragment fragment = new AlertDialogFragment();
      fragment.setArguments(arguments);
      return fragment;
    }
  }
}
