/*
 * Mutable bean for one home channel tab: a numeric channel id, a title and a fixed flag. The id is
 * 0 and the flag false until set.
 */
package com.cynerel.ireader.model;

/**
 * 首页频道标签. Stored as JSON [{cid,title,fixed}], so these are the only serialized fields.
 */
public class Indicator {
    private int cid;
    private String title;
    private boolean fixed;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
