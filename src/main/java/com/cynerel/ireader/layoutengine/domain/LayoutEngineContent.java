/*
 * Plain mutable holder handed to the layout engine, with no checks. Both lists stay null until
 * their setters are called, and the getters return the stored references unchanged.
 */
package com.cynerel.ireader.layoutengine.domain;

import com.cynerel.ireader.model.ContentMedia;

import java.util.List;

/**
 * 交给 LayoutEngine 的正文：块列表和文章的媒体列表（图片点击时用）
 */
public class LayoutEngineContent {
    private List<BaseContent> list;
    private List<ContentMedia> medias;

    public List<BaseContent> getList() {
        return list;
    }

    public void setList(List<BaseContent> list) {
        this.list = list;
    }

    public List<ContentMedia> getMedias() {
        return medias;
    }

    public void setMedias(List<ContentMedia> medias) {
        this.medias = medias;
    }
}
