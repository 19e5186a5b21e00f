/*
 * Shows the daily sign-in page: a sign button, an explanation line, the total pumpkin count and a
 * 28-cell grid of four seven-day rows that marks the current sign-in streak. initViews reads the
 * streak, last sign time and totals from GlobalSettings. A one-shot global layout callback builds
 * the grid once the row width is known. Tapping the button sends a sign-in request, and the SignIn
 * handler writes the server's values back to GlobalSettings, updates the texts and rebuilds the
 * grid. Night or day colours come from a stored flag at start and from ReadMode events on the
 * EventBus afterwards.
 */
package com.cynerel.ireader.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.event.ReadMode;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the TitleBarActivity hooks setActivityContentView, initViews and initData. initData
 * must follow initViews, because changeReadMode uses the views and the isNightMode flag that
 * initViews sets.
 */
public class SignDetailsActivity extends TitleBarActivity implements View.OnClickListener {

    private LinearLayout layoutRoot;
    private RelativeLayout layoutTop;
    private LinearLayout layoutWeeks;

    /**
     * Night flag read once in initViews, used to colour the grid cells built by drawTable;
     * ReadMode events recolour the page through changeReadMode without updating this field.
     */
    private boolean isNightMode;
    private TextView tvSignStatus;
    private TextView tvSignExplain;
    private TextView tvAllPoint;
    /**
     * Looked up with the same id as layoutWeeks, so both fields refer to one view; the four rows
     * below each receive seven cells from drawTable.
     */
    LinearLayout weeks;
    LinearLayout week1;
    LinearLayout week2;
    LinearLayout week3;
    LinearLayout week4;
    /**
     * Width of the first row in pixels, captured on the first layout pass. Each cell is a square
     * of tableWidth / 7, so 700 px gives 100 by 100 cells, with integer division dropping any
     * remainder.
     */
    private int tableWidth;
    /**
     * Blocks a second sign-in request: it is set before the request goes out and cleared only when
     * the server answers with an unknown code or the request fails.
     */
    private boolean signed;
    /**
     * Consecutive sign-in days from key_sign_keep. drawTable folds it into 0..27 once it reaches
     * 28, and a successful sign-in replaces it with the server's sign_keep.
     */
    private int continueSignDay = 0;
    /**
     * Set by drawTable once the streak has reached 28 days; after that the next-day cell is
     * labelled 5 in whichever row it falls.
     */
    boolean continueOver28;

    /**
     * Unregisters from the EventBus so ReadMode events stop reaching a destroyed activity; pairs
     * with the register call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets EventBus deliver ReadMode events to onEventMainThread while the
        // activity lives.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.layout_sign_details);
        setDefaultTitleBar(getString(R.string.pumpkin_work_details));
    }

    @Override
    protected void initViews() {
        isNightMode = GlobalSettings.getBoolean(this, "key_reader_mode");
        layoutRoot = (LinearLayout) findViewById(R.id.layout_bg);
        layoutTop = (RelativeLayout) findViewById(R.id.layout_top);
        layoutWeeks = (LinearLayout) findViewById(R.id.layout_weeks);
        // The streak is read here, before the layout callback runs, so the explanation text below
        // uses the stored value before drawTable can fold it.
        continueSignDay = GlobalSettings.getInteger(this, "key_sign_keep");
        tvSignStatus = (TextView) findViewById(R.id.tv_sign);
        tvSignExplain = (TextView) findViewById(R.id.tv_explain);
        tvAllPoint = (TextView) findViewById(R.id.tv_allpumpkin_number);

        weeks = (LinearLayout) findViewById(R.id.layout_weeks);
        week1 = (LinearLayout) findViewById(R.id.layout_week1);
        week2 = (LinearLayout) findViewById(R.id.layout_week2);
        week3 = (LinearLayout) findViewById(R.id.layout_week3);
        week4 = (LinearLayout) findViewById(R.id.layout_week4);

        tvSignStatus.setOnClickListener(this);

        // Row widths are zero until layout has run, so the grid is built in a global layout
        // callback. The callback is never removed and fires on later layout passes too, so
        // drawover limits the build to the first pass.
        weeks.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!drawover) {
                    drawover = true;
                    tableWidth = week1.getWidth();
                    drawTable();
                }
            }
        });

        // The "" + turns the int into text, because setText with a bare int would be taken as a
        // string resource id.
        tvAllPoint.setText("" + GlobalSettings.getInteger(this, "key_all_point"));

        //判断是否签到
        if (Utils.judgeTodaySigned(GlobalSettings.getInteger(this, "key_last_sign"))) {
            // judgeTodaySigned reported today as signed, so the button gets the filled style and
            // the text gives the streak and today's reward.
            tvSignStatus.setText("已签到");
            tvSignStatus.setTextColor(Color.parseColor("#ffffff"));
            tvSignStatus.setBackgroundResource(R.drawable.shape_yellow_btn);
            signed = true;
            // key_sign_in holds the reward stored by the last successful sign-in. When it is 0,
            // the reward is estimated from the streak by getSignPoint; a 10-day streak gives 2.
            int sign_in = GlobalSettings.getInteger(this, "key_sign_in");
            if (sign_in == 0) {
                sign_in = getSignPoint();
            }
            tvSignExplain.setText("累计签到" + continueSignDay + "天了，你今天已领取到该任务奖励的" + sign_in + "个南瓜啦");
        } else {
            tvSignStatus.setText("签到");
            tvSignStatus.setTextColor(Color.parseColor("#dd8100"));
            tvSignStatus.setBackgroundResource(R.drawable.shape_sign_details_normal);
            tvSignExplain.setText("今天还没有挣到这个任务南瓜哦");
        }
    }

    @Override
    protected void initData() {
        changeReadMode(isNightMode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign:
                // The flag flips before the request, so repeated taps while the request is in
                // flight send nothing more.
                if (!signed) {
                    signed = true;
                    HttpRequestHelper.getInstance(this).signIn(this, new SignIn());
                }
                break;
        }
    }

    /**
     * Reward tiers by streak, each boundary exclusive: 1 up to 7 days, 2 for 8 to 14, 3 for 15 to
     * 21, 4 for 22 to 28 and 5 above 28. For example, 14 gives 2 and 15 gives 3.
     */
    private int getSignPoint() {
        //大于7天获得2分
        return continueSignDay > 28 ? 5 : (continueSignDay > 21 ? 4 : (continueSignDay > 14 ? 3 : (continueSignDay > 7 ? 2 : 1)));
    }

