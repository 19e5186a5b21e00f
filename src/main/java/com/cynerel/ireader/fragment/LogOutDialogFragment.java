/*
 * Logout confirmation dialog shown inside a CustomDialog. Cancel only dismisses it. Whatever
 * activity hosts it must implement View.OnClickListener, because the confirm handler casts
 * getActivity() to that type and would otherwise throw ClassCastException.
 */
package com.cynerel.ireader.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

public class LogOutDialogFragment extends DialogFragment {

    /**
     * The public no-argument constructor lets the system re-create the fragment, for example after
     * a configuration change.
     */
    public LogOutDialogFragment(){};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes no arguments, so the fragment has no bundle state to restore.
     */
    public static DialogFragment newInstance(){
        LogOutDialogFragment dialogFragment = new LogOutDialogFragment();
        return dialogFragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the view becomes the content of the CustomDialog
        // returned below.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_logout, null);
        // 取消
        Button cancleBtn = (Button) v.findViewById(R.id.btn_cancle);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 确认
        Button okBtn = (Button) v.findViewById(R.id.btn_confirm);
        // Dismisses, clears the login flag and user data, records click_logout, then forwards the
        // click to the host screen (MoreSettingActivity or UserCenterActivity).
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // 退出登录
                GlobalSettings.saveLoginStatus(getActivity(), false);
                // The login flag is cleared before the stored user is removed; the host's onClick
                // then receives the confirm button as its view.
                GlobalSettings.logoutUser(getActivity());
                MobclickAgent.onEvent(getActivity(), "click_logout");
                ((View.OnClickListener) getActivity()).onClick(v);
            }
        });

        // Wraps the inflated view in a CustomDialog styled with AppTheme_Dialog, which the
        // fragment shows as its dialog.
        return new CustomDialog(getActivity(), v, R.style.AppTheme_Dialog);
    }
}
