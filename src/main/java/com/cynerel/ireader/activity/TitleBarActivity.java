/*
 * Builds a shared title bar with left, middle and right slots for activities that extend this
 * class. The slot and color setters go through checkTitleBar, which finds the TitleBar by id on
 * first use and registers this activity as its click listener, so the content view holding
 * titlebar_layout must already be set before any of them is called. The preset builders create
 * text and image views with fixed sizes and colors and pass them to the slot setters. Taps on the
 * bar come back through onClickLeft, onClickMiddle and onClickRight.
 */
package com.cynerel.ireader.activity;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.view.TitleBar;

public abstract class TitleBarActivity extends BaseActivity implements
        TitleBar.OnClickListener{

    /**
     * Stays null until checkTitleBar runs for the first time, and is reused after that.
     */
    private TitleBar mTitleBar;

    private void initTitleBar() {
        // The lookup only works after the layout is inflated, and if titlebar_layout is not in
        // that layout the next line throws a NullPointerException.
        mTitleBar = (TitleBar)this.findViewById(R.id.titlebar_layout);
        // Registering here means each later slot view reports its taps to the three onClick
        // callbacks of this activity.
        mTitleBar.setOnClickListener(this);
    }

    public void setTitleBarBackgroundColor(int bgColor){
        checkTitleBar();
        mTitleBar.setBackgroundColor(bgColor);
    }

    public void setTitleLeft(View a_leftView) {
    	checkTitleBar();
        mTitleBar.setLeft(a_leftView);
    }

    public void setTitleLeft(View a_leftView, int a_width) {
    	checkTitleBar();
        mTitleBar.setLeft(a_leftView, a_width);
    }

    public void setTitleMiddle(View a_middleView) {
    	checkTitleBar();
        mTitleBar.setMiddle(a_middleView);
    }

    public void setTitleMiddle(View a_middleView, int a_width) {
    	checkTitleBar();
        mTitleBar.setMiddle(a_middleView, a_width);
    }

    public void setTitleRight(View a_rightView) {
    	checkTitleBar();
        mTitleBar.setRight(a_rightView);
    }
    
    public void removeRightView(){
    	mTitleBar.removeRight();
    }

    public void setTitleRight(View a_rightView, int a_width) {
    	checkTitleBar();
        mTitleBar.setRight(a_rightView, a_width);
    }
    
    /**
     * Looks up the bar once, so each setter can be called in any order and still reach the same
     * TitleBar instance.
     */
    private void checkTitleBar(){
    	if(mTitleBar == null){
    		initTitleBar();
    	}
    }

    @Override
    public void setTitleBarGone(){
    	checkTitleBar();
    	mTitleBar.setVisibility(View.GONE);
    	// The divider view with id line is hidden together with the bar so no stray rule is left
    	// at the top of the screen.
    	findViewById(R.id.line).setVisibility(View.GONE);
    }
    
    @Override
    public void onClickLeft() {
        // By default a tap on the left slot closes the activity, which suits the back icons the
        // preset builders put there.
        finish();
    }

    @Override
    public void onClickRight() {

    }

    @Override
    public void onClickMiddle() {

    }
    
    /**
     * Fills only the middle slot with a 17sp dark title on a white bar and leaves the left and
     * right slots as they were.
     */
    public void setOnlyTitleBar(String title){
    	TextView textView = new TextView(this);
    	textView.setText(title);
    	textView.setTextColor(getResources().getColor(R.color.text_2f2f2f));
    	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    	
    	setTitleMiddle(textView);
    	setTitleBarBackgroundColor(getResources().getColor(R.color.white));
    }
    
    public void setDefaultTitleBar(String title){
    	// The default style is a white title and white back arrow on the main color background,
    	// applied through setLeftTitleBar.
    	setLeftTitleBar(title, getResources().getColor(R.color.white), R.mipmap.ic_back_white, getResources().getColor(R.color.main_color));
    }
    
    /**
     * titleColor and bgColor are resolved color values, while backImgRes is a drawable resource id
     * passed to setImageResource.
     */
    public void setLeftTitleBar(String title, int titleColor, int backImgRes, int bgColor){
    	TextView textView = new TextView(this);
    	textView.setText(title);
    	textView.setTextColor(titleColor);
    	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    	
    	setTitleMiddle(textView);
    	
    	ImageView backImage = new ImageView(this);
    	backImage.setImageResource(backImgRes);
    	
    	setTitleLeft(backImage);
    	setTitleBarBackgroundColor(bgColor);
    }
    
    /**
     * The right slot gets a 14sp red text, smaller than the 17sp title, and the background is
     * forced to white whatever titleColor is.
     */
    public void setRightTitleBar(String title, int titleColor, String rightText){
    	TextView textView = new TextView(this);
    	textView.setText(title);
    	textView.setTextColor(titleColor);
    	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    	
    	setTitleMiddle(textView);
    	
    	TextView rxtra = new TextView(this);
    	rxtra.setText(rightText);
    	rxtra.setTextColor(getResources().getColor(R.color.text_e93030));
    	rxtra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    	
    	setTitleRight(rxtra);
    	setTitleBarBackgroundColor(Color.WHITE);
    }
    
    /**
     * Fills the three slots in order through their setters, so each slot goes through the same
     * lazy lookup.
     */
    public void setBothTitleBar(View left, View middle, View right){
    	setTitleLeft(left);
    	setTitleMiddle(middle);
    	setTitleRight(right);
    }
    
    /**
     * Builds a dark back icon, a dark 17sp title and a grey 14sp right label, then places them in
     * one call.
     */
    public void setBothTitleBar(String title, String right){
    	ImageView backImage = new ImageView(this);
    	backImage.setImageResource(R.mipmap.ic_nav_back);
    	
    	TextView textView = new TextView(this);
    	textView.setText(title);
    	textView.setTextColor(getResources().getColor(R.color.text_2f2f2f));
    	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    	
    	TextView rxtra = new TextView(this);
    	rxtra.setText(right);
    	rxtra.setTextColor(getResources().getColor(R.color.text_99999));
    	rxtra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    	
    	setBothTitleBar(backImage, textView, rxtra);
    }
    
    public void setBothRightTitleBar(String title, String rightTitle){
    	ImageView backImage = new ImageView(this);
    	backImage.setImageResource(R.mipmap.ic_back_white);
    	
    	TextView textView = new TextView(this);
    	textView.setText(title);
    	textView.setTextColor(getResources().getColor(R.color.white));
    	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    	
    	TextView rxtra = new TextView(this);
    	rxtra.setText(rightTitle);
    	rxtra.setTextColor(getResources().getColor(R.color.white));
    	rxtra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    	
    	// The background is set to the main color to match the white icon and texts.
    	setTitleBarBackgroundColor(getResources().getColor(R.color.main_color));
    	setBothTitleBar(backImage, textView, rxtra);
    }

	/**
	 * Returns null if no method that calls checkTitleBar has run yet.
	 */
	public TitleBar getmTitleBar() {
		return mTitleBar;
	}
	
}
