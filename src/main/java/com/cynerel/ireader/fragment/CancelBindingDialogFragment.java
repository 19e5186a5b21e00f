/*
 * Confirmation dialog for the bind-phone screen. Cancel only closes it. Confirm closes it, signs
 * the user out and then forwards the click to the host. The host must be BindMobliePhoneActivity,
 * because the confirm handler casts getActivity() to it.
 */
package com.cynerel.ireader.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.cynerel.ireader.R;
import com.cynerel.ireader.activity.BindMobliePhoneActivity;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

public class CancelBindingDialogFragment extends DialogFragment {

    /**
     * The public no-argument constructor lets the system re-create the fragment, for example after
     * a configuration change.
     */
    public CancelBindingDialogFragment(){};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static DialogFragment newInstance(){
        CancelBindingDialogFragment dialogFragment = new CancelBindingDialogFragment();
        return dialogFragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the view becomes the content of the CustomDialog
        // returned below, not of a container.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cancel_binding, null);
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
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login flag is cleared before the stored user is removed and the click_logout
                // analytics event is sent; the host's onClick then receives the confirm button as
                // its view.
                dismiss();
                // 退出登录
                GlobalSettings.saveLoginStatus(getActivity(), false);
                GlobalSettings.logoutUser(getActivity());
                MobclickAgent.onEvent(getActivity(), "click_logout");
                ((BindMobliePhoneActivity) getActivity()).onClick(v);
            }
        });

        // Wraps the inflated view in a CustomDialog styled with AppTheme_Dialog; the fragment
        // shows this dialog instead of a content view of its own.
        return new CustomDialog(getActivity(), v, R.style.AppTheme_Dialog);
    }
}
