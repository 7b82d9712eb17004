/*
 * Declares an empty abstract class that has no members.
 */
package im.xinda.youdu.ui.activities;

public abstract class PlaceholderNa {
}
