package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A user's head at full size: the loader fetches the large image. rounded tells whether its
 * corners are rounded.
 */
public class LargeHeadPortraitView extends HeadPortraitView {

    public LargeHeadPortraitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHeader(true);
    }

    public boolean getRounded() {
        return roundCorners;
    }

    public void setRounded(boolean rounded) {
        roundCorners = rounded;
        invalidate();
    }
}
