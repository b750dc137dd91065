/*
 * Shows search history newest first: position i reads element size - 1 - i, so position 0 is the
 * last entry added. A row is filled only when the entry's name and city are non-null. An empty
 * city hides the city line; otherwise city and area are joined, or city alone when area is null.
 */
package com.dratavik.parkingwe.module.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.SearchHistoryBean;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter {
    Context context;
    /**
     * These fields hold only the views of the most recent row built by getView.
     */
    TextView nameView;
    TextView cityView;

    ArrayList<SearchHistoryBean> history;

    public SearchHistoryAdapter(Context context, ArrayList<SearchHistoryBean> history) {
        this.context = context;
        this.history = history;
    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns no item; callers map the position to the list themselves.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Inflates a new row on every call, without reusing the recycled view or attaching to a
        // parent.
        view = LayoutInflater.from(context).inflate(R.layout.adapter_search_history, null);
        nameView = (TextView) view.findViewById(R.id.history_content);
        cityView = (TextView) view.findViewById(R.id.history_content_city);
        // For example, with 3 entries, i = 0 reads index 2 and i = 2 reads index 0.
        if (history != null && history.get(history.size() - 1 - i).getName() != null && history.get(history.size() - 1 - i).getCity() != null) {
            nameView.setText(history.get(history.size() - 1 - i).getName());
            if (history.get(history.size() - 1 - i).getCity().equals("")) {
                cityView.setVisibility(View.GONE);
            } else {
                if (history.get(history.size() - 1 - i).getArea() != null) {
                    cityView.setText(history.get(history.size() - 1 - i).getCity() + history.get(history.size() - 1 - i).getArea());
                } else {
                    cityView.setText(history.get(history.size() - 1 - i).getCity());
                }
            }
        }

        return view;

    }

}
