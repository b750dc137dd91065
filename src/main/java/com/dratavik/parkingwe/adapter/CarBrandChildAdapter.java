/*
 * Binds car-brand child rows through GenericListAdapter, drawing each row either as a section
 * title or as a plain brand name, chosen by the item's title flag.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.CarBrandChildAdapterBean;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

public class CarBrandChildAdapter extends GenericListAdapter<CarBrandChildAdapterBean> {

    public CarBrandChildAdapter(Context context, List<CarBrandChildAdapterBean> data, int objectLayoutID) {
        super(context, data, objectLayoutID);
    }

    @Override
    public void bindItem(CommonViewHolder viewHolder, CarBrandChildAdapterBean item, int position) {
        // A null item changes nothing, so the recycled holder keeps whatever its previous binding
        // showed.
        if (item != null) {
            // Title rows also hide the divider line. In either branch exactly one of the two text
            // views is visible, and it carries the item name.
            if (item.getTitle()) {
                viewHolder.setVisible(R.id.car_brand_child_title, true);
                viewHolder.setVisible(R.id.car_brand_child_name, false);
                viewHolder.setVisible(R.id.child_line,false);
                viewHolder.setTextString(R.id.car_brand_child_title, item.getName());
            } else {
                viewHolder.setVisible(R.id.car_brand_child_title, false);
                viewHolder.setVisible(R.id.car_brand_child_name, true);
                viewHolder.setVisible(R.id.child_line, true);
                viewHolder.setTextString(R.id.car_brand_child_name, item.getName());
            }
        }
    }
}
