/*
 * Builds three FrameLayout slots (left, centre and right) in the constructor and lets callers fill
 * each one with a single view. One click handler serves all three slots, tells them apart by
 * identity and forwards to the single TitleBar.OnClickListener.
 */
package com.cynerel.ireader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cynerel.ireader.R;

/**
 * Title bar with a left, a middle and a right slot; clicks on each slot go to its OnClickListener.
 */
public class TitleBar extends RelativeLayout {

    /**
     * Set through the TitleBar overload of setOnClickListener, which takes this type and leaves
     * View's own click listener untouched.
     */
    public interface OnClickListener {
        void onClickLeft();

        void onClickRight();

        void onClickMiddle();
    }

    private FrameLayout mLeft, mMiddle, mRight;
    private OnClickListener mListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 15 dp of side padding on the outer slots, for example 45 px at density 3; the middle
        // slot gets none.
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        mLeft = addSlot(R.id.fl_title_left, RelativeLayout.ALIGN_PARENT_LEFT, padding);
        mMiddle = addSlot(R.id.fl_title_middle, RelativeLayout.CENTER_HORIZONTAL, 0);
        mRight = addSlot(R.id.fl_title_right, RelativeLayout.ALIGN_PARENT_RIGHT, padding);
    }

    private FrameLayout addSlot(int id, int rule, int padding) {
        FrameLayout slot = new FrameLayout(getContext());
        slot.setId(id);
        slot.setPadding(padding, 0, padding, 0);
        slot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are ignored.
                if (mListener == null) {
                    return;
                }
                // mLeft and mRight are only assigned after addSlot returns, but clicks come later,
                // so both are set by then; any other slot counts as the middle.
                if (v == mLeft) {
                    mListener.onClickLeft();
                } else if (v == mRight) {
                    mListener.onClickRight();
                } else {
                    mListener.onClickMiddle();
                }
            }
        });
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(rule);
        addView(slot, lp);
        return slot;
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    private void setSlot(FrameLayout slot, View view, int width) {
        slot.removeAllViews();
        // The width goes on the slot's RelativeLayout params, as a pixel size or WRAP_CONTENT, and
        // the view inside is wrap-sized and centred in the slot.
        slot.getLayoutParams().width = width;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
        slot.addView(view, lp);
        slot.requestLayout();
    }

    public void setLeft(View view) {
        setSlot(mLeft, view, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setLeft(View view, int width) {
        setSlot(mLeft, view, width);
    }

    public void setMiddle(View view) {
        setSlot(mMiddle, view, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setMiddle(View view, int width) {
        setSlot(mMiddle, view, width);
    }

    public void setRight(View view) {
        setSlot(mRight, view, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setRight(View view, int width) {
        setSlot(mRight, view, width);
    }

    public void removeRight() {
        // Empties the slot but keeps its width and its click handling.
        mRight.removeAllViews();
    }
}
