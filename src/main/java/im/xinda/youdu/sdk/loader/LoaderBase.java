/*
 * Empty abstract base class with no fields or methods.
 */
package im.xinda.youdu.sdk.loader;

public abstract class LoaderBase {
}
