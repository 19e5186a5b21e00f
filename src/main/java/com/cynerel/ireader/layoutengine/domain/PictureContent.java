/*
 * Immutable picture block filled by Html.blocks. imgUrl is the resolved image address and aUrl is
 * the href of a wrapping a element. Width and height fall back to 660 and 440 when the attributes
 * are missing or not positive integers.
 */
package com.cynerel.ireader.layoutengine.domain;

/**
 * 图片块。width/height 为原图像素尺寸（width 不为 0），aUrl 为图片外链（可为 null）
 */
public class PictureContent extends BaseContent {
    private String imgUrl;
    private String aUrl;
    private int width;
    private int height;

    public PictureContent(String imgUrl, String aUrl, int width, int height) {
        this.imgUrl = imgUrl;
        this.aUrl = aUrl;
        this.width = width;
        this.height = height;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getaUrl() {
        return aUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
