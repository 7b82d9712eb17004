/*
 * Turns raw touch events into single click, double click and long press calls on a
 * ClickObserver.Action. Bit 1 of the action ID enables long press and bit 2 enables double click.
 * clickCount, the down and up times and touchState carry state from one event to the next, and
 * delayed runnables on the Handler fire the long press or the pending single click. onTouch always
 * returns false, so the view still handles the events itself.
 */
package im.xinda.youdu.sdk.utils;

import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * 内容：点击监听类。
 */
public class TouchClickListener implements View.OnTouchListener {
    /**
     * 点击动作回调。
     */
    ClickObserver.Action action;

    /**
     * 构造一个带延遲的監聽器。
     */
    public TouchClickListener(ClickObserver.Action action) {
        this.action = action;
    }

    // VIEW TOUCH OPERATION WITH LONG CLICK AND DOUBLE CLICK TRIGGER
    private PointF downPoint = new PointF();
    private long downTime;
    private long upTime;

    private Handler handler = new Handler();

    private int clickCount;
    private long lastClickTime;

    // Touch state, for filtering gestures
    private View touchedView;
    /**
     * Reset to 0 on each ACTION_DOWN, and changed only by a second pointer or by movement of more
     * than 10 px.
     */
    private int touchState;// 0: Tap, 1: Two Finger, 2: Drag
    private boolean longPressFired;// 長按事件已触发

    /**
     * 是否支援雙擊。
     */
    private boolean supportsDoubleClick() {
        return (action.getActionId() & 2) > 0;
    }

    /**
     * 否支援長按。
     */
    private boolean supportsLongPress() {
        return (action.getActionId() & 1) > 0;
    }

    /**
     * 為長按事件准备的Runnable。
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (longPressFired) {
                return;
            }
            // Fires only if the gesture is still a one-finger tap that has not moved.
            if (touchState == 0) {
                // 長按事件触发。
                triggerLongPress();
            }
        }

    };

    /**
     * 触发長按事件。
     */
    private void triggerLongPress() {
        // Vibrates for 80 ms and reports onStateChanged(view, false); the matching up then reports
        // true.
        DisplayUtils.vibrate(80);
        action.onStateChanged(touchedView, false);
        longPressFired = true;
    }

    /**
     * 屏幕被觸摸觸發事件。
     */
    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        // 获取MotionEvent操作
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // 第一个触摸点按下
                longPressFired = false;
                touchState = 0;
                touchedView = view;
                downTime = System.currentTimeMillis();
                downPoint.set(event.getX(), event.getY());
                if (supportsLongPress()) {
                    // The long press fires after 500 ms unless an up or cancel removes it first.
                    handler.postDelayed(longPressRunnable, 500);
                }
                // Counts the downs: an odd count is the first tap of a possible double click.
                clickCount++;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 多个点按下时
                touchState = 1;
                break;
            case MotionEvent.ACTION_UP:
                // 手指抬起
                handler.removeCallbacks(longPressRunnable);
                if (touchState == 0 && event.getPointerCount() == 1) {
                    upTime = System.currentTimeMillis();
                    if (clickCount % 2 == 1 || !supportsDoubleClick()) {
                        // A tap held longer than 500 ms counts as a long press even if the delayed
                        // runnable did not fire.
                        if (supportsLongPress() && upTime - downTime > 500) {
                            // 一個觸點的長點击。
                            clickCount = 0;
                            if (!longPressFired) {
                                triggerLongPress();
                            }
                            this.action.onStateChanged(view, true);
                        } else {
                            // 單點击。
                            if (supportsDoubleClick()) {
                                lastClickTime = upTime;
                                // The single click waits 500 ms, so a second tap can cancel it;
                                // when it fires it also resets clickCount.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        clickCount = 0;
                                        TouchClickListener.this.action.onClick(view);
                                    }
                                }, 500);
                            } else {
                                clickCount = 0;
                                TouchClickListener.this.action.onClick(view);
                            }
                        }
                    } else if (clickCount % 2 == 0) {
                        // 双击的第二次点击。
                        long clickTime = upTime - lastClickTime;
                        // Example: a second up 300 ms after the first removes the pending single
                        // click and calls onTouch; after 500 ms the single click has already fired
                        // and reset the count.
                        if (clickTime < 500) {
                            // Removes every pending runnable on this handler, including the long
                            // press.
                            handler.removeCallbacksAndMessages(null);
                            clickCount = 0;
                            this.action.onTouch(view);
                        }
                        lastClickTime = 0;
                    }
                } else {
                    // A drag or multi-finger gesture resets the count, so no click is reported.
                    clickCount = 0;
                }
                touchedView = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // VIEW TOUCH DRAGGING IS TO CLEAR THE CLICK ACTION
                if (touchState == 0 && Math.abs(event.getX() - downPoint.x) + Math.abs(event.getY() - downPoint.y) > 10) {
                    touchState = 2;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // 取消触摸
                handler.removeCallbacks(longPressRunnable);
                clickCount = 0;
                break;
        }
        return false;
    }
}
