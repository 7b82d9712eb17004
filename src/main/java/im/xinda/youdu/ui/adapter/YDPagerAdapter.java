package im.xinda.youdu.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class YDPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private List<String> fragmentNames = new ArrayList<>();

    public YDPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        fragmentManager = fm;
        this.fragments = fragments;
    }

    /**
     * Builds the same "android:switcher:<viewId>:<id>" tag that FragmentPagerAdapter gives
     * fragments it has added.
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Prefers the fragment already held by the FragmentManager. The fragment from the list is used
     * only when none has been added for this position.
     */
    public Fragment findFragment(ViewPager container, int position) {
        Fragment fragment = fragmentManager.findFragmentByTag(makeFragmentName(container.getId(), position));
        if (fragment == null) {
            fragment = getItem(position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
