/*
 * Shows a text message whose positive button counts down, then dismisses itself and reports an
 * empty string to the listener as a timeout. show starts the first tick, and each tick posts the
 * next one a second later on the Handler. The chain ends when the count reaches zero or the dialog
 * is no longer showing.
 */
package app.dialog;

import im.xinda.youdu.R;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;


public class CountdownDialog extends BaseDialog {
    private String content;
    private int remainingSeconds;
    private Handler handler = new Handler();

    public CountdownDialog(Context context) {
        super(context);
        this.tintPositive = true;
    }

    private void tick() {
        // A dialog already closed by a button stops the chain here without reporting a timeout.
        if (!isShowing()) {
            return;
        }
        // Example with setHintTime(3): the label shows "(3)", "(2)" and "(1)" a second apart, and
        // the tick after "(1)" finds zero, so the timeout fires about three seconds after show.
        // The suffix is rebuilt from getPositiveText each time, so it never piles up.
        if (remainingSeconds > 0) {
            //还在倒计时
            updatePositiveButtonText(getPositiveText() + "(" + remainingSeconds + ")");
            remainingSeconds--;
            CountdownDialog td = this;
            handler.postDelayed(() -> td.onTick(), 1000);
        } else if (remainingSeconds == 0) {
            if (isShowing()) {
                dismiss();
            }
            if (listener != null) {
                listener.onClick("");
            }
        }
    }

    @Override
    protected View createContentView() {
        TextView contentView = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        contentView.setText(content);
        return contentView;
    }

    public CountdownDialog setContent(String content) {
        this.content = content;
        return this;
    }

    private void onTick() {
        tick();
    }

    public static void showCountdown(Context context, String title, String content, ConfirmListener listener) {
        CountdownDialog dialog = new CountdownDialog(context);
        dialog
                .setContent(content)
                .setHintTime(3)
                .setPositiveText(context.getString(R.string.countdown_button))
                .setListener(listener);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, because the first show creates positiveButton in onCreate and
        // tick writes to it.
        if (remainingSeconds > 0) {
            tick();
        }
    }

    public CountdownDialog setHintTime(int ht) {
        if (ht < 0) {
            new IllegalStateException("hintTime is < 0");
        }
        this.remainingSeconds = ht;
        return this;
    }
}
