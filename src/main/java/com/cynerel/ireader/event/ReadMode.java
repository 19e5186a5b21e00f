/*
 * Event announcing the night-mode switch; isNightMode is true when night mode is on.
 */
package com.cynerel.ireader.event;

/**
 * 夜间模式开关
 */
public class ReadMode {
    public boolean isNightMode;
    public ReadMode(boolean isNightMode){
        this.isNightMode = isNightMode;
    }
}
