/*
 * Lets the user pick an address step by step, province then city then district, each shown as a
 * fragment page in one ViewPager. initData builds an AddressHelper and a one-page pager.
 * setCityListData and setDistrictData each rebuild the fragment list from scratch, install a new
 * adapter and jump to the newest page, keeping the chosen indices in fields. setDistrictData
 * reuses cityList, so setCityListData must have run first. Back steps one page left and finishes
 * on the first page.
 */
package com.cynerel.ireader.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.FragmentViewPagerAdapter;
import com.cynerel.ireader.address.AddressHelper;
import com.cynerel.ireader.fragment.AreaFragment;
import com.cynerel.ireader.fragment.CityFragment;
import com.cynerel.ireader.fragment.ProviceFragment;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.Utils;

import java.util.ArrayList;

/**
 * 选择地址Activity
 *
 */
public class SelectCityActivity extends TitleBarActivity {

	private ViewPager viewPager;
	
	private ArrayList<Fragment> fragments;

	private FragmentViewPagerAdapter adatper;

	private ArrayList<String> privinceList;

	private ArrayList<String> cityList;

	private ArrayList<String> districtList;

	private String address;
	
	/**
	 * Created in initData; the other methods read it, so they need initData to have run.
	 */
	public AddressHelper addressHelper;

	private int provinceIndex;

	private int cityIndex;

	private int districtIndex;

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_select_address);
	}

	@Override
	protected void initViews() {
		setDefaultTitleBar("选择地址");

	}

	@Override
	protected void initData() {
		// 地址库操作类
		addressHelper = new AddressHelper(this);

		// 初始化ViewPager
		initViewPager();

		// Night mode shows an overlay view instead of recoloring each view.
		changeReadMode(GlobalSettings.getBoolean(this, "key_reader_mode"));
	}

	private void changeReadMode(boolean flag) {
		if (flag) {
			findViewById(R.id.night_layer).setVisibility(View.VISIBLE);
			findViewById(R.id.line).setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		// 初始化ViewPager
		viewPager = (ViewPager) findViewById(R.id.vp_address);
		// 初始化数据
		fragments = new ArrayList<Fragment>();
		privinceList = addressHelper.getProvinceDatas();
		fragments.add(ProviceFragment.newInstance(privinceList));
		// 初始化适配器
		adatper = new FragmentViewPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(adatper);
		// 指定展示页面
		viewPager.setCurrentItem(0);
	}

	/**
	 * 设置城市list数据
	 * 
	 * @param pIndex
	 *            省份对应的索引号
	 */
	public void setCityListData(int pIndex) {
		this.provinceIndex = pIndex;
		// A fresh adapter is set rather than the old one updated, so the pager drops any district
		// page from an earlier pass.
		fragments.clear();
		cityList = addressHelper.getCityDatas(pIndex);
		fragments.add(ProviceFragment.newInstance(privinceList));
		fragments.add(CityFragment.newInstance(cityList, pIndex));
		// 初始化适配器
		adatper = new FragmentViewPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(adatper);
		// 指定展示页面
		viewPager.setCurrentItem(1);
	}

	/**
	 * 设置区县list数据
	 * 
	 * @param pIndex
	 *            省份对应的索引号
	 * 
	 * @param cIndex
	 *            城市对应的索引号
	 */
	public void setDistrictData(int pIndex, int cIndex) {
		this.provinceIndex = pIndex;
		this.cityIndex = cIndex;
		fragments.clear();
		fragments.add(ProviceFragment.newInstance(privinceList));
		// cityList still holds the list loaded by the last setCityListData call.
		fragments.add(CityFragment.newInstance(cityList, pIndex));
		districtList = addressHelper.getDistrictDatas(pIndex, cIndex);
		fragments.add(AreaFragment.newInstance(districtList));
		// 初始化适配器
		adatper = new FragmentViewPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(adatper);
		// 指定展示页面
		viewPager.setCurrentItem(2);
	}
	
	/**
	 * Combines the stored provinceIndex with dIndex through AddressHelper; nothing here reads
	 * cityIndex.
	 */
	public String getAddress(int dIndex) {
		return addressHelper.getAddress(provinceIndex, dIndex);
	}

	@Override
	public void onBackPressed() {
		// Moving back only changes the shown page; later pages stay in the adapter until a new
		// province or city is picked.
		if (viewPager.getCurrentItem() == 0) {
			finish();
		} else if (viewPager.getCurrentItem() == 1) {
			viewPager.setCurrentItem(0);
		} else if (viewPager.getCurrentItem() == 2) {
			viewPager.setCurrentItem(1);
		}
	}

	@Override
	public void onClickLeft() {
		// Fast repeated taps on the left title button are ignored.
		if (!Utils.isFastDoubleClick())
			onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
