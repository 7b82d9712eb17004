package im.xinda.youdu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal spinner with a message, shown while a request runs. With an OnDismissListener set, a
 * spinner still up after TIMEOUT_MILLIS is dismissed and the listener told of the timeout.
 */
public class LoadingIndicator extends Dialog {
    public static final long TIMEOUT_MILLIS = 60000L;

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);

        void onTimeout(DialogInterface dialog);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView messageView;
    private OnDismissListener listener;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
                if (listener != null) {
                    listener.onTimeout(LoadingIndicator.this);
                }
            }
        }
    };

    public LoadingIndicator(Context context) {
        super(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(0xCC, 0, 0, 0));
        background.setCornerRadius(padding / 2f);
        content.setBackground(background);
        content.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setPadding(0, padding / 2, 0, 0);
        content.addView(messageView);
        setContentView(content);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        super.setOnDismissListener(dialog -> {
            handler.removeCallbacks(timeout);
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        });
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }

    public void show(String message) {
        messageView.setText(message);
        show();
        handler.removeCallbacks(timeout);
        if (listener != null) {
            handler.postDelayed(timeout, TIMEOUT_MILLIS);
        }
    }
}
