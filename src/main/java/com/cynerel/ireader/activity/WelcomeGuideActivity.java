/*
 * Pages through four guide layouts that are all inflated up front in onCreate; the pager adapter
 * only adds and removes those same views. The enter button writes a preference key tied to the app
 * version and opens the home screen. It then finishes this activity, so pressing back does not
 * return to the guide.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynerel.ireader.R;
import com.cynerel.ireader.util.SpUtils;
import com.cynerel.ireader.util.Utils;

/**
 * First-run guide of each app version: a few pages, and a button that records that the guide was
 * seen (the flag SplashActivity reads) and opens the home screen.
 */
public class WelcomeGuideActivity extends Activity {

    private final int[] mLayouts = {R.layout.guid_view1, R.layout.guid_view2, R.layout.guid_view3,
            R.layout.guid_view4};
    /**
     * Index-aligned with mLayouts; each page is inflated once, so the same View object is added
     * again when the pager brings a page back.
     */
    private final View[] mPages = new View[mLayouts.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        for (int i = 0; i < mLayouts.length; i++) {
            mPages[i] = LayoutInflater.from(this).inflate(mLayouts[i], null);
        }
        findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key joins first_open with the version code; for example, version code 12
                // gives first_open12. A new version code therefore yields a key that is not yet
                // set.
                SpUtils.putBoolean(WelcomeGuideActivity.this,
                        "first_open" + Utils.getAppVersionCode(WelcomeGuideActivity.this), true);
                startActivity(new Intent(WelcomeGuideActivity.this, HomeActivity.class));
                finish();
            }
        });
        ((ViewPager) findViewById(R.id.vp_guide)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mPages[position]);
                return mPages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
