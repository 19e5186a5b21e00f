/*
 * Turns a long press into a drag over the grid. dispatchTouchEvent records the finger on every
 * event and posts mLongClickRunnable on a press, cancelling it if the finger leaves the cell or
 * lifts. Once the runnable has run, the cell's snapshot follows the finger through dispatchDraw,
 * and each cell the finger crosses is passed to the adapter. setAdapter casts its argument, so the
 * adapter must be a DragGridBaseAdapter.
 */
package com.cynerel.ireader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.cynerel.ireader.view.adapter.DragGridBaseAdapter;

/**
 * GridView whose cells can be dragged: holding a cell for the drag response time lifts an image of
 * it that follows the finger, and the adapter reorders its items as the finger crosses other cells.
 */
public class DragGridView extends GridView {

    /**
     * Read when a press posts the runnable, so a change applies from the next press on.
     */
    private long dragResponseMS = 1000;
    private boolean isDrag;
    private int mDragPosition;
    private View mStartDragItemView;
    private Bitmap mDragBitmap;
    /**
     * The offsets are where the press landed inside the cell: a press 30 px right of the cell's
     * left edge draws the image at mMoveX - 30, keeping that point under the finger.
     */
    private int mMoveX, mMoveY, mOffsetX, mOffsetY;
    private DragGridBaseAdapter mDragAdapter;
    private Handler mHandler = new Handler();

    private Runnable mLongClickRunnable = new Runnable() {
        @Override
        public void run() {
            isDrag = true;
            mDragBitmap = Bitmap.createBitmap(mStartDragItemView.getWidth(), mStartDragItemView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            mStartDragItemView.draw(new Canvas(mDragBitmap));
            mDragAdapter.setHideItem(mDragPosition);
            invalidate();
        }
    };

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mDragAdapter = (DragGridBaseAdapter) adapter;
    }

    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMS = dragResponseMS;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mMoveX = (int) ev.getX();
        mMoveY = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDragPosition = pointToPosition(mMoveX, mMoveY);
            if (mDragPosition != INVALID_POSITION) {
                // Child indexes count only the visible cells, so the first visible position is
                // subtracted from the adapter position.
                mStartDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());
                mOffsetX = mMoveX - mStartDragItemView.getLeft();
                mOffsetY = mMoveY - mStartDragItemView.getTop();
                mHandler.postDelayed(mLongClickRunnable, dragResponseMS);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (isDrag) {
                int position = pointToPosition(mMoveX, mMoveY);
                // Moving from cell 2 into cell 5 moves the item from 2 to 5 and hides it there; 5
                // then becomes the start of the next step.
                if (position != INVALID_POSITION && position != mDragPosition) {
                    mDragAdapter.reorderItems(mDragPosition, position);
                    mDragAdapter.setHideItem(position);
                    mDragPosition = position;
                }
                invalidate();
                // The move is consumed, so the grid doesn't scroll while an item is dragged.
                return true;
            }
            // Before the drag starts, leaving the pressed cell, or every cell, cancels the pending
            // press.
            if (pointToPosition(mMoveX, mMoveY) != mDragPosition) {
                mHandler.removeCallbacks(mLongClickRunnable);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mHandler.removeCallbacks(mLongClickRunnable);
            if (isDrag) {
                isDrag = false;
                removeDragImage();
                // -1 matches no position, so every cell shows again.
                mDragAdapter.setHideItem(-1);
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, mMoveX - mOffsetX, mMoveY - mOffsetY, null);
        }
    }

    public void removeDragImage() {
        mDragBitmap = null;
        invalidate();
    }
}
