/*
 * Handles the user-info response: the raw JSON text is stored and the avatar URL saved. The
 * subscription field, itself a JSON string, is parsed again for its sub_cat_ids. Those ids decide
 * which of the user's channels ChannelManage marks as selected and whether the custom-channel flag
 * is set. Failures are ignored.
 */
package com.cynerel.ireader.http;

import android.content.Context;
import android.text.TextUtils;

import com.cynerel.ireader.channel.ChannelItem;
import com.cynerel.ireader.channel.ChannelManage;
import com.cynerel.ireader.dao.DBHelper;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.LogUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoAsync extends AsyncHttpResponseHandler {
	
	private Context mContext;
	private DBHelper dbHelper;

	public GetUserInfoAsync(Context context, DBHelper data) {
		mContext = context;
		dbHelper = data;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
	}

	@Override
	public void onSuccess(int arg0, Header[]arg1, byte[] arg2) {
		String infoString = new String(arg2);
		LogUtils.d("userInfo", infoString);
		if (!TextUtils.isEmpty(infoString)) {

			GlobalSettings.saveUserInfo(mContext, infoString);

			try {
				JSONObject jsonObject = new JSONObject(infoString);
				
				// optString yields an empty string when a key is absent, so a missing avatar_url
				// stores an empty avatar.
				String subscription = jsonObject.optString("subscription");
				String avatar = jsonObject.optString("avatar_url");
				GlobalSettings.saveAvatar(mContext, avatar);
				if (!TextUtils.isEmpty(subscription)) {
					JSONObject subContent = new JSONObject(subscription);
					JSONArray list = subContent.optJSONArray("sub_cat_ids");

					List<ChannelItem> channelList = ChannelManage.getManage(dbHelper).getUserChannel();

					// A missing or empty id array clears the custom flag and marks every user
					// channel "0".
					if (list == null || list.length() == 0) {
						GlobalSettings.saveIsHasCustomChannel(mContext, false);
						ChannelManage.getManage(dbHelper).updateChannel(channelList, "0");
					} else {
						GlobalSettings.saveIsHasCustomChannel(mContext, true);
						updateUserChannelSelected(list, channelList);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onFinish() {
		super.onFinish();
	}
	
	/**
	 * Resets all given channels to "0" first, then sets "1" for each id in the array, so only the
	 * listed ids end up selected. For [3, 7], channels 3 and 7 become "1" and the rest "0". optInt
	 * turns a non-numeric entry into 0.
	 */
	public void updateUserChannelSelected(JSONArray selectedList, List<ChannelItem> channelList){
		ChannelManage.getManage(dbHelper).updateChannel(channelList, "0");
		int[] selected = new int[selectedList.length()];

		for (int i = 0; i < selectedList.length(); i++) {
			selected[i] = selectedList.optInt(i);
			ChannelManage.getManage(dbHelper).updateChannelSelectedStatus(selected[i], "1");
		}
	}
	
}
