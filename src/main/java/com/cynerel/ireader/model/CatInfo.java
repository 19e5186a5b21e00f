/*
 * ORMLite link row pairing a category id with an article id and a sort position. The generated _id
 * allows the same pair to appear more than once.
 */
package com.cynerel.ireader.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 栏目与文章的对应关系 (table catinfo, joined by raw SQL in ContentHelper).
 */
@DatabaseTable
public class CatInfo {
    @DatabaseField(generatedId = true)
    public Integer _id;
    @DatabaseField
    public String catId;
    @DatabaseField
    public int contentId;
    @DatabaseField
    public int ordering;
}