    private int point;
    boolean drawover;

    /**
     * Appends 28 inflated cells, seven per row, and never removes existing children, so a caller
     * that redraws must empty the rows first, as SignIn does. Days up to the streak get the
     * highlighted icon. The one day right after the streak gets the light icon and its reward. All
     * others get the plain icon.
     */
    private void drawTable() {
        // A streak of 28 or more wraps into the grid. A streak of 30 becomes 2, so days 1 and 2
        // are lit and day 3 is next. Exactly 28 becomes 0, which leaves day 1 as next.
        if (continueSignDay >= 28) {
            continueOver28 = true;
            continueSignDay = continueSignDay % 28;
            point = 5;
        }
        // Days 1-7 fill the first row, 8-14 the second, 15-21 the third and 22-28 the fourth. The
        // four branches differ only in target row, last-cell index and default next-day reward.
        for (int i = 1; i <= 28; i++) {
            if (i <= 7) {
                View view = LayoutInflater.from(this).inflate(R.layout.sign_item, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tableWidth / 7, tableWidth / 7);
                view.setLayoutParams(params);
                ((TextView) view.findViewById(R.id.tv_day)).setText("" + i);

                // Only the last cell of a row keeps its right divider; the dividers between cells
                // inside the row are hidden.
                if (i != 7) {
                    view.findViewById(R.id.line_right).setVisibility(View.GONE);
                }

                // The middle branch matches only the cell at continueSignDay + 1. With a streak of
                // 0 that cell is day 1; with a streak of 7 it is day 8 in the second row.
                if (i <= continueSignDay) {//已签到
                    ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.ic_pumpkin_highlight);
                } else if (i - 1 == continueSignDay) {//未签到 待签到
                    ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.ic_pumpkin_light);
                    // The next-day label is 5 after a wrapped streak and otherwise this row's
                    // tier, 1. The other cells keep the tv_point text from the item layout.
                    if (continueOver28) {
                        ((TextView) view.findViewById(R.id.tv_point)).setText("5");
                    } else {
                        ((TextView) view.findViewById(R.id.tv_point)).setText("1");
                    }
                } else {//未签到
                    ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.ic_pumpkin);
                }

