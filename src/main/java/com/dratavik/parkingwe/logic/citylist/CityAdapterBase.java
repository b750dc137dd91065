package com.dratavik.parkingwe.logic.citylist;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * City list adapter. In search mode the rows show no letter headings, since the filtered rows
 * are not grouped by letter.
 */
public abstract class CityAdapterBase extends ArrayAdapter<CityItem> {

    protected boolean searchMode = false;

    public CityAdapterBase(Context context, int resource, List<CityItem> items) {
        super(context, resource, items);
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        notifyDataSetChanged();
    }
}
