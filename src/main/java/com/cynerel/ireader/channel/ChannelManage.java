/*
 * Keeps one shared manager for channel rows in the database, split into user-selected channels
 * (selected = 1) and other channels (selected = 0). Creating the manager through getManage wipes
 * the table and saves the built-in default lists again, so stored choices are replaced whenever
 * the first instance is built in a process. Reads turn the DAO's string maps back into ChannelItem
 * objects and fall back to the static defaults when nothing is stored. Writes go through
 * ContentValues updates keyed by name or id. getUserChannel sets a flag that getOtherChannel
 * reads, so the order of those two calls changes the fallback.
 */
package com.cynerel.ireader.channel;

import android.content.ContentValues;
import android.database.SQLException;
import android.util.Log;

import com.cynerel.ireader.dao.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 频道管理类
 *
 */
public class ChannelManage {
    /**
     * Lazily created by getManage and null until the first call; every later call returns this
     * same object.
     */
    public static ChannelManage channelManage;
    /**
     * 默认的用户选择频道列表
     */
    public static List<ChannelItem> defaultUserChannels= new ArrayList<ChannelItem>();
    /**
     * 默认的其他频道列表
     */
    public static List<ChannelItem> defaultOtherChannels= new ArrayList<ChannelItem>();
    // 判断数据库中是否存在用户数据
    private boolean userExist=false;
    /**
     * Built once in the constructor from the helper's context; every read and write in this class
     * goes through it.
     */
    private ChannelDao channelDao;

    static {//所有的频道
        // Each item is built as (id, name, orderId, selected); user defaults carry selected 1 and
        // the others 0. The orderId values 1 to 40 interleave across both lists, e.g. the first
        // user default has orderId 1 and the first other default has orderId 2.
        defaultUserChannels.add(new ChannelItem(4714, "调查", 1, 1));
        defaultUserChannels.add(new ChannelItem(4716, "特稿", 3, 1));
        defaultUserChannels.add(new ChannelItem(4718, "时局", 5, 1));
        defaultUserChannels.add(new ChannelItem(4729, "文化头条", 16, 1));
        defaultUserChannels.add(new ChannelItem(4749, "方舟", 24, 1));
        
        defaultOtherChannels.add(new ChannelItem(4715, "法治", 2, 0));
        defaultOtherChannels.add(new ChannelItem(4717, "民生", 4, 0));
        defaultOtherChannels.add(new ChannelItem(4719, "天下", 6, 0));
        defaultOtherChannels.add(new ChannelItem(4720, "防务", 7, 0));
        defaultOtherChannels.add(new ChannelItem(4724, "政经", 8, 0));
        defaultOtherChannels.add(new ChannelItem(4726, "公司", 9, 0));
        defaultOtherChannels.add(new ChannelItem(4727, "金融", 10, 0));
        defaultOtherChannels.add(new ChannelItem(4728, "财富", 11, 0));
        defaultOtherChannels.add(new ChannelItem(4721, "健康", 12, 0));
        defaultOtherChannels.add(new ChannelItem(4722, "环境", 13, 0));
        defaultOtherChannels.add(new ChannelItem(4723, "能源", 14, 0));
        defaultOtherChannels.add(new ChannelItem(4725, "麻烦大了", 15, 0));
        defaultOtherChannels.add(new ChannelItem(4732, "作品上架", 17, 0));
        defaultOtherChannels.add(new ChannelItem(4737, "明星要说话", 18, 0));
        defaultOtherChannels.add(new ChannelItem(4774, "新思维", 19, 0));
        defaultOtherChannels.add(new ChannelItem(4736, "阅读", 20, 0));
        defaultOtherChannels.add(new ChannelItem(4735, "往事", 21, 0));
        defaultOtherChannels.add(new ChannelItem(4734, "科学", 22, 0));
        defaultOtherChannels.add(new ChannelItem(4738, "地理", 23, 0));
        defaultOtherChannels.add(new ChannelItem(4767, "茶座", 25, 0));
        defaultOtherChannels.add(new ChannelItem(4768, "第一争议", 26, 0));
        defaultOtherChannels.add(new ChannelItem(4750, "大参考", 27, 0));
        defaultOtherChannels.add(new ChannelItem(4751, "自由谈", 28, 0));
        defaultOtherChannels.add(new ChannelItem(4766, "来信", 29, 0));
        defaultOtherChannels.add(new ChannelItem(4743, "写真", 30, 0));
        defaultOtherChannels.add(new ChannelItem(4744, "第一现场", 31, 0));
        defaultOtherChannels.add(new ChannelItem(4745, "深影", 32, 0));
        defaultOtherChannels.add(new ChannelItem(4746, "我看见", 33, 0));
        defaultOtherChannels.add(new ChannelItem(4747, "我知道", 34, 0));
        defaultOtherChannels.add(new ChannelItem(4748, "有话则短", 35, 0));
        defaultOtherChannels.add(new ChannelItem(4700, "南周知道", 36, 0));
        defaultOtherChannels.add(new ChannelItem(4740, "背包笔记", 37, 0));
        defaultOtherChannels.add(new ChannelItem(4741, "南瓜学堂", 38, 0));
        defaultOtherChannels.add(new ChannelItem(4742, "24楼影院", 39, 0));
        defaultOtherChannels.add(new ChannelItem(4713, "南周俱乐部", 40, 0));
    }

