/*
 * Shows a reservation confirmation screen and loads its order details from the server. On create,
 * four click targets are wired to one shared listener, and the order id from the launching intent
 * is posted to the order-details endpoint. The xUtils callback passes the raw response string to a
 * Handler as message 0. The Handler parses it into orderDetails and fills the place and time
 * views. The click listener reads that same orderDetails for route navigation, so navigation does
 * nothing until a response has been parsed. onDestroy drops any messages still queued.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.OrderDetailsInfo;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.DateUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveSuccessDaxingActivity extends BaseActivity {
    @ViewInject(R.id.reserve_success_phone)             private ImageView    phoneButton;
    @ViewInject(R.id.reserve_success_place_layout)      private LinearLayout placeLayout;
    @ViewInject(R.id.reserve_success_placeNo)           private TextView     placeNoView;
    @ViewInject(R.id.reserve_success_inTime)            private TextView     inTimeView;
    @ViewInject(R.id.reserve_success_fengniao)          private TextView     fengniaoView;
    @ViewInject(R.id.reserve_success_lookOrder)         private Button       lookOrderButton;
    @ViewInject(R.id.reserve_success_navigation)        private Button       navigationButton;

    /**
     * Written only in handleMessage, and only when parkSeq equals 129036; the space description
     * goes under "floor" and the space number under "number".
     */
    private Bundle          spaceBundle = new Bundle();                         //空位号、楼层数
    /**
     * Stays null until the handler parses a reply with status 0 and a non-empty orderDetails; the
     * navigation case checks for this.
     */
    private OrderDetailsInfo orderDetails;                                      //订单详情
    /**
     * One listener is shared by the four views registered in initData, and it dispatches on the
     * clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.reserve_success_phone:            //拨打电话
                    // The bottom buttons are added as cancel then call, so position 0 is cancel
                    // and only position 1 dials; ACTION_VIEW with a tel: URI opens the dialer
                    // instead of placing the call.
                    CommonDialog dialog = new CommonDialog(ReserveSuccessDaxingActivity.this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if(position == 1) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:400-000-0000"));
                                startActivity(intent);
                            }
                        }
                    });
                    dialog.setTitleTextWithIcon("客服热线", 0, 0);
                    dialog.setTitleBold(false);
                    dialog.setBodyText("400-000-0000", 0);
                    dialog.setBodyTextSize(16);
                    dialog.addBottomButtons(new String[]{"取消", "呼叫"}, new int[]{R.color.gray_medium,R.color.orange_light});
                    dialog.setCancelOnTouchOutside(true);
                    dialog.show();
                    break;
                case R.id.reserve_success_fengniao:
                    intent = new Intent(ReserveSuccessDaxingActivity.this, WebActivity.class);
                    intent.putExtra("WebFlags",90);
                    startActivity(intent);
                    break;
                case R.id.reserve_success_lookOrder:        //查看预订
                    Intent detailsIntent = new Intent(ReserveSuccessDaxingActivity.this,OrderDetailsDaxingActivity.class);
                    // Forwards the same OrderId extra this screen was started with, then finishes
                    // so that going back does not return here.
                    detailsIntent.putExtra("OrderId",getIntent().getStringExtra("OrderId"));
                    startActivity(detailsIntent);
                    finish();
                    break;
                case R.id.reserve_success_navigation:       //驾车导航
                    if(orderDetails == null){
                        break;
                    }
                    // The stored location is a comma-joined pair read in lat, lng order, e.g.
                    // "39.9,116.4" becomes start_latlng {39.9, 116.4}.
                    String[] latlng = AppPrefs.getCurrentLocationLatLng().split(",");
                    double[] latlng1 = new double[]{Double.parseDouble(latlng[0]),Double.parseDouble(latlng[1])};
                    // The end point uses the same [lat, lng] order as the start array, so both
                    // extras have matching layouts.
                    double[] latlng2 = new double[]{orderDetails.getLat(),orderDetails.getLng()};
                    Bundle bundle = new Bundle();
                    bundle.putDoubleArray("start_latlng",latlng1);
                    bundle.putDoubleArray("end_latlng",latlng2);
                    intent = new Intent(ReserveSuccessDaxingActivity.this, DriveRouteActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Created on the thread that builds the activity, so parsing and view updates run there; only
     * what == 0, posted from onSuccess, is handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    JSONObject jsb = new JSONObject((String) msg.obj);
                    // Needs status 0 and an orderDetails key; an empty-string value is also
                    // skipped below, and in both cases the views keep their layout defaults.
                    if (jsb.getInt("status") == 0 && jsb.opt("orderDetails") != null) {
                        final String orderDetailsJson = jsb.getString("orderDetails");
                        if(!"".equals(orderDetailsJson)) {
                            Gson gson = new Gson();
                            orderDetails = gson.fromJson(orderDetailsJson,new TypeToken<OrderDetailsInfo>(){}.getType());
                            // The space values are copied into spaceBundle only for this one park
                            // sequence.
                            if(orderDetails.getParkSeq() == 129036){
                                spaceBundle.putString("floor",orderDetails.getSpaceDescribe());
                                spaceBundle.putString("number",orderDetails.getSpaceNum());
                            }
                            // With no space description the whole place row is hidden instead of
                            // showing an empty value.
                            if(TextUtils.isEmpty(orderDetails.getSpaceDescribe())){
                                placeLayout.setVisibility(View.GONE);
                            }else {
                                placeNoView.setText(orderDetails.getSpaceDescribe());
                            }
                            // Shows the start as full date and time and the end as hour and minute
                            // only, joined by "-"; only the end time is checked for emptiness, and
                            // the field is cleared when it is empty.
                            inTimeView.setText(TextUtils.isEmpty(orderDetails.getPlanEndTime()) ? "" :
                                    DateUtils2.formatMillis(orderDetails.getPlanStartTime(),"yyyy-MM-dd HH:mm")+"-"
                                    +DateUtils2.formatMillis(orderDetails.getPlanEndTime(),"HH:mm"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returning false also lets Handler run its own handleMessage, which does nothing in
            // the base class.
            return false;
        }
    });

    /**
     * Sends orderId as a query parameter on a POST; a failure is only logged, so the screen keeps
     * its default views and navigation stays inactive.
     */
    private void loadOrderDetails(String orderId){
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId",orderId);
        http.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl+"/order/getOrderDetailsNew", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure="+e.getExceptionCode()+";"+s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                // The raw body is handed to the handler unparsed; all JSON work happens in
                // handleMessage.
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = responseInfo.result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Runs from onCreate after the layout and title are set; the OrderId extra read here is the
     * same one the look-order action forwards.
     */
    private void initData(){
        phoneButton.setOnClickListener(clickListener);
        lookOrderButton.setOnClickListener(clickListener);
        navigationButton.setOnClickListener(clickListener);
        fengniaoView.setOnClickListener(clickListener);
        loadOrderDetails(getIntent().getStringExtra("OrderId"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_success_daxing);
        setTitle(getString(R.string.reserve_success));
        hideTitleLeft();

        initData();
    }

    @Override
    protected void onDestroy() {
        // Removes pending messages for this handler so that handleMessage does not update views
        // after the screen is destroyed.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
