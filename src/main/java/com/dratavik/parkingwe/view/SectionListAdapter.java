package com.dratavik.parkingwe.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * ListView adapter made of sections (groups), each a header row followed by its child rows.
 * Subclasses give the number of groups in getChildTypeCount and the rows of each group in
 * getChildrenCount. A group with no rows still has its header row.
 */
public abstract class SectionListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CHILD = 1;

    /** Number of groups. */
    public abstract int getChildTypeCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);

    public abstract Object getChild(int groupPosition, int childPosition);

    public abstract long getChildId(int groupPosition, int childPosition);

    public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int group = 0; group < getChildTypeCount(); group++) {
            count += 1 + getChildrenCount(group);
        }
        return count;
    }

    /** The group a list row belongs to, its header row included. */
    public int getGroupForPosition(int position) {
        int start = 0;
        for (int group = 0; group < getChildTypeCount(); group++) {
            int end = start + 1 + getChildrenCount(group);
            if (position < end) {
                return group;
            }
            start = end;
        }
        return -1;
    }

    /** The child index of a list row within its group, or -1 for a header row. */
    public int getChildForPosition(int position) {
        int start = 0;
        for (int group = 0; group < getChildTypeCount(); group++) {
            int end = start + 1 + getChildrenCount(group);
            if (position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    public boolean isGroupHeader(int position) {
        return getChildForPosition(position) == -1;
    }

    @Override
    public Object getItem(int position) {
        int child = getChildForPosition(position);
        return child == -1 ? null : getChild(getGroupForPosition(position), child);
    }

    @Override
    public long getItemId(int position) {
        int child = getChildForPosition(position);
        return child == -1 ? 0 : getChildId(getGroupForPosition(position), child);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isGroupHeader(position) ? TYPE_HEADER : TYPE_CHILD;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isGroupHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int group = getGroupForPosition(position);
        int child = getChildForPosition(position);
        return child == -1 ? getGroupView(group, convertView, parent)
                : getChildView(group, child, convertView, parent);
    }
}
