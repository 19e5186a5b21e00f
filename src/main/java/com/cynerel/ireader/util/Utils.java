/*
 * Static helpers for a news-reading Android app, all stateless except isFastDoubleClick. They
 * convert between dip and pixels, format counts, and bind SimplifyContent articles to list rows,
 * adapters and the list header, using TypefaceLoader, DateHelper and ImageLoader. Many methods
 * parse JSON held by GlobalSettings: the category list, indicators, and the app config under
 * "key_app_config", which carries activity flags, URLs and ad switches. Others hash login tokens
 * and strings, record read article ids in a "#"-joined preference, query device and package
 * details, and de-duplicate user ids in a PlayArticleMessage.
 */
package com.cynerel.ireader.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.AdapterBase;
import com.cynerel.ireader.adapter.ViewHolderHelper;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.model.Indicator;
import com.cynerel.ireader.model.PlayArticleMessage;
import com.cynerel.ireader.model.SimplifyContent;
import com.cynerel.ireader.model.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Returns the device's API level as reported by Build.VERSION.SDK_INT.
	 */
	public static int getAndroidOSVersion() {
		int osVersion;
		try {
			osVersion = Integer.valueOf(Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
			osVersion = 0;
		}
		return osVersion;
	}

	public static float getScale(Context mContext) {
		return mContext.getResources().getDisplayMetrics().density;
	}

	public static float getScaledDensity(Context mContext) {
		return mContext.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel, e.g. 3dip
	 * at density 1.5 gives 4.5+0.5=5.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = getScale(context);
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding: 5px at density 1.5 gives 3.33+0.5, truncated to 3.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = getScale(context);
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Compact count label: 1..999 shown as-is, 1000..99998 as whole thousands truncated (1500
	 * becomes "1k", 99998 becomes "99k"), 99999 and above capped at "99k", and zero or negative
	 * values shown as "0".
	 */
	public static String getCountFormatString(int count) {
		if (0 < count && count < 1000)
			return count + "";
		else if (1000 <= count && count < 99999)
			return count / 1000 + "k";
		else if (count >= 99999)
			return "99k";
		else
			return "0";
	}
	
	/**
	 * Same thresholds and output as getCountFormatString.
	 */
	public static String getArticleCountFormatString(int count) {
		if (0 < count && count < 1000)
			return count + "";
		else if (1000 <= count && count < 99999)
			return count / 1000 + "k";
		else if (count >= 99999)
			return "99k";
		else
			return "0";
	}
	
	/**
	 * Builds a list adapter over mContents with one row layout; covert binds each SimplifyContent,
	 * and getAdapterHelper supplies a ViewHolderHelper for that layout from the given convertView.
	 */
	public static AdapterBase<SimplifyContent> getBaseAdapter(Context context,
			List<SimplifyContent> mContents) {
		AdapterBase<SimplifyContent> recommendAdapter = new AdapterBase<SimplifyContent>(
				context, new int[] { R.layout.item_three_normal_layout }, mContents) {
			@Override
			protected void covert(ViewHolderHelper helper, SimplifyContent item) {
				// Only an exact empty media string hides the thumbnail; any other value keeps it
				// visible and is used to build the image URL.
				if ("".equals(item.media)) 
					helper.setViewVisiblity(R.id.iv_search_img, View.GONE);
				else 
					helper.setViewVisiblity(R.id.iv_search_img, View.VISIBLE);
				// Visibility is set in both branches because helpers are built from convertView,
				// so a view hidden for one item must be shown again for the next.
				if(item.comment_count<=0){
					helper.setViewVisiblity(R.id.tv_comment_count, View.GONE);
				}else{
					helper.setViewVisiblity(R.id.tv_comment_count, View.VISIBLE);
				}
				if(item.share_count<=0){
					helper.setViewVisiblity(R.id.tv_share_count, View.GONE);
				}else{
					helper.setViewVisiblity(R.id.tv_share_count, View.VISIBLE);
				}
				// The thumbnail URL is the fixed media path plus the media key and a "@250x167"
				// size suffix; the source falls back to a literal label when empty, and counts go
				// through getCountFormatString.
				helper.setImageFromUrl(R.id.iv_search_img, "http://images.news.example/medias/" + item.media + "@250x167",
						ImageDisplayOptions.getImageOptions(R.drawable.pic_unload_3))
						.setText(R.id.tv_title, item.short_subject)
						.setText(R.id.tv_source,
								!TextUtils.isEmpty(item.source) ? item.source : "示例周报")
						.setText(R.id.tv_date, DateHelper.articleTimeLogic(item.modified))
						.setText(R.id.tv_comment_count, Utils.getCountFormatString(item.comment_count))
						.setText(R.id.tv_share_count, Utils.getCountFormatString(item.share_count));
			}

			@Override
			protected ViewHolderHelper getAdapterHelper(int position,
					View convertView, ViewGroup parent) {
				ViewHolderHelper holderHelper = ViewHolderHelper.get(
						mContext, convertView, parent,
						R.layout.item_three_normal_layout, position);
				return holderHelper;
			}

		};
		return recommendAdapter;
	}

	/**
	 * Binds an article summary into an existing ViewHolder, applying the typeface from
	 * TypefaceLoader to title, source and date.
	 */
	public static void setListItemData(Context context,SimplifyContent mContent, ViewHolder viewHolder) {
		Typeface mTypeface = TypefaceLoader.getInstance(context).getTypeFace(context);
		viewHolder.itemTitle.setText(mContent.short_subject);
		viewHolder.itemTitle.setTypeface(mTypeface);
		viewHolder.itemSource.setText(mContent.source);
		viewHolder.itemSource.setTypeface(mTypeface);
		// This overwrites the text set just above, so the string resource is shown instead of an
		// empty source.
		if(TextUtils.isEmpty(mContent.source) ){
			viewHolder.itemSource.setText(context.getString(R.string.nfzm));
		}
		viewHolder.itemDate.setText(DateHelper.articleTimeLogic(mContent.modified));
		viewHolder.itemDate.setTypeface(mTypeface);
		// Both branches set visibility so a holder hidden for a zero count is shown again for a
		// positive one; the text is only updated when visible.
		if(mContent.comment_count<=0){
			viewHolder.itemCommentCount.setVisibility(View.GONE);
		}else{
			viewHolder.itemCommentCount.setVisibility(View.VISIBLE);
			viewHolder.itemCommentCount.setText(Utils.getCountFormatString(mContent.comment_count));
		}
		if(mContent.share_count<=0){
			viewHolder.itemShareCount.setVisibility(View.GONE);
		}else{
			viewHolder.itemShareCount.setVisibility(View.VISIBLE);
			viewHolder.itemShareCount.setText(Utils.getCountFormatString(mContent.share_count));
		}
		ImageLoader.getInstance().displayImage(mContent.author_avatar, viewHolder.itemHead,ImageDisplayOptions.getImageOptions(R.drawable.pic_unload_3));
	}
	
	/**
	 * Shared by all callers: the time of the last click that was not rejected as too fast.
	 */
	private static long lastClickTime;//记录上一次点击时间

	/**
	 * Returns true within 500 ms of the last accepted click; the timestamp only moves on accepted
	 * clicks, so a burst of taps is measured from its first tap. A zero or negative gap (same
	 * millisecond, clock moved back) counts as accepted, and the first call, compared against 0,
	 * is accepted.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	/**
	 * 是否安装微信“com.tencent.mm”
	 */
	public static boolean isWeixinAvilible(Context context) {
		// Scans installed package names for an exact match; a package the system leaves out of
		// getInstalledPackages is reported as absent.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 是否安装QQ
	 */
	public static boolean isQQClientAvailable(Context context) {
		// Same scan as isWeixinAvilible, matching "com.tencent.mobileqq".
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sizes a ListView to show every row at once by measuring each adapter view with unspecified
	 * constraints, summing their heights and adding divider space; a null adapter leaves the
	 * layout untouched.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			final int len = listView.getCount();
			for (int i = 0; i < len; i++) {
				// A new view is built for every position (convertView is null), so each row is
				// inflated once per call.
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * listAdapter.getCount() - 1);
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}
	/**
	 * Buckets the numeric user id into groups of 1000, rounded up: id 12345 gives ceil(12.345)=13,
	 * so ".../users/13/12345.jpg". Returns "" when no user id is stored; a non-numeric id makes
	 * Integer.valueOf throw.
	 */
	public static String getUserAvatar(Context context) {
		String avatar = "";
		if (!TextUtils.isEmpty(GlobalSettings.getUserID(context))) {
			avatar="http://images.news.example/users/"+(int) Math.ceil(Integer.valueOf(GlobalSettings.getUserID(context))/1000.0)+"/"+GlobalSettings.getUserID(context)+".jpg";
		}
		return avatar;
	}
	
	/**
	 * Fonts and shadow alpha are applied even when headlineContent is null; in that case nothing
	 * else in the header changes.
	 */
	public static void setListViewHeaderContent(Context context,
			LinearLayout listViewHeaderLayout,SimplifyContent headlineContent) {
		ImageView topImgeView = (ImageView) listViewHeaderLayout.findViewById(R.id.iv_top);
		TextView topTitle = (TextView) listViewHeaderLayout.findViewById(R.id.tv_title);
		TextView topDate = (TextView) listViewHeaderLayout.findViewById(R.id.tv_date);
		TextView topSource = (TextView) listViewHeaderLayout.findViewById(R.id.tv_source);
		
		ImageView shadowImg = (ImageView) listViewHeaderLayout.findViewById(R.id.iv_shadow);
		TextView topCommentNum = (TextView) listViewHeaderLayout.findViewById(R.id.tv_comment_count);
		TextView topShareNum = (TextView) listViewHeaderLayout.findViewById(R.id.tv_share_count);
		// 179 of 255 is roughly 70% opacity.
		shadowImg.getBackground().setAlpha(179);//设置阴影的透明度，0.7
		ImageView mediaTypeImg=(ImageView) listViewHeaderLayout.findViewById(R.id.iv_media_type);
		Typeface mTypeface=TypefaceLoader.getInstance(context).getTypeFace(context);
		topTitle.setTypeface(mTypeface);
		topDate.setTypeface(mTypeface);
		topSource.setTypeface(mTypeface);
		topCommentNum.setTypeface(mTypeface);
		topShareNum.setTypeface(mTypeface);
		if (headlineContent != null) {
			// An empty media key shows the large placeholder; otherwise the URL comes from
			// ImageUrlUtils with a "@543x362" size suffix.
			if("".equals(headlineContent.media)){
				topImgeView.setImageResource(R.drawable.pic_unload_1);
			}else{
				ImageLoader.getInstance().displayImage(ImageUrlUtils.getImageUrl(headlineContent.media,"@543x362"), topImgeView, 
						ImageDisplayOptions.getImageOptions(R.drawable.pic_unload_1));
			}
			topTitle.setText(headlineContent.short_subject);
			topDate.setText(DateHelper.articleTimeLogic(headlineContent.modified));
			topSource.setText(headlineContent.source);
			// Counts at or below zero hide their views; the text is the plain number, without the
			// k formatting used in list rows.
			if(headlineContent.comment_count<=0){
				topCommentNum.setVisibility(View.GONE);
			}
			if(headlineContent.share_count<=0){
				topShareNum.setVisibility(View.GONE);
			}
			topCommentNum.setText(String.valueOf(headlineContent.comment_count));
			topShareNum.setText(String.valueOf(headlineContent.share_count));
			// content_type must be a decimal integer string or parseInt throws. Type 0 shows the
			// badge for "bigpicture", hides it but keeps its space for "default", and leaves other
			// templates as they were; 1 shows the photo icon, 2 and 3 the play icon.
			switch (Integer.parseInt(headlineContent.content_type)) {
			case 0:
				if ("bigpicture".equals(headlineContent.template)) {
					mediaTypeImg.setVisibility(View.VISIBLE);
				} else if ("default".equals(headlineContent.template)) {
					mediaTypeImg.setVisibility(View.INVISIBLE);
				}
				break;
			case 1:
				mediaTypeImg.setVisibility(View.VISIBLE);
				mediaTypeImg.setImageResource(R.mipmap.ic_vision_photo);
				break;
			case 2:
				mediaTypeImg.setVisibility(View.VISIBLE);
				mediaTypeImg.setImageResource(R.mipmap.ic_vision_play);
				break;
			case 3:
				mediaTypeImg.setVisibility(View.VISIBLE);
				mediaTypeImg.setImageResource(R.mipmap.ic_vision_play);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Token is MD5(user + MD5(password) + salt) via MD5Utils; any exception is printed and yields
	 * null.
	 */
	public static String getLoginToken(String user, String password,String salt) {
		String token = null;
		try {
			token = MD5Utils.getStringMD5(user
					+ MD5Utils.getStringMD5(password) + salt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}
	
	/**
	 * 格式转换，将手机号中间四位替换为****
	 */
	public static String getUserNameFormat(String phone) {
		// Expects at least 11 characters: keeps characters 0-2 and 7-10, e.g. "13812345678"
		// becomes "138****5678"; characters past index 10 are dropped and a shorter string throws.
		return phone.substring(0, 3) + "****" + phone.substring(7, 11);
	}
	
	
	/**
	 * Filters newData in place and returns that same list: for each listData item the first
	 * newData entry with an equal id is collected, then removeAll drops the collected entries.
	 * With an empty listData, newData comes back untouched.
	 */
	public static List<SimplifyContent> removeRepeatData(List<SimplifyContent> listData,List<SimplifyContent> newData) {
		List<SimplifyContent> data=new ArrayList<>();
		if (listData.size()!=0) {
			for (SimplifyContent simplifyContent : listData) {
				for (SimplifyContent simplifyContent2 : newData) {
					if (simplifyContent.id==simplifyContent2.id) {
						data.add(simplifyContent2);
						break;
					}
				}
			}
			newData.removeAll(data);
		}
		return newData;
	}
	
	/**
	 * 获取当前的应用程序版本名称
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		// Returns this package's versionName, or "" if the package lookup fails.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * 获取应用程序版本号
	 * @param context
	 * @return
	 */
	public static int getAppVersionCode(Context context) {
		// Returns this package's versionCode, or 0 if the lookup fails.
		int versionCode = 0;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public static String getStringResource(Context context, int resId) {
		return context.getString(resId);
	}
	
	/**
	 * 过滤内容中的图片
	 * @param fulltext
	 * @param img
	 * @return
	 */
	public static String filterContainImg(String fulltext, String img) {
		// Text containing "<video" is returned unchanged. Otherwise, when img occurs, it cuts from
		// the last "<p" before its first occurrence through the second "</p>" after it. Example:
		// "<p>a</p><p><img src=X></p><p>cap</p><p>b</p>" with img "X" becomes "<p>a</p><p>b</p>".
		if(!fulltext.contains("<video")){
			if(!TextUtils.isEmpty(img)&&fulltext.contains(img)){
				String result=fulltext.substring(0,fulltext.indexOf(img));
				if(result.lastIndexOf("<p")>=0)
					result=result.substring(0,result.lastIndexOf("<p"));
				String rest=fulltext.substring(fulltext.indexOf(img),fulltext.length());
				// Both steps rely on a "</p>" following: the first skips the image paragraph's
				// closing tag, the second the next paragraph.
				rest=rest.substring(rest.indexOf("</p>")+4,rest.length());
				rest=rest.substring(rest.indexOf("</p>")+4,rest.length());
				fulltext=result+rest;
			}
		}
		return fulltext;
	}
	
	/**
	 * Returns the "cid" of each entry in sources.main.recommend of the stored category JSON, in
	 * order; a missing cid yields "" for that entry, while any parse or path error returns null.
	 */
	public static List<String> getHomeRecommendCids(Context context) {
		String json= GlobalSettings.getCategoryList(context);
		List<String> list=null;
		try {
			JSONArray jsonArray=new JSONObject(json).getJSONObject("sources").getJSONObject("main").getJSONArray("recommend");
			list = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getJSONObject(i).optString("cid"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list=null;
		}
		
		return list;
	}
	
	/**
	 * Same path as getHomeRecommendCids but collects "title", so for the same stored JSON the two
	 * lists line up index for index.
	 */
	public static List<String> getHomeRecommendTitle(Context context) {
		String json= GlobalSettings.getCategoryList(context);
		List<String> list=null;
		try {
			JSONArray jsonArray=new JSONObject(json).getJSONObject("sources").getJSONObject("main").getJSONArray("recommend");
			list = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getJSONObject(i).optString("title"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list=null;
		}
		
		return list;
	}
	
	/**
	 * Returns the first array element whose "fixed" is true, as an Indicator; null when none is
	 * fixed or parsing fails.
	 */
	public static Indicator getFixIndicator(String json) {
		Indicator fixIndicator=null;
		try {
			JSONArray indicators=new JSONArray(json);
			for(int i=0;i<indicators.length();i++){
				if(indicators.getJSONObject(i).optBoolean("fixed")==true){
					fixIndicator=new Indicator();
					fixIndicator.setCid(indicators.getJSONObject(i).optInt("cid"));
					fixIndicator.setTitle(indicators.getJSONObject(i).optString("title"));
					fixIndicator.setFixed(indicators.getJSONObject(i).optBoolean("fixed"));
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			fixIndicator=null;
		}
		return fixIndicator;
	}
	
	/**
	 * True if any indicator is fixed; an empty list gives false.
	 */
	public static boolean haveFixedIndicator(List<Indicator> list) {
		boolean isFixed=false;
		for (Indicator indicator : list) {
			if(indicator.isFixed()){
				isFixed=true;
				break;
			}
		}
		return isFixed;
	}
	
	/**
	 * Converts every element, defaulting cid to 0, title to "" and fixed to false when absent; any
	 * parse error returns null, not a partial list.
	 */
	public static List<Indicator> getIndicators(String json) {
		List<Indicator> list=null;
		try {
			JSONArray indicators=new JSONArray(json);
			list=new ArrayList<>();
			for(int i=0;i<indicators.length();i++){
				Indicator indicator=new Indicator();
				indicator.setCid(indicators.getJSONObject(i).optInt("cid"));
				indicator.setTitle(indicators.getJSONObject(i).optString("title"));
				indicator.setFixed(indicators.getJSONObject(i).optBoolean("fixed"));
				list.add(indicator);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
	
	/**
	 * Parses the stored app config on each call; the flag is on only when "activity_new" is
	 * exactly 1, and a missing key or unparsable config gives false.
	 */
	public static boolean showStar(Context context) {
		String applicationStr=GlobalSettings.getString(context, "key_app_config");
		try {
			JSONObject obj=new JSONObject(applicationStr);
			int activity_new=obj.optInt("activity_new");
			if(activity_new==1){
				return true;
			}else{
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Same rule as showStar, for "pumpkin_icon_show".
	 */
	public static boolean judgePumpkinActivityAvaliale(Context context) {
		String applicationStr=GlobalSettings.getString(context, "key_app_config");
		try {
			JSONObject obj=new JSONObject(applicationStr);
			int activity_new=obj.optInt("pumpkin_icon_show");
			if(activity_new==1){
				return true;
			}else{
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Reads app_tools.reward_comment_close; a missing app_tools object counts as 0, so false.
	 */
	public static boolean judgeCloseRewardComment(Context context) {
		String applicationStr=GlobalSettings.getString(context, "key_app_config");
		try {
			JSONObject obj=new JSONObject(applicationStr);
			JSONObject tools=obj.optJSONObject("app_tools");
			int activity_new=tools!=null?tools.optInt("reward_comment_close"):0;
			if(activity_new==1){
				return true;
			}else{
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * This and the two URL getters below return "" when the key is missing or the config fails to
	 * parse.
	 */
	public static String getActivitysListUrl(Context context) {
		String applicationStr=GlobalSettings.getString(context, "key_app_config");
		String url="";
		try {
			JSONObject obj=new JSONObject(applicationStr);
			url=obj.optString("activity_list_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public static String getPumpkinActivityUrl(Context context) {
		String applicationStr=GlobalSettings.getString(context, "key_app_config");
		String url="";
		try {
			JSONObject obj=new JSONObject(applicationStr);
			url=obj.optString("pumpkin_icon_target");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public static String getPumpkinActivityIconUrl(Context context) {
		String applicationStr=GlobalSettings.getString(context, "key_app_config");
		String url="";
		try {
			JSONObject obj=new JSONObject(applicationStr);
			url=obj.optString("pumpkin_icon_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * Returns activity_endTime as an int, 0 when missing or unparsable.
	 */
	public static int getMyActivityEndtime(Context context) {
		String applicationStr=GlobalSettings.getString(context, "key_app_config");
		int endtime=0;
		try {
			JSONObject obj=new JSONObject(applicationStr);
			endtime=obj.optInt("activity_endTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return endtime;
	}
	
	
	/**
	 * lastTime is Unix seconds, 0 meaning never signed. A gap over 86400 s returns false at once;
	 * otherwise both times are formatted as yyyy-MM-dd in the default time zone and compared field
	 * by field. Example: signed at 23:00 yesterday, now 01:00 today is within 24 h but the dates
	 * differ, so false.
	 */
	public static boolean judgeTodaySigned(int lastTime) {
		boolean result=false;
		if (lastTime==0) {
			result = false;
		}else{
			long cuttTime=System.currentTimeMillis()/1000;
			if(cuttTime-lastTime>60*60*24){
				result = false;
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
				// The 1000L operand makes the product a long, so second timestamps do not overflow
				// int.
				String lastDate = sdf.format(new Date(lastTime*1000L));
				String currentDate= sdf.format(new Date(System.currentTimeMillis()));
				String[] cuttimes=currentDate.split("-");
				String[] lasttimes=lastDate.split("-");
				if (cuttimes[0].equals(lasttimes[0])) {
					if (cuttimes[1].equals(lasttimes[1])) {
						if (cuttimes[2].equals(lasttimes[2])) {
							result = true;
						}else
							result = false;
					}else
						result = false;
				}else
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Appends id to the "#"-separated string under key_article_list_isread; there is no duplicate
	 * check, so the string grows with every call.
	 */
	public static void saveHaveReadArticleId(Context context,String id) {
		String articleIds=GlobalSettings.getString(context, "key_article_list_isread");
		if(TextUtils.isEmpty(articleIds)){
			GlobalSettings.putString(context, "key_article_list_isread", id);
		}else{
			GlobalSettings.putString(context, "key_article_list_isread", articleIds+"#"+id);
		}
		
	}
	
	/**
	 * Linear scan for an exact match; a null array returns false, while a null id throws once the
	 * array has an element.
	 */
	public static boolean isReadArticle(String [] strings,String id) {
		boolean result=false;
		if(strings!=null){
			for (int i = 0; i < strings.length; i++) {
				if(id.equals(strings[i])){
					result=true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Defaults to true and turns false only when ad_config.plista.ad_close_android is nonzero; an
	 * empty config, missing objects or a parse failure all leave it true.
	 */
	public static boolean isPlistaOpen(Context context) {
		boolean result=true;
		String applicationStr=GlobalSettings.getString(context, "key_app_config");
		if(!TextUtils.isEmpty(applicationStr)){
			try {
				JSONObject adConfig=new JSONObject(applicationStr).optJSONObject("ad_config");
				JSONObject obj=adConfig!=null?adConfig.optJSONObject("plista"):null;
				int adCloseAndroid=obj!=null?obj.optInt("ad_close_android"):0;
				if(adCloseAndroid==0){
					result=true;
				}else{
					result=false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return result;
	}
	
	/**
	 * Same rule as isPlistaOpen, read from ad_config.nativebridge.
	 */
	public static boolean isNativebridgeOpen(Context context) {
		boolean result=true;
		String applicationStr=GlobalSettings.getString(context, "key_app_config");
		if(!TextUtils.isEmpty(applicationStr)){
			try {
				JSONObject adConfig=new JSONObject(applicationStr).optJSONObject("ad_config");
				JSONObject obj=adConfig!=null?adConfig.optJSONObject("nativebridge"):null;
				int adCloseAndroid=obj!=null?obj.optInt("ad_close_android"):0;
				if(adCloseAndroid==0){
					result=true;
				}else{
					result=false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return result;
	}
	
	//获取手机的IMEI码
		public static String getImei(Context context){
			// Returns TelephonyManager.getDeviceId(), which needs the phone-state permission and
			// can be null.
			TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei=tm.getDeviceId();
			return imei;
		}
		
		//获取手机的MAC地址
		public static String getMacAddress(Context context) {
			// Returns the MAC string from the current Wi-Fi connection info.
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return wifiInfo.getMacAddress();
		}
		
		//获取运营商信息
		public static String getCarrier(Context context) {
			// Returns the subscriber id (IMSI) from TelephonyManager, not a carrier name.
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String IMSI = telManager.getSubscriberId();
			return IMSI;
		}
		
		
		//获取经纬度信息
		public static Location getLocationMessage(Context context) {
			// Picks GPS if enabled, else network, and returns that provider's last cached fix
			// without requesting a new one, so the result can be null or stale.
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			List<String> listp = locationManager.getProviders(true);
			String locationProvider = "";
			if (listp.contains(LocationManager.GPS_PROVIDER)) {
				locationProvider = LocationManager.GPS_PROVIDER;
			} else if (listp.contains(LocationManager.NETWORK_PROVIDER)) {
				locationProvider = LocationManager.NETWORK_PROVIDER;
			}
			Location location = locationManager.getLastKnownLocation(locationProvider);
			return location;
		}


	/**
	 * Hashes the string's bytes in the platform default charset; each byte is masked to 0..255 and
	 * padded to two lowercase hex digits (0x0a becomes "0a"), giving 40 characters. Returns "" if
	 * SHA-1 is unavailable.
	 */
	public static String SHA1(String decript) {
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
			digest.update(decript.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			// 字节数组转换为 十六进制 数
			for (int i = 0; i < messageDigest.length; i++) {
				String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
				if (shaHex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * 获取保存的用户外网IP
	 * @param context
	 * @return
	 */
	public static String getOutIP(Context context) {
		// Returns whatever was stored under key_out_ip; nothing here fetches it.
		String ret = GlobalSettings.getString(context, "key_out_ip");
		return ret;

	}

	/**
	 * Reports installed when some activity resolves a VIEW intent for the alipays URI.
	 */
	public static boolean checkAliPayInstalled(Context context) {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}

	// 计算有多少重复的用户id
	public static int getDuplicateUserCount(PlayArticleMessage playArticleMessage) {
		// Keeps first occurrences plus every "-1" entry, then subtracts: ["5","5","-1","-1","7"]
		// keeps four, so 1 duplicate. contains makes the loop quadratic in list size.
		List<String> userids = playArticleMessage.userids;
		List<String> removedList = new ArrayList<String>();
		for (String userId : userids) {
			if (removedList.contains(userId) && !"-1".equals(userId)) {
				continue;
			} else {
				removedList.add(userId);
			}
		}
		return userids.size() - removedList.size();
	}

	/**
	 * 移除重复的用户id
	 * @param playArticleMessage
	 * @return
	 */
	public static List<String> removeDuplicateUser(PlayArticleMessage playArticleMessage) {
		// Same loop as getDuplicateUserCount, returning the kept ids in original order, every "-1"
		// included.
		List<String> userids = playArticleMessage.userids;
		List<String> removedList = new ArrayList<String>();
		for (String userId : userids) {
			if (removedList.contains(userId) && !"-1".equals(userId)) {
				continue;
			} else {
				removedList.add(userId);
			}
		}
		return removedList;
	}

	/**
	 * Looks up each given id in user_avatar, returning results in the same order and count as
	 * userids.
	 */
	public static List<String> getRewardUserAvatars(PlayArticleMessage playArticleMessage,List<String> userids) {
		List<String> ret = new ArrayList<String>();
		for (String userId : userids) {
			ret.add(playArticleMessage.user_avatar.get(userId));
		}
		return ret;
	}
}
