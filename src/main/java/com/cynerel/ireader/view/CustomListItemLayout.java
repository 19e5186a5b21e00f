/*
 * Builds a fixed-height horizontal row holding two inflated cells, left and right, sized from the
 * screen dimensions as fractions of 1280 so the row keeps its proportion on any screen. init runs
 * from every constructor and does all the work. It sets the row's params, then builds each cell's
 * params through getItemLayoutParams and adds the cells in left-then-right order.
 */
package com.cynerel.ireader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynerel.ireader.R;
import com.cynerel.ireader.util.ScreenUtils;

public class CustomListItemLayout extends LinearLayout {
    private LayoutInflater inflater;
    private int screen_width;
    private int screen_height;
    private static final int PANDING = 40;

    public CustomListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomListItemLayout(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context){
        screen_width = ScreenUtils.getScreenWidth(context);
        screen_height = ScreenUtils.getScreenHeight(context);
        inflater = LayoutInflater.from(context);
        // Row height is 446/1280 of the screen height; on a 1920-pixel-high screen that is
        // 1920*446/1280 = 669 pixels, with integer division.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screen_width, screen_height * 446 / 1280);
        setPadding(0, 0, 0, 0);
        setLayoutParams(params);
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams leftLayoutParams = getItemLayoutParams(344, 446);
        //通过inflater来拿到Layout，但不要用findViewById来获取里面的东西
        RelativeLayout leftItemLayout = (RelativeLayout)inflater.inflate(R.layout.item_grid_left, null);
        leftLayoutParams.rightMargin = 4;
        leftLayoutParams.weight = 1;
        leftItemLayout.setLayoutParams(leftLayoutParams);

        LayoutParams rightLayoutParams = getItemLayoutParams(344, 446);
        RelativeLayout rightItemLayout = (RelativeLayout)inflater.inflate(R.layout.item_grid_right, null);
        rightLayoutParams.leftMargin = 4;
        rightLayoutParams.weight = 1;
        rightItemLayout.setLayoutParams(rightLayoutParams);
        addView(leftItemLayout);
        addView(rightItemLayout);
    }
    /**
     * Only height is used. The cell width is always (screen_width - 8) / 2, which leaves room for
     * the 4-pixel right and left margins set on the two cells; for example, (1080-8)/2 = 536.
     */
    private LayoutParams getItemLayoutParams(int width, int height){
        LayoutParams leftlayoutParams = new LayoutParams((screen_width - 8) / 2, screen_height * height / 1280);
        return leftlayoutParams;
    }
}
