/*
 * Mutable holder of a position, scale and rotation, with in-place updates and a rotation
 * comparison.
 */
package homing;

public class HomingState {

    public float x;
    public float y;
    public float scale;
    public float rotate;

    public HomingState(float x, float y, float scale, float rotate) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotate = rotate;
    }

    public static boolean rotationChanged(HomingState first, HomingState second) {
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f.
        return Float.compare(first.rotate, second.rotate) != 0;
    }

    public void apply(HomingState other) {
        // Scale is multiplied and x and y are subtracted; rotate is left unchanged.
        this.scale *= other.scale;
        this.x -= other.x;
        this.y -= other.y;
    }

    public void set(float x, float y, float scale, float rotate) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotate = rotate;
    }

    @Override
    public String toString() {
        return "IMGHoming{x=" + this.x + ", y=" + this.y + ", scale=" + this.scale + ", rotate=" + this.rotate + "}";
    }
}
