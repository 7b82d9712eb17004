/*
 * Indeterminate ProgressBar whose animation drawable is picked by the alternate styled attribute,
 * with the default drawable when the attribute is absent. Overriding setVisibility keeps
 * indeterminate mode on only while the bar is visible.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import im.xinda.youdu.sdk.utils.ResourceUtils;

import im.xinda.youdu.R;

public class YDProgressbar extends ProgressBar {
    public YDProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        setIndeterminate(true);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.YDProgressbar);
        boolean isMating = ta.getBoolean(R.styleable.YDProgressbar_alternate, false);
        ta.recycle();
        // The cast needs both drawables to be animation-list resources.
        setIndeterminateDrawable((AnimationDrawable) ResourceUtils.getDrawable(isMating ? R.drawable.progress_alternate : R.drawable.progress_default));
    }

    @Override
    public void setVisibility(int visibility) {
        // Set before the superclass call, so hiding the bar also turns indeterminate mode off.
        setIndeterminate(visibility == VISIBLE);
        super.setVisibility(visibility);
    }

    public YDProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }
}
