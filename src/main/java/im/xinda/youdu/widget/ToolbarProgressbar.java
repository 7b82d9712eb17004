/*
 * Runs a toolbar progress animation driven by the running flag and a Handler. show() clears
 * pending callbacks and schedules a start task after 500 ms. While running, advanceProgress() adds
 * 5 and wraps past the maximum, reposting every 40 ms. stop() clears the flag and calls
 * finishProgress(), which moves progress to the maximum in growing steps every 15 ms and then
 * hides the bar.
 */
package im.xinda.youdu.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class ToolbarProgressbar extends ProgressBar {

    private Handler handler;
    private boolean running;

    public ToolbarProgressbar(Context context) {
        super(context, null);

        handler = new Handler();
        running = false;
    }

    public ToolbarProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        handler = new Handler();
        running = false;
    }

    public void show() {
        if (!running) {
            running = true;
            // Clearing all callbacks first cancels any pending finish or advance task, so an
            // earlier animation cannot run alongside the new one.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new StartProgressTask(this), 500);
        }
    }

    final void advanceProgress() {
        if (running) {
            setVisibility(View.VISIBLE);
            int newProgress = getProgress() + 5;
            if (newProgress > getMax()) {
                // Wrapping keeps the bar cycling. With a maximum of 100, a progress of 98 becomes
                // 103 and then 3.
                newProgress -= getMax();
            }
            setProgress(newProgress);

            handler.postDelayed(new AdvanceProgressTask(this), 40);
        }
    }

    public void stop() {
        if (running) {
            running = false;
            finishProgress();
        }
    }

    final void finishProgress() {
        if (!running) {
            int progress = getProgress();
            if (progress == getMax()) {
                setVisibility(View.GONE);
            } else {
                int step = 80;
                // Step halves from 80 until it divides the progress, but never goes below 5. For
                // example, from 30 it tries 80, 40 and 20, then settles on 10, giving 40; the next
                // calls add 40 to reach 80, then 80.
                while (step > 5 && (getProgress() % step != 0)) {
                    step /= 2;
                }
                // ProgressBar clamps progress to its maximum, so overshooting lands exactly on max
                // and the next call hides the bar.
                setProgress(progress + step);
                handler.postDelayed(new FinishProgressTask(this), 15);
            }
        }
    }

}
