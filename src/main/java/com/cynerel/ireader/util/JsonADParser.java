/*
 * Handles the JSON array returned by an ad request. On success it replaces every stored AdConfig
 * row with rows built from the response. It then looks up the row whose adID is "startpage" and
 * passes it to the context, if that context implements GetADCallBack. On failure it skips the
 * network data and runs the same lookup over whatever rows the database already holds. Both paths
 * share the DBHelper and Context given to the constructor.
 */
package com.cynerel.ireader.util;

import android.content.Context;

import com.cynerel.ireader.dao.DBHelper;
import com.cynerel.ireader.model.AdConfig;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.sql.SQLException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonADParser extends JsonHttpResponseHandler {

	private DBHelper mDBHelper;
	private Context mContext;
	
	public JsonADParser(DBHelper DBHelper,Context context){
		this.mDBHelper=DBHelper;
		this.mContext=context;
	}

	/**
	 * This is the overload the handler uses when the response body parses as a JSON array.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		LogUtils.d("ad--response", response.toString());
		AdConfig mAdConfig;
		try {
			Dao<AdConfig, Integer> dao=mDBHelper.getAdConfigDao();
			// All stored rows are cleared first, so the table mirrors only this response. If a
			// required key is missing later, the JSONException ends the loop: the old rows are
			// already gone, only the earlier entries have been saved, and no callback runs.
			dao.delete(dao.queryForAll());
			QueryBuilder<AdConfig, Integer> queryBuilder=dao.queryBuilder();
			
			for (int i = 0; i < response.length(); i++) {
				JSONObject jo=response.getJSONObject(i);
				mAdConfig=new AdConfig();
				// id, available, height, link, timeend, timestart, title, width and url are
				// required, because getString and getInt throw when a key is absent. Fields
				// guarded by has() keep their defaults when missing.
				mAdConfig.adID=jo.getString("id");
				mAdConfig.available=jo.getString("available");
				if(jo.has("client")){
					mAdConfig.client=jo.getString("client");
				}
				if(jo.has("description")){
					mAdConfig.description=jo.getString("description");
				}
				if(jo.has("duration")){
					mAdConfig.duration=jo.getInt("duration");
				}
				if(jo.has("firstindex")){
					mAdConfig.firstindex=jo.getInt("firstindex");
				}
				mAdConfig.height=jo.getInt("height");
				if(jo.has("inteval")){
					mAdConfig.inteval=jo.getInt("inteval");
				}
				mAdConfig.link=jo.getString("link");
				if(jo.has("platform")){
					mAdConfig.platform=jo.getString("platform");
				}
				mAdConfig.timeend=jo.getString("timeend");
				mAdConfig.timestart=jo.getString("timestart");
				mAdConfig.title=jo.getString("title");
				if(jo.has("type")){
					mAdConfig.type=jo.getString("type");
					if(mAdConfig.type.equals("article")){
						// articleId is read only when type is "article", and in that case it is
						// required.
						mAdConfig.articleId=jo.getString("articleId");
					}
				}
				mAdConfig.width=jo.getInt("width");
				mAdConfig.url=jo.getString("url");
				// optInt yields 0 when the key is missing or is not a number.
				mAdConfig.showTimeLimitEachDay=jo.optInt("showTimeLimitEachDay");
				dao.createOrUpdate(mAdConfig);
				dao.clearObjectCache();
			}
			/* 在数据库中寻找id为startpage的广告位，并调回调回去 */
			queryBuilder.where().eq("adID", "startpage");//查找id为startpage的广告位
			PreparedQuery<AdConfig> preparedQuery=queryBuilder.prepare();
			// queryForFirst yields null when no startpage row exists, and that null is passed on
			// to the callback as is.
			mAdConfig=dao.queryForFirst(preparedQuery);

			// When the context does not implement GetADCallBack, the result is dropped and nothing
			// is reported.
			if(mContext instanceof GetADCallBack){
				GetADCallBack mCallBack=(GetADCallBack) mContext;
				mCallBack.onComplete(mAdConfig);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 广告获取失败时，直接读取本地数据库
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		AdConfig mAdConfig;
		try {
			Dao<AdConfig, Integer> dao=mDBHelper.getAdConfigDao();
			QueryBuilder<AdConfig, Integer> queryBuilder=dao.queryBuilder();
			
			/* 在数据库中寻找id为startpage的广告位，并调回调回去 */
			queryBuilder.where().eq("adID", "startpage");//查找id为startpage的广告位
			PreparedQuery<AdConfig> preparedQuery=queryBuilder.prepare();
			// Reads the rows saved by the last successful response; with no match, null reaches
			// the callback.
			mAdConfig=dao.queryForFirst(preparedQuery);

			if(mContext instanceof GetADCallBack){
				GetADCallBack mCallBack=(GetADCallBack) mContext;
				mCallBack.onComplete(mAdConfig);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Implemented by the Context given to the constructor, which receives the startpage ad, or
	 * null, from either path.
	 */
	public interface GetADCallBack{

		public void onComplete(AdConfig adConfig);
	}

}
