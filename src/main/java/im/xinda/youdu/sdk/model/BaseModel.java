/*
 * Declares an empty abstract base type that adds no fields, methods or behavior.
 */
package im.xinda.youdu.sdk.model;

public abstract class BaseModel{
}
