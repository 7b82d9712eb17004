/*
 * Serves a changeable list of fragments to a ViewPager and lets a page be swapped for a new
 * fragment. FragmentPagerAdapter finds an existing page fragment by a tag built from the pager id
 * and getItemId, so replaceItem gives the position a new id and getItemPosition reports unlisted
 * fragments as gone; together these make the pager build the new fragment instead of reusing the
 * old one.
 */
package im.xinda.youdu.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.Set;

public class YDPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private List<String> fragmentNames = new ArrayList<>();
    private final Set<Integer> replacedPositions = new HashSet<>();
    private final Map<Integer, Integer> replaceCounts = new HashMap<>();

    public YDPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        fragmentManager = fm;
        this.fragments = fragments;
    }

    /**
     * Builds tags in the format FragmentPagerAdapter uses for the fragments it adds, so
     * findFragment can look them up.
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Prefers the fragment already attached under the pager's tag for this position, falling back
     * to the listed one when none is found.
     */
    public Fragment findFragment(ViewPager container, int position) {
        Fragment fragment = fragmentManager.findFragmentByTag(makeFragmentName(container.getId(), getItemId(position)));
        if (fragment == null) {
            fragment = getItem(position);
        }
        return fragment;
    }

    /** Puts another fragment at a position; it gets an id of its own, so that the pager shows it in place of the one before. */
    public void replaceItem(int position, Fragment fragment) {
        fragments.set(position, fragment);
        replacedPositions.add(position);
        Integer times = replaceCounts.get(position);
        replaceCounts.put(position, times == null ? 1 : times + 1);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // A replaced position gets position plus replace count times page count; e.g. with 3
        // pages, position 1 replaced twice gives 1 + 2 × 3 = 7, which no unreplaced position can
        // have.
        return replacedPositions.contains(position) ? position + (long) replaceCounts.get(position) * getCount() : position;
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments still in the list keep their place; a replaced one is no longer listed and is
        // dropped by the pager.
        return fragments.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
