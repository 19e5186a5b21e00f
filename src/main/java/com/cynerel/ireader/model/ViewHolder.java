/*
 * Holds one list item's title, source, counts, date and image views for other code to fill.
 */
package com.cynerel.ireader.model;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public TextView itemTitle;
	public TextView itemSource;
	public TextView itemShareCount;
	public TextView itemCommentCount;
	public TextView itemDate;
	public ImageView itemMediaType;
	public ImageView itemHead;
}
