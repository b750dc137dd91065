/*
 * Runs the parking reservation web pages in a WebView and turns certain URLs into native actions:
 * closing the screen, opening route guidance, or opening a bottom payment dialog. The dialog shows
 * the order cost, an optional voucher and a choice between Baishijin points and WeChat payment. A
 * chosen voucher comes back from VoucherActivity and lowers the amounts due. A Baishijin payment
 * first checks that a payment password is set, then takes the password on a keypad and calls
 * payByBaishijin. A WeChat payment requests a prepay id, and onResume later reads the result flag
 * from preferences and loads the success page. The fields orderId, hour, totalCost, the voucher
 * fields and paymentType are shared between the URL handler, the dialog and these requests.
 */
package com.dratavik.parkingwe.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.adapter.PasswordKeypadAdapter;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.VoucherInfo;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.wxpay.WeChatPay;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.DateUtils2;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.PasswordView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the title back area, the load-failed layout, and the dialog's close, voucher
 * and pay views.
 */
public class WebReserveActivity extends BaseActivity implements OnClickListener {

    /** UI */
    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout titleLeft2;
    private LinearLayout loadFailedLayout;
    private TextView voucherText, percentageText, costText, needText;
    private CheckBox typeCheckBox;
    private RadioGroup paymentGroup;
    private Button payButton;
    private Dialog paymentDialog;
    private PasswordView passwordView;

    /** VAR */
    private String pageUrl;
    private String orderId;
    private String hour;
    /**
     * "0" means no voucher is chosen; it is sent as couponId or couponid and is reset to "0" when
     * the dialog is closed.
     */
    private String voucherSeq = "0";
    private List<VoucherInfo> voucherList;
    private int voucherCount;
    private int integralBalance;
    /**
     * voucherIntegral is always voucherPrice * 10, truncated; it is set in onActivityResult.
     */
    private double voucherPrice;
    private int voucherIntegral;
    /**
     * integralCost is totalCost * 10, truncated, and integralNeed is integralCost minus
     * voucherIntegral and discountIntegral, which is always 0 here.
     */
    private int integralCost;
    private int discountIntegral;
    private int integralNeed;
    private int paymentType = 1;    // 0：百事金支付，1：微信支付
    private double totalCost;
    /**
     * The yuan amount after the voucher; it is sent as totalFee for WeChat, and as bsjFee when
     * paymentType is not 0.
     */
    private double payAmount;

