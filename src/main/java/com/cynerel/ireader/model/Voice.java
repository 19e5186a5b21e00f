/*
 * Holds one audio message's data and moves it between database cursors and ContentValues. The
 * one-argument Cursor constructor reads every column, with "_id" going into id. The two-argument
 * form reads only three columns. toContentValue writes the fields back under the same column
 * names, leaving out "_id" when the object has no positive id. The getters and setters only read
 * and write the fields.
 */
package com.cynerel.ireader.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 音频消息
 */
public class Voice {
	/**
	 * A value of -1 means no row id yet. toContentValue writes "_id" only when id is above 0, so
	 * both -1 and 0 leave the key out.
	 */
	private long id = -1; // _id
	private long content_id = 0;
	private String subject = null;
	private String introtext = null;
	private String fulltext = null;
	private String publish_time = null;
	private int ordering = 0;
	private long cat_id = 0;
	private String author = null;
	private String image_path = null;
	private String thumb_path = null;
	private int status;

	public Voice() {
	}

	public Voice(Cursor data) {
		this.id = data.getLong(data.getColumnIndex("_id"));
		this.content_id = data.getLong(data.getColumnIndex("content_id"));
		this.subject = data.getString(data.getColumnIndex("subject"));
		this.introtext = data.getString(data.getColumnIndex("introtext"));
		this.fulltext = data.getString(data.getColumnIndex("fulltext"));
		this.publish_time = data.getString(data.getColumnIndex("publish_time"));
		this.ordering = data.getInt(data.getColumnIndex("ordering"));
		this.cat_id = data.getLong(data.getColumnIndex("cat_id"));
		this.author = data.getString(data.getColumnIndex("author"));
		this.image_path = data.getString(data.getColumnIndex("image_path"));
		this.thumb_path = data.getString(data.getColumnIndex("thumb_path"));
		this.status = data.getInt(data.getColumnIndex("status"));
	}

	/**
	 * The push argument is never read. Only content_id, fulltext and image_path are filled, and
	 * every other field keeps its default: id -1, ordering, cat_id and status 0, and null strings.
	 * toContentValue on such an object writes those defaults for the other columns and no "_id".
	 */
	public Voice(Cursor data, int push) {
		this.content_id = data.getLong(data.getColumnIndex("content_id"));
		this.fulltext = data.getString(data.getColumnIndex("fulltext"));
		this.image_path = data.getString(data.getColumnIndex("image_path"));
	}

	/**
	 * Example: new Voice() followed by setContent_id(5) gives content_id 5, ordering, cat_id and
	 * status 0, null for each string column, and no "_id" key.
	 */
	public ContentValues toContentValue() {
		ContentValues cv = new ContentValues();
		if (id > 0) {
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
		cv.put("thumb_path", thumb_path);
		cv.put("status", status);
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

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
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

	public void setCat_id(long cat_id) {
		this.cat_id = cat_id;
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

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public String getThumb_path() {
		return thumb_path;
	}

	public void setThumb_path(String thumb_path) {
		this.thumb_path = thumb_path;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
