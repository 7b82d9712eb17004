/*
 * Refresh is allowed only when the content view cannot scroll further up; canScrollVertically(-1)
 * checks the upward direction.
 */
package pulltorefresh;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class ScrollHelper implements PtrHandler {
    public static boolean canScrollUp(View view) {
        return view.canScrollVertically(-1);
    }

    public static boolean canRefresh(PtrFrameLayout ptrFrameLayout, View view, View headerView) {
        return !canScrollUp(view);
    }
}
