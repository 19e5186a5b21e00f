package com.cynerel.ireader.util;

/**
 * NativeBridge 广告展示/点击上报的结果，只记日志
 */
public class NativeBridgeADSendHandle extends PlistaADSendHandle {
}
