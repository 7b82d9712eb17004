/*
 * Pages through a fixed list of ready-made Views in a ViewPager: instantiateItem attaches the View
 * at a position and returns that View as its key, isViewFromObject matches keys by identity, and
 * destroyItem detaches the View again. Pages are never built here, so the same View objects are
 * reused.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter{

    private Context context;
    private List pages;

    public GuidePagerAdapter(Context context, List pages) {
        this.context = context;
        this.pages = pages;
    }

    public View getPageView(int position){
        return (View)pages.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) pages.get(position));
    }

    @Override
    public int getCount() {
        // A null page list counts as zero pages.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView((View) pages.get(position));
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
