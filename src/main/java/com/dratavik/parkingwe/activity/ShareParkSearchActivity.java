/*
 * Searches shared parking spaces by name as the user types, and shows the results in a paged list
 * that grows on scroll. Each text change and each scroll past the end calls requestSearch, which
 * posts the current query and page to the server. The reply goes through a Handler to
 * handleSearchResponse or handleLoadMoreFailure on the main thread. spaces, totalCount,
 * currentPage, loadMoreCount and searchGeneration are shared by these steps, and the generation
 * number lets replies for an older query be dropped.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.adapter.LoadMoreFooterAdapter;
import com.dratavik.parkingwe.adapter.SharedParkListAdapter;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.SharedParkingSpace;
import com.dratavik.parkingwe.view.DividerItemDecoration;
import com.dratavik.parkingwe.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareParkSearchActivity extends  BaseActivity{

    private LinearLayout emptyLayout;
    private TextView emptyText;

    private TextView myShareView;
    private TextView myCollectView;
    private TextView publishView;
    private TextView searchCountView;
    private EditText searchInput;
    private ImageView clearButton;

    private RecyclerView recyclerView;
    private LoadMoreFooterAdapter adapter;
    /**
     * Backing list handed to SharedParkListAdapter; it is only cleared and refilled in place,
     * never reassigned, so the adapter keeps seeing the same list.
     */
    private List<SharedParkingSpace> spaces = new ArrayList<>();
    private int pageSize=10;
    /**
     * Total match count the server reports for the current query; onLoadMore compares
     * spaces.size() with it to decide whether another page exists.
     */
    private int totalCount=0;
    /**
     * 1-based page sent as currentPage; each text change resets it to 1, onLoadMore raises it, and
     * a failed load-more lowers it again.
     */
    private int currentPage=1;
    /**
     * Load-more requests since the last text change; 0 means the next reply is a first page that
     * replaces the list, above 0 means it is appended.
     */
    private int loadMoreCount=0;
    /**
     * Bumped by every text change, so replies that belong to an earlier query can be told apart.
     */
    private int searchGeneration=0;

    /**
     * Must run after setContentView, because every lookup reads that layout; the list adapter
     * wraps the shared spaces list in the footer adapter.
     */
    private void initViews(){
        setTitle(getString(R.string.share_park));
        emptyLayout=(LinearLayout) findViewById(R.id.no_msg);
        emptyText=(TextView) findViewById(R.id.no_text);
        myShareView=(TextView) findViewById(R.id.share_park_list_my_share);
        myCollectView=(TextView) findViewById(R.id.share_park_list_my_collect);
        publishView=(TextView) findViewById(R.id.share_park_list_publish);
        searchCountView=(TextView) findViewById(R.id.share_park_search_count);
        searchInput=(EditText) findViewById(R.id.share_park_list_edit);
        clearButton=(ImageView) findViewById(R.id.share_park_list_delete);

        myShareView.setOnClickListener(clickListener);
        myCollectView.setOnClickListener(clickListener);
        publishView.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        searchInput.addTextChangedListener(searchWatcher);
        recyclerView=(RecyclerView) findViewById(R.id.share_park_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter=new LoadMoreFooterAdapter(new SharedParkListAdapter(this,spaces));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(loadMoreListener);
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.share_park_list_my_share:
                    startActivity(new Intent(ShareParkSearchActivity.this,
                            ShareParkMyShareActivity.class));
                    break;
                case R.id.share_park_list_my_collect:
                    startActivity(new Intent(ShareParkSearchActivity.this,
                            ShareParkMyCollectActivity.class));
                    break;
                case R.id.share_park_list_publish:
                    startActivity(new Intent(ShareParkSearchActivity.this,
                            ShareParkPromiseActivity.class));
                    break;
                // Clearing the text fires searchWatcher, so this also starts a new search with an
                // empty name.
                case R.id.share_park_list_delete:
                    searchInput.setText("");
                    break;
            }
        }
    };

    private TextWatcher searchWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            int visibility=editable.length()>0 ? View.VISIBLE : View.GONE;
            clearButton.setVisibility(visibility);
            // Resetting loadMoreCount makes the reply replace the list, and bumping
            // searchGeneration makes late replies for the old text be ignored; typing "a" then
            // "ab" sends generations 1 and 2, and a reply tagged 1 arriving afterwards is dropped.
            loadMoreCount=0;
            searchGeneration++;
            // a new search always starts from the first page
            currentPage=1;
            requestSearch();
        }
    };

    private LoadMoreScrollListener loadMoreListener=new LoadMoreScrollListener() {
        @Override
        public void onLoadMore() {
            // With totalCount 25 and pageSize 10, pages 2 and 3 are fetched, and at 25 items the
            // footer switches to STATE_END; searchGeneration stays unchanged here, so these
            // replies still match.
            if (spaces.size()<totalCount){
                adapter.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                loadMoreCount++;
                currentPage++;
                requestSearch();
            }else {
                adapter.setLoadingState(LoadMoreFooterAdapter.STATE_END);
            }
        }
    };

    /**
     * Acts on the status field: 0 reads totalCount from the page object, updates the count label
     * and merges the sharedParkingSpace array; 100 empties the list and hides the count and empty
     * view; 101 empties the list and shows the empty view naming the query. Any other status
     * changes nothing.
     */
    @SuppressLint("SetTextI18n")
    private void handleSearchResponse(String result){
        try {
            JSONObject object=new JSONObject(result);
            if (object.getInt("status")==0){
                String page=object.getString("page");
                Gson gson=new Gson();
                PageBean pageBean=gson.fromJson(page,new TypeToken<PageBean>(){}.getType());
                totalCount=pageBean.getTotalCount();

                searchCountView.setText("搜索到"+totalCount+"条\""+searchInput.getText()+"\"相关车位");
                searchCountView.setVisibility(View.VISIBLE);

                // A missing, empty or zero-length array leaves the shown list and footer as they
                // were.
                if (object.opt("sharedParkingSpace")!=null){
                    String space=object.getString("sharedParkingSpace");
                    if (!"".equals(space)){
                        List<SharedParkingSpace> list=gson.fromJson(space,new TypeToken<List<SharedParkingSpace>>(){}.getType());
                        if (list!=null && list.size()>0){
                            // Only the first page of a query replaces the list; load-more pages
                            // are appended.
                            if (loadMoreCount==0){
                                spaces.clear();
                            }
                            spaces.addAll(list);
                            adapter.setLoadingState(spaces.size() != totalCount ? LoadMoreFooterAdapter.STATE_INVALID : LoadMoreFooterAdapter.STATE_NORMAL);
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                }

            }else if (object.getInt("status")==100){
                spaces.clear();
                adapter.notifyDataSetChanged();
                searchCountView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);

            }else if (object.getInt("status")==101){
                spaces.clear();
                adapter.notifyDataSetChanged();
                searchCountView.setVisibility(View.GONE);
                emptyText.setText("没有搜索到"+"\""+searchInput.getText().toString()+"\""+"相关车位");
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not valid JSON or lacks a required field is treated like a failed
            // request.
            handleLoadMoreFailure();
        }
    }

    /**
     * Undoes the page step of a failed load-more so the next scroll asks for the same page; a
     * failed page 3 sets currentPage back to 2, and onLoadMore raises it to 3 again. A failed
     * first page changes nothing.
     */
    private void handleLoadMoreFailure(){
        if (loadMoreCount>0 && currentPage>1){
            currentPage--;
            adapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
        }
    }

    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // arg1 holds the generation the request was sent under; what 0 carries the body in
            // obj, and what 1 marks a failed request.
            if (msg.arg1!=searchGeneration){
                return false;
            }
            if (msg.what==0){
                handleSearchResponse((String) msg.obj);
            }else if (msg.what==1){
                handleLoadMoreFailure();
            }
            return false;
        }
    });

    private void requestSearch(){
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("placeInfoName",searchInput.getText().toString());
        params.addQueryStringParameter("currentPage",currentPage+"");
        params.addQueryStringParameter("pageSize",pageSize+"");
        // Captured now so the reply stays tagged with its own query even if the text changes
        // before it arrives.
        final int generation=searchGeneration;
        // Both outcomes go through handler, so the generation check is made in one place.
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                AppConfig.baseUrl+"/share/getSharedParkingSpaceLikeName",
                params,new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("request_failure="+e.getExceptionCode()+";"+s);
                        handler.sendMessage(handler.obtainMessage(1, generation, 0));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        Message message=handler.obtainMessage();
                        message.what=0;
                        message.obj=responseInfo.result;
                        message.arg1=generation;
                        handler.sendMessage(message);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_park_search);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Dropping queued replies keeps them from updating views after the activity is gone.
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
