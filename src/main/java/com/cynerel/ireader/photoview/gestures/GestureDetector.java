package com.cynerel.ireader.photoview.gestures;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when a touch event is being interpreted as scale gesture, or when a movement was performed. 一个回调-> 拖动/点击
 *         
 */
public interface GestureDetector {
    /**
     * 处理触屏事件
     * 
     */
    boolean onTouchEvent(MotionEvent ev);

    /**
     * 是否在缩放
     * 
     */
    boolean isScaling();

    /**
     * 设置手势监听
     * 
     */
    void setOnGestureListener(OnGestureListener listener);
}
