/*
 * Shows a full-width share panel of seven tap targets, all reporting to the caller's listener, and
 * styles it for day or night reading. At construction it swaps the wechat and circle icons for
 * grey ones when Utils.isWeixinAvilible is false, and the qzone and qq icons for off ones when
 * Utils.isQQClientAvailable is false. Only the icons change; the listeners are attached
 * regardless. Releasing a touch above the panel dismisses it, and changeReadMode later switches
 * the panel backgrounds, seven labels and copy icon between night and day.
 */
package com.cynerel.ireader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.Utils;

/**
 * 点击分享之后的弹窗
 */
public class SelectShareWindow extends PopupWindow {

    private View mMenuView;
    /**
     * Icons recoloured for app availability or night mode; the containers on the next line are the
     * actual tap targets.
     */
    private ImageView wechatImg, circleImg, qzoneImg, qqImg, linkImg;
    private RelativeLayout wechat, circle, qzone, sina, qq, more, copy;
    /**
     * Kept so changeReadMode can reach resources after construction.
     */
    private Activity mContext;
    private ImageView sinaImg;

    public SelectShareWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.select_share_dialog, null);
        wechat = (RelativeLayout) mMenuView.findViewById(R.id.layout_r_chat);
        circle = (RelativeLayout) mMenuView.findViewById(R.id.layout_r_circle);
        qzone = (RelativeLayout) mMenuView.findViewById(R.id.layout_r_qzone);
        sina = (RelativeLayout) mMenuView.findViewById(R.id.layout_r_sina);
        qq = (RelativeLayout) mMenuView.findViewById(R.id.layout_r_qq);
        copy = (RelativeLayout) mMenuView.findViewById(R.id.layout_r_copy);
        more = (RelativeLayout) mMenuView.findViewById(R.id.layout_r_more);

        wechatImg = (ImageView) mMenuView.findViewById(R.id.iv_chat);
        circleImg = (ImageView) mMenuView.findViewById(R.id.iv_circle);
        qzoneImg = (ImageView) mMenuView.findViewById(R.id.iv_qzone);
        qqImg = (ImageView) mMenuView.findViewById(R.id.iv_qq);
        linkImg = (ImageView) mMenuView.findViewById(R.id.iv_link);

        // Only the images change here; the containers still get the listener below, so a tap on a
        // greyed item still reaches itemsOnClick.
        if (!Utils.isWeixinAvilible(context)) {
            wechatImg.setImageResource(R.drawable.umeng_socialize_wechat_gray);
            circleImg.setImageResource(R.drawable.umeng_socialize_wxcircle_gray);
        }
        if (!Utils.isQQClientAvailable(context)) {
            qzoneImg.setImageResource(R.drawable.umeng_socialize_qzone_off);
            qqImg.setImageResource(R.mipmap.ic_share_qq_off);
        }

        // All seven targets share one listener, which receives the tapped RelativeLayout as its
        // View argument.
        wechat.setOnClickListener(itemsOnClick);
        circle.setOnClickListener(itemsOnClick);
        qzone.setOnClickListener(itemsOnClick);
        sina.setOnClickListener(itemsOnClick);
        qq.setOnClickListener(itemsOnClick);
        more.setOnClickListener(itemsOnClick);
        copy.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.SelectPicPopupAnimation);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());
        // 点击分享面板上方区域时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Dismisses when a touch is released above layout_sharebroad's top: with that top
                // at 300, a release at y 120 closes the window and one at y 320 does not; true is
                // returned either way.
                int height = mMenuView.findViewById(R.id.layout_sharebroad)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;

            }
        });

        //夜间模式
        if (GlobalSettings.getBoolean(context, "key_reader_mode")) {
            // Night only; day colours come from the inflated layout, and the availability icons
            // set above are left as they are, while both panel sections and all seven labels are
            // recoloured.
            mMenuView.findViewById(R.id.layout_sharebroad).setBackgroundColor(
                    context.getResources().getColor(R.color.night_layout_bg));
            mMenuView.findViewById(R.id.layout_sharebroad2).setBackgroundColor(
                    context.getResources().getColor(R.color.night_layout_bg));
            ((TextView)mMenuView.findViewById(R.id.tv1)).setTextColor(context.getResources().getColor(R.color.white));
            ((TextView)mMenuView.findViewById(R.id.tv2)).setTextColor(context.getResources().getColor(R.color.white));
            ((TextView)mMenuView.findViewById(R.id.tv3)).setTextColor(context.getResources().getColor(R.color.white));
            ((TextView)mMenuView.findViewById(R.id.tv4)).setTextColor(context.getResources().getColor(R.color.white));
            ((TextView)mMenuView.findViewById(R.id.tv5)).setTextColor(context.getResources().getColor(R.color.white));
            ((TextView)mMenuView.findViewById(R.id.tv6)).setTextColor(context.getResources().getColor(R.color.white));
            ((TextView)mMenuView.findViewById(R.id.tv7)).setTextColor(context.getResources().getColor(R.color.white));
            // The copy icon is the one share icon with a night variant; the others keep their
            // images.
            linkImg.setImageResource(R.mipmap.ic_share_copy_night);
        }
    }

    /**
     * 间接修改阅读模式
     */
    public void changeReadMode(boolean isNightMode) {
        // Unlike the constructor, this reads no stored flag: the argument alone decides, and both
        // branches set the same views, so repeated calls simply overwrite.
        if (isNightMode) {
            mMenuView.findViewById(R.id.layout_sharebroad).setBackgroundColor(
                    mContext.getResources().getColor(R.color.night_layout_bg));
            mMenuView.findViewById(R.id.layout_sharebroad2).setBackgroundColor(
                    mContext.getResources().getColor(R.color.night_layout_bg));
            ((TextView)mMenuView.findViewById(R.id.tv1)).setTextColor(mContext.getResources().getColor(R.color.white));
            ((TextView)mMenuView.findViewById(R.id.tv2)).setTextColor(mContext.getResources().getColor(R.color.white));
            ((TextView)mMenuView.findViewById(R.id.tv3)).setTextColor(mContext.getResources().getColor(R.color.white));
            ((TextView)mMenuView.findViewById(R.id.tv4)).setTextColor(mContext.getResources().getColor(R.color.white));
            ((TextView)mMenuView.findViewById(R.id.tv5)).setTextColor(mContext.getResources().getColor(R.color.white));
            ((TextView)mMenuView.findViewById(R.id.tv6)).setTextColor(mContext.getResources().getColor(R.color.white));
            ((TextView)mMenuView.findViewById(R.id.tv7)).setTextColor(mContext.getResources().getColor(R.color.white));
            linkImg.setImageResource(R.mipmap.ic_share_copy_night);
        } else {
            // Day values are set explicitly, white backgrounds and text_333333 labels, so
            // switching back from night undoes every change the night branch made.
            mMenuView.findViewById(R.id.layout_sharebroad).setBackgroundColor(
                    mContext.getResources().getColor(R.color.white));
            mMenuView.findViewById(R.id.layout_sharebroad2).setBackgroundColor(
                    mContext.getResources().getColor(R.color.white));
            ((TextView)mMenuView.findViewById(R.id.tv1)).setTextColor(mContext.getResources().getColor(R.color.text_333333));
            ((TextView)mMenuView.findViewById(R.id.tv2)).setTextColor(mContext.getResources().getColor(R.color.text_333333));
            ((TextView)mMenuView.findViewById(R.id.tv3)).setTextColor(mContext.getResources().getColor(R.color.text_333333));
            ((TextView)mMenuView.findViewById(R.id.tv4)).setTextColor(mContext.getResources().getColor(R.color.text_333333));
            ((TextView)mMenuView.findViewById(R.id.tv5)).setTextColor(mContext.getResources().getColor(R.color.text_333333));
            ((TextView)mMenuView.findViewById(R.id.tv6)).setTextColor(mContext.getResources().getColor(R.color.text_333333));
            ((TextView)mMenuView.findViewById(R.id.tv7)).setTextColor(mContext.getResources().getColor(R.color.text_333333));
            // Neither branch touches the availability icons, so their grey or off images persist
            // across mode changes.
            linkImg.setImageResource(R.mipmap.ic_share_copy);
        }
    }
}
