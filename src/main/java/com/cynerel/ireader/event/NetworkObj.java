/*
 * Event payload carrying one network type code; a new instance reports 0 until setType is called.
 */
package com.cynerel.ireader.event;

/**
 * 网络变化事件，type 同 NetworkUtils.getNetWorkType（2/3/4G，5 WiFi，默认 0）
 */
public class NetworkObj {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
