/*
 * Creates one article-list fragment per column in the user's default column list and serves those
 * fragments, with the column titles, as ViewPager pages. On construction it reads the default,
 * more and server column lists from GlobalSettings as JSON and reconciles the two local lists
 * against the server list. Columns the server dropped are removed, new server columns are appended
 * to the more list and renamed titles are copied across. Each list that changes is saved back
 * before any fragment is created. setChannels swaps in a new default list and rebuilds the
 * fragments, and POSITION_NONE makes the pager recreate every page when the caller next notifies
 * it.
 */
package com.cynerel.ireader.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cynerel.ireader.fragment.ArticleListFragment;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.model.Indicator;
import com.cynerel.ireader.util.ListUtils;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImportantTabAdapter extends FragmentStatePagerAdapter {

	/**
	 * Pages in order; index i always matches index i of defaultList, which getPageTitle relies on.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Columns shown as pages, while moreList holds the rest; serverList is the saved server copy
	 * and localList is only a scratch union used during construction.
	 */
	private List<Indicator> defaultList = new ArrayList<Indicator>();
	private List<Indicator> moreList = new ArrayList<Indicator>();
	private List<Indicator> serverList = new ArrayList<Indicator>();
	private List<Indicator> localList = new ArrayList<Indicator>();
	private Context context;

	public ImportantTabAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
		String defaultIndicators = GlobalSettings.getString(context, "key_default_indicators");
		String moreIndicators = GlobalSettings.getString(context, "key_more_indicators");
		String serverIndicators = GlobalSettings.getString(context, "key_server_indicators");
		if (!TextUtils.isEmpty(defaultIndicators)) {
			defaultList = Utils.getIndicators(defaultIndicators);
		}
		if (!TextUtils.isEmpty(moreIndicators)) {
			moreList = Utils.getIndicators(moreIndicators);
		}
		if (!TextUtils.isEmpty(serverIndicators)) {
			serverList = Utils.getIndicators(serverIndicators);
		}
		// If any saved string parsed to null, construction stops here, so no fragments exist and
		// getCount is 0 until setChannels is called.
		if (serverList == null || defaultList == null || moreList == null) {
			return;
		}
		// 服务器删除了默认栏目中的栏目就删除掉
		if (!serverList.isEmpty() && !defaultList.isEmpty()) {
			List<Indicator> list = ListUtils.findJustInSecondList(serverList, defaultList);
			if (!list.isEmpty()) {
				LogUtils.d("TAG", "server delete some default indicator");
				defaultList.removeAll(list);
				Gson gson = new Gson();
				// The trimmed list is stored as JSON so the next launch starts from it.
				String defautsString = gson.toJson(defaultList);
				GlobalSettings.putString(context, "key_default_indicators", defautsString);
			}
		}
		// 服务器删除了更多栏目中的栏目就删除掉
		if (!serverList.isEmpty() && !moreList.isEmpty()) {
			List<Indicator> list = ListUtils.findJustInSecondList(serverList, moreList);
			if (!list.isEmpty()) {
				LogUtils.d("TAG", "server delete some other indicator");
				moreList.removeAll(list);
				Gson gson = new Gson();
				String moreString = gson.toJson(moreList);
				GlobalSettings.putString(context, "key_more_indicators", moreString);
			}
		}
		// 服务器添加了本地没有的栏目就添加到更多栏目中
		localList.addAll(defaultList);
		localList.addAll(moreList);
		// Whatever this finds goes to the end of moreList, never to the default tabs, so new
		// server columns appear only after the user picks them.
		List<Indicator> notInLocalButInServe = ListUtils.findJustInSecondList(localList, serverList);
		if (!notInLocalButInServe.isEmpty()) {
			LogUtils.d("TAG", "server add some indicator");
			moreList.addAll(notInLocalButInServe);
			Gson gson = new Gson();
			String moreString = gson.toJson(moreList);
			GlobalSettings.putString(context, "key_more_indicators", moreString);
		}
		// One flag per list, so each list is written back only if one of its own titles was
		// renamed.
		boolean change = false;
		// 服务器修改了已经存在栏目的中文名字 默认栏目
		for (int i = 0; i < defaultList.size(); i++) {
			for (int j = 0; j < serverList.size(); j++) {
				if (defaultList.get(i).getCid() == serverList.get(j).getCid()) {
					if (!defaultList.get(i).getTitle().equals(serverList.get(j).getTitle())) {
						change = true;
						defaultList.get(i).setTitle(serverList.get(j).getTitle());
					}
				}
			}
		}
		if (change) {
			Gson gson = new Gson();
			String defautsString = gson.toJson(defaultList);
			GlobalSettings.putString(context, "key_default_indicators", defautsString);
		}
		// 服务器修改了已经存在栏目的中文名字 更多里的已经存入缓存的栏目
		change = false;
		for (int i = 0; i < moreList.size(); i++) {
			for (int j = 0; j < serverList.size(); j++) {
				if (moreList.get(i).getCid() == serverList.get(j).getCid()) {
					if (!moreList.get(i).getTitle().equals(serverList.get(j).getTitle())) {
						change = true;
						moreList.get(i).setTitle(serverList.get(j).getTitle());
					}
				}
			}
		}
		if (change) {
			Gson gson = new Gson();
			String moreString = gson.toJson(moreList);
			GlobalSettings.putString(context, "key_more_indicators", moreString);
		}
		// Pages are built from the default list only after all reconciliation, so they reflect the
		// saved state.
		addFragments();
	}
	/**
	 * Replaces the default list by reference and rebuilds the fragments, but the pager shows them
	 * only after the caller calls notifyDataSetChanged.
	 */
	public void setChannels(List<Indicator> list) {
		this.defaultList = list;
		addFragments();
	}

	private void addFragments() {
		// Cleared first so a rebuild replaces the old pages instead of appending to them.
		mFragments.clear();
		for (int i = 0; i < defaultList.size(); i++) {
			addFragment(defaultList.get(i).getCid());
		}
	}

	/**
	 * Adds a page without touching defaultList, so titles stay aligned only if the caller also
	 * adds the matching Indicator there.
	 */
	public void addFragment(int cid) {
		Fragment fragment = ArticleListFragment.newInstance();
		Bundle bundle = new Bundle();
		// The cid is passed as a string under the ChannelsNO key; for example cid 12 becomes "12".
		bundle.putString("ChannelsNO", "" + cid);
		fragment.setArguments(bundle);
		mFragments.add(fragment);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager destroy and recreate all pages on each
		// refresh, which keeps them matched to a rebuilt fragment list.
		return POSITION_NONE;
	}
	@Override
	public CharSequence getPageTitle(int position) {
		// Reads the title at the same index as the fragment, so both lists must be the same
		// length.
		return defaultList.get(position).getTitle();
	}
}
