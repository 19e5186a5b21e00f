package com.cynerel.ireader.layoutengine.domain;

/**
 * 文章正文中的一个块，由 parse.Html 产生、LayoutEngine 绘制
 */
public abstract class BaseContent {
}
