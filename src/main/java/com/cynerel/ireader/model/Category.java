/*
 * Mutable bean for one submenu category: a display title and its category id as a string, both
 * null until set.
 */
package com.cynerel.ireader.model;

/**
 * 侧滑菜单子栏目.
 */
public class Category {
    private String title;
    private String cat_id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }
}
