package im.xinda.youdu.ui.lib.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (the library is not in the tree): holds
 * the refreshable view the subclass creates. Only the DISABLED mode is used, so it draws no
 * pull header.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements IPullToRefresh<T> {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /**
     * What the loading header shows.
     */
    public interface ILoadingLayout {
        void setLoadingDrawable(Drawable drawable);
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private Drawable loadingDrawable;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(getPullToRefreshScrollDirection() == Orientation.VERTICAL ? VERTICAL : HORIZONTAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public abstract Orientation getPullToRefreshScrollDirection();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return drawable -> loadingDrawable = drawable;
    }
}
