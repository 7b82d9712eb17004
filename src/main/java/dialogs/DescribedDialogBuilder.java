package dialogs;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinda.youdu.ui.dialog.BaseButtonDialog;

/**
 * An alert whose message has a smaller description line under it (hidden when empty), over the
 * usual title and up to two buttons.
 */
public class DescribedDialogBuilder extends BaseButtonDialog {

    private CharSequence message;
    private CharSequence subtitle;

    public DescribedDialogBuilder(Context context) {
        super(context);
    }

    public DescribedDialogBuilder setMessageText(CharSequence message) {
        this.message = message;
        return this;
    }

    public DescribedDialogBuilder setSubtitleText(CharSequence subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    @Override
    protected View createContentView() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        layout.addView(messageView);
        if (subtitle != null && subtitle.length() > 0) {
            TextView subtitleView = new TextView(context);
            subtitleView.setText(subtitle);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            subtitleView.setTextColor(0xFF888888);
            subtitleView.setPadding(0, padding / 2, 0, 0);
            layout.addView(subtitleView);
        }
        return layout;
    }
}
