/*
 * Builds a full-width popup of four font-size buttons plus cancel, marks the size saved in SpUtils
 * under "font_size_style" as chosen, and repaints itself for day or night reading. The constructor
 * reads the night flag from GlobalSettings, wires the four size buttons to the caller's listener,
 * then calls initFontSize, which dispatches on the stored code to one of the click methods. Each
 * click method recolours the buttons for the current mode and writes its own code back (1 small, 2
 * normal, 3 large, 4 extra large), so isNightMode must be current before any of them runs.
 * changeReadMode updates that flag, the panel colours and the icon, then reruns initFontSize.
 */
package com.cynerel.ireader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.SpUtils;

/**
 * 选择字体大小
 */
public class SelectFontSizeWindow extends PopupWindow {

    /**
     * Inflated root of dialog_select_font_size; it is both the popup's content and the view whose
     * touches decide the tap-above-to-close behaviour.
     */
    private View mMenuView;
    private Button btnLarge;
    private Button btnNormal;
    private Button btnSmall, btnCancel, btnLargeLarge;
    private ImageView imgFont;
    private Context context;
    /**
     * Chooses the palette every click method paints with; set from GlobalSettings in the
     * constructor and replaced only by changeReadMode.
     */
    private boolean isNightMode;
    private View line;

    public SelectFontSizeWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        this.context = context;
        // Read once here; later mode changes reach this window only through changeReadMode.
        isNightMode = GlobalSettings.getBoolean(context, "key_reader_mode");
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_select_font_size, null);
        line = mMenuView.findViewById(R.id.line);
        imgFont = (ImageView) mMenuView.findViewById(R.id.iv_font);
        btnLarge = (Button) mMenuView.findViewById(R.id.font_large);
        btnNormal = (Button) mMenuView.findViewById(R.id.font_normal);
        btnSmall = (Button) mMenuView.findViewById(R.id.font_small);
        btnCancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        btnLargeLarge = (Button) mMenuView.findViewById(R.id.font_largelarge);
        // 取消按钮
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel only closes the window; the marked size was already persisted by
                // whichever click method ran last.
                dismiss();
            }
        });
        // The four size buttons share one caller listener, which receives the tapped Button as its
        // View argument; nothing here calls the click methods on a tap, so restyling and saving
        // happen only if that listener calls them.
        btnLargeLarge.setOnClickListener(itemsOnClick);
        btnLarge.setOnClickListener(itemsOnClick);
        btnSmall.setOnClickListener(itemsOnClick);
        btnNormal.setOnClickListener(itemsOnClick);

        // 初始化字体大小
        initFontSize();

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popwindow_anim_style);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());
        // 点击弹出框上方区域时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the touch's y inside mMenuView with the top of layout_pop: with that
                // top at 200, a release at y 150 dismisses and a release at y 250 keeps the window
                // open.
                int height = mMenuView.findViewById(R.id.layout_pop)
                        .getTop();
                int y = (int) event.getY();
                // Only the release is checked, so a press that starts above the panel but is
                // released on it does not close the window.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true claims every touch that reaches this listener, whether or not it
                // dismissed.
                return true;
            }
        });

        // Night styling only; with no else branch the day look is whatever the inflated layout
        // defines, while the buttons were already painted by initFontSize using the flag read
        // above.
        if (isNightMode) {
            mMenuView.findViewById(R.id.layout_pop).setBackgroundColor(
                    context.getResources().getColor(R.color.night_layout_bg));
            mMenuView.findViewById(R.id.line).setVisibility(View.GONE);
            imgFont.setImageResource(R.mipmap.ic_fontsize_night);
        }
    }

    /**
     * 间接修改阅读模式
     */
    public void changeReadMode(boolean isNightMode) {
        // Must be set before initFontSize below, because the click methods it reaches read this
        // field to pick night or day colours.
        this.isNightMode = isNightMode;
        if (isNightMode) {
            mMenuView.findViewById(R.id.layout_pop).setBackgroundColor(
                    context.getResources().getColor(R.color.night_layout_bg));
            mMenuView.findViewById(R.id.line).setVisibility(View.GONE);
            imgFont.setImageResource(R.mipmap.ic_fontsize_night);
        } else {
            // Day branch undoes each change the night branch makes: white panel, visible divider,
            // normal icon.
            mMenuView.findViewById(R.id.layout_pop).setBackgroundColor(
                    context.getResources().getColor(R.color.white));
            mMenuView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            imgFont.setImageResource(R.mipmap.ic_fontsize_normal);
        }
        // Repaints the buttons for the new mode; it also writes the stored code again through the
        // chosen click method.
        initFontSize();
    }

    /**
     * 初始化字体大小
     */
    private void initFontSize() {
        // Read fresh on each call, so the value written by the last click method is what decides
        // the highlight here.
        int font = SpUtils.getInt(context,"font_size_style");
        switch (font) {
            // Codes 0, 2 and any value without its own case fall to normal, and clickNormalFont
            // then stores 2; for example a stored 7 is shown as normal and overwritten with 2.
            case 0:
            case 2:
            default:
                clickNormalFont();
                break;

            case 1:
                clickSmallFont();
                break;
            case 3:
                clickLargeFont();
                break;
            case 4:
                clickLargeLargeFont();
                break;
        }
    }

    /**
     * 选中小字体
     */
    public void clickSmallFont() {
        // Night: the chosen button gets night_root_bg and the others color_5a5a5a, with gray text;
        // day: the chosen one gets font_on with white text and the others font_normal with
        // text_99999.
        if (isNightMode) {
            btnLargeLarge.setBackgroundColor(context.getResources().getColor(R.color.color_5a5a5a));
            btnLarge.setBackgroundColor(context.getResources().getColor(R.color.color_5a5a5a));
            btnNormal.setBackgroundColor(context.getResources().getColor(R.color.color_5a5a5a));
            btnSmall.setBackgroundColor(context.getResources().getColor(R.color.night_root_bg));
            btnNormal.setTextColor(context.getResources().getColor(R.color.text_gray));
            btnSmall.setTextColor(context.getResources().getColor(R.color.text_gray));
            btnLarge.setTextColor(context.getResources().getColor(R.color.text_gray));
            btnLargeLarge.setTextColor(context.getResources().getColor(R.color.text_gray));
        } else {
            btnLargeLarge.setBackgroundColor(context.getResources().getColor(R.color.font_normal));
            btnLarge.setBackgroundColor(context.getResources().getColor(R.color.font_normal));
            btnNormal.setBackgroundColor(context.getResources().getColor(R.color.font_normal));
            btnSmall.setBackgroundColor(context.getResources().getColor(R.color.font_on));
            btnSmall.setTextColor(Color.WHITE);
            btnLarge.setTextColor(context.getResources().getColor(R.color.text_99999));
            btnLargeLarge.setTextColor(context.getResources().getColor(R.color.text_99999));
            btnNormal.setTextColor(context.getResources().getColor(R.color.text_99999));
        }
        // Saving here is what lets a new window show the same choice, since initFontSize maps 1
        // back to this method.
        SpUtils.putInt(context,"font_size_style", 1);
    }

    /**
     * 选中普通字体
     */
    public void clickNormalFont() {
        // Same colour scheme as clickSmallFont, with the normal button marked as chosen.
        if (isNightMode) {
            btnLargeLarge.setBackgroundColor(context.getResources().getColor(R.color.color_5a5a5a));
            btnLarge.setBackgroundColor(context.getResources().getColor(R.color.color_5a5a5a));
            btnNormal.setBackgroundColor(context.getResources().getColor(R.color.night_root_bg));
            btnSmall.setBackgroundColor(context.getResources().getColor(R.color.color_5a5a5a));
            btnNormal.setTextColor(context.getResources().getColor(R.color.text_gray));
            btnSmall.setTextColor(context.getResources().getColor(R.color.text_gray));
            btnLarge.setTextColor(context.getResources().getColor(R.color.text_gray));
        } else {
            btnLargeLarge.setBackgroundColor(context.getResources().getColor(R.color.font_normal));
            btnLarge.setBackgroundColor(context.getResources().getColor(R.color.font_normal));
            btnNormal.setBackgroundColor(context.getResources().getColor(R.color.font_on));
            btnSmall.setBackgroundColor(context.getResources().getColor(R.color.font_normal));
            btnNormal.setTextColor(Color.WHITE);
            btnSmall.setTextColor(context.getResources().getColor(R.color.text_99999));
            btnLarge.setTextColor(context.getResources().getColor(R.color.text_99999));
            btnLargeLarge.setTextColor(context.getResources().getColor(R.color.text_99999));
        }
        // 2 is also the code initFontSize falls back to, so this is the size stored when nothing
        // valid was saved.
        SpUtils.putInt(context,"font_size_style", 2);
    }

    /**
     * 选择大字体
     */
    public void clickLargeFont() {
        // Same colour scheme with the large button marked as chosen; initFontSize reaches it for
        // code 3.
        if (isNightMode) {
            btnLarge.setBackgroundColor(context.getResources().getColor(R.color.night_root_bg));
            btnLargeLarge.setBackgroundColor(context.getResources().getColor(R.color.color_5a5a5a));
            btnNormal.setBackgroundColor(context.getResources().getColor(R.color.color_5a5a5a));
            btnSmall.setBackgroundColor(context.getResources().getColor(R.color.color_5a5a5a));
            btnNormal.setTextColor(context.getResources().getColor(R.color.text_gray));
            btnSmall.setTextColor(context.getResources().getColor(R.color.text_gray));
            btnLarge.setTextColor(context.getResources().getColor(R.color.text_gray));
            btnLargeLarge.setTextColor(context.getResources().getColor(R.color.text_gray));
        } else {
            btnLarge.setBackgroundColor(context.getResources().getColor(R.color.font_on));
            btnLargeLarge.setBackgroundColor(context.getResources().getColor(R.color.font_normal));
            btnNormal.setBackgroundColor(context.getResources().getColor(R.color.font_normal));
            btnSmall.setBackgroundColor(context.getResources().getColor(R.color.font_normal));
            btnLarge.setTextColor(Color.WHITE);
            btnLargeLarge.setTextColor(context.getResources().getColor(R.color.text_99999));
            btnSmall.setTextColor(context.getResources().getColor(R.color.text_99999));
            btnNormal.setTextColor(context.getResources().getColor(R.color.text_99999));
        }
        SpUtils.putInt(context,"font_size_style", 3);
    }

    /**
     * 选择特大字体
     */
    public void clickLargeLargeFont() {
        // Same colour scheme with the extra-large button marked as chosen; initFontSize reaches it
        // for code 4.
        if (isNightMode) {
            btnLargeLarge.setBackgroundColor(context.getResources().getColor(R.color.night_root_bg));
            btnLarge.setBackgroundColor(context.getResources().getColor(R.color.color_5a5a5a));
            btnNormal.setBackgroundColor(context.getResources().getColor(R.color.color_5a5a5a));
            btnSmall.setBackgroundColor(context.getResources().getColor(R.color.color_5a5a5a));
            btnNormal.setTextColor(context.getResources().getColor(R.color.text_gray));
            btnSmall.setTextColor(context.getResources().getColor(R.color.text_gray));
            btnLarge.setTextColor(context.getResources().getColor(R.color.text_gray));
            btnLargeLarge.setTextColor(context.getResources().getColor(R.color.text_gray));
        } else {
            btnLargeLarge.setBackgroundColor(context.getResources().getColor(R.color.font_on));
            btnLarge.setBackgroundColor(context.getResources().getColor(R.color.font_normal));
            btnNormal.setBackgroundColor(context.getResources().getColor(R.color.font_normal));
            btnSmall.setBackgroundColor(context.getResources().getColor(R.color.font_normal));
            btnLargeLarge.setTextColor(Color.WHITE);
            btnLarge.setTextColor(context.getResources().getColor(R.color.text_99999));
            btnSmall.setTextColor(context.getResources().getColor(R.color.text_99999));
            btnNormal.setTextColor(context.getResources().getColor(R.color.text_99999));
        }
        // 4 is the highest code initFontSize recognises; any larger value falls back to normal.
        SpUtils.putInt(context,"font_size_style", 4);
    }
}