                if (isNightMode) {
                    view.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
                    ((TextView) view.findViewById(R.id.tv_day)).setTextColor(getResources().getColor(R.color.night_list_article_title));
                    ((TextView) view.findViewById(R.id.tv_point)).setTextColor(getResources().getColor(R.color.night_list_article_title));
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.white));
                    ((TextView) view.findViewById(R.id.tv_day)).setTextColor(getResources().getColor(R.color.text_d3d3d3));
                    ((TextView) view.findViewById(R.id.tv_point)).setTextColor(getResources().getColor(R.color.text_333333));
                }


                week1.addView(view);
            } else if (i <= 14) {
                View view = LayoutInflater.from(this).inflate(R.layout.sign_item, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tableWidth / 7, tableWidth / 7);
                view.setLayoutParams(params);
                ((TextView) view.findViewById(R.id.tv_day)).setText("" + i);

                if (i != 14) {
                    view.findViewById(R.id.line_right).setVisibility(View.GONE);
                }

                if (i <= continueSignDay) {//已签到
                    ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.ic_pumpkin_highlight);
                } else if (i - 1 == continueSignDay) {//未签到 待签到
                    ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.ic_pumpkin_light);
                    // The default next-day reward is 2 in the second row, 3 in the third and 4 in
                    // the fourth.
                    if (continueOver28) {
                        ((TextView) view.findViewById(R.id.tv_point)).setText("5");
                    } else {
                        ((TextView) view.findViewById(R.id.tv_point)).setText("2");
                    }
                } else {//未签到
                    ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.ic_pumpkin);
                }


                if (isNightMode) {
                    view.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
                    ((TextView) view.findViewById(R.id.tv_day)).setTextColor(getResources().getColor(R.color.night_list_article_title));
                    ((TextView) view.findViewById(R.id.tv_point)).setTextColor(getResources().getColor(R.color.night_list_article_title));
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.white));
                    ((TextView) view.findViewById(R.id.tv_day)).setTextColor(getResources().getColor(R.color.text_d3d3d3));
                    ((TextView) view.findViewById(R.id.tv_point)).setTextColor(getResources().getColor(R.color.text_333333));
                }

                week2.addView(view);
            } else if (i <= 21) {
                View view = LayoutInflater.from(this).inflate(R.layout.sign_item, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tableWidth / 7, tableWidth / 7);
                view.setLayoutParams(params);
                ((TextView) view.findViewById(R.id.tv_day)).setText("" + i);

                if (i != 21) {
                    view.findViewById(R.id.line_right).setVisibility(View.GONE);
                }

                if (i <= continueSignDay) {//已签到
                    ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.ic_pumpkin_highlight);
                } else if (i - 1 == continueSignDay) {//未签到 待签到
                    ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.ic_pumpkin_light);
                    if (continueOver28) {
                        ((TextView) view.findViewById(R.id.tv_point)).setText("5");
                    } else {
                        ((TextView) view.findViewById(R.id.tv_point)).setText("3");
                    }
                } else {//未签到
                    ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.ic_pumpkin);
                }

                if (isNightMode) {
                    view.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
                    ((TextView) view.findViewById(R.id.tv_day)).setTextColor(getResources().getColor(R.color.night_list_article_title));
                    ((TextView) view.findViewById(R.id.tv_point)).setTextColor(getResources().getColor(R.color.night_list_article_title));
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.white));
                    ((TextView) view.findViewById(R.id.tv_day)).setTextColor(getResources().getColor(R.color.text_d3d3d3));
                    ((TextView) view.findViewById(R.id.tv_point)).setTextColor(getResources().getColor(R.color.text_333333));
                }

                week3.addView(view);
            } else {
                View view = LayoutInflater.from(this).inflate(R.layout.sign_item, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tableWidth / 7, tableWidth / 7);
                view.setLayoutParams(params);
                ((TextView) view.findViewById(R.id.tv_day)).setText("" + i);

                if (i != 28) {
                    view.findViewById(R.id.line_right).setVisibility(View.GONE);
                }

                if (i <= continueSignDay) {//已签到
                    ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.ic_pumpkin_highlight);
                } else if (i - 1 == continueSignDay) {//未签到 待签到
                    ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.ic_pumpkin_light);
                    if (continueOver28) {
                        ((TextView) view.findViewById(R.id.tv_point)).setText("5");
                    } else {
                        ((TextView) view.findViewById(R.id.tv_point)).setText("4");
                    }
                } else {//未签到
                    ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.ic_pumpkin);
                }

                if (isNightMode) {
                    view.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
                    ((TextView) view.findViewById(R.id.tv_day)).setTextColor(getResources().getColor(R.color.night_list_article_title));
                    ((TextView) view.findViewById(R.id.tv_point)).setTextColor(getResources().getColor(R.color.night_list_article_title));
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.white));
                    ((TextView) view.findViewById(R.id.tv_day)).setTextColor(getResources().getColor(R.color.text_d3d3d3));
                    ((TextView) view.findViewById(R.id.tv_point)).setTextColor(getResources().getColor(R.color.text_333333));
                }

                week4.addView(view);
            }

        }
    }

    /**
     * EventBus calls this on the main thread for each posted ReadMode. It recolours the page
     * sections, but the grid cells keep the colours they were drawn with.
     */
    public void onEventMainThread(ReadMode readMode) {
        changeReadMode(readMode.isNightMode);
    }

    /**
     * Sets the backgrounds of the root, the top block and the week area, plus the explanation text
     * colour. The divider with id line is hidden at night and shown by day.
     */
    private void changeReadMode(boolean isNightMode) {
        if (isNightMode) {
            layoutRoot.setBackgroundColor(getResources().getColor(R.color.night_root_bg));
            layoutTop.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            layoutWeeks.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            tvSignExplain.setTextColor(getResources().getColor(R.color.night_list_article_title));
            findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            layoutRoot.setBackgroundColor(getResources().getColor(R.color.day_root_bg));
            layoutTop.setBackgroundColor(getResources().getColor(R.color.day_layout_bg));
            layoutWeeks.setBackgroundColor(getResources().getColor(R.color.day_layout_bg));
            tvSignExplain.setTextColor(getResources().getColor(R.color.text_333333));
            findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the sign-in response by parsing the body as JSON and acting on its code. 1000 is a
     * new sign-in, 2030 is treated as already signed, and any other code is reported as a network
     * error.
     */
    class SignIn extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String source = new String(responseBody);
            try {
                JSONObject json = new JSONObject(source);
                int code = json.optInt("code");
                if (code == 1000) {
                    int lastSign = json.optInt("last_sign");
                    int signKeep = json.optInt("sign_keep");
                    int pumpkin_add = json.optInt("pumpkin_add");
                    int pumpkinPoint = json.optInt("pumpkin_point");
                    // The server's reward, total, streak and last sign time replace the stored
                    // values, and initViews reads them the next time the page opens.
                    GlobalSettings.putInteger(SignDetailsActivity.this, "key_sign_in", pumpkin_add);
                    GlobalSettings.putInteger(SignDetailsActivity.this, "key_all_point", pumpkinPoint);
                    GlobalSettings.putInteger(SignDetailsActivity.this, "key_sign_keep", signKeep);
                    GlobalSettings.putInteger(SignDetailsActivity.this, "key_last_sign", lastSign);
                    // Today's tally accumulates: a stored 3 plus a pumpkin_add of 2 stores 5.
                    int todayPoint = GlobalSettings.getInteger(SignDetailsActivity.this, "key_today_point");
                    GlobalSettings.putInteger(SignDetailsActivity.this, "key_today_point", todayPoint + pumpkin_add);

                    ToastUtils.makePumpkinToast("连续签到南瓜", "+" + pumpkin_add, SignDetailsActivity.this);
                    tvSignStatus.setText("已签到");
                    tvSignStatus.setTextColor(Color.parseColor("#ffffff"));
                    tvSignStatus.setBackgroundResource(R.drawable.shape_yellow_btn);
                    tvAllPoint.setText("" + GlobalSettings.getInteger(SignDetailsActivity.this, "key_all_point"));
                    tvSignExplain.setText("累计签到" + signKeep + "天了，你今天已领取到该任务奖励的" + pumpkin_add + "个南瓜啦");

                    //重绘
                    continueSignDay = signKeep;
                    // The rows are emptied before drawTable, which only appends. drawTable then
                    // works from the new streak and folds it again if it is 28 or more.
                    week1.removeAllViews();
                    week2.removeAllViews();
                    week3.removeAllViews();
                    week4.removeAllViews();
                    drawTable();
                    // Both handled codes set key_refresh_point to true in the settings, written
                    // through the application context.
                    GlobalSettings.putBoolean(getApplicationContext(), "key_refresh_point", true);
                } else if (code == 2030) {
                    ToastUtils.makeShortText("你已签到", SignDetailsActivity.this);
                    tvSignStatus.setText("已签到");
                    tvSignStatus.setTextColor(Color.parseColor("#ffffff"));
                    tvSignStatus.setBackgroundResource(R.drawable.shape_yellow_btn);
                    int sign_in = GlobalSettings.getInteger(SignDetailsActivity.this, "key_sign_in");
                    if (sign_in == 0) {
                        sign_in = getSignPoint();
                    }
                    int signKeep = GlobalSettings.getInteger(SignDetailsActivity.this, "key_sign_keep");
                    tvSignExplain.setText("累计签到" + signKeep + "天了，你今天已领取到该任务奖励的" + sign_in + "个南瓜啦");
                    GlobalSettings.putBoolean(getApplicationContext(), "key_refresh_point", true);
                } else {
                    ToastUtils.makeShortText("网络异常", SignDetailsActivity.this);
                    // Clearing the flag lets the next tap send a new request.
                    signed = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A transport or HTTP failure shows the same message as an unknown code and clears signed,
         * so another tap retries.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            ToastUtils.makeShortText("网络异常", SignDetailsActivity.this);
            signed = false;
        }
    }
}
