/*
 * Supplies the cells of one page of an expression grid: up to 23 expression images from the shared
 * ExpressionUtils.expressInfos array, starting at page * 23, followed by one delete cell.
 * Drawables are loaded lazily and kept per cell in drawableCache. Each ExpressView is given its
 * page and cell index.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import im.xinda.youdu.sdk.item.ExpressInfo;
import im.xinda.youdu.sdk.utils.ExpressionUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.ui.widget.ExpressView;

import im.xinda.youdu.R;

public class ExpressPageAdapter extends BaseAdapter {
    private	int startIndex;
    private Drawable[] drawableCache;
    private Drawable deleteDrawable;
    private Context context;
    private int page;
    private ExpressInfo[] expressInfos;

    public ExpressPageAdapter(Context context, int page) {
        this.context = context;
        this.page = page;
        // startIndex is still 0 here, so the cache gets the full page size
        int size = getCount();
        drawableCache = new Drawable[size];
        deleteDrawable = ResourceUtils.getDrawable(R.drawable.express_delete);
        expressInfos = ExpressionUtils.expressInfos;
        // Page 0 covers indices 0 to 22, page 1 starts at 23, and page 4 starts at 92.
        startIndex = page * 23;
    }

    @Override
    public int getCount() {
        // one extra cell for the delete button
        int total = Math.min(23, 114 - startIndex);
        // For page 4, startIndex is 92, so min(23, 114 - 92) = 22 expression cells plus the delete
        // cell gives 23 cells in all; with the 23 cap, pages 0 to 3 give 24.
        return total + 1;
    }

    @Override
    public Object getItem(int position) {
        return expressInfos[startIndex + position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ExpressView expressView = (ExpressView) view;
        if (null == view) {
            expressView = new ExpressView(context);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT
                    );
            expressView.setLayoutParams(param);
        }

        expressView.setExpression(page, position);

        // The last cell is always the delete button, and its drawable is never placed in the
        // cache.
        if (position == getCount() - 1) {
            expressView.setImageDrawable(deleteDrawable);
        } else {
            // Cache slots are indexed by cell position within the page, so each adapter instance
            // serves only its own page.
            if (drawableCache[position] == null) {
                int sourceId = expressInfos[startIndex + position].sourceId;
                drawableCache[position] = ResourceUtils.getDrawable(sourceId);
            }
            Drawable drawable = drawableCache[position];

            expressView.setImageDrawable(drawable);

        }

        return expressView;
    }

}
