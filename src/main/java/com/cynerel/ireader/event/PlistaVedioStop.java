package com.cynerel.ireader.event;

// plista暂停视频
public class PlistaVedioStop {
}