    /**
     * 初始化数据库
     * @param dbHelper
     */
    private ChannelManage(DBHelper dbHelper) throws SQLException {
        // A new instance always starts with a null channelDao, so this check always passes and the
        // DAO is built here.
        if(null==channelDao){
            channelDao=new ChannelDao(dbHelper.getContext());
        }
        // Runs on every construction and overwrites whatever the table held, so saved selections
        // do not survive creation of the manager.
        initDefaultChannel();
    }
    
    /**
     * 初始化频道排序,默认频道为用户选择的频道
     */
    private void initDefaultChannel(){
    	Log.d("deleteAll", "deleteAll");
    	// Clearing first keeps the defaults from being added on top of rows that are already
    	// stored.
    	deleteAllChannel();
    	saveUserChannel(defaultUserChannels);
        saveOtherChannel(defaultOtherChannels);
    }
    

    /**
     * 获取管理器
     * @return
     * @throws SQLException
     */
    public static ChannelManage getManage(DBHelper dbHelper) throws SQLException {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each building a manager, and so from each resetting the
        // table.
        if (channelManage == null) {
        	synchronized(ChannelManage.class) {
	        	if (channelManage == null) {
	        		channelManage = new ChannelManage(dbHelper);
	        	}
    		}
        }
        
        // After the first call the dbHelper argument is ignored and the first instance is
        // returned.
        return channelManage;
    }

