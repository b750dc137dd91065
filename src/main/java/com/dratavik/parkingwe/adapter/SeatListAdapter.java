/*
 * Lists parking spaces in a RecyclerView and labels each row with the area name, a space-type
 * label and the space name. The select button sends the space id and the same composed label to
 * OnSeatSelectListener, so the caller receives exactly the text the row shows.
 */
package com.dratavik.parkingwe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.TUserParkingSpace;

import java.util.List;

public class SeatListAdapter extends RecyclerView.Adapter<SeatListAdapter.SeatViewHolder> {

    private Context context;

    private List<TUserParkingSpace> spaces;
    private OnSeatSelectListener listener;
	/**
	 * Shared prefix for every row's label, given once at construction.
	 */
	private String areaName;

    public interface OnSeatSelectListener {

        void onSpaceSelected(String spaceId, String spaceName);
    }

    public SeatListAdapter(Context context, List<TUserParkingSpace> spaces, OnSeatSelectListener listener, String areaName) {
        this.context = context;
        this.spaces = spaces;
        this.listener = listener;
		this.areaName = areaName;
    }

    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    @Override
    public void onBindViewHolder(final SeatViewHolder holder, int position) {

        final TUserParkingSpace space = spaces.get(position);
        if (space != null) {

	        // Types "1" and "2" each have their own label, and any other code, including unknown
	        // ones, gets the reservation label. A null type would throw here.
	        String spaceType = space.getSpaceType().equals("1") ? "VIP车位" : space.getSpaceType().equals("2") ? "女神车位" : "预定车位";
			// For example, area "B2", type "1" and space "015" give "B2-" followed by the first
			// type label, a space and "015".
			String spaceName = areaName + "-" + spaceType + " " + space.getSpaceName();
            holder.nameText.setText(spaceName);
            holder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getId must be non-null, since its toString value is passed as the id.
                    listener.onSpaceSelected(space.getId().toString(), spaceName);
                }
            });
        }
    }

    @Override
    public SeatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_reserve_seat_list, parent, false);
        SeatViewHolder holder = new SeatViewHolder(view);

        holder.nameText = (TextView) view.findViewById(R.id.seat_list_item_name);
        holder.selectButton = (Button) view.findViewById(R.id.seat_list_item_button);
        return holder;
    }

    @Override
    public int getItemCount() {

        return spaces.size();
    }

    public static class SeatViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        Button selectButton;

        public SeatViewHolder(View itemView) {

            super(itemView);
        }
    }
}
