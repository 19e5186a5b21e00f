/*
 * Builds the side menu: a header with the user's avatar and name, an expandable list of groups and
 * sub-categories parsed from the category JSON held by GlobalSettings, and a favorites entry.
 * onCreateView inflates the layout, wires the header and text entries in initViews, then fills
 * groupList and childList in setExpandableListView and hands them to SlidingMenuExpandAdapter.
 * Group, child, header and text clicks open article, login, favorite, custom-channel or
 * user-center screens and log MobclickAgent events; some of them also ask a hosting
 * HomeActivityNoTab to close the menu after a 300 ms delay. When login comes first, the request
 * code sent to LoginActivity lets onActivityResult resume the chosen action once the result is
 * RESULT_OK.
 */
package com.cynerel.ireader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.activity.ArticleListActivity;
import com.cynerel.ireader.activity.ArticleTwoItemListActivity;
import com.cynerel.ireader.activity.ChannelManageActivity;
import com.cynerel.ireader.activity.CustomChannelActivity;
import com.cynerel.ireader.activity.HomeActivityNoTab;
import com.cynerel.ireader.activity.LoginActivity;
import com.cynerel.ireader.activity.MoreSettingActivity;
import com.cynerel.ireader.activity.MyFavoriteActivity;
import com.cynerel.ireader.activity.UserCenterActivity;
import com.cynerel.ireader.adapter.SlidingMenuExpandAdapter;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.model.Category;
import com.cynerel.ireader.model.GroupItem;
import com.cynerel.ireader.util.ActivityUtils;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.cynerel.ireader.util.ResourceUtil;
import com.cynerel.ireader.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Description:	侧滑菜单Fragment
 */
public class SlidingMenuFragment extends Fragment implements View.OnClickListener,SlidingMenuExpandAdapter.OnGroupClickListener,SlidingMenuExpandAdapter.OnGroupExpandListener,SlidingMenuExpandAdapter.OnChildItemClickListener {

	/**
	 * Each code is used both as the startActivityForResult code and as the "requestCode" extra
	 * given to LoginActivity; onActivityResult switches on it to continue the action picked before
	 * login.
	 */
	public static final int REQUESTCODE_TO_LOGIN = 0x01;
	public static final int REQUESTCODE_TO_SELF_CUSTOM = 0x02;
	public static final int REQUESTCODE_TO_FAV = 0x03;

	/**
	 * Re-read from GlobalSettings every time the logged-in custom path runs, so it holds only the
	 * value of the last read.
	 */
	private boolean isHasCustomChannel;// 用户是否有自选栏目标记

	/**
	 * closeSildingMenu posts its delayed close through this handler, created with the fragment.
	 */
	private Handler handler = new Handler();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private CircleImageView headImg;
	private TextView userNameTv;
	private ExpandableListView expandableListView;
	/**
	 * Kept index-aligned with childList: entry i of childList holds the sub-categories of group i,
	 * so a group position from a click indexes both lists.
	 */
	private List<GroupItem> groupList;
	/**
	 * A group without a subset still gets an empty list here, which keeps the alignment with
	 * groupList.
	 */
	private List<List<Category>> childList;
	private TextView favText;
	private TextView selfCustomText;
	/**
	 * Besides serving rows, the adapter keeps a per-group expanded flag that onGroupExpand reads
	 * and flips.
	 */
	private SlidingMenuExpandAdapter expandAdapter;
	
	/**
	 * Header row added to the list view; it holds the avatar, the name and the self-custom entry.
	 */
	private View userInfoLayout;

