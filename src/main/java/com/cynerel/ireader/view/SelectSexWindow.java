/*
 * Bottom-anchored popup with male and female buttons that both report to the caller's listener,
 * and a cancel button that only dismisses.
 */
package com.cynerel.ireader.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.cynerel.ireader.R;

/**
 * 选择性别
 */
public class SelectSexWindow extends BasePopupWindow {

    private Button btn_male, btn_famale, btn_cancel;

    public SelectSexWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        // mMenuView must already hold the inflated layout when super returns, since the buttons
        // are looked up in it right away.
        btn_male = (Button) mMenuView
                .findViewById(R.id.btn_male);
        btn_famale = (Button) mMenuView
                .findViewById(R.id.btn_famale);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });

        btn_male.setOnClickListener(itemsOnClick);
        btn_famale.setOnClickListener(itemsOnClick);
    }

    @Override
    public View getPopupView(LayoutInflater inflater) {
        // Layout whose ids the constructor looks up, inflated without a parent.
        return inflater.inflate(R.layout.dialog_select_sex, null);
    }

    public void show(View parent) {
        // The parent view only supplies the window token; the popup is placed at the bottom centre
        // of that window.
        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
