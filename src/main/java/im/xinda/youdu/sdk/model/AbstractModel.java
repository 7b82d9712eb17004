/*
 * Declares an empty abstract base type with no members or behavior.
 */
package im.xinda.youdu.sdk.model;

public abstract class AbstractModel {
}
