/*
 * Extends the com.tencent.smtt WebView so that a long press anywhere on the page is reported to an
 * optional LongPressListener, while the page still receives every touch as usual.
 */
package im.xinda.youdu.ui.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tencent.smtt.sdk.WebView;

public class YDWebView extends WebView {
    Context context ;
    public YDWebView(Context context) {
        this(context, null);
    }

    public YDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    final GestureDetector gestureDetector = new GestureDetector(
            new GestureDetector.SimpleOnGestureListener() {
                public void onLongPress(MotionEvent e) {
                    // Runs once the gesture detector's long-press timeout passes with the finger
                    // still down and not moving. Nothing happens when no listener has been set.
                    if (listener!=null) listener.onLongPress2();
                }

            });

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector only watches the event and its return value is ignored, so scrolling,
        // selection and links still go through super.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public interface LongPressListener{
        void onLongPress2();
    }

    private LongPressListener listener;

    public void setListener(LongPressListener listener) {
        this.listener = listener;
    }
}
