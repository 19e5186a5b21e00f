/*
 * One section of a topic: an id, a title and its articles. contents starts empty, and the getter
 * returns that same live list, which callers fill directly. id has only a setter.
 */
package com.cynerel.ireader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题中的一个版块.
 */
public class Submodule {
    private String id;
    private String title;
    private List<Content> contents = new ArrayList<Content>();

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Content> getContents() {
        return contents;
    }
}
