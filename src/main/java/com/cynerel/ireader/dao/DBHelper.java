/*
 * ORMLite open helper for the local SQLite file. On first open, onCreate builds a table for every
 * class in TABLES. The typed getters return the DAOs that the rest of the app queries through.
 * Instances should come from getHelper, so that all callers share one helper.
 */
package com.cynerel.ireader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cynerel.ireader.channel.ChannelItem;
import com.cynerel.ireader.model.AdConfig;
import com.cynerel.ireader.model.ArticleRelative;
import com.cynerel.ireader.model.CatInfo;
import com.cynerel.ireader.model.Comment;
import com.cynerel.ireader.model.Content;
import com.cynerel.ireader.model.SimplifyContent;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库. One instance per process, handed out by OpenHelperManager (released by
 * ContentHelper.closeDB).
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "ireader.db";
    /**
     * Raising this makes Android call onUpgrade, which is empty, so existing tables would be left
     * unchanged.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * onCreate creates the tables in this order. A class added here only gets a table on a fresh
     * install, since onCreate does not run for an existing database.
     */
    private static final Class<?>[] TABLES = {Content.class, SimplifyContent.class, CatInfo.class,
            ArticleRelative.class, AdConfig.class, Comment.class, ChannelItem.class};
    private Context context;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * OpenHelperManager returns the same helper each time and counts its callers; each call needs
     * a matching release before the helper is closed.
     */
    public static DBHelper getHelper(Context context) {
        return OpenHelperManager.getHelper(context, DBHelper.class);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // A failure on any table becomes a RuntimeException. SQLiteOpenHelper runs onCreate
            // inside a transaction, so tables made before the failure are rolled back and creation
            // runs again on the next open.
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
    }

    /**
     * getDao caches DAOs per class, so repeated calls return the same instance.
     */
    public Dao<Content, Integer> getContentDao() throws SQLException {
        return getDao(Content.class);
    }

    public Dao<SimplifyContent, Integer> getSimplifyDao() throws SQLException {
        return getDao(SimplifyContent.class);
    }

    public Dao<CatInfo, Integer> getCatInfoDao() throws SQLException {
        return getDao(CatInfo.class);
    }

    public Dao<ArticleRelative, Integer> getRelativeDao() throws SQLException {
        return getDao(ArticleRelative.class);
    }

    public Dao<AdConfig, Integer> getAdConfigDao() throws SQLException {
        return getDao(AdConfig.class);
    }

    public Dao<Comment, Integer> getCommentDao() throws SQLException {
        return getDao(Comment.class);
    }
}
