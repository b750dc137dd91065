/*
 * Scroll listener that calls onLoadMore when a list using a LinearLayoutManager comes to rest with
 * its last item visible after a downward scroll; subclasses supply onLoadMore.
 */
package com.dratavik.parkingwe.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 上拉加载更多的RecyclerView监听
 */
public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private boolean scrolledDown = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolledDown) {
            // The cast requires the list's layout manager to be a LinearLayoutManager or a
            // subclass of it.
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) {
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Only the last step before stopping counts: dy 12 or -3 sets it true, while 0 or -5 sets
        // it false.
        scrolledDown = dy != 0 && dy > -5;      //向下滑动或仅轻微上滑时视为可加载
    }

    /**
     * 停止滑动且最后一项可见时回调
     */
    public abstract void onLoadMore();
}
