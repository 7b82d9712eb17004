/*
 * Turns raw touch events into click, double-click and long-click callbacks on a
 * ClickObserver.Action, enabled by bits from clickOptionType. A down event counts a click and
 * starts a 500 ms long-click timer. Moving the finger, or adding a second one, cancels the
 * gesture. On up, an odd count gives a long click, a single click held back for 500 ms, or an
 * immediate click. An even count within 500 ms fires a double click. onTouch always returns false,
 * so the view still gets the events.
 */
package im.xinda.youdu.sdk.utils;

import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class ClickListener implements View.OnTouchListener {

	ClickObserver.Action action;

	public ClickListener(ClickObserver.Action action) {
		this.action = action;
	}

	private PointF startPoint = new PointF();
	private long start;
	private long end;
	private Handler handler = new Handler();
	private int clickCount;
	private long lastClickTime;
	private Runnable clickRunnable;

	public static final int MIN_LONG_CLICK_TIME = 500;
	public static final int MAX_DOUBLE_CLICK_TIME = 500;
	public static final int MULTI_DOWN = 1;
	public static final int SINGLE_DOWN = 0;
	public static final int MOVE = 2;

	private int mode;
	private View view;
	private boolean isVibrator;

	private boolean enableDoubleClick() {
		// Bit value 2 enables double clicks and bit value 1 enables long clicks.
		return (action.clickOptionType() & 2) > 0;
	}

	private boolean enableLongClick() {
		return (action.clickOptionType() & 1) > 0;
	}


	private Runnable longClickRunnable = new Runnable() {
		@Override
		public void run() {
			// Fires only if the finger is still down alone and unmoved, and the long click has not
			// fired yet.
			if (!isVibrator && mode == SINGLE_DOWN) {
				onLongClick();
			}
		}
	};

	private void onLongClick() {
		Utils.vibrator(80L);
		action.onLongClick(view, false);
		isVibrator = true;
	}


	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				isVibrator = false;
				mode = SINGLE_DOWN;
				view = v;
				start = System.currentTimeMillis();
				startPoint.set(event.getX(), event.getY());
				if (enableLongClick()) {
					handler.postDelayed(longClickRunnable, MIN_LONG_CLICK_TIME);
				}
				clickCount++;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mode = MULTI_DOWN;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == SINGLE_DOWN) {
					// Uses the sum of x and y offsets: moving 6 and 5 pixels gives 11, which is
					// over 10 and counts as a move.
					float moveSize = Math.abs(event.getX() - startPoint.x) + Math.abs(event.getY() - startPoint.y);
					if (moveSize > 10) {
						mode = MOVE;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(longClickRunnable);
				if (mode == SINGLE_DOWN && event.getPointerCount() == 1) {
					end = System.currentTimeMillis();
					if (clickCount % 2 == 1 || !enableDoubleClick()) {
						if (enableLongClick() && (end - start > MIN_LONG_CLICK_TIME)) {
							clickCount = 0;
							if (!isVibrator) {
								onLongClick();
							}
							// true marks the release of a long press, while the timer path passes
							// false when the hold starts.
							action.onLongClick(v, true);
						} else if (enableDoubleClick()) {
							lastClickTime = end;
							clickRunnable = new Runnable() {
								@Override
								public void run() {
									clickCount = 0;
									action.onClick(v);
								}
							};
							// The click is held back so that a second tap within 500 ms can cancel
							// it and become a double click instead.
							handler.postDelayed(clickRunnable, MAX_DOUBLE_CLICK_TIME);
						} else {
							clickCount = 0;
							action.onClick(v);
						}
					} else if (clickCount % 2 == 0) {
						if (end - lastClickTime < MAX_DOUBLE_CLICK_TIME) {
							handler.removeCallbacks(clickRunnable);
							clickCount = 0;
							action.onDoubleClick(v);
						}
						lastClickTime = 0;
					}
				} else {
					// A moved or multi-finger gesture resets the click count.
					clickCount = 0;
				}
				view = null;
				break;
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(longClickRunnable);
				break;

		}

		return false;
	}
}
