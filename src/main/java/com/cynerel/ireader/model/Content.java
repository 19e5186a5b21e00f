/*
 * Holds one article as public fields that ORMLite maps to a table through the @DatabaseTable and
 * @DatabaseField annotations, and that the second constructor can also fill by hand from an
 * Android Cursor. Getters and setters give bean-style access to the same fields, and comment_count
 * can be reached through two accessor pairs. getJsonStringWithoutFullText turns a subset of the
 * fields into a quoted object literal, escaping each string value through esc. toString gives a
 * longer debug dump. The medias list has no annotation and is never read from the Cursor, so it
 * lives only in memory.
 */
package com.cynerel.ireader.model;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * No tableName is given, so ORMLite derives the table name from the class, and column names
 * default to the field names; that is why the Cursor constructor looks up columns such as cat_id
 * and link_id with the same spelling.
 */
@DatabaseTable
public class Content {
	
	/**
	 * This is the generated key, declared as an Integer so it can be null before insert; ORMLite
	 * fills it in when the row is created and treats it as the table's id column. The separate int
	 * id below is an ordinary column with no key role here.
	 */
	@DatabaseField(generatedId = true)
    public Integer _id;
	@DatabaseField
	public int id;
	@DatabaseField
    public int cat_id;
	@DatabaseField
	public String link_id;
	@DatabaseField
	public String subject;
	@DatabaseField
	public String short_subject;
	@DatabaseField
	public String sub_subject;
	@DatabaseField
	public String tag;
	@DatabaseField
	public String content_type;
	@DatabaseField	
	public String template;
	@DatabaseField	
	public String media;
	@DatabaseField	
	public String display_time;
	@DatabaseField
	public String source;
	@DatabaseField
	public String author;
	@DatabaseField
	public String status;
	@DatabaseField
	public int ordering;
	@DatabaseField
	public String created;
	@DatabaseField
	public String modified;
	@DatabaseField
	public String publish_time;
	@DatabaseField
	public String introtext;
	@DatabaseField	
	public String url;
	@DatabaseField	
	public String snsShareSina;
	@DatabaseField	
	public String snsShareQqweibo;
	@DatabaseField	
	public String fulltext;
	@DatabaseField
	public String content_relations;
	@DatabaseField
	public String content_medias;
	@DatabaseField	
	public String isFavor;
	@DatabaseField	
	public String isSyn;
	@DatabaseField
	public int isAd;
	/**
	 * defaultValue gives the created column a default of 0; the Java field itself also starts at 0
	 * because it is an int.
	 */
	@DatabaseField(defaultValue="0")
	public int readStatus;
	@DatabaseField(defaultValue="0")
	public int isHot;
	
	@DatabaseField
	public String comment_count;//评论数
	/**
	 * This String column has a table default of the text 0, unlike the int flags readStatus and
	 * isHot, and it is a different field from isFavor above.
	 */
	@DatabaseField(defaultValue = "0")
	public String isFav;
	@DatabaseField
	public String share_count;//分享数
	@DatabaseField
	public String sourceId;
	@DatabaseField
	public String author_avatar;
	@DatabaseField
	public int isDigg;
	@DatabaseField
	public String ding_count;//顶的数量
	@DatabaseField
	public String content_network_editor;
	@DatabaseField
	public String content_charge_editor;//   责任编辑
	
	@DatabaseField
	public String mediasArrayStr;
	
	@DatabaseField
	public String submodules;
	
	//媒体的url
	public List<String> medias=new ArrayList<String>();
	
