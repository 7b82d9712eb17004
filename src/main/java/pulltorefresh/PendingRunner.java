/*
 * Tracks an idle, running and finished cycle around the subclass's run(): a start from idle runs
 * it, and a start after finish replays the stored pending action.
 */
package pulltorefresh;

public abstract class PendingRunner implements Runnable {

    // 0 = idle, 1 = running, 2 = finished
    private byte state = 0;
    private Runnable pendingAction;

    public void finish() {
        Runnable runnable = this.pendingAction;
        if (runnable != null) {
            runnable.run();
        }
        // The pending action is kept, so a later start while finished runs it again.
        this.state = 2;
    }

    public void reset() {
        this.state = 0;
    }

    public void setPending(Runnable runnable) {
        this.pendingAction = runnable;
    }

    public void start() {
        startWith(null);
    }

    public void startWith(Runnable runnable) {
        if (runnable != null) {
            this.pendingAction = runnable;
        }
        byte current = this.state;
        if (current == 0) {
            // The state is set before run(), so a start made during run() returns without
            // rerunning.
            this.state = 1;
            run();
        } else {
            if (current != 2) {
                return;
            }
            finish();
        }
    }
}
