package com.cynerel.ireader.layoutengine.domain;

/**
 * 音频块（LayoutEngine 暂不绘制）
 */
public class AudioContent extends BaseContent {
}
