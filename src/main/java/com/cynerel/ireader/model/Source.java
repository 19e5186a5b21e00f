/*
 * Read-only news source with a string id and title; without setters, only reflection-based readers
 * can fill it.
 */
package com.cynerel.ireader.model;

/**
 * 新闻来源, read by Gson from get_source_list {"sources":[{id,title}]}.
 */
public class Source {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
