/*
 * Maps channel rows to and from the channelitem table through the shared DBHelper. Writes use the
 * writable database and report success from the insert id or the affected row count. All reads go
 * through query, which returns each row's columns as strings keyed by column name, ordered by
 * orderId, with an optional row limit.
 */
package com.cynerel.ireader.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerel.ireader.dao.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道表 (ChannelItem 的表 channelitem) 的读写.
 */
public class ChannelDao implements ChannelDaoInface {
    private static final String TABLE = "channelitem";
    /**
     * The columns that query reads and copies into each map, so every map has these four keys.
     */
    private static final String[] COLUMNS = {"id", "name", "orderId", "selected"};
    private DBHelper helper;

    public ChannelDao(Context context) {
        helper = DBHelper.getHelper(context);
    }

    @Override
    public boolean addCache(ChannelItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("name", item.getName());
        values.put("orderId", item.getOrderId());
        values.put("selected", item.getSelected());
        // insert returns -1 on failure, so false means no row was added.
        return helper.getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    @Override
    public boolean deleteCache(String whereClause, String[] whereArgs) {
        // True only when at least one row matched; a null whereClause deletes every row.
        return helper.getWritableDatabase().delete(TABLE, whereClause, whereArgs) > 0;
    }

    @Override
    public boolean updateCache(ContentValues values, String whereClause, String[] whereArgs) {
        return helper.getWritableDatabase().update(TABLE, values, whereClause, whereArgs) > 0;
    }

    @Override
    public Map<String, String> viewCache(String selection, String[] selectionArgs) {
        List<Map<String, String>> list = query(selection, selectionArgs, "1");
        // Returns an empty map rather than null when nothing matches.
        return list.isEmpty() ? new HashMap<String, String>() : list.get(0);
    }

    @Override
    public List<Map<String, String>> listCache(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs, null);
    }

    @Override
    public ChannelItem queryCache(String selection, String[] selectionArgs) {
        List<Map<String, String>> list = query(selection, selectionArgs, "1");
        if (list.isEmpty()) {
            // Null when no row matches; otherwise the match with the lowest orderId is converted
            // back to integers with Integer.valueOf.
            return null;
        }
        Map<String, String> map = list.get(0);
        return new ChannelItem(Integer.valueOf(map.get("id")), map.get("name"),
                Integer.valueOf(map.get("orderId")), Integer.valueOf(map.get("selected")));
    }

    @Override
    public void clearFeedTable() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    private List<Map<String, String>> query(String selection, String[] selectionArgs, String limit) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Sorted by orderId; limit "1" keeps only the first row, which viewCache and queryCache
        // rely on.
        Cursor cursor = db.query(TABLE, COLUMNS, selection, selectionArgs, null, null, "orderId", limit);
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<String, String>();
            for (String column : COLUMNS) {
                // getString returns every column as text, so numeric fields come back as strings
                // such as "3".
                map.put(column, cursor.getString(cursor.getColumnIndex(column)));
            }
            list.add(map);
        }
        cursor.close();
        return list;
    }
}
