/*
 * Builds the recovery popup from the layout getPopupView inflates. The caller's listener handles
 * both choices, while cancel is handled inside the popup itself.
 */
package com.cynerel.ireader.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.cynerel.ireader.R;

/**
 * Asks how to recover the password: by phone or by email. Both taps go to itemsOnClick, which
 * tells them apart by view id; cancel only dismisses.
 */
public class SeleteGetPasswordWindow extends BasePopupWindow {

    public SeleteGetPasswordWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        // mMenuView must already hold the inflated layout when super returns, because the buttons
        // are looked up right after it.
        mMenuView.findViewById(R.id.btn_by_phone).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.btn_by_email).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View getPopupView(LayoutInflater inflater) {
        // Inflated with no parent, so the layout's root attributes that would apply within a
        // parent are not applied.
        return inflater.inflate(R.layout.select_forget_password_dialog, null);
    }
}
