/*
 * Keeps one saved article in a hand-mapped table: the Cursor constructors read a row by column
 * name, and toContentValue builds the ContentValues used to write one back. An id of -1 marks an
 * object not yet stored, and toContentValue leaves _id out in that case so the database can assign
 * it.
 */
package com.cynerel.ireader.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Favorite {
	/**
	 * -1 is the not-yet-stored marker checked in toContentValue; any id above 0 is sent as _id.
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
	private String collect_time = null;
	
	public Favorite() {
		
	}
	
	/**
	 * Reads _id and ten data columns but not status or collect_time, so those stay 0 and null. A
	 * Favorite read here and written back through toContentValue therefore stores status 0 and a
	 * null collect_time.
	 */
	public Favorite(Cursor c) {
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
	}
	
	/**
	 * Fills only content_id, fulltext and image_path, and every other field keeps its initial
	 * value. id stays -1, so toContentValue on such an object omits _id and writes nulls or zeros
	 * for the rest.
	 */
	public Favorite(Cursor c, int index) {
		content_id = c.getLong(c.getColumnIndex("content_id"));
		fulltext = c.getString(c.getColumnIndex("fulltext"));
		image_path = c.getString(c.getColumnIndex("image_path"));
	}
	
	public ContentValues toContentValue() {
		ContentValues cv = new ContentValues();
		// With id 0 or -1 nothing is put for _id. With id 7, _id 7 is included alongside the
		// twelve data columns.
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
		cv.put("collect_time",collect_time);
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
		cat_id = catId;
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
	public String getCollect_time() {
		return collect_time;
	}

	public void setCollect_time(String time) {
		collect_time = time;
	}
}
