/*
 * Mutable bean for one menu group: a group id, its label and an int drawable resource id, which
 * stays 0 until set.
 */
package com.cynerel.ireader.model;

/**
 * 侧滑菜单组别栏目.
 */
public class GroupItem {
    private String groupId;
    private String text;
    private int drawableId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }
}
