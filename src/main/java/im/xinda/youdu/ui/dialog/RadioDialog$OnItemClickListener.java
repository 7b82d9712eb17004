/*
 * Declares an empty interface with no methods for implementers.
 */
package im.xinda.youdu.ui.dialog;

public interface RadioDialog$OnItemClickListener {}
