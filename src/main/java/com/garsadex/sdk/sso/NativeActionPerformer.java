/*
 * Applies a saved control value to an Android view, choosing the action from the view's type
 * string. Buttons are clicked, with each fallback tried only when the previous one reports
 * failure; check boxes and radio buttons get a checked state, edit texts get text, and spinners
 * get a selection. clickAtLocation finds the outermost View ancestor and sends it a synthesized
 * down and up pair aimed at the target's centre.
 */
package com.garsadex.sdk.sso;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.garsadex.sdk.utils.SFLogN;

/**
 * 通过原生控件操作设置控件的值
 *
 */

public class NativeActionPerformer implements ActionPerformer {
    /**
     * 点击指定的控件
     *
     * @param view 控件
     * @return 点击是否成功
     */
    private boolean clickAtLocation(View view) {
        // Climb while the parent is a View; the loop stops at the first parent that is not a View,
        // leaving parent as the outermost View above the target.
        View parent = view;
        ViewParent viewParent = view.getParent();
        while (true) {
            if (viewParent instanceof View) {
                parent = (View) viewParent;
                viewParent = viewParent.getParent();
            } else {
                break;
            }
        }

        int[] points = new int[]{0, 0};
        int[] viewPoints = new int[]{0, 0};

        parent.getLocationOnScreen(points);
        view.getLocationOnScreen(viewPoints);

        // Centre of the target in the root's coordinates: a target at screen (120, 300), sized
        // 80x40, under a root at (0, 50) gives x = 120 + 40 = 160 and y = 250 + 20 = 270.
        int x = viewPoints[0] - points[0] + view.getWidth() / 2;
        int y = viewPoints[1] - points[1] + view.getHeight() / 2;

        SFLogN.info("NativeActionPerformer", "x=%d, y=%d", x, y);
        // A negative coordinate means the target's centre lies left of or above the root's origin,
        // so nothing is dispatched.
        if (x < 0 || y < 0) {
            return false;
        }

        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, x, y, 0);
        // Both events go to the root so that normal touch routing carries them down to the target;
        // each event is recycled after it is dispatched.
        boolean secc = parent.dispatchTouchEvent(down);
        down.recycle();

        MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x, y, 0);
        boolean res = parent.dispatchTouchEvent(up);
        // The click counts as done if either the down or the up event was consumed.
        boolean ecc = res || secc;
        up.recycle();

        return ecc;
    }

    /**
     * 设置指定控件的值
     *
     * @param host host的activity
     * @param c    注入的值
     * @param v    指定的控件
     */
    @Override
    public boolean perform(Activity host, SSOControl c, View v) {
        // Any type string other than the five handled here is only logged.
        String tag = SSOControl.getViewType(v);

        if (tag.equals("button")) {
            if (!v.performClick()) {
                SFLogN.info("NativeActionPerformer", "performClick failed, try dispatchTouchEvent");
                // Second attempt: a lone ACTION_UP at the inner bottom-right pixel of the view, in
                // the view's own coordinates, with no preceding ACTION_DOWN.
                int x = v.getWidth() - 1;
                int y = v.getHeight() - 1;

                MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, x, y, 0);

                if (!v.dispatchTouchEvent(upEvent)) {
                    SFLogN.info("NativeActionPerformer", "dispatchTouchEvent failed, try simulate click on location");
                    if (!clickAtLocation(v)) {
                        SFLogN.error("NativeActionPerformer", "try all click method, still failed, control=" + c + ", v=" + v);
                    }
                }
            }
        } else if (tag.equals("checkbox")) {
            // Each cast assumes the type string matches the view's class; a mismatch throws
            // ClassCastException.
            CheckBox cb = (CheckBox) v;
            cb.setChecked(c.isChecked());
        } else if (tag.equals("radiobutton")) {
            RadioButton rb = (RadioButton) v;
            rb.setChecked(c.isChecked());
        } else if (tag.equals("edittext")) {
            EditText et = (EditText) v;
            et.setText(c.getValue());
        } else if (tag.equals("listview")) {
            Spinner s = (Spinner) v;
            // The adapter's item count is passed in, so the position is computed against the
            // spinner's current number of items.
            int pos = c.getSelection(s.getAdapter().getCount());
            s.setSelection(pos);
        } else {
            SFLogN.error("NativeActionPerformer", "view type unknown");
        }

        // Returns true in every case, including failed clicks and unknown types.
        return true;
    }
}
