/*
 * Shows the user's vouchers in a paged RecyclerView and lets the user redeem a code for a new
 * voucher. The int extra "Flags" sets mode: 0 loads type-100 vouchers from the server page by page
 * and adds a use-rule link, and any other value shows the list passed in the intent. Server
 * responses reach the UI through messageHandler, whose status code chooses between the list and
 * the empty-state layout. Tapping an item returns its price and sequence as the activity result.
 * onCreate must run initList before initViews, and onResume then fills the shared voucherList.
 */
package com.dratavik.parkingwe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dratavik.parkingwe.adapter.VoucherAdapter;
import com.dratavik.parkingwe.adapter.LoadMoreFooterAdapter;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.VoucherInfo;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.DensityUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.DividerItemDecoration;
import com.dratavik.parkingwe.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherActivity extends BaseActivity {
    private FrameLayout voucherFrameLayout;
    private RecyclerView recyclerView;
    private RelativeLayout ruleLayout;
    private View ruleCloseView;
    private LinearLayout noMsgLayout;

    private VoucherAdapter voucherAdapter;
    /**
     * The one list instance, created in initList and handed to voucherAdapter; loads clear and
     * refill it in place, so the adapter always sees current data.
     */
    private List<VoucherInfo> voucherList;
    private LoadMoreFooterAdapter loadMoreAdapter;

    //分页
    private int pageSize = 5;
    /**
     * One-based page number sent with each request; load-more raises it before requesting, and a
     * failed append lowers it again.
     */
    private int currentPage = 1;
    /**
     * Total reported by the server's page object; while it is still 0, onLoadMore reports the end
     * straight away.
     */
    private int totalCount = 0;

    //来源标识：0 时从服务器加载列表，否则使用传入的列表
    private int mode = 0;

    LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener() {
        @Override
        public void onLoadMore() {
            // With pageSize 5 and totalCount 12, the list grows 5, 10, 12 over pages 1 to 3, then
            // 12 < 12 fails and the footer shows STATE_END.
            if (voucherList.size() < totalCount) {
                loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                currentPage++;
                // Uses the same type choice as exchangeVoucher's reload.
                loadVouchers(mode == 0 ? 100 : 2, false);
            } else {
                loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_END);
            }
        }
    };

    private Handler messageHandler = new Handler (new Handler.Callback () {
        @Override
        public boolean handleMessage (Message msg) {
            // msg.what carries the server status from loadVouchers: 0 shows the list and resets
            // the footer, 700 swaps in the empty-state layout, and any other code changes nothing.
            switch (msg.what) {
                case 0:
                    voucherFrameLayout.setVisibility(View.VISIBLE);
                    noMsgLayout.setVisibility(View.GONE);
                    loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                    break;
                case 700:
                    voucherFrameLayout.setVisibility(View.GONE);
                    noMsgLayout.setVisibility(View.VISIBLE);
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // here.
            return false;
        }
    });

    /**
     * Posts the entered code as voucherId; on status 0 it reloads page 1 so the new voucher
     * appears. A network failure is only logged and shows no toast.
     */
    private void exchangeVoucher (String code) {
        RequestParams params = new RequestParams ();
        params.addQueryStringParameter ("voucherId", code);
        params.addQueryStringParameter ("userId", AppPrefs.getUserId ());

        HttpUtils httpUtils = new HttpUtils ();
        httpUtils.send (HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/voucher/exchangeVoucher.do", params,
                new RequestCallBack<String> () {

                    @Override
                    public void onFailure (HttpException e, String s) {
                        LogUtils.e ("request_failure=" + e.getExceptionCode () + ";" + s);
                    }

                    @Override
                    public void onSuccess (ResponseInfo<String> responseInfo) {
                        LogUtils.i (responseInfo.result);

                        try {
                            JSONObject jsonObject = new JSONObject (responseInfo.result);
                            if (jsonObject.getInt ("status") == 0) {
                                currentPage = 1;
                                loadVouchers(mode == 0 ? 100 : 2, true);
                            }
                            // The server message is shown for any parsed response, success or not.
                            ToastUtils.showText (jsonObject.getString ("message"));

                        } catch (JSONException e) {
                            e.printStackTrace ();
                        }
                    }
                });
    }

    /**
     * Fetches one page of vouchers of the given type. With isRefresh true the held list is
     * replaced, with false the page is appended. Parse errors are only printed and send no
     * message. A failed refresh is only logged; a failed append also steps currentPage back and
     * returns the footer to state 2 so the same page can be requested again.
     */
    private void loadVouchers (int type, boolean isRefresh) {
        RequestParams params = new RequestParams ();
        params.addQueryStringParameter ("type", type + "");
        params.addQueryStringParameter ("userId", AppPrefs.getUserId ());
        params.addQueryStringParameter ("status", "1");
        params.addQueryStringParameter ("overdue", "1");
        params.addQueryStringParameter ("currentPage", currentPage + "");
        params.addQueryStringParameter ("pageSize", pageSize + "");

        HttpUtils httpUtils = new HttpUtils ();
        httpUtils.send (HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/voucher/getVoucherList.do", params,
                new RequestCallBack<String> () {

                    @Override
                    public void onFailure (HttpException e, String s) {
                        LogUtils.e ("request_failure=" + e.getExceptionCode () + ";" + s);
                        if (!isRefresh) {
                            currentPage--;
                            loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                        }
                    }

                    @Override
                    public void onSuccess (ResponseInfo<String> responseInfo) {
                        LogUtils.i (responseInfo.result);

                        try {
                            JSONObject jsonObject = new JSONObject (responseInfo.result);
                            if (jsonObject.getInt ("status") == 0) {
                                String spages = jsonObject.getString ("page");

                                PageBean pageBean = new Gson ().fromJson (spages, new TypeToken<PageBean> () {
                                }.getType ());
                                // Updated on every successful page, so a count that changes on the
                                // server is picked up by the next load-more check.
                                totalCount = pageBean.getTotalCount ().intValue ();

                                String svls = jsonObject.getString ("voucherList");
                                List<VoucherInfo> voucherInfoList = new Gson ().fromJson (svls, new TypeToken<List<VoucherInfo>> () {
                                }.getType ());
                                // Clearing happens only after both getString calls succeed, so a
                                // response missing those keys leaves the held items in place.
                                if (isRefresh) voucherList.clear ();
                                voucherList.addAll (voucherInfoList);
                            }

                            // Sent for every parsed response, so the handler decides what a
                            // non-zero status means.
                            messageHandler.sendEmptyMessage (jsonObject.getInt ("status"));
                        } catch (JSONException e) {
                            e.printStackTrace ();
                        }
                    }
                });
    }

    //增加使用规则说明布局
    private View createUseRuleView () {
        // Builds a small orange link with a leading icon and 10dp padding; tapping it opens the
        // rule overlay that ruleCloseView hides again.
        TextView ruleView = new TextView (this);
        ruleView.setCompoundDrawablePadding (getResources ().getDimensionPixelSize (R.dimen.dp_03));
        ruleView.setCompoundDrawablesWithIntrinsicBounds (ContextCompat.getDrawable (this, R.mipmap.voucher_doubt_icon),
                null, null, null);
        ruleView.setPadding (DensityUtils.dpToPx (10.0f), DensityUtils.dpToPx (10.0f), DensityUtils.dpToPx (10.0f), DensityUtils.dpToPx (10.0f));
        ruleView.setText (R.string.use_rule);
        ruleView.setTextColor (getResources ().getColor (R.color.orange_light));
        ruleView.setTextSize (12);
        ruleView.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                ruleLayout.setVisibility (View.VISIBLE);
            }
        });

        // The wrapper's right gravity pushes the link to the right edge.
        LinearLayout ruleContainer = new LinearLayout (this);
        ruleContainer.setGravity (Gravity.RIGHT);
        ruleContainer.addView (ruleView);

        return ruleContainer;
    }

    private void initList () {
        // Read here, before initViews, because initViews and onResume both branch on it.
        mode = getIntent ().getIntExtra ("Flags", 0);
        voucherList = new ArrayList<> ();
        // The adapter also receives mode.
        voucherAdapter = new VoucherAdapter (this, voucherList, new VoucherAdapter.VoucherUseListener () {
            @Override
            public void onUseClick () {
                // Sets the "park_fragment" preference to true and then closes this screen.
                PrefsUtils.putDefault ("park_fragment", Boolean.TRUE);
                finish ();
            }
        }, mode, new VoucherAdapter.VoucherItemClickListener () {
            @Override
            public void onItemClick (View view, int position) {
                // Price and sequence of the tapped voucher go back to the caller with RESULT_OK.
                Intent intent2 = new Intent ();
                intent2.putExtra ("VoucherPrice", voucherList.get (position).getPrice ());
                intent2.putExtra ("VoucherSeq", voucherList.get (position).getVoucherSeq ());

                setResult (Activity.RESULT_OK, intent2);
                VoucherActivity.this.finish ();
            }
        });
    }

    private void initViews () {
        noMsgLayout = (LinearLayout) findViewById (R.id.no_msg);
        ImageView imageView = (ImageView) noMsgLayout.findViewById (R.id.no_image);
        imageView.setImageResource (R.mipmap.blank_voucher_icon);
        TextView textView = (TextView) noMsgLayout.findViewById (R.id.no_text);
        // Text for the empty state that messageHandler shows on status 700.
        textView.setText ("亲，你暂时还没有抵用券哦~");

        // The title's right-hand text opens the redeem-code dialog.
        setTitleRightText (getResources ().getString (R.string.convert)).setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                showConvertDialog ();
            }
        });

        ruleLayout = (RelativeLayout) findViewById (R.id.rule_msg);
        ImageView imageView2 = (ImageView) findViewById (R.id.rule_image);
        imageView2.setImageResource (R.mipmap.picexplain_pic);
        ruleCloseView = findViewById (R.id.rule_close);
        ruleCloseView.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                ruleLayout.setVisibility (View.GONE);
            }
        });

        voucherFrameLayout = (FrameLayout) findViewById (R.id.voucher_framelayout);
        recyclerView = (RecyclerView) findViewById (R.id.voucher_recyclerView);
        recyclerView.setLayoutManager (new LinearLayoutManager (this));
        recyclerView.addItemDecoration (new DividerItemDecoration (DensityUtils.dpToPx (10.0f)));
        // The footer adapter wraps voucherAdapter, so voucherAdapter must already exist, which
        // initList guarantees.
        loadMoreAdapter = new LoadMoreFooterAdapter (voucherAdapter);
        recyclerView.setAdapter (loadMoreAdapter);
        // Scroll events drive loadMoreListener.onLoadMore for paging.
        recyclerView.addOnScrollListener (loadMoreListener);

        if (mode == 0) {
            // Added as the last child of the FrameLayout, so it draws above the children added
            // before it.
            voucherFrameLayout.addView (createUseRuleView ());
        }
    }

    private void showConvertDialog () {
        View convertView = getLayoutInflater ().inflate (R.layout.dialog_convert_voucher, null);
        EditText codeEdit = (EditText) convertView.findViewById (R.id.dialog_convert_code);
        CommonDialog dialog = new CommonDialog (this, R.style.CommonDialog, new CommonDialog.ItemClickListener () {
            @Override
            public void onItemClick (int position) {
                // Position 1 is the second button, "确定"; the first only closes the dialog.
                if (position == 1) {
                    // Whatever is in the field is sent, including an empty string.
                    exchangeVoucher (codeEdit.getText ().toString ());
                }
            }
        });

        LinearLayout dlgLayout = (LinearLayout) dialog.findViewById (R.id.body);
        dlgLayout.addView (convertView);
        dialog.setTitleTextWithIcon (getString (R.string.convert_voucher), 0, 0);
        dialog.addBottomButtons (new String[]{"取消", "确定"},
                new int[]{R.color.gray_medium, R.color.orange_light});
        dialog.setCancelOnTouchOutside (true);

        dialog.show ();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_voucher);
        setTitle (getResources ().getString (R.string.voucher));

        // Order matters: initViews wraps the adapter that initList creates.
        initList ();
        initViews ();
    }

    @Override
    protected void onDestroy () {
        // Clears messages already queued so none reach views of a destroyed activity.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages (null);
        }
        super.onDestroy ();
    }

    @Override
    protected void onResume () {
        super.onResume ();

        if (mode == 0) {
            // Every resume restarts from page 1 and replaces the list, so returning to this screen
            // shows fresh data.
            currentPage = 1;
            loadVouchers(100, true);
        } else {
            voucherList.clear ();
            // Refilled in place from the intent extra; notifyDataSetChanged is needed because the
            // adapter is not told about the change otherwise.
            voucherList.addAll ((List) getIntent ().getSerializableExtra ("VoucherInfoList"));
            voucherAdapter.notifyDataSetChanged ();
        }
    }
}
