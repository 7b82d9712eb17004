package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import im.xinda.youdu.sdk.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

/**
 * Builds every emoji pager page once in the constructor and keeps them as ready views. The first
 * five are built-in expression grids, followed by sticker grids of eight stickers each.
 * instantiateItem and destroyItem just add and remove these stored views, and refreshGridPage lets
 * callers redraw one sticker page in place.
 */
public class ExpressPagerAdapter extends PagerAdapter {
    private Context context;
    private List<View> pages;

    public ExpressPagerAdapter(Context context,
                               List stickerList) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        pages = new ArrayList<>();
        // The first 5 pages are the built-in expression pages.
        for (int i = 0; i < 5; i++) {
            GridView pageView = (GridView) inflater.inflate(
                    R.layout.item_emotion_page_view, null);
            ExpressPageAdapter adapter = new ExpressPageAdapter(context, i);
            pageView.setAdapter(adapter);
            pages.add(pageView);
        }

        if (stickerList != null) {
            int pageSize = 8;
            // Rounds up so that a partial last page still gets a grid. For example, 17 stickers
            // give 3 sticker pages and 8 pages in total.
            int pageCount = DisplayUtils.ceilDivide(stickerList.size(), pageSize);
            for (int i = 0; i < pageCount; i++) {
                GridView pageView = (GridView) inflater.inflate(
                        R.layout.item_express_grid_view, null);
                StickerPageAdapter adapter = new StickerPageAdapter(context, i,
                        stickerList);
                pageView.setAdapter(adapter);
                pages.add(pageView);
            }
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position));
        // Returns the page view itself, which is why isViewFromObject can compare by identity.
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public void refreshGridPage(int index) {
        // Indexes below 5 hold ExpressPageAdapter grids, not sticker grids, so they are excluded
        // before the cast. Out-of-range indexes are ignored.
        if (index >= 5 && index < pages.size()) {
            GridView gridView = (GridView) pages.get(index);
            StickerPageAdapter adapter = (StickerPageAdapter) gridView
                    .getAdapter();
            adapter.notifyDataSetChanged();
        }
    }
}
