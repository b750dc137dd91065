/*
 * Wraps a search-result RecyclerView adapter and appends one footer that invites the user to add a
 * new car park. The wrapped adapter creates and binds every other row; the footer takes the last
 * position with view type 2. With results, the footer shows only a suggestion line. With none, it
 * adds a title quoting the keyword set through setKeyword. The footer's button opens
 * NewAddParkActivity in both cases.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.NewAddParkActivity;

/**
 * 搜索结果列表底部提示
 */
public class SearchResultFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private RecyclerView.Adapter adapter;
	/**
	 * Read only when the wrapped list is empty, to quote it in the footer title.
	 */
	private String keyword;
	
	public SearchResultFooterAdapter(Context c,RecyclerView.Adapter adapter) {
		this.context = c;
		this.adapter = adapter;
	}
	
	public void setKeyword(String s){
		this.keyword = s;
		// Redraws every row, not only the footer, so the title shows the new keyword.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// The footer is always present; with zero results it sits at position 0.
		return adapter.getItemCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The last position is the footer. Inner rows all report type 1, so the wrapped adapter
		// never receives its own view types.
		if (position + 1 == getItemCount()) {
			return 2;
		}
		return 1;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof SearchResultFooterViewHolder) {
			final SearchResultFooterViewHolder footerViewHolder = (SearchResultFooterViewHolder) holder;
			// With 3 results, for example, the title hides and only the suggestion line shows.
			// With 0 results, the title names the keyword and the subtitle suggests another
			// search.
			if (adapter.getItemCount() > 0) {//列表中有数据
				footerViewHolder.hintLayout.setVisibility(View.VISIBLE);
				footerViewHolder.titleText.setVisibility(View.GONE);
				footerViewHolder.subtitleText.setText("没有你的停车场，试试新增车场");
			} else {//无数据
				footerViewHolder.hintLayout.setVisibility(View.VISIBLE);
				footerViewHolder.titleText.setVisibility(View.VISIBLE);
				footerViewHolder.titleText.setText("搜索不到\""+keyword+"\"停车场");
				footerViewHolder.subtitleText.setText("尝试搜索其他名称或新增车场");
			}
			
			// Set on every footer bind, whether or not there are results.
			footerViewHolder.addButton.setOnClickListener(new View.OnClickListener() {//新增车场
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, NewAddParkActivity.class);
					context.startActivity(intent);
				}
			});
		} else {
			// Inner positions match the wrapped adapter one to one because the footer comes last.
			adapter.onBindViewHolder(holder, position);
		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 2) {
			View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_footer_share_park, parent, false);
			return new SearchResultFooterViewHolder(footerView);
		} else {
			return adapter.onCreateViewHolder(parent, viewType);
		}
	}

	/**
	 * Looks up its four views once, when created from layout_footer_share_park.
	 */
	private class SearchResultFooterViewHolder extends RecyclerView.ViewHolder {
		Button addButton;//新增车场
		TextView titleText;//搜索结果标题
		TextView subtitleText;//搜索结果提示
		LinearLayout hintLayout;

		SearchResultFooterViewHolder(View itemView) {
			super(itemView);
			this.addButton = (Button) itemView.findViewById(R.id.publish_search_add_park);
			this.titleText = (TextView) itemView.findViewById(R.id.publish_search_result_info);
			this.subtitleText = (TextView) itemView.findViewById(R.id.publish_search_result_hint);
			this.hintLayout = (LinearLayout) itemView.findViewById(R.id.publish_search_result_layout);
		}
	}
}
