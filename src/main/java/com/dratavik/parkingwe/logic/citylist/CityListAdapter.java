/*
 * Binds city rows into recycled row views. Each row always shows the city's name. The letter
 * heading is shown only on the first row of each initial and only outside search mode. The heading
 * is decided by comparing the row's sort-key initial with the previous row's initial.
 */
package com.dratavik.parkingwe.logic.citylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.util.ViewFinder;

import java.util.List;

/**
 * Shows each city by name; the first city of each initial letter also shows the letter above
 * it.
 */
public class CityListAdapter extends CityAdapterBase {

    private int resource;

    public CityListAdapter(Context context, int resource, List<CityItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        // A recycled view keeps its old text and visibility, so both the heading and the name are
        // reset on every call.
        TextView letterView = ViewFinder.findViewCached(convertView, R.id.city_item_letter);
        TextView nameView = ViewFinder.findViewCached(convertView, R.id.city_item_name);
        CityItem item = getItem(position);
        String letter = initial(item);
        // Depends on the items being in sort-key order. For example, with "an hui" followed by
        // "bei jing", the "bei jing" row differs from its predecessor and so shows "B".
        boolean firstOfLetter = position == 0 || !initial(getItem(position - 1)).equals(letter);
        letterView.setText(letter);
        // GONE rather than INVISIBLE, so hidden headings leave no blank gap in the row.
        letterView.setVisibility(!searchMode && firstOfLetter ? View.VISIBLE : View.GONE);
        nameView.setText(item.getName());
        return convertView;
    }

    /**
     * The first character of the sort key, upper-cased; the sort key must not be empty.
     */
    private static String initial(CityItem item) {
        return item.getNameSort().substring(0, 1).toUpperCase();
    }
}
