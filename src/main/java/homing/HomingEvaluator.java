/*
 * Animates between two HomingState values by linearly interpolating x, y, scale and rotate, and
 * writes the result into one shared instance.
 */
package homing;

import android.animation.TypeEvaluator;

public class HomingEvaluator implements TypeEvaluator {
    // Reused for every result to avoid allocations during the animation.
    private HomingState cachedResult;

    public HomingState interpolate(float fraction, HomingState start, HomingState end) {
        float startX = start.x;
        // Each field is start + (end - start) * fraction; for example start.x 0, end.x 100 and
        // fraction 0.25 give 25.
        float x = startX + ((end.x - startX) * fraction);
        float startY = start.y;
        float y = startY + ((end.y - startY) * fraction);
        float startScale = start.scale;
        float scale = startScale + ((end.scale - startScale) * fraction);
        float startRotate = start.rotate;
        float rotate = startRotate + (fraction * (end.rotate - startRotate));
        HomingState result = this.cachedResult;
        if (result == null) {
            this.cachedResult = new HomingState(x, y, scale, rotate);
        } else {
            result.set(x, y, scale, rotate);
        }
        // Callers get the same object every time, so a value must be copied before the next call
        // overwrites it.
        return this.cachedResult;
    }

    @Override // android.animation.TypeEvaluator
    public Object evaluate(float fraction, Object start, Object end) {
        return interpolate(fraction, (HomingState) start, (HomingState) end);
    }
}
