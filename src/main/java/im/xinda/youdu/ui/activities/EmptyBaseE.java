/*
 * Declares an empty abstract base class with no members or behavior.
 */
package im.xinda.youdu.ui.activities;

public abstract class EmptyBaseE {}
