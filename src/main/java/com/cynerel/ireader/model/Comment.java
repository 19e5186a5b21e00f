/*
 * Comment record that is both an ORMLite row and an in-memory view model. The annotated fields are
 * stored, with id as the primary key. parent_comment, type and the flags below have no
 * DatabaseField and are not persisted. Counts and dates are strings, while isDigg is an int.
 */
package com.cynerel.ireader.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 评论. Field names are the JSON keys Gson reads; the comment id is the table key.
 */
@DatabaseTable
public class Comment {
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String user_id;
    @DatabaseField
    public String user_name;
    @DatabaseField
    public String user_avatar;
    @DatabaseField
    public String img;
    @DatabaseField
    public String link_id;
    @DatabaseField
    public String link_url_title;
    @DatabaseField
    public String content_id;
    @DatabaseField
    public String content_type;
    @DatabaseField
    public String comment_content;
    @DatabaseField
    public String ding_count;
    @DatabaseField
    public String comment_time;
    @DatabaseField
    public String comment_date;
    @DatabaseField
    public String parent_id;
    @DatabaseField
    public int isDigg;
    /**
     * The quoted parent comment's author and text; set only in memory.
     */
    public Parent_comment parent_comment;
    // 0 普通, 1 第一条热门, 2 第一条最新
    public int type;
    // 客户端状态
    public boolean isNew;
    public boolean isReward;
    // 长评论先折叠，点"展开"后显示全文
    public boolean selfShowAllLayout = true;
    public boolean otherShowAllLayout = true;

    /** 评论所属文章的id */
    public String getArticleId() {
        return content_id;
    }

    public static class Parent_comment {
        public String user;
        public String comment_content;
    }
}
