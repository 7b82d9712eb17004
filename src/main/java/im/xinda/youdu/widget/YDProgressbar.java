/*
 * Provides a ProgressBar that is always indeterminate. A boolean style attribute chooses between a
 * black and a default loading animation, and on API 23 and later that animation replaces the
 * indeterminate drawable. Overriding setVisibility ties the indeterminate state to visibility, so
 * the bar animates only while it is visible.
 */
package im.xinda.youdu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import im.xinda.youdu.R;
import im.xinda.youdu.ProgressStyles;

public class YDProgressbar extends ProgressBar {

    public YDProgressbar(Context context) {
        this(context, null);
    }

    public YDProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.applyStyle(context, attrs);
    }

    public YDProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.applyStyle(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        // Switching indeterminate off whenever the bar is hidden or gone stops the animation from
        // running out of sight.
        setIndeterminate(visibility == View.VISIBLE);

        super.setVisibility(visibility);
    }

    private void applyStyle(Context context, AttributeSet attrs) {
        setIndeterminate(true);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, ProgressStyles.ProgressbarStyle);
        // Index 0 is the first entry of the ProgressbarStyle array, and it defaults to false,
        // which selects the default drawable.
        boolean blackLoading = styledAttributes.getBoolean(0, false);
        // The value is already copied out, so recycling here returns the TypedArray before the
        // drawable is loaded.
        styledAttributes.recycle();

        if (Build.VERSION.SDK_INT >= 23) {
            int resourceId = blackLoading ? R.drawable.progressbar_loading_black_23 : R.drawable.progressbar_loading_23;
            Drawable anim = context.getResources().getDrawable(resourceId);
            // The cast throws ClassCastException if the chosen resource does not inflate to an
            // AnimationDrawable.
            setIndeterminateDrawable((AnimationDrawable) anim);
        }
    }
}
