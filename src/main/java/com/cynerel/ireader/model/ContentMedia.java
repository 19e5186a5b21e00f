/*
 * Mutable bean for one article media item; author can be set but has no getter here.
 */
package com.cynerel.ireader.model;

/**
 * 文章的图片/视频.
 */
public class ContentMedia {
    private String file_path;
    private String author;

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
