/*
 * Installs a TouchClickListener that wraps the given Action as the view's touch listener, or
 * clears the listener when the action is null; a null view is ignored.
 */
package im.xinda.youdu.sdk.utils;

import android.view.View;

public abstract class ClickObserver {
    public interface Action {
        int getActionId();

        void onClick(View v);

        void onTouch(View v);

        void onStateChanged(View v, boolean down);
    }

    public static void setClickAction(View v, Action action) {
        if (v == null) {
            return;
        }

        v.setOnTouchListener(action == null ? null : new TouchClickListener(action));
    }
}
