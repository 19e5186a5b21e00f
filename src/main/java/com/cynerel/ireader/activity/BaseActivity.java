/*
 * Runs three abstract hooks from onCreate in a fixed order, so initViews can rely on the layout
 * being set and initData can rely on the views being found. Subclasses also get a view lookup
 * shortcut, the shared database helper and title-bar hiding.
 */
package com.cynerel.ireader.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cynerel.ireader.R;
import com.cynerel.ireader.dao.DBHelper;

/**
 * Base of every screen: onCreate sets the content view, then looks up the views, then loads data.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityContentView();
        initViews();
        initData();
    }

    protected abstract void setActivityContentView();

    protected abstract void initViews();

    protected abstract void initData();

    public View getView(int id) {
        return findViewById(id);
    }

    public DBHelper getHelper() {
        return DBHelper.getHelper(this);
    }

    /**
     * Hides the title bar and its line when the layout has one.
     */
    public void setTitleBarGone() {
        View titleBar = findViewById(R.id.titlebar_layout);
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
            // Only reached when the title bar exists, so any layout with a title bar must also
            // contain R.id.line.
            findViewById(R.id.line).setVisibility(View.GONE);
        }
    }
}
