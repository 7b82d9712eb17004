/*
 * Detects the soft keyboard opening and closing by comparing the window's visible height across
 * global layout passes. The layout callback registered in the constructor keeps the last accepted
 * height in previousHeight. When the height drops by more than 200 pixels it reports "shown", and
 * when it rises by more than 200 it reports "hidden", passing the size of the change. attach
 * builds the instance and then sets the listener, so layout passes that run before the listener is
 * set are measured but not reported.
 */
package im.xinda.youdu.ui.observer;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void onKeyboardShown(int height);
        void onKeyboardHidden(int height);
    }

    // value of the window display height
    int previousHeight;
    private View decorView;
    private OnSoftKeyBoardChangeListener changeListener;

    /**
     * The new instance is not returned; after this call it is reachable only through the layout
     * listener registered on the decor view.
     */
    public static void attach(Activity activity, OnSoftKeyBoardChangeListener listener) {
        (new SoftKeyBoardListener(activity)).setChangeListener(listener);
    }

    public SoftKeyBoardListener(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                // get the main layout size (no status bar height included)
                decorView.getWindowVisibleDisplayFrame(rect);
                // current visible area's height
                int displayHeight = rect.height();
                System.out.println("" + displayHeight);
                // Zero means no height has been recorded yet, so the first layout pass only stores
                // a baseline and reports nothing.
                if (previousHeight != 0) {
                    if (previousHeight == displayHeight) { // the visible height has not changed
                        return;
                    }
                    // Example: previousHeight 1800 and displayHeight 1000 give 800, which is more
                    // than 200, so onKeyboardShown(800) is called and 1000 becomes the new
                    // baseline.
                    if ((previousHeight - displayHeight) > 200) {
                        // the keyboard is shown
                        if (changeListener != null) {
                            changeListener.onKeyboardShown(previousHeight - displayHeight);
                        }
                        previousHeight = displayHeight;
                        return;
                    }

                    // A change of 200 or less in either direction matches neither branch, so
                    // previousHeight stays at the old baseline and later passes are compared
                    // against it.
                    if (displayHeight - previousHeight > 200) {
                        // the keyboard is hidden
                        if (changeListener != null) {
                            changeListener.onKeyboardHidden(displayHeight - previousHeight);
                        }
                        previousHeight = displayHeight;
                        return;
                    }

                } else {
                    previousHeight = displayHeight;
                }
            }
        });
    }

    /**
     * This is private, so attach is the only way a listener is set.
     */
    private void setChangeListener(OnSoftKeyBoardChangeListener listener) {
        changeListener = listener;
    }
}
