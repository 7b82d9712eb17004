/*
 * Animates a determinate ProgressBar as a looping toolbar indicator using Handler callbacks.
 * startProgress begins stepping by 5 every 40 ms after a 500 ms delay, wrapping past the maximum.
 * stopProgress hands over to finishProgress, which steps every 15 ms up to the maximum and then
 * hides the bar. Both loops check the shared running flag and end themselves once it flips.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ToolbarProgressbar extends ProgressBar {

    private Handler handler = new Handler();
    private boolean running = false;

    public ToolbarProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startProgress() {
        if (!running){
            running = true;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> advanceProgress(), 500);
        }
    }

    public void stopProgress() {
        if (!running){
            return;
        }
        running = false;
        finishProgress();
    }


    private void advanceProgress() {
        if (running) {
            setVisibility(VISIBLE);
            int progress = getProgress() + 5;
            if (progress > getMax()) {
                progress = progress - getMax();
            }
            setProgress(progress);
            handler.postDelayed(() -> advanceProgress(),40);
        }
    }

    private void finishProgress() {
        if (!running) {
            int currentProgress = getProgress();
            if (currentProgress == getMax()) {

                setVisibility(GONE);
                return;
            }
            // Halves from 80 until the step divides the value, stopping at 5; e.g. 30 steps by 10
            // to 40, then 40 by 40 to 80, then 80 by 80 past the maximum, which setProgress
            // clamps, so the next tick sees the maximum and hides the bar.
            int increment = 80;
            while (true) {
                if (increment > 5 && currentProgress % increment != 0)
                    increment = increment / 2;
                else {
                    break;
                }
            }

            setProgress(currentProgress + increment);
            handler.postDelayed(() -> finishProgress(), 15);
        }
    }
}
