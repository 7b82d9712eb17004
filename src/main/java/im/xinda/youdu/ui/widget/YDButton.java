/*
 * Plain AppCompatTextView subclass that adds no behavior; both constructors pass straight to the
 * superclass, so any styling comes from attributes or callers.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class YDButton extends AppCompatTextView {

    public YDButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YDButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
