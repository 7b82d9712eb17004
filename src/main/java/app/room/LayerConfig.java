/*
 * Declares three abstract accessors; getMaxLayers returns a boxed Integer, which may be null.
 */
package app.room;

public abstract class LayerConfig {
    public abstract boolean isEnabled();
    public abstract boolean isSimulcast();
    public abstract Integer getMaxLayers();
}
