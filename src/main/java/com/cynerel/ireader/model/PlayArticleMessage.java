/*
 * Groups public play data: lists of urls and userids, a played flag, two counts and a
 * string-to-string user_avatar map, with all collections starting empty.
 */
package com.cynerel.ireader.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayArticleMessage {
	public List<String> urls=new ArrayList<String>();
	public List<String> userids=new ArrayList<String>();
	public boolean isPlayed;
	public int playCount;
	public int playManCount;
	public Map<String, String> user_avatar=new HashMap<String,String>();
}
