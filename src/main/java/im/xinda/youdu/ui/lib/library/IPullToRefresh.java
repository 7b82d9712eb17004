/*
 * Declares no methods; its type parameter is bounded to View subclasses.
 */
package im.xinda.youdu.ui.lib.library;

import android.view.View;

public interface IPullToRefresh<T extends View> {

}
