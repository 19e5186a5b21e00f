/*
 * ORMLite row for one ad slot, with public fields mapped straight to columns. Times, availability
 * and type are stored as strings, and nothing is parsed or validated here.
 */
package com.cynerel.ireader.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 广告位. adID holds the slot name from the JSON key "id" (e.g. "startpage").
 */
@DatabaseTable
public class AdConfig {
    /**
     * The database assigns this key on insert, independently of adID, so saving the same slot
     * twice adds a second row.
     */
    @DatabaseField(generatedId = true)
    public Integer _id;
    @DatabaseField
    public String adID;
    @DatabaseField
    public String available;
    @DatabaseField
    public String client;
    @DatabaseField
    public String description;
    @DatabaseField
    public int duration;
    @DatabaseField
    public int firstindex;
    @DatabaseField
    public int height;
    @DatabaseField
    public int inteval;
    @DatabaseField
    public String link;
    @DatabaseField
    public String platform;
    @DatabaseField
    public String timeend;
    @DatabaseField
    public String timestart;
    @DatabaseField
    public String title;
    @DatabaseField
    public String type;
    @DatabaseField
    public String articleId;
    @DatabaseField
    public int width;
    @DatabaseField
    public String url;
    @DatabaseField
    public int showTimeLimitEachDay;
}
