package com.cynerel.ireader.event;

// 是否是全屏
public class FullScreen {
}
