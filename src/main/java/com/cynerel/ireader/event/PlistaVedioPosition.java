/*
 * Event carrying one long video position, set by the constructor and read back through
 * getPosition.
 */
package com.cynerel.ireader.event;

public class PlistaVedioPosition {

    long position;

    public long getPosition() {
        return position;
    }

    public PlistaVedioPosition(long position) {
        this.position = position;
    }
}
