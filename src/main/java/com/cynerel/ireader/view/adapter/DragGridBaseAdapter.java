/*
 * Contract a drag grid uses to reorder items and hide one.
 */
package com.cynerel.ireader.view.adapter;

public interface DragGridBaseAdapter {
	/** 重新排列 */
	public void reorderItems(int oldPosition, int newPosition);

	/** 设置某一个item隐藏 */
	public void setHideItem(int hidePosition);
}
