/*
 * Expandable side-menu adapter over group items and a parallel list of child category lists. It
 * changes no expansion itself; each row view only forwards taps as positions to one of three
 * listener interfaces. The arrow image is drawn from a boolean array that the caller updates.
 * Group and child ids are their positions and are not reported as stable.
 */
package com.cynerel.ireader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.model.Category;
import com.cynerel.ireader.model.GroupItem;

import java.util.List;

/**
 * 侧滑菜单分类. The group text opens the group, the arrow toggles it and a child row opens the
 * child; each goes to its listener. The expand flags are kept by the caller through
 * get/setExpandStateAtPosition.
 */
public class SlidingMenuExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<GroupItem> groups;
    /**
     * Parallel to groups: children.get(i) holds the categories under group i, so it needs at least
     * one entry per group.
     */
    private List<List<Category>> children;
    /**
     * Sized from groups in the constructor and all false at first, so every arrow starts pointing
     * down; an index at or past that size throws.
     */
    private boolean[] expandStates;
    private OnGroupClickListener onGroupClickListener;
    private OnGroupExpandListener onGroupExpandListener;
    private OnChildItemClickListener onChildItemClickListener;

    public SlidingMenuExpandAdapter(Context context, ExpandableListView listView, List<GroupItem> groups,
            List<List<Category>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.expandStates = new boolean[groups.size()];
    }

    public boolean getExpandStateAtPosition(int groupPosition) {
        return expandStates[groupPosition];
    }

    /**
     * Only records the flag; the arrow redraws when the list next calls getGroupView, for example
     * after notifyDataSetChanged.
     */
    public void setExpandStateAtPosition(int groupPosition, boolean expanded) {
        expandStates[groupPosition] = expanded;
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        onGroupClickListener = listener;
    }

    public void setOnGroupExpandListener(OnGroupExpandListener listener) {
        onGroupExpandListener = listener;
    }

    public void setOnChildClickListener(OnChildItemClickListener listener) {
        onChildItemClickListener = listener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_layout, parent, false);
        }
        GroupItem group = groups.get(groupPosition);
        ((ImageView) convertView.findViewById(R.id.iv_group)).setImageResource(group.getDrawableId());
        ((TextView) convertView.findViewById(R.id.tv_group_text)).setText(group.getText());
        ImageView expand = (ImageView) convertView.findViewById(R.id.iv_expand);
        // The arrow follows the stored flag, not isExpanded, so it shows what the caller last set
        // even if the list's own state differs.
        expand.setImageResource(expandStates[groupPosition] ? android.R.drawable.arrow_up_float
                : android.R.drawable.arrow_down_float);
        // Listeners are reattached on every bind, so a recycled row reports its current
        // groupPosition. The expand listener must be set before the arrow is tapped.
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGroupExpandListener.onGroupExpand(groupPosition);
            }
        });
        // The group_layout area reports to onGroupClickListener, which must likewise be set before
        // the first tap.
        convertView.findViewById(R.id.group_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGroupClickListener.onGroupClick(groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_item_layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_item_text))
                .setText(children.get(groupPosition).get(childPosition).getTitle());
        // The whole child row is clickable and passes both indices; for example, the third
        // category of the second group arrives as (1, 2).
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildItemClickListener.onChildItemClick(groupPosition, childPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows take selection and clicks.
        return true;
    }

    public interface OnGroupClickListener {
        void onGroupClick(int groupPosition);
    }

    public interface OnGroupExpandListener {
        void onGroupExpand(int groupPosition);
    }

    public interface OnChildItemClickListener {
        void onChildItemClick(int groupPosition, int childPosition);
    }
}
