/*
 * Pager adapter over a fixed list of fragments: the page count is the list size, and each position
 * returns the fragment stored there.
 */
package com.cynerel.ireader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器. State-pager based, so an adapter set anew on the same pager
 * removes the old pages and shows the new list's fragments.
 */
public class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    /**
     * The list is kept by reference; the pager learns of changes to it only after
     * notifyDataSetChanged.
     */
    public FragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
