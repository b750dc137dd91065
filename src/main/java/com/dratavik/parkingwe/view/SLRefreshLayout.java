/*
 * Watches the raw touch stream for an upward drag and turns it into a load-more request.
 * dispatchTouchEvent records the finger's start on DOWN and checks the distance on UP. canLoad
 * then checks the shared loading flag and the list that findList caches. The caller is expected to
 * call setLoading(true) when a page request starts and setLoading(false) when it ends. Until then
 * the flag keeps further drags from asking again.
 */
package com.dratavik.parkingwe.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavik.parkingwe.R;

/**
 * SwipeRefreshLayout that also asks for the next page: when the user drags its list up while the
 * last row is showing, OnLoadListener.onLoadMore is called. setLoading shows or hides a footer
 * row under the list meanwhile.
 */
public class SLRefreshLayout extends SwipeRefreshLayout {

    /**
     * First AbsListView child, looked up lazily by findList and kept once found.
     */
    private AbsListView listView;
    private TextView footerView;
    private OnLoadListener loadListener;
    /**
     * Set only through setLoading; while true, canLoad refuses, so one drag cannot trigger a
     * second request.
     */
    private boolean loading = false;
    /**
     * Minimum travel in pixels before an upward drag counts, taken from the platform's touch slop.
     */
    private int touchSlop;
    /**
     * Y of the last ACTION_DOWN, compared on ACTION_UP.
     */
    private float downY;

    public SLRefreshLayout(Context context) {
        this(context, null);
    }

    public SLRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * The flag is stored even when no ListView is found, so load-more stays blocked for other
     * AbsListView types, which only lose the footer.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        AbsListView list = findList();
        if (!(list instanceof ListView)) {
            return;
        }
        ListView listView = (ListView) list;
        if (loading) {
            if (footerView == null) {
                footerView = new TextView(getContext());
                footerView.setGravity(Gravity.CENTER);
                int padding = getResources().getDimensionPixelSize(R.dimen.dp_10);
                footerView.setPadding(padding, padding, padding, padding);
                footerView.setText(R.string.loading_more);
            }
            // Adds the footer only when the list has no footers or ours is detached, so repeated
            // setLoading(true) calls do not stack copies.
            if (listView.getFooterViewsCount() == 0 || footerView.getParent() == null) {
                // Not selectable, so tapping the loading row does nothing.
                listView.addFooterView(footerView, null, false);
            }
        } else if (footerView != null) {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * While no AbsListView child exists this returns null and searches again on the next call.
     */
    private AbsListView findList() {
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof AbsListView) {
                    listView = (AbsListView) child;
                    break;
                }
            }
        }
        return listView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A positive difference means the finger moved up. Example: down at 500, up at
                // 480, slop 16 gives 20 > 16, so a page is requested.
                if (downY - event.getY() > touchSlop && canLoad()) {
                    loadListener.onLoadMore();
                }
                break;
        }
        // The event is always passed on, so the refresh gesture and list scrolling work as usual.
        return super.dispatchTouchEvent(event);
    }

    private boolean canLoad() {
        AbsListView list = findList();
        if (loadListener == null || loading || isRefreshing() || list == null || list.getAdapter() == null) {
            return false;
        }
        int count = list.getAdapter().getCount();
        // Loads only when the adapter the list reports has rows and its last one is on screen.
        return count > 0 && list.getLastVisiblePosition() == count - 1;
    }

    public interface OnLoadListener {
        void onLoadMore();
    }
}