    /**
     * Created during construction on the main thread, so messages run there; the what codes 0 and
     * 700 match the voucher list status values.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // voucherCount is the server's total count, so it can exceed the five entries
                    // held in voucherList.
                    voucherText.setText(voucherCount + "张可用");
                    voucherText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(WebReserveActivity.this, R.mipmap.arrow_right_icon), null);
                    voucherText.setOnClickListener(WebReserveActivity.this);
                    break;
                case 700:
                    voucherText.setText(Html.fromHtml("<font color=\"#BBBBBB\">暂无优惠</font>"));
                    break;
                default:
                    break;
            }
            // Returning false hands the message on to Handler.handleMessage, which the base
            // Handler leaves empty, so nothing else happens.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        hideTitleBar();
        initViews();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        titleLeft2 = (RelativeLayout) findViewById(R.id.base_title_left);
        loadFailedLayout = (LinearLayout) findViewById(R.id.load_failed_layout);
        titleLeft2.setOnClickListener(this);
        loadFailedLayout.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.webProgress);

        webView.getSettings().setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE each load goes to the network rather than the cache, so order pages
        // show current server state.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
                // The bar is made visible on every progress step and hidden once the load reaches
                // 100.
                if (newProgress == 100)
                    progressBar.setVisibility(View.GONE);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Remembering the last intercepted URL lets reloadPage from the load-failed layout
                // retry that page.
                pageUrl = url;
                LogUtils.i(pageUrl);
                // The checks run in order, so a URL containing "finish" closes the screen even if
                // it also holds one of the later markers.
                if (url.contains("finish")) {
                    finish();
                    return true;
                } else if (url.contains("back=orders")) {
                    // Takes the text between the first '=' and the first '&', e.g.
                    // "...html?orderId=88&back=orders" gives "88"; the URL must have an '&' after
                    // its first '='.
                    orderId = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
                    return false;
                } else if (url.contains("ToAppNavigation")) {
                    // For "...ToAppNavigation?lat=31.2&lng=121.5", splitting on '=' gives
                    // "31.2&lng" and "121.5", so the latitude is 31.2 and the longitude is 121.5.
                    String[] latlngs = url.split("=");
                    String latitudeStr = latlngs[1].substring(0, latlngs[1].indexOf("&"));
                    String longitudeStr = latlngs[2];
                    double[] start = MapManager.getInstance().getLocationOrDefault();
                    double[] end = new double[]{Double.parseDouble(latitudeStr), Double.parseDouble(longitudeStr)};
                    Bundle bundle = new Bundle();
                    bundle.putDoubleArray("start_latlng", start);
                    bundle.putDoubleArray("end_latlng", end);
                    Intent intent = new Intent(WebReserveActivity.this, DriveRouteActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Returning true keeps the WebView on its current page while the route screen
                    // opens.
                    return true;
                } else if (url.contains("ToOrderPayment")) {
                    // "...ToOrderPayment?cost=12.5&hour=2" gives hour "2" and cost 12.5;
                    // "...ToOrderPayment?cost=12.5" has only two parts, so the cost is the whole
                    // second part and hour keeps its earlier value.
                    String[] costs = url.split("=");
                    if (costs.length > 2) {
                        hour = costs[2];
                        String costStr = costs[1].substring(0, costs[1].indexOf("&"));
                        setTotalPrice(Double.parseDouble(costStr));
                    } else {
                        setTotalPrice(Double.parseDouble(costs[1]));
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hiding the WebView uncovers the rest of the layout; reloadPage shows it again
                // when load_failed_layout is tapped.
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }
        });
        loadIntentData();
    }

    private void loadIntentData() {
        // Only flags 3, 4 and 5 set pageUrl; for any other value, including the -1 default,
        // pageUrl is still unset when reloadPage runs.
        int flags = getIntent().getIntExtra("WebFlags", -1);
        String params = getIntent().getStringExtra("WebParams");

        if (3 == flags) { // 订单列表
            pageUrl = AppConfig.baseUrl + "/appHtml/html/orders.html?" + params;
        } else if (4 == flags) { // 订单详情
            pageUrl = AppConfig.baseUrl + "/appHtml/html/orderDetail.html?" + params;
            // Same slicing as in shouldOverrideUrlLoading: "orderId=88&mobile=..." gives "88".
            orderId = params.substring(params.indexOf("=") + 1, params.indexOf("&"));
        } else if (5 == flags) { // 支付完成
            pageUrl = AppConfig.baseUrl + "/appHtml/html/appSuccess.html?" + params;
        }
        reloadPage();

        // WebView and network callbacks reach the main thread only after this method returns, so
        // the dialog views exist before the handler or a ToOrderPayment URL touches them.
        createPaymentDialog();
        // 默认加载一次优惠券列表
        loadVouchers("2", AppPrefs.getUserId(), "1", "1", "1", "5");
    }

    private void createPaymentDialog() {

        CheckBox.OnCheckedChangeListener typeCheckListener = new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox works as a drop-down that shows or hides the payment radio group.
                paymentGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        };

        RadioGroup.OnCheckedChangeListener paymentCheckListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The choice is taken from the child index, so the layout must keep the Baishijin
                // button first and the WeChat button second.
                View button = group.findViewById(checkedId);
                int checkedIndex = group.indexOfChild(button);
                if (0 == checkedIndex) {
                    paymentType = 0;
                    refreshPaymentView();
                } else {
                    paymentType = 1;
                    refreshPaymentView();
                }
                // Collapses the selector after a choice. RadioGroup.check returns early for an id
                // that is already checked, so the check call in refreshPaymentView does not call
                // this listener again.
                typeCheckBox.setChecked(false);
                paymentGroup.setVisibility(View.GONE);
            }
        };

        View view = getLayoutInflater().inflate(R.layout.dialog_reserve_payment, null);
        ImageView closeBtn = (ImageView) view.findViewById(R.id.reserve_payment_close);
        closeBtn.setOnClickListener(this);
        percentageText = (TextView) view.findViewById(R.id.reserve_payment_percentage);
        costText = (TextView) view.findViewById(R.id.reserve_payment_cost);
        voucherText = (TextView) view.findViewById(R.id.reserve_payment_voucher);
        needText = (TextView) view.findViewById(R.id.reserve_payment_need);
        typeCheckBox = (CheckBox) view.findViewById(R.id.reserve_payment_type);
        typeCheckBox.setOnCheckedChangeListener(typeCheckListener);
        paymentGroup = (RadioGroup) view.findViewById(R.id.reserve_payment_radiogroup);
        paymentGroup.setOnCheckedChangeListener(paymentCheckListener);
        payButton = (Button) view.findViewById(R.id.reserve_payment_button);
        payButton.setOnClickListener(this);
        // A bottom-anchored, full-width dialog with 10dp side and bottom padding; taps outside it
        // do not dismiss it.
        paymentDialog = new Dialog(this, R.style.FloatingDialog);
        paymentDialog.getWindow().setGravity(Gravity.BOTTOM);
        paymentDialog.getWindow().getDecorView().setPadding(getResources().getDimensionPixelSize(R.dimen.dp_10), 0,
                getResources().getDimensionPixelSize(R.dimen.dp_10), getResources().getDimensionPixelSize(R.dimen.dp_10));
        paymentDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        paymentDialog.setCanceledOnTouchOutside(false);
        paymentDialog.setContentView(view);
    }

    /** 获取可用优惠券列表 */
    private void loadVouchers(String param1, String param2, String param3, String param4, String param5, String param6) {
        // Always asks for page 1 with a page size of 5, filtered by the given type, status and
        // overdue values.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", param1);
        params.addQueryStringParameter("userId", param2);
        params.addQueryStringParameter("status", param3);
        params.addQueryStringParameter("overdue", param4);
        params.addQueryStringParameter("currentPage", param5);
        params.addQueryStringParameter("pageSize", param6);
        new HttpUtils().send(HttpMethod.POST,
                AppConfig.baseUrl + "/voucher/getVoucherList.do", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, final String msg) {
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObj = new JSONObject(responseInfo.result);
                            int status = jsonObj.getInt("status");
                            // Status 0 stores the list and total count, 700 shows the no-voucher
                            // text, and any other status leaves voucherText unchanged.
                            if (0 == status) {
                                String list = jsonObj.getString("voucherList");
                                voucherList = new Gson().fromJson(list, new TypeToken<List<VoucherInfo>>() {
                                }.getType());
                                String text = jsonObj.getString("page");
                                PageBean page = new Gson().fromJson(text, new TypeToken<PageBean>() {
                                }.getType());
                                voucherCount = page.getTotalCount();
                                handler.sendEmptyMessage(0);
                            } else if (700 == status) {
                                handler.sendEmptyMessage(700);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /** 请求百事金支付 */
    private void payByBaishijin(final String param1, String param2, String param3, String param4, String param5) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", param1);
        params.addQueryStringParameter("couponId", param2);
        params.addQueryStringParameter("bsjFee", param3);
        // The password goes in the request body while the other fields go in the query string.
        params.addBodyParameter("passWord", param4);
        params.addQueryStringParameter("orderType", param5);
        new HttpUtils().send(HttpMethod.POST,
                AppConfig.baseUrl + "/baishijin/paymentByBaishijin.do", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, final String msg) {
                        ToastUtils.showToast(R.string.no_network);
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObj = new JSONObject(responseInfo.result);
                            int status = jsonObj.getInt("status");
                            // On 0 the success page opens in WebActivity with flag 5 and this
                            // screen closes; on 1 the wrong-password prompt appears; the server
                            // message is shown as a toast either way.
                            if (0 == status) {
                                Intent intent = new Intent(WebReserveActivity.this, WebActivity.class);
                                intent.putExtra("WebFlags", 5);
                                intent.putExtra("WebParams", "orderId=" + param1 + "&mobile=" + AppPrefs.getMobile());
                                startActivity(intent);
                                finish();
                            } else if (1 == status) {
                                showPasswordError();
                            }
                            ToastUtils.showText(jsonObj.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /** 检查是否设置过支付密码 */
    private void checkPayPassword(String param1) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", param1);
        new HttpUtils().send(HttpMethod.POST,
                AppConfig.baseUrl + "/user/CheckPassword.do", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, final String msg) {
                        ToastUtils.showToast(R.string.no_network);
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObj = new JSONObject(responseInfo.result);
                            int status = jsonObj.getInt("status");
                            if (0 == status) {
                                int isPassWord = jsonObj.getInt("isPassWord");
                                // An isPassWord of 0 sends the user to SetPaymentActivity; any
                                // other value opens the keypad for the current orderId.
                                if (0 == isPassWord) {
                                    ToastUtils.showText("请先去设置支付密码");
                                    startActivity(new Intent(WebReserveActivity.this, SetPaymentActivity.class));
                                } else {
                                    showPasswordDialog(orderId);
                                }
                            } else {
                                ToastUtils.showText(jsonObj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /** 请求微信下单预支付 */
    private void requestPrepay(String param1, String param2, String param3, String param4) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("body", param1);
        params.addQueryStringParameter("outTradeNo", param2);
        params.addQueryStringParameter("totalFee", param3);
        params.addQueryStringParameter("attach", param4);
        new HttpUtils().send(HttpMethod.POST,
                AppConfig.baseUrl + "/order/getPrePayId.do", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, final String msg) {
                        ToastUtils.showToast(R.string.no_network);
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObj = new JSONObject(responseInfo.result);
                            // The WeChat outcome arrives later through the resp_errCode preference
                            // that onResume reads.
                            WeChatPay.getInstance().pay(jsonObj.getString("prepayid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply without "prepayid" throws here and is shown as an order
                            // failure.
                            ToastUtils.showText("下单失败，请稍后重试");
                        }
                    }
                });
    }

    private void reloadPage() {
        // Restores the visibility that onReceivedError removed before loading pageUrl.
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(pageUrl);
    }

    /** 计算总价 */
    private void setTotalPrice(double temp) {
        // The points balance is read again from preferences on every new price.
        integralBalance = PrefsUtils.getInt("integralSum", 0);
        totalCost = temp;
        // 计算总共花费的金豆
        integralCost = (int) (totalCost * 10);
        discountIntegral = 0;
        // 需要支付的总金豆
        integralNeed = integralCost - discountIntegral;
        payAmount = totalCost;

        refreshPaymentView();
    }

    /** 刷新下单支付界面 */
    private void refreshPaymentView() {
        percentageText.setText("使用百事金支付，额外优惠50%");
        costText.setText(paymentType == 0 ? "¥" + totalCost + "(=" + integralCost + "金)" : "¥" + totalCost);
        // A voucherPrice of 0 means no voucher is applied, so the handler shows either the
        // available count or the no-voucher text.
        if (0 == voucherPrice) {
            if (voucherCount != 0)
                handler.sendEmptyMessage(0);
            else
                handler.sendEmptyMessage(700);
        } else {
            voucherText.setText(paymentType == 0 ? "- ¥" + voucherPrice + "(=" + voucherIntegral + "金)" : "- ¥" + voucherPrice);
        }
        needText.setText(paymentType == 0 ? integralNeed + "金" : "¥" + payAmount);
        typeCheckBox.setText(paymentType == 0 ? SpanUtils.sizeAndColorSpan("百事金支付 (剩余" + integralBalance + "金)", 5, 0, getResources().getDimensionPixelSize(R.dimen.sp_12), R.color.gray_light) : getString(R.string.wechat_payment));
        // The same child-index order as the radio listener: index 0 is Baishijin and index 1 is
        // WeChat.
        View radioButton = paymentType == 0 ? paymentGroup.getChildAt(0) : paymentGroup.getChildAt(1);
        paymentGroup.check(radioButton.getId());
        // The label uses the same balance test as onClick, which opens IntegralRechargeActivity
        // instead of paying when the balance is short.
        payButton.setText(paymentType == 0 && integralBalance < integralNeed ? getString(R.string.insufficient_recharge) : getString(R.string.immediately_payment));
        // Each refresh also shows the dialog, so a new price, a voucher result or a payment-type
        // change brings it up.
        paymentDialog.show();
    }

    /** 显示密码编辑框 */
    private void showPasswordDialog(final String orderId) {
        View view = getLayoutInflater().inflate(R.layout.dialog_payment_password, null);
        ImageView backBtn = (ImageView) view.findViewById(R.id.password_back);
        TextView forgetBtn = (TextView) view.findViewById(R.id.forget_password);
        forgetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WebReserveActivity.this, SetPaymentActivity.class));
            }
        });
        passwordView = (PasswordView) view.findViewById(R.id.password_view);
        passwordView.setOnFinishListener(new PasswordView.OnFinishListener() {
            @Override
            public void onFinish(String password) {
                // voucherSeq and the amounts are read when all digits are entered, not when the
                // dialog opens; the fee is integralNeed points for paymentType 0, otherwise
                // payAmount.
                payByBaishijin(orderId, voucherSeq, paymentType == 0 ? "" + integralNeed : "" + payAmount, password, "1");
            }
        });
        GridView gridView = (GridView) view.findViewById(R.id.grid_view);
        gridView.setAdapter(new PasswordKeypadAdapter(this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keypad positions 0–8 enter digits 1–9, e.g. position 4 enters "5"; 10 enters
                // "0", 11 deletes, and 9 does nothing.
                if (position == 11) {
                    passwordView.deleteLast();
                } else if (position == 10) {
                    passwordView.addCode("0");
                } else if (position != 9) {
                    passwordView.addCode(String.valueOf(position + 1));
                }
            }
        });
        // A new dialog is built on each call, and the passwordView field points at the latest one,
        // which showPasswordError clears.
        final Dialog dialog = new Dialog(this, R.style.FloatingDialog);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getDecorView().setPadding(getResources().getDimensionPixelSize(R.dimen.dp_10), 0,
                getResources().getDimensionPixelSize(R.dimen.dp_10), getResources().getDimensionPixelSize(R.dimen.dp_10));
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /** 支付密码错误提示 */
    private void showPasswordError() {
        CommonDialog dialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions follow the button order below: 0 is forgot password, which clears the
                // input and opens SetPaymentActivity; 1 clears the input for another try.
                switch (position) {
                    case 0:
                        passwordView.clear();
                        startActivity(new Intent(WebReserveActivity.this, SetPaymentActivity.class));
                        break;
                    case 1:
                        passwordView.clear();
                        break;
                }
            }
        });
        dialog.hideTitle();
        dialog.hideTitleLine();
        dialog.setBodyText("支付密码不正确，请重新输入", 0);
        dialog.addBottomButtons(new String[]{"忘记密码", "重新输入"}, new int[]{R.color.gray_medium, R.color.orange_light});
        dialog.setCancelOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK. With totalCost 12.5 and voucher 3.0, voucherIntegral becomes
        // 30, integralNeed becomes 125 - 30 = 95 and payAmount becomes 9.5.
        if (-1 == resultCode) {
            voucherSeq = intent.getStringExtra("VoucherSeq");
            voucherPrice = intent.getDoubleExtra("VoucherPrice", 0);
            voucherIntegral = (int) (voucherPrice * 10);
            voucherText.setText(paymentType == 0 ? "- ¥" + voucherPrice + "(=" + voucherIntegral + "金)" : "- ¥" + voucherPrice);
            discountIntegral = 0;
            // 需要支付的总金豆
            integralNeed = integralCost - voucherIntegral - discountIntegral;
            payAmount = totalCost - voucherPrice;

            refreshPaymentView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_left:
                // Closes on the first page or a "finish" URL; otherwise it steps back in the
                // WebView history.
                if (webView.getUrl().equals(webView.getOriginalUrl())) {
                    finish();
                } else {
                    if (webView.getUrl().contains("finish"))
                        finish();
                    else
                        webView.goBack();
                }
                break;
            case R.id.reserve_payment_close:
                // Clears the chosen voucher but not integralNeed or payAmount; those are rebuilt
                // by the next setTotalPrice.
                voucherPrice = 0.0;
                voucherSeq = "0";
                paymentDialog.dismiss();
                break;
            case R.id.reserve_payment_voucher:
                Intent intent = new Intent(this, VoucherActivity.class);
                intent.putExtra("Flags", 1);
                // The loaded list is passed along and the choice comes back in onActivityResult
                // under request code 100.
                intent.putExtra("VoucherInfoList", (Serializable) voucherList);
                startActivityForResult(intent, 100);
                break;
            case R.id.reserve_payment_button:
                if (1 == paymentType) {
                    // Builds the WeChat attach value as brace-wrapped key=value pairs, with the
                    // current time in both creatime and n.
                    String params = "{type=reservePay&orderId=" + orderId + "&creatime=" + DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss") + "&couponid=" + voucherSeq + "&n=" + DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss") + "&payType=normal}";
                    if (hour != null && !"".equals(hour)) {
                        // Inserts hour before the closing brace: "...&payType=normal}" becomes
                        // "...&payType=normal&hour=2}".
                        params = params.substring(0, params.length() - 1) + "&hour=" + hour + "}";
                    }
                    // orderId is used as the trade number, and payAmount is sent as its decimal
                    // string, e.g. "9.5".
                    requestPrepay("预定缴费", orderId, payAmount + "", params);
                } else {
                    if (integralBalance < integralNeed) {
                        startActivity(new Intent(this, IntegralRechargeActivity.class));
                    } else {
                        checkPayPassword(AppPrefs.getUserId());
                    }
                }
                break;
            case R.id.load_failed_layout:
                reloadPage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending 0 and 700 messages so voucherText is not updated after the activity is
        // destroyed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps through web history first and leaves the activity only when there is
        // none.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing value reads as 1; only 0 counts as a WeChat success, and writing 2 stops later
        // resumes from loading the success page again.
        int result = PrefsUtils.getInt("resp_errCode", 1);
        // 微信支付返回
        if (result == 0) {
            PrefsUtils.putDefault("resp_errCode", 2);
            paymentDialog.dismiss();
            // append is 0 for an order with no hour and 1 otherwise.
            String params = "orderId=" + orderId + "&mobile=" + AppPrefs.getMobile() + "&append=" + (hour == null ? 0 : 1);
            pageUrl = AppConfig.baseUrl + "/appHtml/html/appSuccess.html?" + params;
            reloadPage();
        }
    }

}
