/*
 * Fills each row of the user's shared parking spaces and forwards refresh, edit and delete taps to
 * a ShareActionListener. Rows with status "0" show a browse count with refresh and edit buttons.
 * Any other status shows the takedown reason in red, and status "1" also shows the my_share_down
 * view.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.SharedParkingSpace;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.util.DateUtils2;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

public class MyShareAdapter extends GenericListAdapter<SharedParkingSpace> {

	private ShareActionListener listener;
    private Context context;
    private BitmapUtils bitmapUtils;

    public MyShareAdapter(Context context, List<SharedParkingSpace> datas, ShareActionListener listener) {
		super(context, datas, R.layout.adapter_share_park_myshare);
        this.context = context;
        this.listener = listener;
        // One BitmapUtils from the BitmapCache instance is reused for every row's image.
        bitmapUtils = BitmapCache.getInstance(this.context).getBitmapUtils();
	}

	@Override
	public void bindItem(CommonViewHolder holder, final SharedParkingSpace item, final int position) {
		 bitmapUtils.display(holder.findView(R.id.my_share_image),item.getDetailImageUrlOne());
		 holder.setTextString(R.id.my_share_name, item.getPlaceInfoName());
		 // Space type "1" shows the indoor label; any other value shows the outdoor one.
		 holder.setTextString(R.id.my_share_space, item.getSpaceType().equals("1")?"室内":"室外");
		 holder.setTextString(R.id.my_share_price, "￥"+item.getPrice() + "/月");
		 // Creation time is shown as year-month-day after a published-on prefix.
		 holder.setTextString(R.id.my_share_date, "发布于 "+ DateUtils2.formatMillis(item.getCreateTime(), "yyyy-MM-dd"));

		 TextView txtBrowse = (TextView) holder.findView(R.id.my_share_text);
		 // Icon, text and colour all switch on status "0": browse icon, count and gray; otherwise
		 // prompt icon, reason and red.
		 Drawable drawable = ContextCompat.getDrawable(context, item.getStatus().equals("0") ? R.mipmap.browse : R.mipmap.prompt);
		 txtBrowse.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
		 txtBrowse.setText(item.getStatus().equals("0") ? item.getBrowseNum() + "" : "内容违规被下架。原因：" + item.getCause());
		 txtBrowse.setTextColor(context.getResources().getColor(item.getStatus().equals("0") ? R.color.gray_medium : R.color.color_ff3440));
		 holder.setVisible(R.id.my_share_refresh,item.getStatus().equals("0"));
        holder.setVisible(R.id.my_share_edit,item.getStatus().equals("0"));
        holder.setVisible(R.id.my_share_down,item.getStatus().equals("1"));
		 // Refresh and delete pass the shared id, and edit passes the list position; the listener
		 // must be non-null.
		 holder.findView(R.id.my_share_refresh).setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 listener.onRefreshClick(item.getSharedId());
			 }
		 });
		 holder.findView(R.id.my_share_edit).setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 listener.onEditClick(position);
			 }
		 });
		 // Delete stays wired whatever the status.
		 holder.findView(R.id.my_share_delete).setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 listener.onDeleteClick(item.getSharedId());
			 }
		 });
	}
	public interface ShareActionListener{
		void onEditClick(Integer position);

		void onRefreshClick(Integer sharedId);

		void onDeleteClick(Integer sharedId);
	}
}
