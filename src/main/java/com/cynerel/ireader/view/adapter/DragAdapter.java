/*
 * Backs a draggable grid of indicator tiles. It binds each Indicator's title, hides the tile at
 * the position set by setHideItem, and shows per-tile delete buttons while delete mode is on.
 * reorderItems moves an item within the same list the grid displays. Deletions remove the item,
 * clear the grid's drag image and notify an optional listener.
 */
package com.cynerel.ireader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.model.Indicator;
import com.cynerel.ireader.view.DragGridView;

import java.util.Collections;
import java.util.List;

public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {
	/** 是否显示删除按钮 */
	private boolean isShowDelete;
	private LayoutInflater mInflater;
	private List<Indicator> list;
	/** 隐藏的item位置 */
	private int mHidePosition = -1;

	private DragGridView mDragGridView;
	Context context;
	private boolean isNightMode;

	public DragAdapter(DragGridView dragGridView, Context context,
			List<Indicator> list) {
		this.mDragGridView = dragGridView;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setIsShowDelete(boolean isShow) {
		this.isShowDelete = isShow;
		notifyDataSetChanged();
	}

	public void changeReadMode(boolean isNightMode) {
		this.isNightMode = isNightMode;
		notifyDataSetChanged();
	}

	/**
	 * Returns the backing list itself, so changes the caller makes appear only after a refresh.
	 */
	public List<Indicator> getList() {
		return list;
	}
	
	public void addData(Indicator mIndicator) {
		list.add(mIndicator);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when items move.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		/** 用于加载每格的layout */
		View view = mInflater.inflate(R.layout.drag_grid_item, null);
		// 设置各格的内容
		TextView mTag = (TextView) view.findViewById(R.id.drag_item_tv);
		Button deletebtn = (Button) view.findViewById(R.id.drag_item_delete);
		mTag.setText(list.get(position).getTitle());

		// A fresh view is inflated on every call, so only the hidden position needs its visibility
		// set and no recycled state carries over.
		if (position == mHidePosition) {
			view.setVisibility(android.view.View.INVISIBLE);
		}

		// Fixed indicators never get a delete button.
		deletebtn
				.setVisibility(isShowDelete && !list.get(position).isFixed() ? View.VISIBLE
						: View.GONE);

		deletebtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The listener is told before removal so it still receives the indicator;
						// the position is the one captured when this view was bound.
						if (deleteListener != null) {
							deleteListener.onDeleteClick(list.get(position));
						}
						
						mDragGridView.removeDragImage();
						list.remove(position);
						notifyDataSetChanged();
					}
				});

		if (isNightMode) {
			mTag.setBackgroundResource(R.mipmap.btn_menu_night);
			mTag.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			mTag.setBackgroundResource(R.mipmap.btn_menu);
			mTag.setTextColor(context.getResources().getColor(R.color.text_5c5c5c));
		}
		return view;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// Shifts the item by adjacent swaps, moving each item in between by one step; for example,
		// [A,B,C,D] moved from 0 to 2 becomes [B,C,A,D]. No refresh is sent here; setHideItem does
		// that.
		Indicator temp = list.get(oldPosition);
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(list, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(list, i, i - 1);
			}
		}
		list.set(newPosition, temp);
	}

	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}
	
	OnDeleteClickListener deleteListener;

	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		deleteListener = listener;
	}

	public interface OnDeleteClickListener {
		void onDeleteClick(Indicator mIndicator);
	}
}
