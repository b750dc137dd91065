/*
 * Adapts a fixed String array to a list of single-text rows, using the array index as the item id.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratavik.parkingwe.R;

public class StringArrayAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so changes to the array's elements appear on the next redraw.
     */
    private String[] items;

    public StringArrayAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(int position) {
        return items[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated with a null parent, so the row gets default layout params from the list
            // instead of the root element's XML layout attributes.
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_util_list_item, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.dialog_text);
        title.setText(items[position]);
        return convertView;
    }
}
