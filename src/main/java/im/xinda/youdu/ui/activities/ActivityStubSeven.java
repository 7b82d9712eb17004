/*
 * Declares an empty abstract class with no members or behavior of its own.
 */
package im.xinda.youdu.ui.activities;

public abstract class ActivityStubSeven {
}
