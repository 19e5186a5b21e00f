package com.cynerel.ireader.event;

// 点击发现
public class ClickDetails {
}
