// Stand-in for Getui push: the extras of the payload message broadcast that the push service sends to
// the app's receiver (action com.igexin.sdk.action.<app id>); no push service runs to send it.
package com.igexin.sdk;

public class PushConsts {
    /** Int extra: what the broadcast carries. */
    public static final String CMD_ACTION = "action";
    /** CMD_ACTION of a payload message, whose bytes are the PAYLOAD extra. */
    public static final int GET_MSG_DATA = 10001;
    public static final String PAYLOAD = "payload";
}
