/*
 * Shows one bitmap that the user can pan with one finger, pinch-zoom and twist with two, and
 * double-tap to zoom, while reporting taps, long presses and vertical drag progress to an
 * ActionListener. Each gesture re-applies its movement to startMatrix, captured when the gesture
 * begins, and writes the result to currentMatrix. updateFromMatrix then re-derives rotation,
 * zoomFactor and center from it, and fitToBounds uses those fields to snap the image back on
 * release. The fit, 90, 180 and 270 degree base matrices are built in layoutImage on the first
 * onDraw after setImageBitmap, because only then is the view size known. Gestures are ignored
 * while the view is locked, which is its state until setImageBitmap or setLock(false) clears it.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import im.xinda.youdu.sdk.loader.Thumbnail;
import im.xinda.youdu.sdk.utils.ClickObserver;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.Utils;
import im.xinda.youdu.ui.utils.ViewAnimations;

public class AdjustSelfImageView extends AppCompatImageView implements Thumbnail {
    private String uri;
    private int position;
    private Context context;
    private int deviceWidth;
    private int deviceHeight;
    private PointF center;
    private boolean imagePre;
    /**
     * Posts the delayed long-press check and the delayed single click on the thread that created
     * the view.
     */
    private Handler handler = new Handler();
    private boolean pendingDoubleTap;
    private boolean longPressFired = false;
    private long lastTapTime;
    private long lastClickTime;
    private boolean touchable = true;
    private int clickCount;
    /**
     * Degrees in the range 0 to 360, as derived by updateFromMatrix.
     */
    private float rotation; //角度
    /**
     * Length of the mapped image x-axis divided by imageWidth, so 1 means one image pixel per view
     * pixel.
     */
    private float zoomFactor; //缩放比例
    private boolean reset;
    private boolean moved;
    private boolean laidOut;
    private float dp1;
    private boolean locked;
    private boolean matrixDirty;
    private boolean restoring;
    private PointF topLeft;
    private PointF topRight;
    private PointF bottomLeft;
    private PointF bottomRight;
    private int imageWidth;
    private int imageHeight;
    Matrix currentMatrix = new Matrix();

    Matrix startMatrix = new Matrix();
    Matrix fitMatrix = new Matrix();
    Matrix rotated90Matrix = new Matrix();
    Matrix rotated180Matrix = new Matrix();
    Matrix rotated270Matrix = new Matrix();
    Matrix pendingMatrix = new Matrix();
    /**
     * 0 when idle, 1 while one finger pans, 2 while two fingers pinch or rotate. The long-press
     * check only fires in state 1.
     */
    int touchState = 0;
    float minZoom;       // 最小缩放比例
    float zoomLimit;    // 最大缩放比例
    float fitScale; // 适配缩放因子
    float fillScale; // 填充缩放因子
    float fitScaleRotated; //横向图片缩放因子
    float fillScaleRotated; //横向图片填充比例
    /**
     * Finger angle at the moment rotation began, subtracted so the image does not jump by the 20
     * degree threshold.
     */
    float rotateBase;//旋转基线
    PointF lastTouch = new PointF();
    /**
     * Finger distance and angle captured at ACTION_POINTER_DOWN. Scale and rotation during a pinch
     * are measured relative to these values.
     */
    float startSpread = 1;
    float startAngle = 0;

    /**
     * Last step sent to onDrag, from 0 to 70 during a drag, so the listener hears only changes.
     */
    private int dragStep = 0;
    /**
     * Posted 600 ms after ACTION_DOWN and removed on up, cancel, a second finger or movement.
     * longPressFired keeps it and the fallback in ACTION_UP from both reporting.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (touchState == 1 && !longPressFired) {
                longPressFired = true;
                if (actionListener != null) {
                    Utils.vibrator(100);
                    actionListener.onLongPress();
                }
            }
        }
    };

    public AdjustSelfImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Provisional center from the device size minus the status bar. layoutImage later replaces
        // it with the view's own center.
        center = new PointF(Utils.getDeviceWidth(context) / 2, (Utils.getDeviceHeight(context) - Utils.getStatusBarHeight(context)) / 2);
        // imagePre is still false at this point, so construction always picks the MATRIX scale
        // type.
        if (imagePre)
            setScaleType(ScaleType.CENTER);
        else
            setScaleType(ScaleType.MATRIX);
        // resetState leaves the view locked.
        resetState();
        deviceWidth = Utils.getDeviceWidth(context);
        deviceHeight = Utils.getDeviceHeight(context);
        dp1 = DisplayUtils.dpToPx(context, 1.0f);
    }

    private boolean isAligned() { //宽高对齐
        // True when the image edges are parallel to the view edges, that is, when rotation is
        // within 1e-6 of 0, 90, 180 or 270 degrees.
        return isRotated0() | isRotated90();
    }

    private boolean inBounds(float origin, boolean isWidth) {
        // With isWidth true the test is x < view width, otherwise x >= 0. isOutOfBounds passes
        // only corner x coordinates.
        return isWidth ? origin < getWidth() : origin >= 0;
    }

    private boolean matricesEqual(Matrix matrixA, Matrix matrixB) {
        float[] valuesA = new float[9];
        matrixA.getValues(valuesA);
        float[] valuesB = new float[9];
        matrixB.getValues(valuesB);
        for (int i = 0; i < 9; i++) {
            // The nine values are compared one by one with a 1e-6 tolerance, and the first
            // mismatch returns false.
            if (Math.abs(valuesA[i] - valuesB[i]) > 0.000001)
                return false;
        }
        return true;
    }

    private boolean isRotated90() {
        return Math.abs(rotation - 90) < 0.000001 || Math.abs(rotation - 270) < 0.000001;
    }

    private float maxOf4(float a, float b, float c, float d) {
        return Math.max(a, Math.max(b, Math.max(c, d)));
    }

    private float minOf4(float a, float b, float c, float d) {
        return Math.min(a, Math.min(b, Math.min(c, d)));
    }

    /**
     * A double tap zooms in only when the image sits exactly at one of the four base orientations.
     * In that case it scales by the matching fill factor around the tap point, so a letterboxed
     * image grows to cover the other axis, and fitToBounds then clamps and recentres it. From any
     * other state it returns to the base matrix for the nearest orientation. The result is left in
     * pendingMatrix for onTouchEvent to animate.
     */
    private void rotateOnDoubleTap(MotionEvent event) {
        updateFromMatrix(currentMatrix);
        float x = event.getX();
        float y = event.getY();
        int idx = -1;
        if (matricesEqual(currentMatrix, fitMatrix)) {
            idx = 0;
            pendingMatrix.set(fitMatrix);
            // With a 1000x2000 image in a 1080x1920 view, fitScale is 0.96 and fillScale is 1.125.
            // The tapped spot stays put while the width grows from 960 to 1080.
            pendingMatrix.postScale(fillScale, fillScale, x, y);
        } else if (matricesEqual(currentMatrix, rotated90Matrix)) {
            idx = 1;
            pendingMatrix.set(rotated90Matrix);
            pendingMatrix.postScale(fillScaleRotated, fillScaleRotated, x, y);
        } else if (matricesEqual(currentMatrix, rotated180Matrix)) {
            idx = 2;
            pendingMatrix.set(rotated180Matrix);
            pendingMatrix.postScale(fillScale, fillScale, x, y);
        } else if (matricesEqual(currentMatrix, rotated270Matrix)) {
            idx = 3;
            pendingMatrix.set(rotated270Matrix);
            pendingMatrix.postScale(fillScaleRotated, fillScaleRotated, x, y);
        }

        if (idx != -1)
            pendingMatrix.set(fitToBounds(pendingMatrix));
        else
            pendingMatrix.set(matrixForRotation());
    }

    /**
     * Stores the four mapped corners in fields, which mapRect then reads.
     */
    private void updateCorners(Matrix matrix) {
        topLeft = mapPoint(matrix, new PointF(0, 0));
        topRight = mapPoint(matrix, new PointF(imageWidth, 0));
        bottomLeft = mapPoint(matrix, new PointF(0, imageHeight));
        bottomRight = mapPoint(matrix, new PointF(imageWidth, imageHeight));
    }


    /**
     * Clamps zoom and position for an axis-aligned image. Any tilted image instead snaps to the
     * base matrix for its nearest orientation. This also rewrites rotation, zoomFactor, center and
     * the corner fields.
     */
    private Matrix fitToBounds(Matrix matrix) {
        Matrix pending = new Matrix();
        if (isAligned()) {
            pending.set(matrix);
            // 0 and 180 degrees use the unrotated fit and fill scales, while 90 and 270 use the
            // rotated ones.
            boolean forFit = Math.abs(rotation - 0) < 0.000001
                    || Math.abs(rotation - 180) < 0.000001;
            float minScale = minScale(forFit);// 最小缩放比例
            float maxScale = maxScale(forFit); // 最大缩放比例

            // Scaling around center by limit divided by zoomFactor lands the zoom exactly on the
            // limit. For example, zoomFactor 0.4 with minScale 0.8 scales by 2.
            if (zoomFactor < minScale) // 缩小操作
                pending.postScale(minScale / zoomFactor, minScale / zoomFactor, center.x, center.y);
            else if (zoomFactor > maxScale) //放大操作
                pending.postScale(maxScale / zoomFactor, maxScale / zoomFactor, center.x, center.y);

            // Refreshes zoomFactor, rotation and center from the clamped matrix, even though that
            // matrix has not been applied yet.
            updateFromMatrix(pending);
            RectF bounds = mapRect(pending);

            float bWidth = bounds.right - bounds.left;
            float bHeight = bounds.bottom - bounds.top;

            // Before the first layout getWidth() is 0, so the device width is used instead, and
            // the device height minus the status bar for height.
            int viewWidth = getWidth() == 0 ? (context != null ? Utils.getDeviceWidth(context) : getWidth()) : getWidth();
            int viewHeight = getHeight() == 0 ? (context != null ? Utils.getDeviceHeight(context) - Utils.getStatusBarHeight(context) : getHeight()) : getHeight();

            //执行移动操作
            float moveX = 0;
            float moveY = 0;
            // If the left edge is inside the view and the right overflow is at least the left gap,
            // the left edge is aligned to 0. Otherwise the image is centred. For example, in a
            // 1000 px view, bounds 100..700 give moveX = 300 - 200 = 100, which yields 200..800.
            if (bounds.left > 0) { //left 处于屏幕内
                if (bounds.right - viewWidth >= bounds.left)
                    moveX = -bounds.left; //重新设置位置
                else
                    moveX = -(bounds.right - viewWidth) - (viewWidth - bWidth) / 2;
            } else if (bounds.right < viewWidth) {
                // Here the left edge is off-screen and the right edge is inside. The right edge is
                // aligned when the left overflow covers the gap, otherwise the image is centred.
                // For example, bounds -100..600 in 1000 px give 100 + 150 = 250, which yields
                // 150..850.
                moveX = Math.abs(bounds.left) >= viewWidth - bounds.right ? viewWidth - bounds.right :
                        Math.abs(bounds.left) + (viewWidth - bWidth) / 2;
            }
            // The same rules apply vertically, using top, bottom and the view height.
            if (bounds.top > 0) { //top 处与屏幕内
                if (bounds.bottom - viewHeight >= bounds.top)
                    moveY = -bounds.top;
                else
                    moveY = -(bounds.bottom - viewHeight) - (viewHeight - bHeight) / 2;
            } else if (bounds.bottom < viewHeight) {
                moveY = Math.abs(bounds.top) >= viewHeight - bounds.bottom ? viewHeight - bounds.bottom :
                        Math.abs(bounds.top) + (viewHeight - bHeight) / 2;
            }
            pending.postTranslate(moveX, moveY);
        } else {
            // matrixForRotation picks the base matrix by rotation sector.
            pending = matrixForRotation();
        }
        return pending;
    }

    private boolean isRotated0() {
        return Math.abs(rotation - 0) < 0.000001 || Math.abs(rotation - 180) < 0.000001;
    }

    private PointF midPoint(MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2f;
        float y = (event.getY(0) + event.getY(1)) / 2f;
        return new PointF(x, y);
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The upper zoom bound is the larger of zoomLimit and fit times fill, so the double-tap fill
     * zoom stays reachable. For example, 0.96 * 1.125 = 1.08.
     */
    private float maxScale(boolean forFit) {
        return forFit ? Math.max(zoomLimit, fitScale * fillScale) :
                Math.max(zoomLimit, fitScaleRotated * fillScaleRotated);
    }

    /**
     * The lower zoom bound is the smaller of the fit scale and minZoom.
     */
    private float minScale(boolean forFit) {
        return forFit ? Math.min(fitScale, minZoom) :
                Math.min(fitScaleRotated, minZoom);
    }

    /**
     * Applies only the affine part of the matrix. The perspective values 6 to 8 are ignored.
     */
    private PointF mapPoint(Matrix matrix, PointF point) {
        float[] f = new float[9];
        matrix.getValues(f);
        PointF result = new PointF();
        result.x = f[0] * point.x + f[1] * point.y + f[2];
        result.y = f[3] * point.x + f[4] * point.y + f[5];
        return result;
    }

    /**
     * Returns the axis-aligned box around the four mapped image corners, which is larger than the
     * image when it is tilted.
     */
    private RectF mapRect(Matrix matrix) {
        updateCorners(matrix);
        PointF topLeft = new PointF();
        PointF bottomRight = new PointF();
        topLeft.x = minOf4(this.topLeft.x, this.bottomLeft.x, this.topRight.x, this.bottomRight.x);
        topLeft.y = minOf4(this.topLeft.y, this.bottomLeft.y, this.topRight.y, this.bottomRight.y);
        bottomRight.x = maxOf4(this.topLeft.x, this.bottomLeft.x, this.topRight.x, this.bottomRight.x);
        bottomRight.y = maxOf4(this.topLeft.y, this.bottomLeft.y, this.topRight.y, this.bottomRight.y);
        return new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    /**
     * Despite the names, y holds the x difference and x the y difference. atan2 therefore gets
     * (dy, dx), and the result is the finger line's angle in degrees between -180 and 180. A
     * vertical line, with dx near 0, returns 90 or 270 directly depending on which pointer is
     * lower.
     */
    private float angle(MotionEvent event) {
        double y = (event.getX(0) - event.getX(1));
        double x = (event.getY(0) - event.getY(1));
        if (Math.abs(y) < 0.000001) {
            if (event.getY(0) > event.getY(1))
                return 90;
            return 270;
        }
        double angle = Math.atan2(x, y);
        return (float) Math.toDegrees(angle);
    }

    /**
     * Runs 300 ms after a first tap. A second tap in between sets pendingDoubleTap, and then no
     * click is reported.
     */
    private void notifyClick() {
        if (pendingDoubleTap)
            return;
        clickCount = 0;
        if (actionListener != null) {
            actionListener.onClick();
        }
    }

    /**
     * Leaves locked set to true, so onTouchEvent ignores gestures until setLock(false) is called.
     */
    private void resetState() {
        zoomFactor = 1.0f;
        rotation = 0.0f;
        startSpread = 1.0f;
        startAngle = 0.0f;
        moved = false;
        locked = true;
        matrixDirty = true;
        reset = true;
        clickCount = 0;
        restoring = false;

        topLeft = new PointF();
        topRight = new PointF();
        bottomLeft = new PointF();
        bottomRight = new PointF();
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * The value goes straight to requestDisallowInterceptTouchEvent. true keeps the parent from
     * taking the gesture, and false lets it.
     */
    public void setParentIntercept(boolean isIntercept) {
        getParent().requestDisallowInterceptTouchEvent(isIntercept);
    }

    /**
     * Buckets rotation into 90 degree sectors centred on each base orientation. For example, 44
     * maps to fit, 46 to 90, and 316 back to fit.
     */
    public Matrix matrixForRotation() {
        if (rotation < 45) {
            return fitMatrix;
        } else if (rotation < 135) {
            return rotated90Matrix;
        } else if (rotation < 225) {
            return rotated180Matrix;
        } else if (rotation < 315) {
            return rotated270Matrix;
        } else {
            return fitMatrix;
        }
    }

    /**
     * Reads the state from where the matrix sends the image x-axis vector (imageWidth, 0), with
     * translation removed. The vector's angle gives rotation, shifted into 0..360, and its length
     * divided by imageWidth gives zoomFactor. center becomes the mapped image centre.
     */
    public void updateFromMatrix(Matrix matrix) {
        float[] f = new float[9];
        matrix.getValues(f);
        // 图片 x 轴方向经矩阵变换后的向量
        float originX = f[0] * imageWidth + f[1] * 0 + f[2] - f[2];
        float originY = f[3] * imageWidth + f[4] * 0 + f[5] - f[5];
        rotation = (float) Math.toDegrees(Math.atan2(originY, originX));
        if (rotation < 0)
            rotation += 360;
        zoomFactor = (float) Math.sqrt(originX * originX + originY * originY) / imageWidth;
        center.x = f[0] * (imageWidth / 2f) + f[1] * (imageHeight / 2f) + f[2];
        center.y = f[3] * (imageWidth / 2f) + f[4] * (imageHeight / 2f) + f[5];
    }

    public int getPosition() {
        return position;
    }

    public String getUri() {
        return uri;
    }

    public boolean isLarge() {
        return Thumbnail.super.isLarge();
    }

    /**
     * Checks the x of each of the four mapped corners. With isWidth true, meaning the finger is
     * moving left, it reports whether any corner reaches the right edge. With false, it reports
     * whether any corner lies left of 0.
     */
    public boolean isOutOfBounds(boolean isWidth) {
        float[] f = new float[9];
        currentMatrix.getValues(f);
        boolean result = true;
        result &= inBounds(f[0] * 0 + f[1] * 0 + f[2], isWidth);
        result &= inBounds(f[0] * 0 + f[1] * imageHeight + f[2], isWidth);
        result &= inBounds(f[0] * imageWidth + f[1] * 0 + f[2], isWidth);
        result &= inBounds(f[0] * imageWidth + f[1] * imageHeight + f[2], isWidth);
        return !result;
    }

    public void onDownloading() {
        Thumbnail.super.onDownloading();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Layout runs on the first draw after a new bitmap, once the view has a size.
        // setImageBitmap clears laidOut so that the next draw runs it again.
        if (!laidOut) {
            laidOut = true;
            layoutImage(getWidth(), getHeight());
        }
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is disabled the stock ImageView handling applies. When the view is locked,
        // every event is consumed and ignored.
        if (!touchable)
            return super.onTouchEvent(event);
        if (locked)
            return true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Starts from the matrix actually on screen. Each move re-applies its offset to
                // this snapshot instead of accumulating.
                startMatrix.set(getImageMatrix());
                lastTouch.set(event.getX(), event.getY());
                touchState = 1;
                moved = false;

                longPressFired = false;
                lastClickTime = System.currentTimeMillis();
                handler.postDelayed(longPressRunnable, 600);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 1 && event.getPointerCount() >= 1) {
                    // For a drag that stays within an eighth of the screen height vertically, the
                    // parent may take over once the image has no room left in the drag direction.
                    // Otherwise this view keeps the gesture.
                    if (Math.abs(event.getY() - lastTouch.y) < deviceHeight / 8 && !isOutOfBounds(event.getX() < lastTouch.x))
                        setParentIntercept(false);
                    else
                        setParentIntercept(true);
                    // Squared distance from the down point. A value over 100 means the finger
                    // moved more than 10 px; below that the touch still counts as a tap.
                    float dx = (event.getX() - lastTouch.x) * (event.getX() - lastTouch.x) + (event.getY() - lastTouch.y) * (event.getY() - lastTouch.y);
                    if (dx > 100) {
                        moved = true;
                        currentMatrix.set(startMatrix);
                        currentMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                        // Only at or below fit zoom does a drag also shrink the image and report
                        // its progress to the listener.
                        if (actionListener != null && ((isRotated0() && zoomFactor < fitScale + 0.000001) || (isRotated90() && zoomFactor < fitScaleRotated + 0.000001))) {
                            // step is clamp(|dy| in dp / 2 - 20, 0, 70). For example, 100 dp of
                            // vertical drag gives 30, and the image is then scaled by 1 - 30/200 =
                            // 0.85 about its box centre.
                            int step = Math.min(70, Math.max(0, (int) (Math.abs(event.getY() - lastTouch.y) / dp1 / 2) - 20));
                            if (dragStep != step) {
                                dragStep = step;
                                actionListener.onDrag(dragStep);
                            }
                            float minScale = 1f - step * 1f / 200;
                            RectF rectF = mapRect(currentMatrix);
                            currentMatrix.postScale(minScale, minScale, rectF.centerX(), rectF.centerY());
                        }
                    }
                } else if (touchState == 2 && event.getPointerCount() >= 2) {
                    float newSpread = spacing(event);
                    // Twist since pointer-down, in degrees.
                    float newAngle = angle(event) - startAngle;
                    // When the fingers are 10 px apart or less, the pinch is ignored and the
                    // parent may take the gesture.
                    if (newSpread > 10) {
                        setParentIntercept(true);
                        currentMatrix.set(startMatrix);
                        updateFromMatrix(currentMatrix); //当前图片信息
                        // Scale is relative to the spread at pointer-down. For example, spreading
                        // from 200 px to 300 px zooms by 1.5 about the finger midpoint.
                        float scale = newSpread / startSpread;
                        PointF midPoint = midPoint(event);
                        currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        // Rotation starts only after a 20 degree twist. rotateBase then removes
                        // that lead so the image turns from 0.
                        if (!rotating && Math.abs(newAngle) > 20) { //角度变化
                            rotating = true;
                            rotateBase = newAngle;
                        }
                        if (rotating) {
                            currentMatrix.postRotate(newAngle - rotateBase, midPoint.x, midPoint.y);
                        }
                        moved = true;
                    } else {
                        setParentIntercept(false);
                    }
                }
                break;
            // Cancel marks the gesture as moved and falls through to ACTION_UP, so it ends like a
            // drag: the image snaps back and no click is reported.
            case MotionEvent.ACTION_CANCEL: //事件取消
                handler.removeCallbacks(longPressRunnable);
                moved = true;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);
                // A tap. Odd counts are first taps, and even counts are possible second taps.
                if (!moved) {
                    clickCount++;
                    if (clickCount % 2 == 1) {
                        // A first tap held past 600 ms counts as a long press, unless the timer
                        // has already reported one.
                        if (System.currentTimeMillis() - lastClickTime > 600) {
                            clickCount = 0;
                            if (!longPressFired && touchState == 1) {
                                longPressFired = true;
                                if (actionListener != null) {
                                    Utils.vibrator(100);
                                    actionListener.onLongPress();
                                }
                            }
                        } else {
                            // A short first tap reports a click after 300 ms, unless a second tap
                            // arrives first.
                            pendingDoubleTap = false;
                            lastTapTime = System.currentTimeMillis();
                            handler.postDelayed(() -> notifyClick(), 300);
                        }
                    } else if (clickCount % 2 == 0) {
                        // A second tap within 300 ms of the first is a double tap, and it is
                        // animated through pendingMatrix.
                        if (System.currentTimeMillis() - lastTapTime < 300) {
                            pendingDoubleTap = true;
                            restoring = true;
                            rotateOnDoubleTap(event);
                        }
                        lastTapTime = 0;
                    }
                } else {
                    if (actionListener != null) {
                        // A release beyond step 30 reports 71, which is outside the 0..70 drag
                        // range. Otherwise it reports 0.
                        if (dragStep > 30)
                            actionListener.onDrag(71);
                        else
                            actionListener.onDrag(0);
                        dragStep = 0;
                    }
                    // Animates back into the limits only when the clamped matrix differs from
                    // where the finger left the image.
                    Matrix fitBounds = fitToBounds(currentMatrix);
                    if (!matricesEqual(fitBounds, currentMatrix)) {
                        pendingDoubleTap = false;
                        restoring = true;
                        pendingMatrix.set(fitBounds);
                    }
                }
                touchState = 0;
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: //两个手指触碰屏幕
                // A second finger cancels the long press. Pinch mode starts only if the fingers
                // are more than 10 px apart, and it builds on currentMatrix so any pan already
                // done is kept.
                handler.removeCallbacks(longPressRunnable);
                startSpread = spacing(event);
                if (startSpread > 10) {
                    startMatrix.set(currentMatrix);
                    startAngle = angle(event);
                    touchState = 2;
                    rotating = false;
                }
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_UP: //剩下的一个手指离开屏幕
                // After one finger of a pinch lifts, the remaining finger does nothing until the
                // next ACTION_DOWN.
                touchState = 0;
                break;
        }
        // Any movement rules out a long press for the rest of this gesture.
        if (moved && !longPressFired) {
            handler.removeCallbacks(longPressRunnable);//去除长按事件
            longPressFired = true;
        }
        // Animated changes run from the on-screen matrix to pendingMatrix, while currentMatrix
        // takes the target at once.
        if (restoring) {
            restoring = false;
            ViewAnimations.animateImageMatrix(context, this, currentMatrix, pendingMatrix);
            currentMatrix.set(pendingMatrix);
        } else {
            setImageMatrix(currentMatrix);
        }
        // Keeps rotation, zoomFactor and center in step with currentMatrix for the next event.
        updateFromMatrix(currentMatrix);
        return true;
    }

    /**
     * Becomes true once a pinch has twisted past 20 degrees, and is reset at each pointer-down.
     */
    private boolean rotating;

    /**
     * The parameters are the view's width and height, and they hide the device-size fields of the
     * same names. The method builds the centred fit matrix, the 90, 180 and 270 degree variants,
     * the fit and fill factors for both orientations, and the zoom bounds, then shows the fit
     * matrix.
     */
    private void layoutImage(int deviceWidth, int deviceHeight) {
        if (imagePre)
            setScaleType(ScaleType.CENTER);
        else
            setScaleType(ScaleType.MATRIX);
        center = new PointF(deviceWidth / 2f, deviceHeight / 2f);
        float defaultScale;
        float[] NORMAL_VALUES = new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
        float imageScaledW;
        float imageScaledH;
        // A cross-multiplied aspect test that is true when the image is relatively taller than the
        // view, so height limits the fit. For example, 1000x2000 in 1080x1920 gives 1,920,000 <
        // 2,160,000, so the scale is 0.96, the width 960, and fillScale 1080/960 = 1.125.
        if (imageWidth * deviceHeight < imageHeight * deviceWidth) {
            defaultScale = deviceHeight * 1.0f / imageHeight;
            imageScaledW = imageWidth * defaultScale;
            imageScaledH = deviceHeight;
            fitScale = defaultScale;
            fillScale = deviceWidth / imageScaledW;
        } else {
            defaultScale = deviceWidth * 1.0f / imageWidth;
            imageScaledH = imageHeight * defaultScale;
            imageScaledW = deviceWidth;
            fitScale = defaultScale;
            fillScale = deviceHeight / imageScaledH;
        }

        // minZoom is the smaller of five sixths of the fit scale and the pixels per dp. zoomLimit
        // is three times minZoom.
        minZoom = Math.min(5 * defaultScale / 6, dp1);
        zoomLimit = minZoom * 3;
        fitMatrix.setValues(NORMAL_VALUES);

        fitMatrix.postScale(defaultScale, defaultScale, 0, 0);
        // Centres the scaled image. In the example above it shifts 60 px right.
        fitMatrix.postTranslate((deviceWidth - imageScaledW) / 2f, (deviceHeight - imageScaledH) / 2f);
        currentMatrix.set(fitMatrix);
        updateFromMatrix(fitMatrix);

        rotated180Matrix.setValues(NORMAL_VALUES);
        rotated180Matrix.postScale(defaultScale, defaultScale, 0, 0);
        // Rotating 180 degrees about the origin moves the image into negative coordinates. The
        // translate puts it back in the same centred box.
        rotated180Matrix.postRotate(180, 0, 0);
        rotated180Matrix.postTranslate((imageScaledW + deviceWidth) / 2, (imageScaledH + deviceHeight) / 2);

        // Turned 90 degrees, the image shows imageHeight across and imageWidth down, so the fit
        // test below swaps the two sides.
        float imageWidth = this.imageWidth;
        float imageHeight = this.imageHeight;
        float imageScaledWidth;
        float imageScaledHeight;
        // 旋转 90° 后图片的宽高互换
        if (deviceHeight * this.imageHeight >= deviceWidth * this.imageWidth) {
            defaultScale = deviceWidth * 1.0f / imageHeight;
            imageScaledWidth = imageWidth * defaultScale;
            imageScaledHeight = deviceWidth;
            fillScaleRotated = deviceHeight / imageScaledWidth;
            fitScaleRotated = defaultScale;
        } else {
            defaultScale = deviceHeight * 1.0f / imageWidth;
            imageScaledWidth = deviceHeight;
            imageScaledHeight = imageHeight * defaultScale;
            fillScaleRotated = deviceWidth / imageScaledHeight;
            fitScaleRotated = defaultScale;
        }

        rotated90Matrix.setValues(NORMAL_VALUES);
        rotated90Matrix.postScale(defaultScale, defaultScale, 0, 0);
        // A +90 rotation about the origin sends the image to negative x, so centring adds
        // imageScaledHeight to x. The -90 matrix instead adds imageScaledWidth to y.
        rotated90Matrix.postRotate(90, 0, 0);
        rotated90Matrix.postTranslate((deviceWidth + imageScaledHeight) / 2, (deviceHeight - imageScaledWidth) / 2);
        rotated270Matrix.setValues(NORMAL_VALUES);
        rotated270Matrix.postScale(defaultScale, defaultScale, 0, 0);
        rotated270Matrix.postRotate(-90, 0, 0);
        rotated270Matrix.postTranslate((deviceWidth - imageScaledHeight) / 2, (deviceHeight + imageScaledWidth) / 2);
        setImageMatrix(fitMatrix);
    }

    public void setAction(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private ActionListener actionListener;

    public interface ActionListener {
        void onLongPress();

        void onDrag(int step);

        void onClick();
    }

    /**
     * When animation is requested, the new bitmap fades in over 300 ms.
     */
    public void setBitmap(Bitmap bitmap, boolean animation) {
        setImageBitmap(bitmap);
        if (animation) {
            ViewAnimations.fadeIn(this, 300);
        }
    }

    public void setBorderColor(int color) {
        Thumbnail.super.setBorderColor(color);
    }

    public void setBorderWidth(int borderWidth) {
        Thumbnail.super.setBorderWidth(borderWidth);
    }

    public void setCommon(boolean isCommon) {
        Thumbnail.super.setCommon(isCommon);
    }

    /**
     * Shows a drawable centred inside the view without the gesture layout, and routes taps to the
     * listener through ClickObserver. setImageBitmap removes that action again.
     */
    public void setDrawable(Drawable drawable) {
        if (imagePre)
            setScaleType(ScaleType.CENTER);
        else
            setScaleType(ScaleType.CENTER_INSIDE);
        setImageDrawable(drawable);
        ClickObserver.setClickAction(this, new ClickObserver.Action() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onClick();
            }

            @Override
            public void onStateChanged(View v, boolean isDown) {
            }

            @Override
            public void onTouch(View v) {
            }

            @Override
            public int getActionId() {
                return 0;
            }

        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A null bitmap leaves the previous size and gesture state in place.
        if (bitmap == null)
            return;
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        // The next onDraw rebuilds the base matrices for the new size. resetState locks the view,
        // so setLock(false) must come after it.
        laidOut = false;
        resetState();
        setLock(false);
        ClickObserver.setClickAction(this, null);
    }

    public void setIsImgpre(boolean isImgpre) {
        imagePre = isImgpre;
    }

    public void setLock(boolean enable) {
        locked = enable;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelect(boolean isSelect) {
    }

    public void setTouchEnable(boolean enable) {
        touchable = enable;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Jumps straight to the fit matrix, while animateToFit below animates to it.
     */
    public void resetToFit() {
        currentMatrix.set(fitMatrix);
        setImageMatrix(fitMatrix);
    }

    public void animateToFit() {
        ViewAnimations.animateImageMatrix(context, this, currentMatrix, fitMatrix);
        currentMatrix.set(fitMatrix);
    }
}
