/*
 * Mutable event payload for the back-to-top control: one flag asking to go back to the top, one
 * flag for showing the button, and an int position, each with a plain getter and setter.
 */
package com.cynerel.ireader.event;

// 返回顶部
public class BackTopObj {

    boolean isBackTop;

    int position;

    boolean isShowBackTop;

    public boolean isShowBackTop() {
        return isShowBackTop;
    }

    public void setShowBackTop(boolean isShowBackTop) {
        this.isShowBackTop = isShowBackTop;
    }

    public boolean isBackTop() {
        return isBackTop;
    }

    public void setBackTop(boolean isBackTop) {
        this.isBackTop = isBackTop;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
