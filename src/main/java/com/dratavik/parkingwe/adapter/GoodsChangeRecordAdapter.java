/*
 * Shows a user's redeemed-voucher records in a RecyclerView, loading each thumbnail through a
 * caller-supplied xUtils BitmapUtils. onBindViewHolder drives both the image callback and the text
 * views from the same status code. "1" enables the texts and keeps full opacity, while every other
 * value disables them and shows a grayscale half-transparent thumbnail. Row clicks are forwarded
 * with the bound position to the ItemClickListener passed to the constructor.
 */
package com.dratavik.parkingwe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.InteVoucherRecord;
import com.dratavik.parkingwe.util.ImageCompressor;

import java.util.List;

public class GoodsChangeRecordAdapter extends RecyclerView.Adapter<GoodsChangeRecordAdapter.GoodsChangeViewHolder> {

	private Context context;

	private List<InteVoucherRecord> records;
	private ItemClickListener listener;
	/**
	 * Supplied by the caller, so one image cache can serve several adapters.
	 */
	private BitmapUtils bitmapUtils;

	public GoodsChangeRecordAdapter(Context context, List<InteVoucherRecord> records, BitmapUtils bitmapUtils,
                                    ItemClickListener listener) {
		this.context = context;
		this.records = records;
		this.bitmapUtils = bitmapUtils;
		this.listener = listener;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(final GoodsChangeViewHolder holder, int position) {

		final InteVoucherRecord record = records.get(position);
		if (record != null) {

			// The load callback captures this record, so the grayscale decision uses the status of
			// the record that was bound when the load started.
			bitmapUtils.display(holder.thumbImage, record.getInteGoodsThumbLink(), new DefaultBitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {

					// The superclass call shows the loaded bitmap first, and the branch below may
					// then replace it with a grayscale copy.
					super.onLoadCompleted(container, uri, bitmap, config, from);

					// Vouchers that are no longer usable get a processed, semi-transparent image
					if (!record.getInteVoucStatus().equals("1")) {

						container.setImageBitmap(ImageCompressor.getInstance().toGrayscale(bitmap));
						// Active records set alpha back to 1.0 explicitly because ImageViews are
						// recycled and could still carry the 0.5 set for an earlier record.
						container.setAlpha(0.5f);
					} else
						container.setAlpha(1.0f);
				}
			});

			holder.nameText.setText(record.getInteVoucGoodsName());
			// Status "1" is the only enabled case, which lets enabled-state styling on the text
			// views mark usable records.
			holder.nameText.setEnabled(record.getInteVoucStatus().equals("1"));
			holder.couponText.setText(record.getInteVoucGoodsDescr());
			holder.couponText.setEnabled(record.getInteVoucStatus().equals("1"));
			// Joins the start and end values with a hyphen, so a start A and an end B show the
			// prefix followed by "A-B".
			holder.validityText.setText("有效期：" + record.getInteGoodsDateStart() + "-" + record.getInteGoodsDateEnd());
			holder.validityText.setEnabled(record.getInteVoucStatus().equals("1"));
			// This is a three-way choice: "1" and "2" get their own badges, and every other
			// status, including unknown codes, falls to the third badge.
			holder.statusImage.setImageResource(record.getInteVoucStatus().equals("1") ? R.mipmap.weishiy_xiao:
					record.getInteVoucStatus().equals("2") ? R.mipmap.yishiy_xiao: R.mipmap.yiguoqi_xiao);

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Passes the bound position. The listener is called without a null check, so
					// the caller must supply one.
					listener.onItemClick(holder.itemView, position);
				}
			});
		}
	}

	@Override
	public GoodsChangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(context).inflate(R.layout.goods_change_record_item, parent, false);
		GoodsChangeViewHolder holder = new GoodsChangeViewHolder(view);

		holder.thumbImage = (ImageView) view.findViewById(R.id.good_change_record_image);
		holder.nameText = (TextView) view.findViewById(R.id.good_change_record_name);
		holder.couponText = (TextView) view.findViewById(R.id.good_change_record_coupon);
		holder.validityText = (TextView) view.findViewById(R.id.good_change_record_validity);
		holder.statusImage = (ImageView) view.findViewById(R.id.good_change_record_status);
		return holder;
	}

	@Override
	public int getItemCount() {

		return records.size();
	}

	/**
	 * Receives the clicked row's view and its adapter position.
	 */
	public interface ItemClickListener {

		public void onItemClick(View view, int position);
	}

	public static class GoodsChangeViewHolder extends RecyclerView.ViewHolder {

		ImageView thumbImage;
		TextView nameText;
		TextView couponText;
		TextView validityText;
		ImageView statusImage;

		public GoodsChangeViewHolder(View itemView) {

			super(itemView);
		}
	}
}
