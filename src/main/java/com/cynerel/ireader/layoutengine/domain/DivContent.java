/*
 * Container block for nested content. The style values are fixed at construction, and children are
 * added through the list returned by getDivContentList.
 */
package com.cynerel.ireader.layoutengine.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 带样式的 div 块：背景色、统一的文字类型（可为 null）和其中的子块
 */
public class DivContent extends BaseContent {
    private FontContent.FontType fontType;
    private String backgroundColor;
    /**
     * Starts empty; the getter hands out this live list, so callers add children to it directly.
     */
    private List<BaseContent> divContentList = new ArrayList<BaseContent>();

    public DivContent(FontContent.FontType fontType, String backgroundColor) {
        this.fontType = fontType;
        this.backgroundColor = backgroundColor;
    }

    public FontContent.FontType getFontType() {
        return fontType;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public List<BaseContent> getDivContentList() {
        return divContentList;
    }
}
