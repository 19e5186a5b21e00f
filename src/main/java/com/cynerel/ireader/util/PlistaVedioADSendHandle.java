package com.cynerel.ireader.util;

/**
 * Plista 视频广告事件上报的结果，只记日志
 */
public class PlistaVedioADSendHandle extends PlistaADSendHandle {
}
