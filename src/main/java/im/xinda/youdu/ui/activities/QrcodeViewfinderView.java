package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

/**
 * The QR scanner's viewfinder: over the library's mask it draws the frame picture around the
 * framing rectangle and a scan-line picture that sweeps down through it.
 */
public class QrcodeViewfinderView extends ViewfinderView {
    private Bitmap frameBitmap;
    private Bitmap laserBitmap;

    public QrcodeViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrameBitmap(Bitmap bitmap) {
        frameBitmap = bitmap;
        invalidate();
    }

    public void setLaserBitmap(Bitmap bitmap) {
        laserBitmap = bitmap;
        setLaserVisibility(bitmap == null);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect frame = framingRect;
        if (frame == null) {
            return;
        }
        if (frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, null, frame, null);
        }
        if (laserBitmap != null) {
            // One sweep from top to bottom every two seconds.
            int y = frame.top + (int) (SystemClock.uptimeMillis() % 2000 * frame.height() / 2000);
            Rect line = new Rect(frame.left, y, frame.right, Math.min(frame.bottom, y + laserBitmap.getHeight()));
            canvas.drawBitmap(laserBitmap, null, line, null);
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
