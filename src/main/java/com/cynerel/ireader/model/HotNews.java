/*
 * Keeps one hot-list article as plain private fields, read from a Cursor by column name and
 * written back as ContentValues through toContentValue. It has the same layout as Favorite but
 * stores a modified string where Favorite has collect_time, and its full Cursor constructor reads
 * status and modified as well. An id of -1 marks an object not yet stored.
 */
package com.cynerel.ireader.model;

import android.content.ContentValues;
import android.database.Cursor;

public class HotNews {
	
	/**
	 * -1 means not stored yet; toContentValue sends _id only when this is above 0.
	 */
	private long id = -1;
	private long content_id = 0;
	private String subject = null;
	private String introtext = null;
	private String fulltext = null;
	private String publish_time = null;
	private int ordering;
	private long cat_id;
	private String author = null;
	private String image_path = null;
	private String thumb_path = null;
	private int status;
	private String modified = null;
	
	public HotNews() {
		
	}
	
	/**
	 * Reads every field, including status and modified, so converting the result back with
	 * toContentValue reproduces the row's columns. _id is included whenever the stored id is
	 * positive.
	 */
	public HotNews(Cursor c) {
		id = c.getLong(c.getColumnIndex("_id"));
		content_id = c.getLong(c.getColumnIndex("content_id"));
		subject = c.getString(c.getColumnIndex("subject"));
		introtext = c.getString(c.getColumnIndex("introtext"));
		fulltext = c.getString(c.getColumnIndex("fulltext"));
		publish_time = c.getString(c.getColumnIndex("publish_time"));
		ordering = c.getInt(c.getColumnIndex("ordering"));
		cat_id = c.getLong(c.getColumnIndex("cat_id"));
		author = c.getString(c.getColumnIndex("author"));
		image_path = c.getString(c.getColumnIndex("image_path"));
		thumb_path = c.getString(c.getColumnIndex("thumb_path"));
		status = c.getInt(c.getColumnIndex("status"));
		modified = c.getString(c.getColumnIndex("modified"));		
	}
	
	/**
	 * Fills only content_id, fulltext and image_path. id stays -1, so toContentValue omits _id,
	 * and subject, author and the other fields go out as null or 0.
	 */
	public HotNews(Cursor c, int index) {
		content_id = c.getLong(c.getColumnIndex("content_id"));
		fulltext = c.getString(c.getColumnIndex("fulltext"));
		image_path = c.getString(c.getColumnIndex("image_path"));
	}
	
	public ContentValues toContentValue() {
		ContentValues cv = new ContentValues();
		// Zero or negative ids leave _id out of the values; for example, id -1 yields only the
		// twelve data columns from content_id to modified.
		if(id > 0 ) {
			cv.put("_id", id);
		}
		cv.put("content_id", content_id);
		cv.put("subject", subject);
		cv.put("introtext", introtext);
		cv.put("fulltext", fulltext);
		cv.put("publish_time", publish_time);
		cv.put("ordering", ordering);
		cv.put("cat_id", cat_id);
		cv.put("author", author);
		cv.put("image_path", image_path);
		cv.put("thumb_path",thumb_path);
		cv.put("status",status);
		cv.put("modified",modified);
		return cv;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getContent_id() {
		return content_id;
	}

	public void setContent_id(long content_id) {
		this.content_id = content_id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getIntrotext() {
		return introtext;
	}

	public void setIntrotext(String introtext) {
		this.introtext = introtext;
	}

	public String getFulltext() {
		return fulltext;
	}

	public void setFulltext(String fulltext) {
		this.fulltext = fulltext;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publishTime) {
		publish_time = publishTime;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public long getCat_id() {
		return cat_id;
	}

	public void setCat_id(long catId) {
		this.cat_id = catId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String imagePath) {
		image_path = imagePath;
	}

	public String getThumb_path() {
		return thumb_path;
	}

	public void setThumb_path(String thumbPath) {
		thumb_path = thumbPath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	
	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

}
