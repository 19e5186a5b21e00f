/*
 * Static helpers that read and write article data in a local SQLite database, reached through the
 * passed DBHelper's ORMLite DAOs or its raw SQLiteDatabase. Category pages come from two sources:
 * a join of catinfo rows, whose ordering sets the position, onto simplifycontent rows, or the
 * cat_id and ordering columns of simplifycontent itself. Both have variants that return items
 * grouped in pairs. Writers merge full Content rows, upsert catinfo ordering and change read and
 * favorite flags. Every method catches its own exceptions, prints them and returns a fallback
 * (null, an empty or partial list, false or 0), so callers must check for those fallbacks.
 */
package com.cynerel.ireader.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerel.ireader.model.ArticleRelative;
import com.cynerel.ireader.model.CatInfo;
import com.cynerel.ireader.model.Content;
import com.cynerel.ireader.model.SimplifyContent;
import com.cynerel.ireader.util.LogUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContentHelper {

    /**
     * Pages through one category by joining catinfo onto simplifycontent where catinfo.catId
     * equals fetchId, in ascending catinfo.ordering. SQLite reads "LIMIT a, b" as offset a, count
     * b, so start = 20 and limitn = 10 yields the 21st to 30th joined rows. Being synchronized
     * static, it shares one class lock with the other synchronized readers.
     */
    public synchronized static List<SimplifyContent> getContentListByFetchId(String fetchId, int start,
            int limitn, DBHelper mDBHelper) {
        StringBuilder mSQL = new StringBuilder();
        mSQL.append("SELECT cat.ordering, c.cat_id, c.id, c.link_id, c.short_subject, c.introtext, c.media, c.modified, c.publish_time, c.source, c.snsShareSina, c.isAd, c.url, c.readStatus, c.isHot, c.tag, c.content_type, c.template, c.isFav, c.comment_count, c.share_count, c.author_avatar, c.isDigg, c.adId, c.ding_count ");
        mSQL.append("FROM `catinfo` AS cat ");
        mSQL.append("INNER JOIN `simplifycontent` AS c ON cat.contentId = c.id ");
        mSQL.append("WHERE cat.catId = ? ");
        mSQL.append("ORDER BY cat.ordering ASC ");
        mSQL.append("LIMIT ?, ?;");

        List<SimplifyContent> mContents = new ArrayList<SimplifyContent>();
        Cursor c = null;
        try {
            c = mDBHelper.getReadableDatabase().rawQuery(mSQL.toString(), 
                    new String[]{ fetchId, String.valueOf(start), String.valueOf(limitn) });
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Each item is built by SimplifyContent's own Cursor constructor from the current
                // row.
                SimplifyContent mContent = new SimplifyContent(c);
                mContents.add(mContent);
                c.moveToNext();
            }
        } catch (Exception e) {
            // A failure part-way returns the rows read so far, never null.
            e.printStackTrace();
        } finally {
            // Closing in finally frees the cursor whether the loop finished or threw.
            if (c != null)
                c.close();
        }
        return mContents;
    }
    
    /**
     * Pages through simplifycontent rows whose own cat_id equals fetchId, without catinfo. Rows
     * sort by ordering ascending, ties by modified and then id, both descending. Unlike the raw
     * join query, an SQLException returns null rather than an empty list.
     */
    public synchronized static List<SimplifyContent> getContentList(String fetchId, int start,
            int limitn, DBHelper mDBHelper) {
        List<SimplifyContent> clist = null;
        try {
            Dao<SimplifyContent, Integer> dao = mDBHelper.getSimplifyDao();
            QueryBuilder<SimplifyContent, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("ordering", true).orderBy("modified", false).orderBy("id", false).limit(limitn).offset(start).where()
                    .eq("cat_id", fetchId);
            clist = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return clist;
    }
    
    /**
     * Same query and ordering as getContentList, regrouped into pairs, for example limitn = 5
     * gives two pairs and four items. Returns null on SQLException.
     */
    public synchronized static List<List<SimplifyContent>> getContentListWithTwoItem(String fetchId, int start,
            int limitn, DBHelper mDBHelper) {
        List<List<SimplifyContent>> lists = null;
        try {
            Dao<SimplifyContent, Integer> dao = mDBHelper.getSimplifyDao();
            QueryBuilder<SimplifyContent, Integer> queryBuilder = dao.queryBuilder();
            List<SimplifyContent> clist = queryBuilder.orderBy("ordering", true).orderBy("modified", false).orderBy("id", false).limit(limitn).offset(start).where()
                    .eq("cat_id", fetchId).query();
            
            // Group into pairs; a trailing unpaired item is not added
            lists = new ArrayList<List<SimplifyContent>>();
            // Holds the pair being filled; it is replaced with a new list each time two items are
            // in it.
            List<SimplifyContent> list = new ArrayList<SimplifyContent>();
            for (SimplifyContent simplifyContent : clist) {
                list.add(simplifyContent);
                if (list.size() == 2) {
                    lists.add(list);
                    list = new ArrayList<SimplifyContent>();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Sets readStatus on the "content" table row with the given id. SQLiteDatabase.update returns
     * the count of changed rows, so a missing id gives 0 and still returns true; false comes only
     * from a -1 result or a thrown exception.
     */
    public static boolean updateArticleReadStatusById(String articleId, int readStatus, DBHelper mDBHelper) {
        boolean flag = false;
        SQLiteDatabase sqlDB = mDBHelper.getWritableDatabase();
        String where = " id  = ?";
        String[] whereValue = { articleId };
        ContentValues cv = new ContentValues();
        cv.put("readStatus", readStatus);
        try {
            long result = sqlDB.update("content", cv, where, whereValue);
            if (result != -1) {
                flag = true;
            }
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Same read-status update, aimed at the simplifyContent table that the list queries read.
     */
    public static boolean updateTagArticleReadStatusById(String articleId, int readStatus, DBHelper mDBHelper) {
        boolean flag = false;
        SQLiteDatabase sqlDB = mDBHelper.getWritableDatabase();
        String where = " id  = ?";
        String[] whereValue = { articleId };
        ContentValues cv = new ContentValues();
        cv.put("readStatus", readStatus);
        try {
            long result = sqlDB.update("simplifyContent", cv, where, whereValue);
            if (result != -1) {
                flag = true;
            }
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                e.printStackTrace();
            }
        }
        return flag;
    }
    
    /**
     * Raw-join pager like getContentListByFetchId (ORDER BY defaults to ascending, cat_id last in
     * the column list), but grouping rows in pairs as they are read. A final odd row is never
     * added, and an exception keeps the pairs completed before it.
     */
    public synchronized static List<List<SimplifyContent>> getContentListWithTwoItemByFetchId(String fetchId, int offset,
            int limitn, DBHelper mDBHelper) {
        StringBuilder mSQL = new StringBuilder();
        mSQL.append("SELECT cat.ordering, c.id, c.link_id, c.short_subject, c.introtext, c.media, c.modified, c.publish_time, c.source, c.snsShareSina, c.isAd, c.url, c.readStatus, c.isHot, c.tag, c.content_type, c.template, c.isFav, c.comment_count, c.share_count, c.author_avatar, c.isDigg, c.adId, c.ding_count, c.cat_id ");
        mSQL.append("FROM `catinfo` AS cat ");
        mSQL.append("INNER JOIN `simplifycontent` AS c ON cat.contentId = c.id ");
        mSQL.append("WHERE cat.catId = ? ");
        mSQL.append("ORDER BY cat.ordering ");
        mSQL.append("LIMIT ?, ?;");

        List<List<SimplifyContent>> mContents = new ArrayList<List<SimplifyContent>>();
        List<SimplifyContent> list = new ArrayList<SimplifyContent>();
        Cursor c = null;
        try {
            c = mDBHelper.getReadableDatabase().rawQuery(mSQL.toString(), 
                    new String[]{ fetchId, String.valueOf(offset), String.valueOf(limitn) });
            c.moveToFirst();
            while (!c.isAfterLast()) {
                SimplifyContent mContent = new SimplifyContent(c);
                list.add(mContent);
                // Flushes a full pair into the result and starts a new one.
                if (list.size() == 2) {
                    mContents.add(list);
                    list = new ArrayList<SimplifyContent>();
                }
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return mContents;
    }
    
    /**
     * 保存content
     * 
     * @param content
     * @param mDatabaseHelper
     */
    public static void saveContentToDatabase(Content content, DBHelper mDatabaseHelper) {
        // Merges an incoming Content with any stored row of the same id. With no stored row it is
        // inserted as given. Otherwise the stored _id is carried over, and stored media and
        // isFavor values are kept when the incoming ones are null or empty. A refresh lacking
        // those fields therefore does not blank them.
        try {
            Dao<Content, Integer> dao = mDatabaseHelper.getContentDao();
            // The lookup returns null both when no row exists and when the query fails, so a
            // failed lookup leads to a create.
            Content temp = getContentFromDatabaseById(content.id, mDatabaseHelper);
            if (temp == null) {
                dao.create(content);
            } else {
                content._id = temp._id;
                if (content.media == null || content.media.equals("")) {
                    content.media = temp.media;
                }
                if (content.isFavor == null || content.isFavor.equals("")) {
                    content.isFavor = temp.isFavor;
                }
                dao.update(content);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain ORMLite createOrUpdate, with no field merging. Unlike saveContentToDatabase, null or
     * empty fields here overwrite stored values.
     */
    public static void createOrUpdateContentToDatabase(Content content, DBHelper mDatabaseHelper) {
        try {
            Dao<Content, Integer> dao = mDatabaseHelper.getContentDao();
            dao.createOrUpdate(content);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    public static void createOrUpdateSimplifyContentToDB(SimplifyContent simplifyContent,
            DBHelper mDatabaseHelper) {
        try {
            Dao<SimplifyContent, Integer> dao = mDatabaseHelper.getSimplifyDao();
            dao.createOrUpdate(simplifyContent);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes every simplifycontent row with the given cat_id and returns how many went, or 0 on
     * error. catinfo rows for that category are left as they are.
     */
    public static int deleteByCatid(String cid, DBHelper mDatabaseHelper){
    	int result = 0;
        try {
            Dao<SimplifyContent, Integer> dao = mDatabaseHelper.getSimplifyDao();
            DeleteBuilder<SimplifyContent, Integer> builder = dao.deleteBuilder();
            builder.where().eq("cat_id", cid);
            result = builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static void createOrUpdateRelativeContent(ArticleRelative relative,
            DBHelper mDatabaseHelper) {
        try {
            Dao<ArticleRelative, Integer> dao = mDatabaseHelper.getRelativeDao();
            dao.createOrUpdate(relative);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the first Content whose id column equals id, or null when none exists or the query
     * fails.
     */
    public static Content getContentFromDatabaseById(int id, DBHelper mDatabaseHelper) {
        Content content = null;
        try {
            Dao<Content, Integer> dao = mDatabaseHelper.getContentDao();
            QueryBuilder<Content, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("id", id);
            PreparedQuery<Content> preparedQuery = queryBuilder.prepare();
            content = dao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Same lookup for SimplifyContent, fetching the DAO once for the builder and again for the
     * query.
     */
    public static SimplifyContent getSimplifyContentFromDatabaseById(int id, DBHelper mDBHelper) {
        SimplifyContent cpContent = null;
        try {
            QueryBuilder<SimplifyContent, Integer> queryBuilder = mDBHelper.getSimplifyDao().queryBuilder();
            queryBuilder.where().eq("id", id);
            PreparedQuery<SimplifyContent> preparedQuery = queryBuilder.prepare();
            cpContent = mDBHelper.getSimplifyDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cpContent;
    }

    /**
     * Turns every favorite off by rewriting isFav from "1" to "0". The rows themselves stay in the
     * table.
     */
    public static void deleteUserFavContent(DBHelper mDatabaseHelper) {
        try {
            Dao<Content, Integer> dao = mDatabaseHelper.getContentDao();
            UpdateBuilder<Content, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("isFav", "1");
            updateBuilder.updateColumnValue("isFav", "0");
            PreparedUpdate<Content> preparedUpdate = updateBuilder.prepare();
            dao.update(preparedUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes status as text into isFav on every Content row with this link_id, which may be
     * several, and logs how many changed. Status 1 stores "1", which getFavoriteList selects.
     */
    public static void updateContentFavStatus(int linkId, int status, DBHelper mDatabaseHelper) {
        try {
            Dao<Content, Integer> dao = mDatabaseHelper.getContentDao();
            UpdateBuilder<Content, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("link_id", linkId);
            updateBuilder.updateColumnValue("isFav", String.valueOf(status));
            PreparedUpdate<Content> preparedUpdate = updateBuilder.prepare();
            int favResult = dao.update(preparedUpdate);
            LogUtils.d("favResult", "" + favResult);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Favorites are rows whose isFav is the string "1", newest id first. An error yields an empty
     * list instead of null.
     */
    public static List<Content> getFavoriteList( DBHelper mDatabaseHelper) {
        List<Content> contentList = null;
        try {
            Dao<Content, Integer> dao = mDatabaseHelper.getContentDao();
            QueryBuilder<Content, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("isFav", "1");
            queryBuilder.orderBy("id", false);
            PreparedQuery<Content> preparedQuery = queryBuilder.prepare();
            contentList = dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            contentList = new ArrayList<Content>();
        }
        return contentList;
    }

    /**
     * Selects Content rows whose isSyn column holds the string "true". An error yields an empty
     * list.
     */
    public static List<Content> getUnSynContent( DBHelper mDatabaseHelper) {
        List<Content> contentList = null;
        try {
            Dao<Content, Integer> dao = mDatabaseHelper.getContentDao();
            QueryBuilder<Content, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("isSyn", "true");
            PreparedQuery<Content> preparedQuery = queryBuilder.prepare();
            contentList = dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            contentList = new ArrayList<Content>();
        }
        return contentList;
    }

    /**
     * Upserts a catinfo link keyed on the contentId and catId pair, so calling it twice does not
     * duplicate the pair. An existing pair only gets its ordering refreshed, and that value is
     * what the join queries sort by.
     */
    public static void saveCatInfoToDatabase(CatInfo info, DBHelper mDatabaseHelper) {
        try {
            Dao<CatInfo, Integer> dao = mDatabaseHelper.getCatInfoDao();
            QueryBuilder<CatInfo, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("contentId", info.contentId).and().eq("catId", info.catId);
            PreparedQuery<CatInfo> preparedQuery = queryBuilder.prepare();
            CatInfo tmp = dao.queryForFirst(preparedQuery);
            if (tmp == null) {
                dao.create(info);
            } else {
                tmp.ordering = info.ordering;
                dao.update(tmp);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All catinfo rows linking this content to categories, or null on error.
     */
    public static List<CatInfo> getCatInfoFromDatabaseByContentId(String contentId,
            DBHelper mDatabaseHelper) {
        List<CatInfo> clist = null;
        try {
            Dao<CatInfo, Integer> dao = mDatabaseHelper.getCatInfoDao();
            QueryBuilder<CatInfo, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("contentId", contentId);
            PreparedQuery<CatInfo> preparedQuery = queryBuilder.prepare();
            clist = dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return clist;
    }

    public static Content getHeadlineContent(String id, DBHelper mDBHelper) {
        Content cpContent = null;
        try {
            Dao<Content, Integer> cdao = mDBHelper.getContentDao();
            QueryBuilder<Content, Integer> cQueryBuilder = cdao.queryBuilder();
            // Only SQLException is caught, so a non-numeric id makes Integer.parseInt throw
            // NumberFormatException out to the caller.
            cQueryBuilder.where().eq("id", Integer.parseInt(id));
            cpContent = cdao.queryForFirst(cQueryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cpContent;
    }

    /**
     * The helper argument is only checked for null. What is released is the helper held by
     * ORMLite's OpenHelperManager.
     */
    public static void closeDB(DBHelper databaseHelper) {
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
        }
    }

}
