/*
 * Read-only text block: the constructor sets all five values once and they are only read
 * afterwards, with fontType picking one of the FontType styles.
 */
package com.cynerel.ireader.layoutengine.domain;

/**
 * 文字块。size 是相对正文字号的倍数，color 是 Color.parseColor 能解析的颜色
 */
public class FontContent extends BaseContent {

    public enum FontType {
        BODY_TEXT, BOLD_BODY_TEXT, BOLD_TITLE, IMAGE_DESC_TEXT, INTRODUCTION_TEXT, EDITORNOTE, FOREWORD,
        QUOTE, DIRECTION, POSTIL, INTERVIEWER, QUESTION, ANSWER, BG_INFORMATION, BODY_WITH_STYLE
    }

    private FontType fontType;
    private String content;
    private String color;
    /**
     * e.g. 1.5 with a body size of 16 gives 24.
     */
    private float size;
    /**
     * Kept as a raw string; no values are checked here.
     */
    private String textAlign;

    public FontContent(FontType fontType, String content, String color, float size, String textAlign) {
        this.fontType = fontType;
        this.content = content;
        this.color = color;
        this.size = size;
        this.textAlign = textAlign;
    }

    public FontType getFontType() {
        return fontType;
    }

    public String getContent() {
        return content;
    }

    public String getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }

    public String getTextAlign() {
        return textAlign;
    }
}
