package com.cynerel.ireader.photoview.gestures;

/**
 * Interface definition for a callback to be invoked when a gesture is performed. 一个回调-> 手势执行
 * 
 */
public interface OnGestureListener {
    /**
     * 拖动 前一次位置 相对于 当前位置 的x,y差距
     * 
     * @param dx X的差距
     * @param dy Y的差距
     */
    void onDrag(float dx, float dy);

    /**
     * 抛掷
     * 
     * @param startX 开始X位置
     * @param startY 开始Y位置
     * @param velocityX X方向速度
     * @param velocityY Y方向速度
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * 缩放
     * 
     * @param scaleFactor 缩放 ,未缩放为1.0;放大为大于1.0;缩小为小于1.0
     * @param focusX 缩放焦点x位置
     * @param focusY 缩放焦点y位置
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