	/**
	 * ORMLite builds rows through this no-argument constructor, so it must stay; fields then start
	 * at Java defaults and medias as an empty list.
	 */
	public Content(){
		
	}
	/**
	 * Each value is read by column name, so the query's projection must include every column named
	 * here; getColumnIndex gives -1 for an absent name. content_network_editor,
	 * content_charge_editor, mediasArrayStr and submodules are not read and stay null, and medias
	 * stays empty.
	 */
	public Content(Cursor c) {
		// getInt returns a primitive that is boxed into _id, so a row read this way always gets a
		// non-null _id.
		_id = c.getInt(c.getColumnIndex("_id"));
		id = c.getInt(c.getColumnIndex("id")); 
		cat_id = c.getInt(c.getColumnIndex("cat_id"));
		link_id = c.getString(c.getColumnIndex("link_id"));
		subject = c.getString(c.getColumnIndex("subject"));
		short_subject = c.getString(c.getColumnIndex("short_subject"));
		sub_subject = c.getString(c.getColumnIndex("sub_subject"));
		tag = c.getString(c.getColumnIndex("tag"));
		content_type = c.getString(c.getColumnIndex("content_type"));
		template = c.getString(c.getColumnIndex("template"));
		media = c.getString(c.getColumnIndex("media"));
		display_time = c.getString(c.getColumnIndex("display_time"));
		source = c.getString(c.getColumnIndex("source"));
		author = c.getString(c.getColumnIndex("author"));
		status = c.getString(c.getColumnIndex("status"));
		ordering = c.getInt(c.getColumnIndex("ordering"));
		created = c.getString(c.getColumnIndex("created"));
		modified = c.getString(c.getColumnIndex("modified"));
		publish_time = c.getString(c.getColumnIndex("publish_time"));
		introtext = c.getString(c.getColumnIndex("introtext"));
		url = c.getString(c.getColumnIndex("url"));
		snsShareSina = c.getString(c.getColumnIndex("snsShareSina"));
		snsShareQqweibo = c.getString(c.getColumnIndex("snsShareQqweibo"));
		fulltext = c.getString(c.getColumnIndex("fulltext"));
		content_relations=c.getString(c.getColumnIndex("content_relations"));
		content_medias=c.getString(c.getColumnIndex("content_medias"));
		isFavor= c.getString(c.getColumnIndex("isFavor"));
		isSyn= c.getString(c.getColumnIndex("isSyn"));
		isAd=c.getInt(c.getColumnIndex("isAd"));
		readStatus=c.getInt(c.getColumnIndex("readStatus"));
		isHot=c.getInt(c.getColumnIndex("isHot"));
		comment_count=c.getString(c.getColumnIndex("comment_count"));
		isFav=c.getString(c.getColumnIndex("isFav"));
		share_count=c.getString(c.getColumnIndex("share_count"));
		sourceId=c.getString(c.getColumnIndex("sourceId"));
		author_avatar=c.getString(c.getColumnIndex("author_avatar"));
		isDigg=c.getInt(c.getColumnIndex("isDigg"));
		ding_count=c.getString(c.getColumnIndex("ding_count"));
	}
	public Integer get_id() {
		return _id;
	}
	public int getId() {
		return id;
	}
	/**
	 * Keys are unquoted and values are in single quotes, so this is a JavaScript object literal
	 * rather than strict JSON. Text values have quotes and backslashes escaped, and a null field becomes 'null'. For id=5
	 * and cat_id=2 the result starts {id:'5',cat_id:'2',link_id:'...'. fulltext and every field
	 * after snsShareQqweibo are left out.
	 */
	public String getJsonStringWithoutFullText() {
		// The int fields id, cat_id and ordering are concatenated without esc, since their decimal
		// text never holds a quote or backslash; each string field goes through esc. Every value
		// sits inside single quotes, so numbers come out as strings, for example ordering 3 gives
		// ordering:'3'.
		String json= "{id:'"+id+
		"',cat_id:'" + cat_id+
		"',link_id:'"	+ esc(link_id)+
		"',subject:'" +	esc(subject)+
		"',short_subject:'"	+ esc(short_subject)+
		"',sub_subject:'" +	esc(sub_subject)+ 
		"',tag:'"+esc(tag)+ 
		"',content_type:'"	+esc(content_type) + 
		"',template:'"+	esc(template) + 
		"',media:'"+esc(media) + 
		"',display_time:'"+	esc(display_time) + 
		"',source:'"+esc(source) + 
		"',author:'"+esc(author) + 
		"',status:'"+esc(status) +
		"',ordering:'"+	ordering + 
		"',created:'"+esc(created) +
		"',modified:'"+esc(modified) + 
		"',publish_time:'"+esc(publish_time) + 
		"',introtext:'"+esc(introtext) + 
		"',url:'"+esc(url) + 
		"',snsShareSina:'"+esc(snsShareSina) +
		"',snsShareQqweibo:'"+esc(snsShareQqweibo) +"'}";
		return json;
	}
	/**
	 * Backslashes must be doubled before quotes are escaped. For the input it's\x this gives
	 * it\'s\\x, whereas escaping the quote first would turn its new backslash into \\ and leave
	 * the quote unescaped, ending the quoted value early. A null input returns the bare word null,
	 * which the caller wraps in quotes, so it looks the same as a field holding the text null.
	 */
	private static String esc(String s) {
		if (s == null) return "null";
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}
	public int getCat_id() {
		return cat_id;
	}
	public void setCat_id(int cat_id) {
		this.cat_id = cat_id;
	}
	public String getLink_id() {
		return link_id;
	}
	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getShort_subject() {
		return short_subject;
	}
	public void setShort_subject(String short_subject) {
		this.short_subject = short_subject;
	}
	public String getSub_subject() {
		return sub_subject;
	}
	public void setSub_subject(String sub_subject) {
		this.sub_subject = sub_subject;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getContent_type() {
		return content_type;
	}
	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}
	public String getTemplate() {
		return template;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
	public String getMedia() {
		return media;
	}
	public void setMedia(String media) {
		this.media = media;
	}
	public String getDisplay_time() {
		return display_time;
	}
	public void setDisplay_time(String display_time) {
		this.display_time = display_time;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getOrdering() {
		return ordering;
	}
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getModified() {
		return modified;
	}
	public void setModified(String modified) {
		this.modified = modified;
	}
	public String getPublish_time() {
		return publish_time;
	}
	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}
	public String getIntrotext() {
		return introtext;
	}
	public void setIntrotext(String introtext) {
		this.introtext = introtext;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getSnsShareSina() {
		return snsShareSina;
	}
	public void setSnsShareSina(String snsShareSina) {
		this.snsShareSina = snsShareSina;
	}
	public String getSnsShareQqweibo() {
		return snsShareQqweibo;
	}
	public void setSnsShareQqweibo(String snsShareQqweibo) {
		this.snsShareQqweibo = snsShareQqweibo;
	}
	public String getFulltext() {
		return fulltext;
	}
	public void setFulltext(String fulltext) {
		this.fulltext = fulltext;
	}
	public String getContent_relations() {
		return content_relations;
	}
	public void setContent_relations(String content_relations) {
		this.content_relations = content_relations;
	}
	public String getIsFavor() {
		return isFavor;
	}
	public void setIsFavor(String isFavor) {
		this.isFavor = isFavor;
	}
	public String getIsSyn() {
		return isSyn;
	}
	public void setIsSyn(String isSyn) {
		this.isSyn = isSyn;
	}
	public int getIsAd() {
		return isAd;
	}
	public void setIsAd(int isAd) {
		this.isAd = isAd;
	}
	public int getReadStatus() {
		return readStatus;
	}
	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}
	public int getIsHot() {
		return isHot;
	}
	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}
	public void set_id(Integer _id) {
		this._id = _id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * getCommentCount/setCommentCount and getComment_count/setComment_count below read and write
	 * the same comment_count field, so either pair can be used.
	 */
	public String getCommentCount() {
		return comment_count;
	}
	public void setCommentCount(String commentCount) {
		this.comment_count = commentCount;
	}
	public int getIsDigg() {
		return isDigg;
	}
	public void setIsDigg(int isDigg) {
		this.isDigg = isDigg;
	}
	
	public String getContent_medias() {
		return content_medias;
	}
	public void setContent_medias(String content_medias) {
		this.content_medias = content_medias;
	}
	public String getComment_count() {
		return comment_count;
	}
	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}
	public String getIsFav() {
		return isFav;
	}
	public void setIsFav(String isFav) {
		this.isFav = isFav;
	}
	public String getShare_count() {
		return share_count;
	}
	public void setShare_count(String share_count) {
		this.share_count = share_count;
	}
	public String getSourceId() {
		return sourceId;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public String getAuthor_avatar() {
		return author_avatar;
	}
	public void setAuthor_avatar(String author_avatar) {
		this.author_avatar = author_avatar;
	}
	public String getDing_count() {
		return ding_count;
	}
	public void setDing_count(String ding_count) {
		this.ding_count = ding_count;
	}
	public String getContent_network_editor() {
		return content_network_editor;
	}
	public void setContent_network_editor(String content_network_editor) {
		this.content_network_editor = content_network_editor;
	}
	public String getContent_charge_editor() {
		return content_charge_editor;
	}
	public void setContent_charge_editor(String content_charge_editor) {
		this.content_charge_editor = content_charge_editor;
	}
	public String getMediasArrayStr() {
		return mediasArrayStr;
	}
	public void setMediasArrayStr(String mediasArrayStr) {
		this.mediasArrayStr = mediasArrayStr;
	}
	/**
	 * This returns the live list, not a copy, so callers that add to it change this object.
	 * setMedias replaces the reference, and passing null makes later getMedias calls return null.
	 */
	public List<String> getMedias() {
		return medias;
	}
	public void setMedias(List<String> medias) {
		this.medias = medias;
	}
	public String getSubmodules() {
		return submodules;
	}
	public void setSubmodules(String submodules) {
		this.submodules = submodules;
	}
	/**
	 * Fields are listed in declaration order up to comment_count, which is labelled commentCount
	 * here. content_medias and every field declared after comment_count are left out. Values are
	 * printed raw with no escaping, so nulls appear as null.
	 */
	@Override
	public String toString() {
		return "Content [_id=" + _id + ", id=" + id + ", cat_id=" + cat_id
				+ ", link_id=" + link_id + ", subject=" + subject
				+ ", short_subject=" + short_subject + ", sub_subject="
				+ sub_subject + ", tag=" + tag + ", content_type="
				+ content_type + ", template=" + template + ", media=" + media
				+ ", display_time=" + display_time + ", source=" + source
				+ ", author=" + author + ", status=" + status + ", ordering="
				+ ordering + ", created=" + created + ", modified=" + modified
				+ ", publish_time=" + publish_time + ", introtext="
				+ introtext + ", url=" + url + ", snsShareSina=" + snsShareSina
				+ ", snsShareQqweibo=" + snsShareQqweibo + ", fulltext="
				+ fulltext + ", content_relations=" + content_relations
				+ ", isFavor=" + isFavor
				+ ", isSyn=" + isSyn + ", isAd=" + isAd + ", readStatus="
				+ readStatus + ", isHot=" + isHot + ", commentCount="
				+ comment_count + "]";
	}
}
