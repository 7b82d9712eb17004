package im.xinda.youdu.ui.lib.library;

/**
 * Stand-in for Android-PullToRefresh's OverscrollHelper. The stand-in PullToRefreshBase has no
 * pull header, so an over-scroll of the list moves nothing else.
 */
public final class OverscrollHelper {
    private OverscrollHelper() {
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
            boolean isTouchEvent) {
    }
}
