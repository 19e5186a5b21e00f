package com.cynerel.ireader.event;

/**
 * 推荐频道
 */
public class RecomendIndictor {
}
