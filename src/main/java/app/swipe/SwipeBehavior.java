/*
 * Adapts a content view to a swipe-refresh layout. It finds the scrollable view inside the
 * content, tracks which scrollable view a touch landed on, and asks a SwipeConfig whether swiping
 * is allowed. During a drag, moveContent shifts views with translationY; during an animation, the
 * inner scrollable view scrolls by each change in the animated value. setupFixedViews can wrap the
 * content in a FrameLayout that also holds a fixed header and footer. After that, contentView
 * refers to the wrapper while rootView keeps the original view.
 */
package app.swipe;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingParent;
import androidx.legacy.widget.Space;
import androidx.viewpager.widget.ViewPager;

import swipeapi.BoundaryDecider;
import swipeapi.SwipeContent;
import swipeapi.SwipeKernel;
import swipelistener.ContentListener;
import swipeutil.LayoutUtils;
import swipeutil.ScrollUtils;

import java.util.LinkedList;

public class SwipeBehavior implements SwipeContent, ContentListener, ValueAnimator.AnimatorUpdateListener {
    /**
     * Last animated value applied to the scroll view; getScrollUpdateListener seeds it, so each
     * update scrolls only by the difference.
     */
    protected int scrollOffset = 0;
    protected boolean canSwipeUp = true, canSwipeDown = true;
    protected SwipeConfig config = new SwipeConfig();
    protected View topView, bottomView;
    protected View scrollView;
    protected View rootView;
    protected View contentView;

    public SwipeBehavior(View v) {
        scrollView = v;
        rootView = v;
        contentView = v;
    }

    @Override
    public boolean canSwipeUp() {
        return canSwipeUp && config.canSwipeUp(contentView);
    }

    @Override
    public void onActionDown(MotionEvent vt) {
        PointF point = new PointF(vt.getX(), vt.getY());
        // Turns the event coordinates into the content view's own space by removing its left and
        // top offset.
        point.offset(-contentView.getLeft(), -contentView.getTop());

        //检测有效滑动区域
        if (scrollView != contentView) {
            // Searched only when setup found an inner scrollable view; the current scrollView is
            // kept when no touched child gives a better one.
            scrollView = findTouchedView(contentView, point, scrollView);
        }

        //没有触摸到ScrollView区域
        if (scrollView == contentView) {
            config.touchPoint = null;
        } else {
            config.touchPoint = point;
        }
    }

    @Override
    public void setBoundaryDecider(BoundaryDecider c) {
        // A SwipeConfig replaces the current config together with its touchPoint and
        // scrollEnabled; any other decider becomes the delegate, and the current config's state is
        // kept.
        if (c instanceof SwipeConfig) {
            config = (SwipeConfig) c;
        } else {
            config.delegate = c;
        }
    }

    @Override
    public void moveContent(int dragOffset, int topViewID, int bottomViewID) {
        // Example with dragOffset 40 and a topViewID that is found: that view moves down 40 and
        // rootView returns to 0; with both ids -1, rootView itself moves 40. The fixed header then
        // sits at max(0, 40) = 40 and the footer at min(0, 40) = 0, so each follows only drags
        // toward its own side.
        boolean processed = false;
        if (topViewID != -1) {
            View dragView = rootView.findViewById(topViewID);
            if (null != dragView) {
                if (dragOffset > 0) {
                    processed = true;
                    dragView.setTranslationY(dragOffset);
                } else if (dragView.getTranslationY() > 0) {
                    dragView.setTranslationY(0);
                }
            }
        }

        if (bottomViewID != -1) {
            View dragView = rootView.findViewById(bottomViewID);
            if (null != dragView) {
                if (dragOffset < 0) {
                    processed = true;
                    dragView.setTranslationY(dragOffset);
                } else if (dragView.getTranslationY() < 0) {
                    dragView.setTranslationY(0);
                }
            }
        }

        if (!processed) {
            rootView.setTranslationY(dragOffset);
        } else {
            rootView.setTranslationY(0);
        }

        if (null != topView) {
            topView.setTranslationY(Math.max(0, dragOffset));
        }

        if (null != bottomView) {
            bottomView.setTranslationY(Math.min(0, dragOffset));
        }
    }

    @Override
    public void setScrollEnabled(boolean v) {
        config.scrollEnabled = v;
    }

    @Override
    public ValueAnimator.AnimatorUpdateListener getScrollUpdateListener(int translation) {
        // A negative translation needs ScrollUtils.canScrollVertically with direction 1 and a
        // positive one direction -1; otherwise null is returned and the animation scrolls nothing.
        if (null != scrollView
                && translation != 0
                && ((translation < 0 && ScrollUtils.canScrollVertically(scrollView, 1))
                || (translation > 0 && ScrollUtils.canScrollVertically(scrollView, -1)))) {
            scrollOffset = translation;
            return this;
        }
        return null;
    }

