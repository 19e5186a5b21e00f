/*
 * Static helpers that store and look up Comment rows through the ORMLite DAO that DBHelper
 * supplies. Each method catches SQLException, prints the stack trace and carries on, so a failed
 * save gives no sign and a failed lookup returns null, just like a lookup with no match.
 */
package com.cynerel.ireader.dao;

import com.cynerel.ireader.model.Comment;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class CommentHelper
{
	
	public static void createOrUpdateContentToDatabase(Comment comment,DBHelper mDatabaseHelper)
	{
		try
		{
			Dao<Comment, Integer> commentDao = mDatabaseHelper.getCommentDao();
			// ORMLite inserts the row when its id is not yet stored and updates it otherwise.
			commentDao.createOrUpdate(comment);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
	}
	
	public static Comment getCommentFromDatabaseById(String userid,DBHelper mDatabaseHelper)
	{
		Comment comment =null;
		try
		{
			Dao<Comment, Integer> commentDao = mDatabaseHelper.getCommentDao();
			QueryBuilder<Comment,Integer> commentQb = commentDao.queryBuilder();
			commentQb.where().eq("user_id", userid);
			// This returns the first match on the user_id column, or null when nothing matches or
			// the query fails.
			comment = commentDao.queryForFirst(commentQb.prepare());
			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return comment;
	}

	/**
	 * Narrows the lookup to one user's comment on one link; otherwise it behaves like the
	 * single-argument version.
	 */
	public static Comment getCommentFromDatabaseById(String userid,String linkId,DBHelper mDatabaseHelper)
	{
		Comment comment =null;
		try
		{
			Dao<Comment, Integer> commentDao = mDatabaseHelper.getCommentDao();
			QueryBuilder<Comment,Integer> commentQb = commentDao.queryBuilder();
			// Both columns must match, and queryForFirst returns only the first such row.
			commentQb.where().eq("user_id", userid)
					.and()
					.eq("link_id", linkId);
			comment = commentDao.queryForFirst(commentQb.prepare());
			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return comment;
	}

}
