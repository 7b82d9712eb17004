/*
 * Tracks a drag against an integer position scale: onDown starts a drag and records the touch
 * point and starting position, onMove passes each touch delta to onDragMoved, and onUp ends it.
 * Subclasses override onDragMoved and onPositionChanged, and setPosition keeps the prior position
 * so the queries can compare old and new positions against zero, the threshold and the total.
 */
package app.ui.gesture;

import android.graphics.PointF;

public class GestureTracker {
    private float dragScale;
    private int downPosition;
    private boolean dragging;
    private int limit;
    private PointF lastTouch;
    private int markedPosition;
    private float offsetX;
    private float offsetY;
    private int position;
    private int previousPosition;
    private float ratio;
    protected int threshold;
    private int total;

    protected void onDragMoved(float x, float y, float dx, float dy) {
        // Only the vertical delta is divided by dragScale; with the default 1.7, a 17-pixel
        // vertical move gives an offset of 10, while the horizontal delta passes through as is.
        setOffset(dx, dy / this.dragScale);
    }

    protected void onPositionChanged(int newPosition, int oldPosition) {
    }

    public GestureTracker() {
        PointF pointF = new PointF();
        this.lastTouch = pointF;
        this.position = 0;
        this.previousPosition = 0;
        this.downPosition = 0;
        this.threshold = 0;
        this.total = 0;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.ratio = 1.2f;
        this.dragScale = 1.7f;
        this.dragging = false;
        // A negative limit means none is set, so getLimit falls back to total.
        this.limit = -1;
        this.markedPosition = 0;
    }

    public final void setPosition(int newPosition) {
        int oldPosition = this.position;
        this.previousPosition = oldPosition;
        this.position = newPosition;
        onPositionChanged(newPosition, oldPosition);
    }

    public void setTotal(int total) {
        this.total = total;
        updateThreshold();
    }

    protected void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setThreshold(int threshold) {
        // Ratio becomes total over threshold, so total 100 and threshold 80 give 1.25; this is
        // float division, so a threshold of 0 yields infinity or NaN instead of throwing.
        this.ratio = (((float) this.total) * 1.0f) / ((float) threshold);
        this.threshold = threshold;
    }

    public void setRatio(float y) {
        this.ratio = y;
        // The cast truncates toward zero: total 10 and ratio 1.25 give a threshold of 12.
        this.threshold = (int) (((float) this.total) * y);
    }

    public void setDragScale(float y) {
        this.dragScale = y;
    }

    public final void onMove(float x, float y) {
        onDragMoved(x, y, x - this.lastTouch.x, y - this.lastTouch.y);
        // lastTouch is updated after the callback so the next delta is measured from this point;
        // onDown must seed it before the first move.
        this.lastTouch.set(x, y);
    }

    public void onDown(float x, float y) {
        this.dragging = true;
        this.downPosition = this.position;
        this.lastTouch.set(x, y);
    }

    public void onUp() {
        this.dragging = false;
    }

    protected void updateThreshold() {
        this.threshold = (int) (this.ratio * ((float) this.total));
    }

    public boolean isNegative(int threshold) {
        return threshold < 0;
    }

    public void copyFrom(GestureTracker other) {
        // Only the positions and total are copied; threshold, ratio, offsets, limit and drag state
        // keep their current values.
        this.position = other.position;
        this.previousPosition = other.previousPosition;
        this.total = other.total;
    }

    public boolean isAtThresholdBoundary() {
        // True only on the setPosition call that moves from below the threshold to at or above it;
        // staying above returns false.
        return this.previousPosition < getThreshold() && this.position >= getThreshold();
    }

    public boolean isAt(int percentage) {
        return this.position == percentage;
    }

    public boolean isAtOrigin() {
        return this.position == 0;
    }

    public boolean isPastStart() {
        return this.position > 0;
    }

    public boolean isAtStart() {
        return this.previousPosition == 0 && isPastStart();
    }

    public boolean isComplete() {
        return this.position >= getThreshold();
    }

    public boolean isReturning() {
        return this.previousPosition != 0 && isAtOrigin();
    }

    public boolean hasCrossedTotal() {
        return this.previousPosition < this.total && this.position >= this.total;
    }

    // True when the position differs from the one recorded at the last touch down.
    public boolean hasChanged() {
        return this.position != this.downPosition;
    }

    public boolean isBeyondLimit() {
        return this.position > getLimit();
    }

    public void markPosition() {
        this.markedPosition = this.position;
    }

    public boolean hasReachedMark() {
        return this.position >= this.markedPosition;
    }

    public float getProgress() {
        int i = this.total;
        if (i == 0) {
            // Guards against dividing by a total that is still 0; otherwise position 30 of total
            // 60 gives 0.5.
            return 0.0f;
        }
        return (((float) this.position) * 1.0f) / ((float) i);
    }

    public int getPosition() {
        return this.position;
    }

    public int getPreviousPosition() {
        return this.previousPosition;
    }

    public int getLimit() {
        int i = this.limit;
        // With limit -1 and total 40 this returns 40; with limit 25 it returns 25.
        return i < 0 ? this.total : i;
    }

    public int getThreshold() {
        return this.threshold;
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public float getRatio() {
        return this.ratio;
    }

    public float getDragScale() {
        return this.dragScale;
    }

    public boolean isDragging() {
        return this.dragging;
    }
}
