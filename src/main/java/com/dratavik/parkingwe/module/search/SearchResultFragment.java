/*
 * List page of POI search results. Its adapter shares the pois list owned by the PoiSearchHelper
 * singleton and starts with the activity's current input as the highlight keyword. A row tap
 * forwards the position to the activity's onSearchItemClick with 1, which marks a result-list tap.
 */
package com.dratavik.parkingwe.module.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.SearchActivity;
import com.dratavik.parkingwe.application.PWApplication;

public class SearchResultFragment extends Fragment {
    ListView listView;
    View rootView;

    void initList() {
        listView = (ListView) rootView.findViewById(R.id.search_page_layout_result_listview);
        // Built with the application context over the helper's own list object, so results that
        // the helper refills appear once the adapter is notified.
        adapter = new PoiResultAdapter(
                PWApplication.getInstance(),
                PoiSearchHelper.getInstance(getActivity()).getPois(),
                ((SearchActivity) getActivity()).searchInput.getText().toString());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    public void setKeyword(CharSequence keyword) {
        // Before onCreateView the adapter is null and keyword changes are dropped; the first
        // keyword comes from searchInput when the list is created.
        if (adapter != null) {
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_list, container, false);
        initList();
        return rootView;
    }

    private PoiResultAdapter adapter = null;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((SearchActivity) getActivity()).onSearchItemClick(position, 1);
        }
    };
}
