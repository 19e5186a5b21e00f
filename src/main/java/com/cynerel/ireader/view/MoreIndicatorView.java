/*
 * A popup panel for editing which indicators are shown. The upper draggable grid lists the current
 * ones and the lower grid lists those that can be added. Both lists are read from GlobalSettings
 * as strings and parsed by Utils.getIndicators. Tapping a lower item moves it up, and deleting an
 * upper item hands it to the lower adapter. A long press turns on delete mode through showDelete,
 * the arrow area dismisses the popup, and changeReadMode recolours the panel and both adapters.
 */
package com.cynerel.ireader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.AddMoreIndicatorAdapter;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.model.Indicator;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.view.adapter.DragAdapter;

import java.util.List;

public class MoreIndicatorView extends PopupWindow implements View.OnClickListener{
	
	private View mMenuView;
	private RelativeLayout arrowLayout,topLayout;
	private LinearLayout rootLayout,layoutAddmore;
	private ImageView arrow;
	private com.cynerel.ireader.view.DragGridView exsitItemGridView;
	private com.cynerel.ireader.view.adapter.DragAdapter exsitAdapter;
	private GridView addMoreItemGridView;
	private com.cynerel.ireader.adapter.AddMoreIndicatorAdapter addMoreAdapter;
	private Context context;
	private TextView tv1,tv2;
	
	public DragAdapter getDragAdapter(){
		return exsitAdapter;
	}
	
	public AddMoreIndicatorAdapter getAddMoreIndicatorAdapter(){
		return addMoreAdapter;
	}
	
	/**
	 * Suppressed for the deprecated no-argument BitmapDrawable used as background. That
	 * background, together with setFocusable(true), is what lets an outside touch or the back key
	 * dismiss the popup.
	 */
	@SuppressWarnings("deprecation")
	public MoreIndicatorView(Activity context) {
		super(context);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the layout's root params are dropped and the popup's own
		// width and height set below apply.
		mMenuView = inflater.inflate(R.layout.more_indicator_layout, null);
		
		tv1=(TextView) mMenuView.findViewById(R.id.tv1);
		tv2=(TextView) mMenuView.findViewById(R.id.tv2);
		
		layoutAddmore=(LinearLayout) mMenuView.findViewById(R.id.layout_addmore);
		rootLayout=(LinearLayout) mMenuView.findViewById(R.id.layout_root);
		topLayout=(RelativeLayout) mMenuView.findViewById(R.id.layout_top);
		arrowLayout=(RelativeLayout) mMenuView.findViewById(R.id.layout_arrow_up);
		arrowLayout.setOnClickListener(this);
		arrow=(ImageView) mMenuView.findViewById(R.id.arrow_up);
		
		initGridView();
		
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体的动画效果
		this.setAnimationStyle(R.style.moreIndicatorPopupAnimation);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());
		this.update();
	}

	private void initGridView() {
		exsitItemGridView = (DragGridView) mMenuView
				.findViewById(R.id.exsit_gridview);
		addMoreItemGridView = (GridView) mMenuView
				.findViewById(R.id.addmore_gridview);
		String defaultsString = GlobalSettings.getString(context,
				"key_default_indicators");
		//去掉不能编辑的固定栏目
		List<Indicator> defaultsList=Utils.getIndicators(defaultsString);
		// Only the first fixed indicator is removed. The break is required because removing during
		// a for-each would throw ConcurrentModificationException on the next step.
		for(Indicator indicator:defaultsList){
			if(indicator.isFixed()){
				defaultsList.remove(indicator);
				break;
			}
		}
		String moreString = GlobalSettings.getString(context,
				"key_more_indicators");
		List<Indicator> moreList = Utils.getIndicators(moreString);
		exsitAdapter = new com.cynerel.ireader.view.adapter.DragAdapter(exsitItemGridView,
				context, defaultsList);
		addMoreAdapter = new AddMoreIndicatorAdapter(context, moreList);

		exsitItemGridView.setAdapter(exsitAdapter);
		addMoreItemGridView.setAdapter(addMoreAdapter);
		
		// A long press on any item turns on delete mode. Returning false leaves the event
		// unconsumed.
		exsitItemGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDelete();
				return false;
			}
		});
		
		exsitItemGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		// Only adds the deleted indicator to the lower grid; the upper list is not changed here.
		exsitAdapter.setOnDeleteClickListener(new com.cynerel.ireader.view.adapter.DragAdapter.OnDeleteClickListener() {
			
			@Override
			public void onDeleteClick(Indicator indicator) {
				addMoreAdapter.addData(indicator);
			}
		});
		addMoreItemGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read before removeData(position) so that the position still points
				// at it. It is added to the upper grid first, then dropped from the lower one.
				Indicator indicator = (Indicator) parent
						.getItemAtPosition(position);
				exsitAdapter.addData(indicator);
				addMoreAdapter.removeData(position);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_arrow_up:
			dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 * showDelete and hideDelete change the delete marks and the delay given to setDragResponseMS
	 * together (10 versus 600), so delete mode and drag response stay paired.
	 */
	public void showDelete(){
		exsitAdapter.setIsShowDelete(true);
		exsitItemGridView
				.setDragResponseMS(10);
	}
	
	public void hideDelete(){
		exsitAdapter.setIsShowDelete(false);
		exsitItemGridView
				.setDragResponseMS(600);
	}
	
	/**
	 * Recolours each panel part and then forwards the mode to both adapters so their cells match.
	 * In day mode the lower area uses a different colour from the root.
	 */
	public void changeReadMode(boolean isNightMode){
		if(isNightMode){
			rootLayout.setBackgroundColor(context.getResources().getColor(R.color.night_more_indicator_bg));
			layoutAddmore.setBackgroundColor(context.getResources().getColor(R.color.night_more_indicator_bg));
			tv1.setTextColor(context.getResources().getColor(R.color.white));
			tv2.setTextColor(context.getResources().getColor(R.color.white));
			arrow.setImageResource(R.mipmap.ic_login_cancle_on_night);
		}else{
			rootLayout.setBackgroundColor(context.getResources().getColor(R.color.day_more_indicator_bg));
			layoutAddmore.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
			tv1.setTextColor(context.getResources().getColor(R.color.black));
			tv2.setTextColor(context.getResources().getColor(R.color.black));
			arrow.setImageResource(R.mipmap.ic_login_cancle_on);
		}
		addMoreAdapter.changeReadMode(isNightMode);
		exsitAdapter.changeReadMode(isNightMode);
	}
}
