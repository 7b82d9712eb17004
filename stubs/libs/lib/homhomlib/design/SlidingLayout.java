package lib.homhomlib.design;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the sliding-layout library (not served by the registry): a frame whose first child
 * is the background and whose last child is the content; the content can be dragged down to show
 * the background and springs back when released. The listener hears the state, the offset and the
 * pointer.
 */
public class SlidingLayout extends FrameLayout {

    public static final int STATE_SLIDING = 2;
    public static final int STATE_IDLE = 1;

    public interface SlidingListener {
        void onSlidingOffset(View view, float delta);

        void onSlidingStateChange(View view, int state);

        void onSlidingChangePointer(View view, int pointerId);
    }

    private SlidingListener listener;
    private float downY;
    private int pointerId = -1;

    public SlidingLayout(Context context) {
        super(context);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlidingListener(SlidingListener listener) {
        this.listener = listener;
    }

    public View getBackgroundView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContentView();
        if (content == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pointerId = event.getPointerId(0);
                if (listener != null) {
                    listener.onSlidingChangePointer(content, pointerId);
                    listener.onSlidingStateChange(content, STATE_SLIDING);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float delta = Math.max(0f, event.getY() - downY);
                content.setTranslationY(delta);
                if (listener != null) {
                    listener.onSlidingOffset(content, delta);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.animate().translationY(0f).start();
                if (listener != null) {
                    listener.onSlidingOffset(content, 0f);
                    listener.onSlidingStateChange(content, STATE_IDLE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
