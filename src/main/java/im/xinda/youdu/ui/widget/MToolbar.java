/*
 * A Toolbar subclass that keeps the Context it was built with; only the two-argument constructor
 * calls initView, which currently does nothing.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class MToolbar extends Toolbar {
    private Context context;

    public MToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void initView() {

    }

    /**
     * Unlike the two-argument constructor, this one does not call initView.
     */
    public MToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
}
