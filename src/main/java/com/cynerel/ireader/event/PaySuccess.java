/*
 * Payment-success event; type holds TYPE_PUMPKIN or TYPE_MONEY, and the public fields carry the
 * order, amount, content, link and count details.
 */
package com.cynerel.ireader.event;

// 支付成功
public class PaySuccess {

    public static final int TYPE_PUMPKIN = 0;
    public static final int TYPE_MONEY = 1;

    public int type;

    public String orderId;              //订单ID
    public String money;                //充值金额
    public String contentId;            //内容ID
    public String linkId;
    public int pumpkinCount;
}
