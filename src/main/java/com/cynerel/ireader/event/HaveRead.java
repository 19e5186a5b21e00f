/*
 * Event carrying one root-category id string, set by the constructor.
 */
package com.cynerel.ireader.event;

/**
 * 已经留存过的根栏目id
 */
public class HaveRead {

    public String catId;
    public HaveRead(String catid) {
        this.catId = catid;
    }
}
