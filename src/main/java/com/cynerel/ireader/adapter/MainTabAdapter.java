/*
 * Fragment pager whose pages come from the caller's list and whose tab titles come from
 * Utils.getHomeRecommendTitle, read once in the constructor.
 */
package com.cynerel.ireader.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cynerel.ireader.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐栏目: one page per cid of sources.main.recommend, titled from the same list.
 */
public class MainTabAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private List<String> titles;

    public MainTabAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.titles = Utils.getHomeRecommendTitle(context);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are matched to pages by index, so the fragment list must be in the same order and
        // no longer than the titles list; otherwise get throws.
        return titles.get(position);
    }
}
