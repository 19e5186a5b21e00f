/*
 * A WebView that stays GONE until ad configs arrive. setAdConfigs stores the list, stretches the
 * view to full width with wrapped height, and hands the first config and the calling activity to
 * AdActionUtil to display.
 */
package com.cynerel.ireader.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cynerel.ireader.model.AdConfig;
import com.cynerel.ireader.util.AdActionUtil;

import java.util.List;
import java.util.Timer;

public class ADView extends WebView{
	private List<AdConfig> mAdConfigs;
	private int index=0;
	public Timer timer ;
	public ADView(Context context) {
		super(context);
		init();
	}
	
    public ADView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }
    public ADView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
		init();
	}
	/**
	 * Uses a single-column layout and allows network images. Turns off scrollbars and the fading
	 * edge and makes the view unfocusable, so it never takes key focus.
	 */
	private void init() {
		WebSettings webSettings = getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setBlockNetworkImage(false);
		setScrollbarFadingEnabled(true);
		setFadingEdgeLength(0);
		setFocusable(false);
		setVisibility(View.GONE);
	}

  public List<AdConfig> getAdConfigs() {
		return mAdConfigs;
	}


	public void setAdConfigs(List<AdConfig> mAdConfigs, Activity activity) {
		this.mAdConfigs = mAdConfigs;
		  ViewGroup.LayoutParams mParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		  setLayoutParams(mParams);
		  // Only the first config is used here. An empty list throws IndexOutOfBoundsException and
		  // a null list throws NullPointerException.
		  AdConfig mAdConfig=getAdConfigs().get(0);
		  AdActionUtil.showAdvertisement(activity, this, mAdConfig);
	}


@Override
    public void destroy() {
    	super.destroy();
    }
}