    @Override
    public boolean canSwipeDown() {
        return canSwipeDown && config.canSwipeDown(contentView);
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public void setSwipeEnabled(boolean canSwipeUp, boolean canSwipeDown) {
        this.canSwipeUp = canSwipeUp;
        this.canSwipeDown = canSwipeDown;
    }

    @Override
    public void setupFixedViews(SwipeKernel swipeRefreshHead, View head, View footer) {
        // Runs before the wrapping, so scrollView points at the inner scrollable view rather than
        // at the new FrameLayout.
        prepareScrollView(contentView, swipeRefreshHead);

        if (null != head || null != footer) {
            topView = head;
            bottomView = footer;
            ViewGroup realListContentView = new FrameLayout(contentView.getContext());
            //1.讲listView从原先的父布局中移除
            swipeRefreshHead.getSwipeLayout().getLayout().removeView(contentView);
            //2.将自动以布局 添加到原先的父布局
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            //3.将listView加入自定义布局中
            realListContentView.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The wrapper is added with the layout params the content view had before removal, so
            // it takes the content's former size rules while the content fills the wrapper.
            swipeRefreshHead.getSwipeLayout().getLayout().addView(realListContentView, layoutParams);

            contentView = realListContentView;

            if (head != null) {
                head.setClickable(true);
                //1.将头视图从原先的布局移除
                ViewGroup.LayoutParams lp = head.getLayoutParams();
                ViewGroup parent = (ViewGroup) head.getParent();
                int index = parent.indexOfChild(head);
                parent.removeView(head);
                // The header's own params object receives the measured height and is handed to the
                // placeholder; the header itself joins the wrapper with default params.
                lp.height = ScrollUtils.measureViewHeight(head);
                //在头视图原来的位置放置一个等高的占位视图
                parent.addView(new Space(contentView.getContext()), index, lp);

                //2.最后将头视图加入容器
                realListContentView.addView(head);
            }

            if (footer != null) {
                footer.setClickable(true);
                //1.将页脚视图从原先的布局移除
                ViewGroup.LayoutParams lp = footer.getLayoutParams();
                ViewGroup parent = (ViewGroup) footer.getParent();
                int index = parent.indexOfChild(footer);
                parent.removeView(footer);
                // Copied before lp.height changes, so the footer keeps its original height rule
                // inside the wrapper while the placeholder gets the measured height.
                ViewGroup.LayoutParams footerParams = new FrameLayout.LayoutParams(lp);
                lp.height = ScrollUtils.measureViewHeight(footer);
                //在页脚视图原来的位置放置一个等高的占位视图
                parent.addView(new Space(contentView.getContext()), index, lp);

                //2.最后将页脚视图加入容器底部
                ((FrameLayout.LayoutParams) footerParams).gravity = Gravity.BOTTOM;
                realListContentView.addView(footer, footerParams);
            }
        }
    }

    @Override
    public View getScrollableView() {
        return this.scrollView;
    }

    protected void prepareScrollView(View view, SwipeKernel head) {
        final boolean inEdit = contentView.isInEditMode();
        View scrollableView = null;
        // The first pass may accept the start view itself, while later passes look only below the
        // last find. The loop goes on while that find is a nested scrolling parent that is not
        // also a child, and it stops once the search returns the same view.
        while (scrollableView == null || (scrollableView instanceof NestedScrollingParent && !(scrollableView instanceof NestedScrollingChild))) {
            view = findScrollableView(view, (scrollableView == null));
            if (view == scrollableView) {
                break;
            }
            scrollableView = view;
            if (!inEdit) {
                LayoutUtils.checkNestedLayout(scrollableView, head, this);
            }
        }
        if (scrollableView != null) {
            scrollView = scrollableView;
        }
    }

    protected View findTouchedView(View parent, PointF point, View defChild) {
        if (parent instanceof ViewGroup && point != null) {
            ViewGroup group = (ViewGroup) parent;
            int size = group.getChildCount();
            PointF offset = new PointF();
            // Children are checked last to first, so the one drawn on top wins; ViewPagers and
            // non-scrollable children are searched into, and such a hit that finds nothing deeper
            // returns defChild.
            while (size > 0) {
                View child = group.getChildAt(size - 1);//后绘制在上层
                if (ScrollUtils.isTouchPointInView(group, child, point.x, point.y, offset)) {
                    if (child instanceof ViewPager || !ScrollUtils.isScrollableView(child)) {
                        // The shared point is moved into the child's space for the recursion and
                        // moved back afterwards, since the caller keeps using it.
                        point.offset(offset.x, offset.y);
                        child = findTouchedView(child, point, defChild);
                        point.offset(-offset.x, -offset.y);
                    }
                    return child;
                }
                size--;
            }
        }
        return defChild;
    }

    protected View findScrollableView(View parent, boolean ignoreNestedParent) {
        LinkedList<View> childs = new LinkedList<View>();
        childs.add(parent);
        View scrollableView = null;
        // Breadth-first, so the shallowest scrollable view wins; when ignoreNestedParent is false
        // the start view is skipped even if scrollable, and the start view is returned when
        // nothing is found.
        while (childs.size() > 0 && scrollableView == null) {
            View child = childs.poll();
            if (child == null) {
                continue;
            }
            if ((ignoreNestedParent || child != parent) && ScrollUtils.isScrollableView(child)) {
                scrollableView = child;
            } else if (child instanceof ViewGroup) {
                final ViewGroup checkingParent = (ViewGroup) child;
                for (int i = 0; i < checkingParent.getChildCount(); i++) {
                    childs.add(checkingParent.getChildAt(i));
                }
            }
        }
        return scrollableView != null ? scrollableView : parent;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int v = (Integer) animation.getAnimatedValue();

        try {
            if (scrollView instanceof AbsListView) {
                // Example: seeded with -50, an update to -30 scrolls by 20 and stores -30, so the
                // next update is measured from there.
                ScrollUtils.scrollListBy((AbsListView) scrollView, v - scrollOffset);
            } else {
                scrollView.scrollBy(0, v - scrollOffset);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Advanced even after a caught error, so a failed step is not applied again on the next
        // update.
        scrollOffset = v;
    }
}
