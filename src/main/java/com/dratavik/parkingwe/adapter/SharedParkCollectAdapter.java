/*
 * Shows the user's saved shared parking spaces with a photo, name, indoor or outdoor type,
 * address, date rule, time period and monthly price. Each row has a cancel button that passes the
 * space's shared id to a CollectCancelListener, and a row tap that opens ShareParkDetailActivity
 * for that id. The image loader is fetched once from BitmapCache in the constructor and reused for
 * every row.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.ShareParkDetailActivity;
import com.dratavik.parkingwe.bean.SharedParkingFavoriteRecord;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

/**
 * 停车分享页面  我的收藏页面
 */
public class SharedParkCollectAdapter extends GenericListAdapter<SharedParkingFavoriteRecord> {

    private Context context;
    private CollectCancelListener listener;
    private BitmapUtils imageLoader;

    public SharedParkCollectAdapter(Context context, List<SharedParkingFavoriteRecord> sharedParkingFavoriteRecords, CollectCancelListener listener) {
        super(context, sharedParkingFavoriteRecords, R.layout.adapter_share_park_mycollect);
        this.context = context;
        this.listener = listener;


        imageLoader = BitmapCache.getInstance(this.context).getBitmapUtils();
    }

    @Override
    public void bindItem(CommonViewHolder holder, final SharedParkingFavoriteRecord sharedParkingFavoriteRecord, int position) {
        imageLoader.display(holder.findView(R.id.my_collect_image), sharedParkingFavoriteRecord.getDetailImageUrlOne());
        holder.setTextString(R.id.my_collect_name, sharedParkingFavoriteRecord.getPlaceInfoName());
        // Only "1" is shown as indoor, and every other value shows as outdoor. The space type must
        // not be null, since equals is called on it.
        holder.setTextString(R.id.my_collect_space, sharedParkingFavoriteRecord.getSpaceType().equals("1") ? "室内" : "室外");
        holder.setTextString(R.id.my_collect_address, sharedParkingFavoriteRecord.getPlaceInfoAddress());
        // Date type "0" gives all dates, "1" weekdays only and "2" holidays only. Any other value
        // gives an empty string, and a null value throws.
        holder.setTextString(R.id.my_collect_date, sharedParkingFavoriteRecord.getSharedDateType().equals("0") ? "全部日期" :
                sharedParkingFavoriteRecord.getSharedDateType().equals("1") ? "仅工作日" :
                        sharedParkingFavoriteRecord.getSharedDateType().equals("2") ? "仅节假日" : "");
        holder.setTextString(R.id.my_collect_time, sharedParkingFavoriteRecord.getSharedTimePeriod());
        // For example, a price of 300 shows as "￥300/月".
        holder.setTextString(R.id.my_collect_price, "￥" + sharedParkingFavoriteRecord.getPrice() + "/月");

        holder.findView(R.id.my_collect_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is passed, and this adapter does not remove the row itself.
                listener.onCancel(sharedParkingFavoriteRecord.getSharedId());
            }
        });

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareParkDetailActivity.class);
                // The id is sent as a string through toString, so a null shared id throws when the
                // row is tapped.
                intent.putExtra("SharedId", sharedParkingFavoriteRecord.getSharedId().toString());
                context.startActivity(intent);
            }
        });
    }

    public interface CollectCancelListener {
        void onCancel(Integer sharedId);
    }
}
