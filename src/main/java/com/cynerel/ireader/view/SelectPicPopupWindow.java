/*
 * Bottom-anchored popup with take-photo and pick-photo buttons that both report to the caller's
 * listener, and a cancel button that only dismisses.
 */
package com.cynerel.ireader.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.cynerel.ireader.R;

/**
 * 选择图片
 */
public class SelectPicPopupWindow extends BasePopupWindow {

    private Button btn_take_photo, btn_pick_photo, btn_cancel;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        // mMenuView must already hold the inflated layout when super returns, since the buttons
        // are looked up in it right away.
        btn_take_photo = (Button) mMenuView
                .findViewById(R.id.btn_take_photo);
        btn_pick_photo = (Button) mMenuView
                .findViewById(R.id.btn_pick_photo);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });

        btn_pick_photo.setOnClickListener(itemsOnClick);
        btn_take_photo.setOnClickListener(itemsOnClick);
    }

    @Override
    public View getPopupView(LayoutInflater inflater) {
        // Layout whose ids the constructor looks up; inflated with a null root, so it is not
        // attached to any parent here.
        return inflater.inflate(R.layout.dialog_select_picture, null);
    }

    public void show(View parent) {
        // The parent view only supplies the window token; the popup sits at the bottom centre of
        // that window with no offset.
        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
