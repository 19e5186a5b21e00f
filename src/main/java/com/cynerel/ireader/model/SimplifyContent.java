/*
 * Maps one list-item row to an ORMLite table and can also build itself from an Android Cursor row.
 * ORMLite stores and loads every field marked @DatabaseField under a column named after the field.
 * The Cursor constructor reads those same names, so a field and its column must be renamed
 * together. The public tracking URL fields further down carry no annotation, so they are never
 * stored, never loaded and stay null unless other code sets them.
 */
package com.cynerel.ireader.model;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用于列表显示
 *
 */
@DatabaseTable
public class SimplifyContent {
	/**
	 * With id = true this field is the primary key, and its value comes from the caller rather
	 * than being generated, so two objects with the same id map to one row.
	 */
	@DatabaseField(id = true)
	public int id;
	@DatabaseField
	public String adId;
	@DatabaseField
	public String cat_id;
	@DatabaseField
	public String link_id;
	@DatabaseField
	public String short_subject;
	@DatabaseField
	public String introtext;
	@DatabaseField
	public int ordering;
	@DatabaseField
	public String media;
	@DatabaseField
	public String snsShareSina;
	@DatabaseField
	public String modified;
	@DatabaseField
	public String publish_time;
	@DatabaseField
	public String source;

	@DatabaseField
	public int isAd;
	@DatabaseField
	public String url;
	@DatabaseField
	public int readStatus;
	@DatabaseField
	public int isHot;
	@DatabaseField
	public String tag;
	@DatabaseField
	public String content_type;
	@DatabaseField
	public String template;
	@DatabaseField
	public int isFav;
	@DatabaseField
	public int comment_count;
	@DatabaseField
	public int share_count;

	@DatabaseField
	public String author_avatar;
	@DatabaseField
	public int isDigg;
	@DatabaseField
	public int ding_count;
	
	
	/**
	 * ORMLite creates instances through this no-argument constructor and then fills the annotated
	 * fields by reflection, so it has to stay.
	 */
	public SimplifyContent() {
	}

    public String originalType;
    public String impreportSendUrl;
    public String brand;
    public String adtype;
    public String startUrl;
    public String midpointUrl;
    public String firstQuartileUrl;
    public String thirdQuartileUrl;
    public String completeUrl;
    public String progressUrl;
    public String clickTrackingUrl;
    public String clickThroughUrl;
    public String creativeViewUrl;
    public String impressionUrl;
    public String imptrackerUrl;
    public String errorUrl;
    public String clickSendUrl;
	
	/**
	 * Reads the row the cursor currently points at, so the caller must move the cursor onto a row
	 * first. Each column is found by a name equal to its field name, and a cursor lacking one of
	 * these columns will not fill that field. The unannotated URL and ad fields are left null.
	 */
	public SimplifyContent(Cursor data) {
		this.id = data.getInt(data.getColumnIndex("id"));
		this.adId = data.getString(data.getColumnIndex("adId"));
		this.cat_id = data.getString(data.getColumnIndex("cat_id"));
		this.link_id = data.getString(data.getColumnIndex("link_id"));
		this.short_subject = data.getString(data.getColumnIndex("short_subject"));
		this.introtext = data.getString(data.getColumnIndex("introtext"));
		this.ordering = data.getInt(data.getColumnIndex("ordering"));
		this.media = data.getString(data.getColumnIndex("media"));
		this.snsShareSina = data.getString(data.getColumnIndex("snsShareSina"));
		this.modified = data.getString(data.getColumnIndex("modified"));
		this.publish_time = data.getString(data.getColumnIndex("publish_time"));
		this.source = data.getString(data.getColumnIndex("source"));
		this.isAd = data.getInt(data.getColumnIndex("isAd"));
		this.url = data.getString(data.getColumnIndex("url"));
		this.readStatus = data.getInt(data.getColumnIndex("readStatus"));
		this.isHot = data.getInt(data.getColumnIndex("isHot"));
		this.tag = data.getString(data.getColumnIndex("tag"));
		this.content_type = data.getString(data.getColumnIndex("content_type"));
		this.template = data.getString(data.getColumnIndex("template"));
		this.isFav = data.getInt(data.getColumnIndex("isFav"));
		this.comment_count = data.getInt(data.getColumnIndex("comment_count"));
		this.share_count = data.getInt(data.getColumnIndex("share_count"));

		this.author_avatar = data.getString(data.getColumnIndex("author_avatar"));
		this.isDigg = data.getInt(data.getColumnIndex("isDigg"));
		this.ding_count = data.getInt(data.getColumnIndex("ding_count"));
		
	
	}
}
