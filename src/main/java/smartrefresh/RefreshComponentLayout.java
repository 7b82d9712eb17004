/*
 * A RelativeLayout that adapts an arbitrary View to RefreshInternal, mostly by forwarding each
 * callback to wrappedView when that delegate exists and is not this object. With no delegate,
 * callbacks do nothing or return defaults, and getSpinnerStyle and onInitialized fall back to the
 * content view's SmartRefreshLayout.LayoutParams. When this is a d2.b_2 wrapping a RefreshHeader,
 * or a d2.c_2 wrapping a RefreshFooter, state changes are converted to the delegate's side before
 * forwarding.
 */
package smartrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public abstract class RefreshComponentLayout extends RelativeLayout implements RefreshInternal {
    /**
     * Cached result of getSpinnerStyle; once set, it is returned without further checks.
     */
    protected c2.b_2 spinnerStyle;
    protected View contentView;
    /**
     * Forwarding target; the checks against this stop a method from calling itself endlessly when
     * the view wraps itself.
     */
    protected RefreshInternal wrappedView;

    protected RefreshComponentLayout(View wrapped) {
        // The view becomes its own delegate only if it implements RefreshInternal; otherwise the
        // delegate is null.
        this(wrapped, wrapped instanceof RefreshInternal ? (RefreshInternal)wrapped : null);
    }

    protected RefreshComponentLayout(View contentView, RefreshInternal wrappedView) {
        // The context comes from contentView, so contentView must not be null here.
        super(contentView.getContext(), null, 0);
        this.contentView = contentView;
        this.wrappedView = wrappedView;

        boolean isHeader = this instanceof d2.b_2 && wrappedView instanceof RefreshHeader;
        boolean isFooter = this instanceof d2.c_2 && this.wrappedView instanceof RefreshFooter;

        // With spinner style c2.b_2.f, the delegate's view is flipped vertically through a scale
        // of -1, in either the header case or the footer case.
        if (isHeader && this.wrappedView.getSpinnerStyle() == c2.b_2.f) {
            wrappedView.getView().setScaleY(-1);
        } else if (isFooter && this.wrappedView.getSpinnerStyle() == c2.b_2.f) {
            wrappedView.getView().setScaleY(-1);
        }

    }

    /**
     * Inflation constructor: contentView and wrappedView stay null, so getView returns this and
     * the forwarding callbacks do nothing.
     */
    protected RefreshComponentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void a(RefreshLayout layout, int oldStatus, int newStatus) {
        if (wrappedView != null && wrappedView != this) {
            wrappedView.a(layout, oldStatus, newStatus);
        }
    }

    public boolean setNoMoreData(boolean noMoreData) {
        // instanceof is false for null, so without a RefreshFooter delegate this returns false.
        if (wrappedView instanceof RefreshFooter) {
        return ((RefreshFooter)wrappedView).setNoMoreData(noMoreData);
    }
        return false;
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        if (wrappedView != null && wrappedView != this) {
            return wrappedView.onFinish(layout, success);
        }
        // Returns zero when there is no usable delegate.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Otherwise, two components are equal when they expose the same underlying view object.
        if (super.equals(obj)) {
            return true;
        } else if (obj instanceof RefreshInternal) {
            return getView() == ((RefreshInternal)obj).getView();
        }
        return false;
    }

    @Override
    @NonNull
    public c2.b_2 getSpinnerStyle() {
        // The lookup order is the cache, then the delegate (not cached, so its changes show
        // through), then layout params field b, then a height rule. For example, params with
        // height -1 (MATCH_PARENT) and no b yield c2.b_2.c, while a height of 200 yields c2.b_2.b.
        if (spinnerStyle != null) {
            return spinnerStyle;
        }

        if (wrappedView != null && wrappedView != this) {
            return wrappedView.getSpinnerStyle();
        }

        if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.LayoutParams) {
                spinnerStyle = ((SmartRefreshLayout.LayoutParams)lp).b;
                if (spinnerStyle != null) {
                    return spinnerStyle;
                }
            }
            if (lp != null && (lp.height == 0 || lp.height == -1)) {
                return spinnerStyle = c2.b_2.c;
            }
        }
        return spinnerStyle = c2.b_2.b;
    }

    @Override
    public @NonNull View getView() {
        return contentView == null ? this : contentView;
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int headHeight, int maxDragHeight) {
        if (wrappedView != null && wrappedView != this) {
            wrappedView.onInitialized(kernel, headHeight, maxDragHeight);
        } else if (contentView != null){
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.LayoutParams) {
                kernel.requestDrawBackgroundFor(this, ((SmartRefreshLayout.LayoutParams)lp).a);
            }
        }
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        if (wrappedView != null && wrappedView != this) {
            // State enums are mapped to the delegate's side; for example, a footer state sent to a
            // header delegate becomes its toHeader() counterpart.
            if (this instanceof d2.b_2 && wrappedView instanceof RefreshHeader) {
                if (oldState.isFooter) {
                    oldState = oldState.toHeader();
                }
                if (newState.isFooter) {
                    newState = newState.toHeader();
                }
            } else if (this instanceof d2.c_2 && wrappedView instanceof RefreshFooter) {
                if (oldState.isHeader) {
                    oldState = oldState.toFooter();
                }
                if (newState.isHeader) {
                    newState = newState.toFooter();
                }
            }
            if (wrappedView != null) {
                wrappedView.onStateChanged(layout, oldState, newState);
            }
        }
    }

    @Override
    public void onHorizontalDrag(float percent, int oldPixels, int newPixels) {
        if (wrappedView != null && wrappedView != this) {
            wrappedView.onHorizontalDrag(percent, oldPixels, newPixels);
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // False unless a distinct delegate exists and itself reports support.
        return wrappedView != null && wrappedView != this && wrappedView.isSupportHorizontalDrag();
    }

    @Override
    public void o(RefreshLayout layout, int height, int maxDragHeight) {
        if (wrappedView != null && wrappedView != this) {
            wrappedView.o(layout, height, maxDragHeight);
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headHeight, int maxDragHeight) {
        if (wrappedView != null && wrappedView != this) {
            wrappedView.onMoving(isDragging, percent, offset, headHeight, maxDragHeight);
        }
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
        if (wrappedView != null && wrappedView != this) {
            wrappedView.setPrimaryColors(colors);
        }
    }
}
