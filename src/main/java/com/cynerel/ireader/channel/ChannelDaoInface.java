/*
 * Declares the channel cache storage contract: queries take a selection string with positional
 * arguments, reads return rows as column-name-to-string maps or a ChannelItem, and writes report
 * success as a boolean.
 */
package com.cynerel.ireader.channel;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

/**
 * 数据库操作必须要实现的接口
 *
 */
public interface ChannelDaoInface {


	public Map<String, String> viewCache(String query, String[] str);
	public List<Map<String, String>> listCache(String query, String[] str);
	public ChannelItem queryCache(String querySql, String[] str);
	public boolean addCache(ChannelItem categoryItem);
	public boolean deleteCache(String selection, String[] selectionArgs);
	public boolean updateCache(ContentValues cv, String selection,
			String[] selectionArgs);
	public void clearFeedTable();
	
}
