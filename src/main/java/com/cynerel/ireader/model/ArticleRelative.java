/*
 * ORMLite row for a related article. publish_time has a setter and a column but no getter here;
 * the other fields are plain strings with accessors.
 */
package com.cynerel.ireader.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 相关文章, keyed by its article id.
 */
@DatabaseTable
public class ArticleRelative {
    /**
     * The caller supplies this primary key; it is not generated, and it is 0 if never set. Storing
     * another row with the same id therefore targets the same record.
     */
    @DatabaseField(id = true)
    private int contentId;
    @DatabaseField
    private String short_subject;
    @DatabaseField
    private String introduce;
    @DatabaseField
    private String publish_time;
    @DatabaseField
    private String imgUrl;

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getShort_subject() {
        return short_subject;
    }

    public void setShort_subject(String short_subject) {
        this.short_subject = short_subject;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
