/*
 * Shows a paged, pull-to-refresh list of reservable parking areas fetched by POST from the server.
 * onResume reads the search state from the hosting NewReserveListActivity and calls loadData.
 * loadData builds query parameters either from the search fields or from the saved location,
 * clears parkingList on success when asked, and passes the body to parseResponse. parseResponse
 * stores totalCount, adds the page's items to parkingList and resets the footer state. A swipe
 * refresh resets currentPage to 1, and scrolling to the bottom advances it while fewer items than
 * totalCount are held.
 */
package com.dratavik.parkingwe.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.NewReserveListActivity;
import com.dratavik.parkingwe.adapter.GenericListAdapter;
import com.dratavik.parkingwe.adapter.LoadMoreFooterAdapter;
import com.dratavik.parkingwe.adapter.ReserveParkAdapter;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveListFragment extends BaseFragment {

    private View rootView;

    private String lat;
    private String lng;
    private String city;
    private String inputText;

    /**
     * type, pageSize and currentPage are sent as query parameters on every request, and
     * currentPage is the only one that changes.
     */
    private int type = 1;
    private int pageSize = 20;
    /**
     * Set from the response's page object; onLoadMore compares it with parkingList.size() to
     * decide whether another page exists.
     */
    private int totalCount;
    private int currentPage = 1;
    private String regionId;
    /**
     * Copied from the activity in onResume. It picks the search endpoint and makes parseResponse
     * replace the list instead of appending to it.
     */
    private boolean searchMode = false;

    private SwipeRefreshLayout refreshLayout;
    private List<ReservedParkingAreaInfo> parkingList = new ArrayList<>();
    private LoadMoreFooterAdapter adapter;

    /**
     * Runs on every onCreateView, even when rootView is reused. The row adapter is wrapped in
     * LoadMoreFooterAdapter so the footer can show the loading and end states.
     */
    private void initViews(View root) {
        RecyclerView lvNewReserve = (RecyclerView) root.findViewById(R.id.new_reserve_RV);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.new_reserve_SR);
        refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.orange_light));

        refreshLayout.setOnRefreshListener(refreshListener);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        lvNewReserve.setLayoutManager(manager);
        GenericListAdapter<ReservedParkingAreaInfo> mAdapter = new ReserveParkAdapter(getActivity(),
                parkingList, R.layout.adapter_new_reserve);
        adapter = new LoadMoreFooterAdapter(mAdapter);
        lvNewReserve.setAdapter(adapter);
        lvNewReserve.addOnScrollListener(loadMoreListener);
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes parkingList directly, so row positions in the row adapter must match
                // list indexes.
                ParkNavigator runnable = new ParkNavigator(getActivity(), parkingList.get(pos));
                runnable.fetchReservedDetails();
            }
        });
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // The page must be reset before loadData(true), so that the clear in onSuccess goes
            // together with a page-1 request.
            currentPage = 1;
            loadData(true);
        }
    };

    LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener() {

        @Override
        public void onLoadMore() {
            adapter.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING); // loading
            // Example: with totalCount 45 and pageSize 20, after two pages the list holds 40 < 45,
            // so page 3 is requested. Once it holds 45, the footer switches to the end state.
            if (parkingList.size() < totalCount) {
                currentPage++;
                loadData(false);
            } else {
                adapter.setLoadingState(LoadMoreFooterAdapter.STATE_END); // no more data
            }
        }
    };

    /**
     * Only status 0 is handled. Any other status, or a JSONException, leaves the list, the footer
     * state and the refresh spinner unchanged.
     */
    private void parseResponse(ResponseInfo<String> responseInfo) {
        String result = responseInfo.result;
        try {
            JSONObject object = new JSONObject(result);
            int status = object.getInt("status");
            if (status == 0) {
                String page = object.getString("page");
                PageBean pageBean = new Gson().fromJson(page, new TypeToken<PageBean>() {}.getType());
                totalCount = pageBean.getTotalCount();
                // If the key is missing or its value is an empty string, the whole update below is
                // skipped, including stopping the spinner and calling notifyDataSetChanged.
                if(object.opt("parkingInfoList") != null){
                	String parkingList = object.getString("parkingInfoList");
                	if(!"".equals(parkingList)){
                		List<ReservedParkingAreaInfo> parkings = new Gson().fromJson(parkingList,
                				new TypeToken<List<ReservedParkingAreaInfo>>() {}.getType());
                		// In search mode each response replaces the list, whatever needClear was.
                		if (searchMode) {
                			this.parkingList.clear();
                		}
                		this.parkingList.addAll(parkings);
                		adapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID); // loading finished
                		if(refreshLayout!=null && refreshLayout.isRefreshing()){
                			refreshLayout.setRefreshing(false);
                		}
                		adapter.notifyDataSetChanged();
                		// 车位列表为空时
                		if (this.parkingList.size() == 0) {
                			// Reached only when the server sent an empty list and nothing was
                			// already held.
                			ToastUtils.showText("暂无停车场");
                			adapter.notifyDataSetChanged();
                		}
                	}
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * needClear is captured by the callback. currentPage is read when the request is built, so
     * callers must set it first.
     */
    public void loadData(final boolean needClear) {
        regionId = AppPrefs.getNewReserveListAreaId();
        RequestParams params = new RequestParams();
        String url = "";
        if (searchMode) {
            params.addQueryStringParameter("lng", lng);
            params.addQueryStringParameter("lat", lat);
            params.addQueryStringParameter("city", city);
            params.addQueryStringParameter("inputText", inputText);
            url = "/park/searchParkingByParkNameOrAddress";
        } else {
            String currentcity = PrefsUtils.getString("currentcity", "");
            String currentLocationLatLng = AppPrefs.getCurrentLocationLatLng();
            // The saved value is split as "lat,lng": index 0 is sent as lat and index 1 as lng. A
            // value without a comma makes split[1] throw.
            String[] split = currentLocationLatLng.split(",");
            params.addQueryStringParameter("lng", split[1]);
            params.addQueryStringParameter("lat", split[0]);
            params.addQueryStringParameter("city", currentcity);
            params.addQueryStringParameter("regionId", regionId);
            url = "/park/getParkingList";
        }
        params.addQueryStringParameter("operateType", "2");
        params.addQueryStringParameter("type", type + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("currentPage", currentPage + "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Undoes the increment from onLoadMore so the next scroll asks for the same page
                // again; for example, a failed page 3 sets currentPage back to 2.
                if (!needClear && currentPage > 1) {
                    currentPage--;
                    adapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Clearing waits for success, so a failed refresh keeps the items already shown.
                if (needClear) {
                    parkingList.clear();
                }
                parseResponse(responseInfo);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept for later onCreateView calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_reserve, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be NewReserveListActivity. Search mode reloads
        // with clearing on each resume, while browse mode requests the current page again without
        // clearing.
        searchMode = ((NewReserveListActivity) getActivity()).hasSearchResult;
        if (searchMode) {
            lat = ((NewReserveListActivity) getActivity()).searchLongitude;
            lng = ((NewReserveListActivity) getActivity()).searchLatitude;
            city = ((NewReserveListActivity) getActivity()).searchCity;
            inputText = ((NewReserveListActivity) getActivity()).searchKeyword;
            loadData(true);
        } else {
            loadData(false);
        }
    }
}
