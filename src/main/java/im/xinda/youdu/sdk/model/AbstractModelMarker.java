/*
 * Abstract class with no members; it contributes only its type to subclasses.
 */
package im.xinda.youdu.sdk.model;

public abstract class AbstractModelMarker {
}