	/**
	 * 子栏目点击,进入资讯列表activity
	 */
	private final ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Uses the same aligned lookup as onChildItemClick and sends the same "source" and
			// "cat_id" extras to ArticleListActivity. Returning false leaves the click unconsumed.
			Category category = childList.get(groupPosition).get(childPosition);
			Intent intent = new Intent(getActivity(), ArticleListActivity.class);
			intent.putExtra("source", category.getTitle());
			intent.putExtra("cat_id", category.getCat_id());
			startActivity(intent);
			closeSildingMenu();
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's container attaches the returned view
		// itself.
		View view = inflater.inflate(R.layout.fragment_slidingmenu, container, false);
		// Must run before setExpandableListView, which uses the expandableListView assigned here;
		// this order also adds the header before the adapter is set.
		initViews(view);
		setExpandableListView();
		return view;
	}

	public void initViews(View view) {
		expandableListView = (ExpandableListView) view.findViewById(R.id.expandListView);
		// A null indicator removes the list's built-in expand arrow.
		expandableListView.setGroupIndicator(null);
		
		// The list is passed only for layout parameters; addHeaderView below attaches the row.
		userInfoLayout = LayoutInflater.from(getActivity()).inflate(R.layout.slidemenu_header, expandableListView, false);
		// Header clicks reach onClick, whose rl_user_info case leads to enterLoginActivity.
		userInfoLayout.setOnClickListener(this);
		expandableListView.addHeaderView(userInfoLayout);
		
		headImg = (CircleImageView) userInfoLayout.findViewById(R.id.iv_head);
		userNameTv = (TextView) userInfoLayout.findViewById(R.id.tv_login_name);
		selfCustomText = (TextView) userInfoLayout.findViewById(R.id.tv_self_custom);
		selfCustomText.setOnClickListener(this);
		
		
		// Unlike the header views, this entry is looked up in the fragment root.
		favText = (TextView) view.findViewById(R.id.tv_fav);
		favText.setOnClickListener(this);
	}

	/**
	 * Called from onResume and after a successful login, so the header follows the login state
	 * each time the menu shows.
	 */
	private void setUserInfo() {
		boolean isLogin = GlobalSettings.getLoginStatus(getActivity());
		if (isLogin) {
			// The avatar is loaded by ImageLoader, with options built around the default head
			// picture.
			imageLoader.displayImage(GlobalSettings.getAvatar(getActivity()), headImg,ImageDisplayOptions.getImageOptions(R.mipmap.pic_headphoto_normal));
			userNameTv.setText(GlobalSettings.getUserName(getActivity()));
		} else {
			headImg.setImageResource(R.mipmap.pic_headphoto_normal);
			userNameTv.setText(getString(R.string.login));
		}
	}

	private void setExpandableListView() {
		try {
			// Fresh lists on every call, so a rebuild never appends to earlier entries.
			groupList = new ArrayList<GroupItem>();
			childList = new ArrayList<List<Category>>();
			ResourceUtil resourceUtil = new ResourceUtil(getActivity());
			String str = GlobalSettings.getCategoryList(getActivity());
			// Expects an object whose "sources" object holds a "left" array; each element is
			// itself an array whose first object describes one group.
			JSONObject jsonObject = new JSONObject(str).getJSONObject("sources");
			JSONArray jsonArray = jsonObject.optJSONArray("left");
			// Example: with three inner arrays in "left", three groups are built, with icons
			// ic_leftnav_1, ic_leftnav_2 and ic_leftnav_3.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONArray array = jsonArray.getJSONArray(i);
				GroupItem groupItem = new GroupItem();
				// The icon is found by name in the mipmap resources through ResourceUtil, using
				// the 1-based group position.
				groupItem.setDrawableId(resourceUtil.getResId("ic_leftnav_" + (i + 1), "mipmap"));
				// Only the first object of each inner array is read; its "cid" and "title" give
				// the group, its "subset" the children.
				JSONObject jsonObject2 = array.optJSONObject(0);
				groupItem.setGroupId(jsonObject2.optString("cid"));
				groupItem.setText(jsonObject2.optString("title"));
				groupList.add(groupItem);
				List<Category> category = new ArrayList<Category>();
				JSONArray childJsonArray = jsonObject2.optJSONArray("subset");
				// A missing or empty "subset" gives the group an empty child list.
				if (childJsonArray != null && childJsonArray.length() > 0) {
					for (int j = 0; j < childJsonArray.length(); j++) {
						JSONObject jsonObject3 = childJsonArray.optJSONObject(j);
						Category categorie = new Category();
						categorie.setTitle(jsonObject3.optString("title"));
						categorie.setCat_id(jsonObject3.optString("cid"));
						category.add(categorie);
					}
				}
				childList.add(category);
			}
			// The adapter receives the list view as well as both lists.
			expandAdapter = new SlidingMenuExpandAdapter(getActivity(), expandableListView, groupList, childList);
			expandableListView.setAdapter(expandAdapter);
			expandableListView.setOnChildClickListener(mOnChildClickListener);
			expandAdapter.setOnGroupClickListener(this);
			expandAdapter.setOnGroupExpandListener(this);
			expandAdapter.setOnChildClickListener(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The close runs 300 ms later, after the new screen has started. The activity is checked again
	 * inside the runnable because the fragment may be detached by then; instanceof is false for
	 * null.
	 */
	private void closeSildingMenu() {
		if (getActivity() != null) {
			handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (getActivity() instanceof HomeActivityNoTab) {
								HomeActivityNoTab activity = (HomeActivityNoTab) getActivity();
								activity.closeSlidingMenu();
							}
						}
					}, 300);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		setUserInfo();
	}

	@Override
	public void onClick(View v) {
		// Of the ids below, the settings entry is the only one that also closes the menu.
		switch (v.getId()) {
		case R.id.tv_settings:
			enterMoreSettingActivity();
			closeSildingMenu(); 
			break;
		case R.id.tv_fav:
			enterMyFavActivity();
			break;
		case R.id.rl_user_info:
			enterLoginActivity();
			break;
		case R.id.tv_self_custom:
			enterSelfCustomActivity();
			break;

		default:
			break;
		}
	}

	private void enterMyFavActivity(){
		// A logged-out user is sent to login first; onActivityResult then opens favorites
		// directly.
		MobclickAgent.onEvent(getActivity(), "click_drawer_favorite");// 点击侧滑菜单里面的收藏
		if (!GlobalSettings.getLoginStatus(getActivity())) {
			Intent intent=new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("requestCode", REQUESTCODE_TO_FAV);
			startActivityForResult(intent, REQUESTCODE_TO_FAV);
		}else{
			Intent intent = new Intent(getActivity(), MyFavoriteActivity.class);
			startActivity(intent);
		}
	}
	
	private void enterSelfCustomActivity() {
		MobclickAgent.onEvent(getActivity(), "click_my_customization");// 点击我的-点击客户化设置
		// Logged out: login runs first, and onActivityResult calls this method again once the
		// login succeeds.
		if (!GlobalSettings.getLoginStatus(getActivity())) {
			Intent intent=new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("requestCode", REQUESTCODE_TO_SELF_CUSTOM);
			startActivityForResult(intent, REQUESTCODE_TO_SELF_CUSTOM);
		} else {
			isHasCustomChannel = GlobalSettings.getIsHasCustomChannel(getActivity());
			// Accounts with a custom channel edit it; others go to the system channel manager,
			// told through the extra that no custom channel exists.
			if (isHasCustomChannel) {// 如果该账号已经拥有自定义栏目
				Intent intent = new Intent(getActivity(), CustomChannelActivity.class);
				startActivity(intent);
			} else {// 如果该账号没有自定义栏目,则进入系统栏目管理页面
				Intent intent = new Intent(getActivity(), ChannelManageActivity.class);
				intent.putExtra("isHasCustomChannel", false);
				startActivity(intent);
			}
		}
	}

	private void enterMoreSettingActivity() {
		Intent intent = new Intent(getActivity(), MoreSettingActivity.class);
		startActivity(intent);

	}

	/**
	 * 登录
	 */
	private void enterLoginActivity() {
		// Logged out: two events are logged and login starts with REQUESTCODE_TO_LOGIN; the menu
		// stays open so the header can refresh on return.
		boolean isLogin = GlobalSettings.getLoginStatus(getActivity());
		if (!isLogin) {
			MobclickAgent.onEvent(getActivity(), "click_avatar_login");//点击头像登录
			MobclickAgent.onEvent(getActivity(), "login");// 点击我的-点击登录
			
			Intent intent=new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("requestCode", REQUESTCODE_TO_LOGIN);
			startActivityForResult(intent, REQUESTCODE_TO_LOGIN);
		} else {
			// Logged in: the menu closes and the user center opens.
			closeSildingMenu();
			MobclickAgent.onEvent(getActivity(), "click_avatar_usercenter");//点击头像进入用户中心
			ActivityUtils.enterActivity(getActivity(), UserCenterActivity.class);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed logins change nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUESTCODE_TO_LOGIN:
			setUserInfo();
			break;
		// The header refreshes, then enterSelfCustomActivity runs again and, now that the user is
		// logged in, opens the custom or manage screen.
		case REQUESTCODE_TO_SELF_CUSTOM:
			setUserInfo();
			enterSelfCustomActivity();
			break;
		case REQUESTCODE_TO_FAV:
			// Opened here without checking the login status again, since only a successful login
			// returns RESULT_OK with this code.
			Intent intent = new Intent(getActivity(), MyFavoriteActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 侧滑菜单组别栏目展开/收起
	 */
	@Override
	public void onGroupExpand(int groupPosition) {
		// The adapter's flag, not the list view, decides the toggle; both are updated together so
		// they stay in step.
		if (expandAdapter.getExpandStateAtPosition(groupPosition)) {// 已处于展开状态,则关闭
			expandableListView.collapseGroup(groupPosition);
			expandAdapter.setExpandStateAtPosition(groupPosition, false);
		} else {// 未展开,则展开
			expandableListView.expandGroup(groupPosition, true);
			expandAdapter.setExpandStateAtPosition(groupPosition, true);
			MobclickAgent.onEvent(getActivity(), "expand_category");//展开分类
		}
	}

	@Override
	public void onGroupClick(int groupPosition) {
		// The group's cid chooses the target screen; the same id then names the analytics event.
		MobclickAgent.onEvent(getActivity(), "click_category_text");//点击分类文字
		String mCatID = groupList.get(groupPosition).getGroupId();
		// 该分类点击进入只有一个列表的activity
		if("4837".equals(mCatID)){
			Intent intent = new Intent(getActivity(), ArticleListActivity.class);
			intent.putExtra("source", groupList.get(groupPosition).getText());
			intent.putExtra("cat_id", mCatID);
			startActivity(intent);
		}else{
			// 其他组别栏目进入有两个列表的activity
			Intent intent = new Intent(getActivity(), ArticleTwoItemListActivity.class);
			intent.putExtra("source", groupList.get(groupPosition).getText());
			intent.putExtra("cat_id", mCatID);
			startActivity(intent);
		}
		closeSildingMenu();
		// 统计组别栏目点击
		countGroupItemEvent(mCatID);
	}

	/**
	 * 统计组别栏目点击
	 * @param mCatID
	 */
	private void countGroupItemEvent(String mCatID) {
		// Logs "click_channel_" followed by the id for each id listed; any other id logs nothing.
		if(mCatID.equals("4834")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4834");
		}else if(mCatID.equals("4835")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4835");
		}else if(mCatID.equals("4836")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4836");
		}else if(mCatID.equals("4837")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4837");
		}else if(mCatID.equals("4838")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4838");
		}else if(mCatID.equals("4839")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4839");
		}
	}

	/**
	 * 侧滑子栏目点击监听，点击进入资讯列表activity
	 */
	@Override
	public void onChildItemClick(int groupPosition, int childPosition) {
		// The menu close is requested before startActivity, but its 300 ms delay means it still
		// takes effect after the launch.
		MobclickAgent.onEvent(getActivity(), "click_sub_category");//点击子分类
		Category category = childList.get(groupPosition).get(childPosition);
		String mCatID = category.getCat_id();
		Intent intent = new Intent(getActivity(), ArticleListActivity.class);
		intent.putExtra("source", category.getTitle());
		intent.putExtra("cat_id", mCatID);
		closeSildingMenu();
		startActivity(intent);
		// 统计子类栏目点击事件
		countChildItemEvent(mCatID);
	}
	
	/**
	 * 统计子类栏目点击事件
	 * @param mCatID
	 */
	private void countChildItemEvent(String mCatID) {
		// Same naming scheme as countGroupItemEvent for child ids: each listed id logs
		// "click_channel_" plus that id, and unlisted ids log no channel event.
		if(mCatID.equals("4714")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4714");
		}else if(mCatID.equals("4715")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4715");
		}else if(mCatID.equals("4716")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4716");
		}else if(mCatID.equals("4717")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4717");
		}else if(mCatID.equals("4718")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4718");
		}else if(mCatID.equals("4719")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4719");
		}else if(mCatID.equals("4720")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4720");
		}else if(mCatID.equals("4724")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4724");
		}else if(mCatID.equals("4726")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4726");
		}else if(mCatID.equals("4727")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4727");
		}else if(mCatID.equals("4728")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4728");
		}else if(mCatID.equals("4721")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4721");
		}else if(mCatID.equals("4722")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4722");
		}else if(mCatID.equals("4723")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4723");
		}else if(mCatID.equals("4725")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4725");
		}else if(mCatID.equals("4729")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4729");
		}else if(mCatID.equals("4732")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4732");
		}else if(mCatID.equals("4737")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4737");
		}else if(mCatID.equals("4774")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4774");
		}else if(mCatID.equals("4736")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4736");
		}else if(mCatID.equals("4735")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4735");
		}else if(mCatID.equals("4734")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4734");
		}else if(mCatID.equals("4738")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4738");
		}else if(mCatID.equals("4749")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4749");
		}else if(mCatID.equals("4767")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4767");
		}else if(mCatID.equals("4768")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4768");
		}else if(mCatID.equals("4750")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4750");
		}else if(mCatID.equals("4751")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4751");
		}else if(mCatID.equals("4766")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4766");
		}else if(mCatID.equals("4740")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4740");
		}else if(mCatID.equals("4743")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4743");
		}else if(mCatID.equals("4744")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4744");
		}else if(mCatID.equals("4745")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4745");
		}else if(mCatID.equals("4746")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4746");
		}else if(mCatID.equals("4747")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4747");
		}else if(mCatID.equals("4748")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4748");
		}else if(mCatID.equals("4700")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4700");
		}else if(mCatID.equals("4740")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4740");
		}else if(mCatID.equals("4742")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4742");
		}else if(mCatID.equals("4741")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4741");
		}else if(mCatID.equals("4752")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4752");
		}else if(mCatID.equals("4713")){
			MobclickAgent.onEvent(getActivity(), "click_channel_4713");
		}
	}

}
