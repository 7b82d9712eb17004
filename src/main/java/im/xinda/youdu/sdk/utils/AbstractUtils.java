/*
 * Abstract base type that declares no members and no behavior.
 */
package im.xinda.youdu.sdk.utils;

public abstract class AbstractUtils
{
}
