/*
 * Shows a paged list of reservable parking areas in a RecyclerView, with pull-to-refresh and a
 * load-more footer. loadData POSTs to one of two endpoints: a keyword search when the host
 * activity reports a search result (read in onResume), or a location and region listing otherwise.
 * The callback either appends the page to parkingList or replaces the list before appending.
 * parkingList is the same list object the adapter renders, so parseResponse only has to add items
 * and call notifyDataSetChanged. Tapping a row opens navigation details or the reservation screen,
 * and the reservation screen requires login.
 */
package com.dratavik.parkingwe.fragment;

import android.content.Intent;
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
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.activity.NewReserveListActivity;
import com.dratavik.parkingwe.activity.ReserveDetailsActivity;
import com.dratavik.parkingwe.adapter.GenericListAdapter;
import com.dratavik.parkingwe.adapter.LoadMoreFooterAdapter;
import com.dratavik.parkingwe.adapter.VipParkAdapter;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveListFragment2 extends BaseFragment {

    private View rootView;
    private LoadMoreFooterAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private List<ReservedParkingAreaInfo> parkingList;

    private boolean searchMode = false;
    private String lat, lng, city, inputText;

    /**
     * Sent unchanged as the "type" query parameter on every request.
     */
    private int type = 2;

    private int pageSize = 10;
    /**
     * Total number of items on the server, taken from the last page info; load-more compares the
     * list size against it.
     */
    private int totalCount;
    /**
     * One-based page index. Load-more increments it, refresh resets it to 1, and a failed
     * load-more rolls it back.
     */
    private int currentPage = 1;

    /**
     * Overwritten from preferences at the start of every loadData call, so this initial value is
     * never sent.
     */
    private String regionId = "0";

    private void initViews(View rootView) {
        // loadData runs first so that parkingList exists before it is handed to the adapter below.
        // The response is delivered through a callback, which reaches the adapter after it has
        // been assigned.
        loadData(false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.vip_shape_RV);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.vip_shape_SR);
        refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.orange_light));
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        GenericListAdapter<ReservedParkingAreaInfo> iAdapter = new VipParkAdapter(getActivity(), parkingList);
        adapter = new LoadMoreFooterAdapter(iAdapter);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(loadMoreListener);
        iAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long pos) {
                ReservedParkingAreaInfo parkingAreaInfo = parkingList.get(position);
                // A value of 2 sends the row to ParkNavigator. Any other value opens the
                // login-gated reservation details.
                if(parkingAreaInfo.getIsReserveFull()==2){
                    ParkNavigator navigator = new ParkNavigator(getActivity(),parkingAreaInfo);
                    navigator.fetchReservedDetails();
                }else{
                    if (AppPrefs.isLoggedIn()) {
                        int parkId = parkingList.get(position).getParkSeq();
                        String parkName = parkingList.get(position).getParkName();
                        String address = parkingList.get(position).getParkAddress();
                        Intent intent = new Intent(ReserveListFragment2.this.getActivity(),
                                ReserveDetailsActivity.class);
                        // The sequence number is passed as a string extra, built by concatenating
                        // it with an empty string.
                        intent.putExtra("parkId", parkId + "");
                        intent.putExtra("address", address);
                        intent.putExtra("parkName", parkName);
                        // The whole bean is attached as an extra, so ReservedParkingAreaInfo must
                        // be Serializable or Parcelable for this overload to compile.
                        intent.putExtra("reserveBean", parkingList.get(position));
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(ReserveListFragment2.this.getActivity(),LoginActivity.class));
                    }
                }
            }
        });
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener(){

        @Override
        public void onRefresh() {
            //列表刷新
            currentPage = 1;
            // With refresh true, onSuccess clears the list before parsing. The first page
            // therefore replaces the old rows instead of being appended.
            loadData(true);
        }
    };

    LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener() {
        @Override
        public void onLoadMore() {
            // The footer shows loading before the check below. If everything is already loaded, it
            // switches straight to the end state.
            adapter.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING); // 加载中
            // Example: totalCount 23 and pageSize 10. After pages 1 and 2 the list holds 20, so
            // page 3 is requested. Once it holds 23, the footer shows the end state.
            if (parkingList.size() < totalCount) {
                //加载更多
                currentPage++;
                loadData(false);
            } else {
                //已经全部加载完毕
                adapter.setLoadingState(LoadMoreFooterAdapter.STATE_END);
            }
        }
    };

    private void parseResponse(ResponseInfo<String> arg0){
        try {
            // Only status 0 and status 401 are handled. Any other status, or a JSONException,
            // leaves the footer and the refresh spinner as they are.
            JSONObject jo = new JSONObject(arg0.result);
            int status = jo.getInt("status");

            if (0 == status) {
                // getString returns the nested page object as JSON text, which Gson then parses
                // into a PageBean.
                String page = jo.getString("page");
                PageBean pageInfo = new Gson().fromJson(page, new TypeToken<PageBean>() {
                }.getType());
                totalCount = pageInfo.getTotalCount();
                // Rows are appended, and the footer and spinner reset, only when parkingInfoList
                // is present and is not an empty string.
                if (jo.opt("parkingInfoList") != null) {
                    String list = jo.getString("parkingInfoList");
                    if (!"".equals(list)) {
                        List<ReservedParkingAreaInfo> shareParkList = new Gson().fromJson(list, new TypeToken<List<ReservedParkingAreaInfo>>() {
                        }.getType());
                        parkingList.addAll(shareParkList);
                        adapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID); // 加载完成
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }else if(401 == jo.getInt("status")){
                // On 401 no rows are added. Only the footer and the refresh spinner are reset.
                adapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, but initViews still runs on every call. Each view creation
        // therefore rebuilds the adapter and issues another load for the current page.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragmen_vip_shape, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a NewReserveListActivity, or this cast throws. Search mode follows the
        // activity's flag on every resume.
        searchMode = ((NewReserveListActivity) this.getActivity()).hasSearchResult;
        if(searchMode){
            lat = ((NewReserveListActivity) this.getActivity()).searchLongitude;
            lng = ((NewReserveListActivity) this.getActivity()).searchLatitude;
            city = ((NewReserveListActivity) this.getActivity()).searchCity;
            inputText = ((NewReserveListActivity) this.getActivity()).searchKeyword;
            // Reloads only while searching. When not searching, nothing is fetched here.
            loadData(true);
        }
    }

    public void loadData(final boolean refresh) {
        regionId = AppPrefs.getNewReserveListAreaId();

        // Created lazily so that the list object stays the same one the adapter holds across later
        // calls.
        if (parkingList == null) {
            parkingList = new ArrayList<>();
        }
        String url;
        RequestParams params = new RequestParams();
        if(searchMode) {
            params.addQueryStringParameter("lng", lng);
            params.addQueryStringParameter("lat", lat);
            params.addQueryStringParameter("city", city);
            params.addQueryStringParameter("inputText", inputText);
            url = "/park/searchParkingByParkNameOrAddress";
        }else{
            String city = PrefsUtils.getString("currentcity", "");
            // The stored location is "lat,lng": index 0 is sent as lat and index 1 as lng. A value
            // without a comma throws ArrayIndexOutOfBoundsException at the next line.
            String[] latlng = AppPrefs.getCurrentLocationLatLng().split(",");
            params.addQueryStringParameter("lng", latlng[1]);
            params.addQueryStringParameter("lat", latlng[0]);
            params.addQueryStringParameter("city", city);
            params.addQueryStringParameter("regionId", regionId);
            url = "/park/getParkingList";
        }
        // These paging and type parameters are added in both modes.
        params.addQueryStringParameter("operateType", "2");
        params.addQueryStringParameter("type", type+"");
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("currentPage", currentPage + "");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Only a failed load-more beyond page 1 rolls back. For example, if page 3
                        // fails, currentPage returns to 2, so the next scroll asks for page 3
                        // again. A failed refresh leaves the spinner and footer untouched.
                        if (!refresh && currentPage > 1) {
                            currentPage--;
                            adapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtils.i(arg0.result);
                        // Search results are never appended: every search response replaces the
                        // list. The clear happens before parsing, so a response that fails to
                        // parse leaves the list empty.
                        if(refresh || searchMode)
                            parkingList.clear();
                        parseResponse(arg0);
                    }
                });
    }
}
