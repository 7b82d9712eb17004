/*
 * A pull-to-refresh layout that, from either constructor, installs a PtrClassicDefaultHeader as
 * its header view and passes last-update-time settings on to it.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private PtrClassicDefaultHeader header;

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    /**
     * Both constructors call this after super, so a header built with this view's context exists
     * for the rest of the view's life.
     */
    private void initHeader() {
        header = new PtrClassicDefaultHeader(getContext());
        setHeaderView(header);
        e(header);
    }

    public PtrClassicDefaultHeader getHeader() {
        return header;
    }

    /**
     * Ignored while header is null; otherwise set on the header directly.
     */
    public void setLastUpdateTimeKey(String key) {
        if (header != null) {
            header.setLastUpdateTimeKey(key);
        }
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        if (header != null) {
            header.setLastUpdateTimeRelateObject(object);
        }
    }
}
