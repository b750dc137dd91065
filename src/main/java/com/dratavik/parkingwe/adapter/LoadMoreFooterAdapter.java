/*
 * Wraps another RecyclerView adapter and adds one footer row after its items that shows loading
 * progress, an end-of-list notice or nothing. The wrapped adapter handles creation and binding at
 * every position except the last, which has view type 2 and the footer layout. Callers switch the
 * footer's look with setLoadingState, which redraws the whole list. With a GridLayoutManager, the
 * footer spans the full width.
 */
package com.dratavik.parkingwe.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratavik.parkingwe.R;

/**
 * 加载更多 Adapter Wrapper
 */
public class LoadMoreFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private RecyclerView.Adapter adapter;
	/**
	 * Selects the footer's look. Any value other than the three named states falls to the default
	 * branch and looks like STATE_NORMAL.
	 */
	private int loadingState = STATE_NORMAL;
	public static final int STATE_NORMAL = 0; //默认不显示
	public static final int STATE_LOADING = 1; //正在加载
	public static final int STATE_INVALID = 2; //不显示，腾出location
	public static final int STATE_END = 3;//已经到底了

	public LoadMoreFooterAdapter(RecyclerView.Adapter adapter) {
		this.adapter = adapter;
	}

	public void setLoadingState(int state) {
		this.loadingState = state;
		// notifyDataSetChanged rebinds every row, wrapped items included, not only the footer.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// Always one more than the wrapped count, so an empty inner list still shows the footer at
		// position 0.
		return adapter.getItemCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The last position is the footer: with 5 inner items the count is 6, and position 5 gets
		// type 2. Every other row reports type 1, so the wrapped adapter's onCreateViewHolder
		// receives 1 and never its own view types.
		if (position + 1 == getItemCount()) {
			return 2;
		}
		return 1;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		// Only a grid needs a span lookup. It replaces any lookup already set, giving the footer
		// every span and each other row one span.
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return getItemViewType(position) == 2 ? gridLayoutManager.getSpanCount() : 1;
				}
			});
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// The footer is recognized by its holder class rather than by its position.
		if (holder instanceof LoadMoreFooterViewHolder) {
			LoadMoreFooterViewHolder footerViewHolder = (LoadMoreFooterViewHolder) holder;
			switch (loadingState) {
				case STATE_LOADING:
					footerViewHolder.progressBar.setVisibility(View.VISIBLE);
					footerViewHolder.loadingText.setVisibility(View.VISIBLE);
					footerViewHolder.endLayout.setVisibility(View.GONE);
					break;
				case STATE_INVALID:
					// INVISIBLE keeps the footer's height while hiding its content, so the space
					// stays reserved.
					footerViewHolder.progressBar.setVisibility(View.INVISIBLE);
					footerViewHolder.loadingText.setVisibility(View.INVISIBLE);
					footerViewHolder.endLayout.setVisibility(View.GONE);
					break;
				case STATE_END:
					footerViewHolder.progressBar.setVisibility(View.GONE);
					footerViewHolder.loadingText.setVisibility(View.GONE);
					footerViewHolder.endLayout.setVisibility(View.VISIBLE);
					break;
				default:
					footerViewHolder.progressBar.setVisibility(View.GONE);
					footerViewHolder.loadingText.setVisibility(View.GONE);
					footerViewHolder.endLayout.setVisibility(View.GONE);
					break;
			}
		} else {
			// Inner positions match the wrapped adapter's one to one because the footer comes
			// last.
			adapter.onBindViewHolder(holder, position);
		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 2) {
			View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_footer, parent, false);
			return new LoadMoreFooterViewHolder(footerView);
		} else {
			return adapter.onCreateViewHolder(parent, viewType);
		}
	}

	private class LoadMoreFooterViewHolder extends RecyclerView.ViewHolder {
		ProgressBar progressBar;
		TextView loadingText;
		LinearLayout endLayout;

		LoadMoreFooterViewHolder(View itemView) {
			super(itemView);
			this.progressBar = (ProgressBar) itemView.findViewById(R.id.pb_loading);
			this.loadingText = (TextView) itemView.findViewById(R.id.tv_loading);
			this.endLayout = (LinearLayout) itemView.findViewById(R.id.ll_end);
		}
	}
}