    /**
     * 清除所有的数据
     */
    public void deleteAllChannel(){
    	channelDao.clearFeedTable();
    }
     

	
	/** 获取用户的选择的频道列表
	 * @return
	 */
	public List<ChannelItem> getUserChannel(){
	    List<ChannelItem> list =null;
	    // The "?" is bound to "1", so only rows marked as user-selected come back.
	    List<Map<String,String>> mapList=channelDao.listCache("selected = ?" ,new String[] {"1"} );
	    if(null==mapList || mapList.isEmpty()){
	        // This is the static list itself, not a copy, so changes a caller makes to it alter
	        // defaultUserChannels.
	        list=defaultUserChannels;
	    }else{ 
	        // Only this line sets the flag, and nothing in this class sets it back to false, so
	        // once stored user rows have been seen, getOtherChannel no longer falls back to
	        // defaults.
	        userExist=true;
	        int count=mapList.size();
	        list=new ArrayList<ChannelItem>();
        	for(int i=0;i<count;i++){
        	    ChannelItem navigate=new ChannelItem();
        	    // Every map value is a string, so id, orderId and selected are parsed with
        	    // Integer.valueOf, which throws NumberFormatException on a null or non-numeric
        	    // value.
        	    navigate.setId((Integer.valueOf(mapList.get(i).get("id"))));
	            navigate.setName(mapList.get(i).get("name"));
	            navigate.setOrderId(Integer.valueOf(mapList.get(i).get("orderId")));
	            navigate.setSelected(Integer.valueOf(mapList.get(i).get("selected")));
	            list.add(navigate);
        	}
	    }
	    return list;
	}
	
	
    /**
     * 获取其他的频道列表
     * @return
     */
	public List<ChannelItem> getOtherChannel(){      
        List<ChannelItem> list =new ArrayList<ChannelItem>();
        // Same query as in getUserChannel, but bound to "0" for the channels the user has not
        // chosen.
        List<Map<String,String>> mapList=channelDao.listCache("selected = ?" ,new String[] {"0"} );
        if(null==mapList || mapList.isEmpty()){
            // With no stored other channels, the defaults are returned only if getUserChannel has
            // not yet found stored user rows. Otherwise the empty list is returned, so calling
            // this before getUserChannel can give a different result.
            if(!userExist){
                list=defaultOtherChannels;
            }
        }else{ 
            int count=mapList.size();
            for(int i=0;i<count;i++){
                ChannelItem navigate=new ChannelItem();
                navigate.setId((Integer.valueOf(mapList.get(i).get("id"))));
                navigate.setName(mapList.get(i).get("name"));
                navigate.setOrderId(Integer.valueOf(mapList.get(i).get("orderId")));
                navigate.setSelected(Integer.valueOf(mapList.get(i).get("selected")));
                list.add(navigate);
            }
        }
         
        return list;
    }
	
	/**保存用户频道到数据库
	 * @param userList
	 */
	public void saveUserChannel(List<ChannelItem> userList){
		for (int i = 0; i < userList.size(); i++) {
			ChannelItem channelItem = userList.get(i);
			// This changes the passed items in place; when called from initDefaultChannel, it
			// changes the objects held in the static default list.
			channelItem.setSelected(1);
			channelDao.addCache(channelItem);
		}
	}
	
	
	/**保存其他频道到数据库
	 * @param otherList
	 */
	public void saveOtherChannel(List<ChannelItem> otherList){
		for (int i = 0; i < otherList.size(); i++) {
			ChannelItem channelItem = otherList.get(i);
			// The same in-place change as in saveUserChannel, forcing each item to the unselected
			// state before it is stored.
			channelItem.setSelected(0);
			channelDao.addCache(channelItem);
		}
	}
	
	
	/**
	 * Matches rows by name rather than id and rewrites all four columns from the item. An item
	 * whose name differs from the stored one updates nothing.
	 */
	public void updateChannel(ChannelItem channelItem,String selected) {
		ContentValues cValues=new ContentValues();
		cValues.put("selected", selected);
		cValues.put("id", channelItem.getId());
		cValues.put("name", channelItem.getName());
		cValues.put("orderId", channelItem.getOrderId());
		channelDao.updateCache(cValues, " name = ?",new String[]{channelItem.getName()});
	}
	
	/**
	 * Matches by id and changes only the selected column, leaving name and orderId as stored.
	 */
	public void updateChannelSelectedStatus(int channelId, String selected) {
		ContentValues cValues=new ContentValues();
		cValues.put("selected", selected);
		channelDao.updateCache(cValues, " id = ?",new String[]{String.valueOf(channelId)});
	}
	
	public void updateChannel(List<ChannelItem> channelItems){
	    for (ChannelItem channelItem : channelItems) {
	        // Each item keeps its own state, e.g. selected 1 is written as "1".
	        updateChannel(channelItem,String.valueOf(channelItem.getSelected()));
        }
	}
	
	public void updateChannel(List<ChannelItem> channelItems,String selected){
	    for (ChannelItem channelItem : channelItems) {
	        // Every item gets the same selected value, whatever its own field holds.
	        updateChannel(channelItem,selected);
        }
	}
	
	   /**
     * @param channelId
     * @return
     */
    public ChannelItem queryChannelItem(int channelId){
         // Returns whatever queryCache yields for this id.
         return channelDao.queryCache("id = ? ", new String[] {String.valueOf(channelId)});
    }

}
