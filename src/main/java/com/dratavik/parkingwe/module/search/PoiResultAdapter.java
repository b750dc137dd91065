/*
 * Renders AMap POI search results, one row per PoiItem. The first occurrence of the current
 * keyword in each title is shown in the orange_light color, and a city-plus-district line is
 * hidden when empty. The adapter keeps the list reference it is given, so the owner can refill
 * that list and then call notifyDataSetChanged.
 */
package com.dratavik.parkingwe.module.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.util.ViewFinder;

import java.util.ArrayList;

public class PoiResultAdapter extends BaseAdapter {
    private Context context = null;
    private ArrayList<PoiItem> pois = null;
    private String keyword = "";

    /**
     * keyword must be non-null, since toString is called on it at once.
     */
    public PoiResultAdapter(Context context, ArrayList<PoiItem> pois, CharSequence keyword) {
        super();
        this.pois = pois;
        this.context = context;
        this.keyword = keyword.toString();
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; callers work from row positions, as SearchResultFragment does when it
        // forwards a tap.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a row only when no recycled view is offered, and reuses the one passed in
        // otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_search_page_item, parent, false);
        }

        TextView txtName = (TextView) ViewFinder.findViewCached(convertView,
                R.id.search_page_layout_listview_item_result);
        TextView txtCity = (TextView) ViewFinder.findViewCached(convertView,R.id.search_page_layout_listview_item_result_city);
        // Only the first match is colored. For example, title "City Plaza" with keyword "Plaza"
        // gets the span from 5 to 10. An empty keyword matches at 0 and gives a zero-length span,
        // so nothing is colored.
        if (getTitle(position).indexOf(keyword) >= 0) {
            SpannableStringBuilder style = new SpannableStringBuilder(getTitle(position));
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_light)), getTitle(position).indexOf(keyword), getTitle(position).indexOf(keyword) + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtName.setText(style);
        } else {
            txtName.setText(getTitle(position));
        }

        // City and district names are joined with no separator, for example "深圳市" + "南山区" gives
        // "深圳市南山区". The line is hidden only when the joined text is empty.
        if (!"".equals(getCityAndArea(position))) {
            txtCity.setText(getCityAndArea(position));
            txtCity.setVisibility(View.VISIBLE);
        } else {
            txtCity.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Positions past the end of the list give an empty string instead of throwing; getCityAndArea
     * does the same.
     */
    private String getTitle(int position) {
        if (pois.size() > position) {
            return pois.get(position).getTitle();
        }
        return "";
    }

    private String getCityAndArea(int position) {
        if (pois.size() > position) {
            return pois.get(position).getCityName() + pois.get(position).getAdName();
        }
        return "";
    }

    /**
     * Does not redraw; SearchResultFragment.setKeyword calls notifyDataSetChanged after this.
     */
    public void setKeyword(CharSequence keyword) {
        this.keyword = keyword.toString();
    }
}
