/*
 * Declares no methods, so implementing it adds no behavior.
 */
package im.xinda.youdu.ui.helper;

public interface OnStartDragListener {

}
