/*
 * Shows the shared parking spaces on offer with a photo, name, indoor or outdoor type, address,
 * date rule, time period and monthly price. A tap on a row opens ShareParkDetailActivity with that
 * space's shared id as a string. The image loader comes from BitmapCache once, in the constructor.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.ShareParkDetailActivity;
import com.dratavik.parkingwe.bean.SharedParkingSpace;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

/**
 * 停车分享页面
 */
public class SharedParkListAdapter extends GenericListAdapter<SharedParkingSpace> {

    private Context context;
    private BitmapUtils imageLoader;

    public SharedParkListAdapter(Context context, List<SharedParkingSpace> sharedParkingSpaces) {
        super(context, sharedParkingSpaces, R.layout.adapter_share_park_list);
        this.context = context;

        imageLoader = BitmapCache.getInstance(this.context).getBitmapUtils();
    }

    @Override
    public void bindItem(CommonViewHolder holder, final SharedParkingSpace mSharedParkingSpace, int position) {

        imageLoader.display(holder.findView(R.id.share_park_list_image), mSharedParkingSpace.getDetailImageUrlOne());

        holder.setTextString(R.id.share_park_list_name, mSharedParkingSpace.getPlaceInfoName());
        // "1" shows as indoor and any other value as outdoor. A null type throws, because equals
        // is called on it.
        holder.setTextString(R.id.share_park_list_space, mSharedParkingSpace.getSpaceType().equals("1") ? "室内" : "室外");
        holder.setTextString(R.id.share_park_list_address, mSharedParkingSpace.getPlaceInfoAddress());
        // "0", "1" and "2" map to all dates, weekdays only and holidays only, and any other value
        // leaves the text empty.
        holder.setTextString(R.id.share_park_list_date, mSharedParkingSpace.getSharedDateType().equals("0") ? "全部日期" :
                mSharedParkingSpace.getSharedDateType().equals("1") ? "仅工作日" :
                        mSharedParkingSpace.getSharedDateType().equals("2") ? "仅节假日" : "");
        holder.setTextString(R.id.share_park_list_time, mSharedParkingSpace.getSharedTimePeriod());
        holder.setTextString(R.id.share_park_list_price, "￥" + mSharedParkingSpace.getPrice() + "/月");


        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareParkDetailActivity.class);
                // The detail screen gets the id as text, e.g. 17 becomes "17", and a null id
                // throws here.
                intent.putExtra("SharedId", mSharedParkingSpace.getSharedId().toString());
                context.startActivity(intent);
            }
        });
    }
}
