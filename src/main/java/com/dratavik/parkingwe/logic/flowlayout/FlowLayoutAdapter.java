/*
 * Abstract adapter for a flow layout. It holds the item list, answers count and item lookups by
 * position, and keeps a set of selected positions that package code reads and changes in place.
 * Subclasses supply each item's view and may report items as pre-selected.
 */
package com.dratavik.parkingwe.logic.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public abstract class FlowLayoutAdapter<T> {
    private HashSet<Integer> selectedPositions = new HashSet<>();

    private List<T> items;

    public FlowLayoutAdapter(T[] items) {

        this.items = new ArrayList<>(Arrays.asList(items));
    }

    public FlowLayoutAdapter(List<T> items) {

        this.items = items;
    }

    interface ChangeListener {

    }

    void setChangeListener(ChangeListener listener) {

    }

    public abstract View getView(FlowLayout parent, int position, T item);

    public boolean isPreSelected(int position, T item) {
        return false;
    }

    public int getCount() {

        // A null list counts as zero items.
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {

        return items.get(position);
    }

    HashSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }
}
