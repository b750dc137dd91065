/*
 * Shows a chosen web page inside a WebView and turns special links clicked in that page into
 * native actions. onCreate first calls resolveUrl to turn the "WebFlags" and "WebParams" extras
 * into webUrl, then initViews configures the WebView and loads it. The WebViewClient reads ids and
 * amounts out of intercepted URLs into fields such as orderId, cxyId and companyId. onResume later
 * reads those fields, together with stored preference flags, to load a result page once a payment
 * or login flow returns to this screen.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.wxpay.WeChatPay;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.DateUtils2;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.PaymentDialog;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one WebView and acts as the bridge between its pages and the app's native screens, payment
 * and navigation.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
    
    private RelativeLayout titleLeftLayout;
    private LinearLayout loadFailedLayout;
    private WebView webView;
    private ProgressBar progressBar;
    private PaymentDialog payDialog;
    // Web参数
    private int webFlags;
    private String webUrl;
    /**
     * Both are cut out of an intercepted weixinPay URL, and onResume uses them to build the order
     * result page after a payment.
     */
    private String cxyId;
    private String orderId;
    private String bizType;
    /**
     * Taken from a ToAppLogin URL and kept until onResume loads the loan product page.
     */
    private String companyId;
    private String webParams;

    
    /**
     * Maps webFlags to a title and a page URL. Most flags append "?" plus WebParams; a null
     * WebParams becomes the text "null" in that URL. Flags 8, 11, 14, 18, 89, 91 and 93 to 97 use
     * fixed server pages without WebParams, 90 uses a fixed external address, 98 and 99 load pages
     * bundled in assets, and 100 takes WebParams as the whole URL. A flag matched by no branch
     * leaves webUrl null.
     */
    private void resolveUrl() {
        webFlags = getIntent().getIntExtra("WebFlags", -1);
        webParams = getIntent().getStringExtra("WebParams");
        if (0 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/peccancy/index.html?" + webParams;
        } else if (1 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/peccancy/addCar.html?" + webParams;
        } else if (2 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/peccancy/cwz_detail.html?" + webParams;
        } else if (3 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/orders.html?" + webParams;
        } else if (4 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/orderDetail.html?" + webParams;
        } else if (5 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/appSuccess.html?" + webParams;
        } else if (6 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/PepsiGold/myGold.html?" + webParams;
        } else if (7 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/information.html?" + webParams;
        } else if (8 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/service.html";
        } else if (9 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/credit.html?" + webParams;
        } else if (10 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/PepsiGold/signIn.html?" + webParams;
        } else if (11 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/link.html?";
        } else if (12 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/dSafity.html?" + webParams;
        } else if (13 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/creditApply.html?" + webParams;
        } else if (14 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/service.html?";
        } else if (15 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/recordOfNews.html?" + webParams;
        } else if (16 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/shareIndex.html?" + webParams;
        } else if (17 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/ordersSeat.html?" + webParams;
        } else if (18 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/cmsb.html?";
        } else if (89 == webFlags) { //余额充值协议
            setTitle("余额充值协议");
            webUrl = AppConfig.baseUrl + "/wxOrder/balanceAgree.html";
        } else if (90 == webFlags) { //地图测试网页
            setTitle(getString(R.string.app_name));
            webUrl = "https://test204.norbetor.com/DX_AIRPORT2/#/";
        } else if (91 == webFlags) { //VIP会员服务协议
            setTitle("VIP会员服务协议");
            webUrl = AppConfig.baseUrl + "/wxOrder/memberAgreement.html";
        } else if (92 == webFlags) { //一键升屏网页
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/wxOrder/risingscreen.html?" + webParams;
        } else if (93 == webFlags) { //预约停车协议服务协议
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/wxOrder/reserveProtocol.html";
        } else if (94 == webFlags) { //预约停车协议服务须知
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/wxOrder/stopReserveInfo.html";
        } else if (95 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/BSTuserAgreement.html";
        } else if (96 == webFlags) {
            setTitle(getString(R.string.app_name));
            webUrl = AppConfig.baseUrl + "/appHtml/html/BSTprivacyPolicy.html";
        } else if (97 == webFlags) { //车位共享服务协议 服务协议
            setTitle("车位共享服务协议");
            webUrl = AppConfig.baseUrl + "/appHtml/html/agreement.html";
        } else if (98 == webFlags) { //临位预定详细规则
            setTitle("临位预定详细规则");
            webUrl = "file:///android_asset/reserverule.html";
        } else if (99 == webFlags) { //用户服务协议
            setTitle("用户服务协议");
            webUrl = "file:///android_asset/agreement.html";
        } else if (100 == webFlags) { //传入的完整地址
            setTitle(getString(R.string.app_name));
            webUrl = webParams;
        }
        LogUtils.i(webUrl);
    }
    
    /** 获取微信支付预付原ID **/
    private void requestPrepayId(String orderId, String total, String name, String attach) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("outTradeNo", orderId);
        params.addQueryStringParameter("totalFee", total);
        params.addQueryStringParameter("body", name);
        params.addQueryStringParameter("attach", attach);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/illegal/getPrePayId?", params, new RequestCallBack<String>() {
            
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                try {
                    JSONObject object = new JSONObject(info.result);
                    String prepayId = object.getString("prepayid");
                    WeChatPay.getInstance().pay(prepayId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showText("下单失败，请稍后重试");
                }
            }
            
            @Override
            public void onFailure(HttpException exception, String error) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + error);
            }
            
        });
    }
    
    @SuppressLint("NewApi")
    private void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        titleLeftLayout = (RelativeLayout) findViewById(R.id.base_title_left);
        loadFailedLayout = (LinearLayout) findViewById(R.id.load_failed_layout);
        titleLeftLayout.setOnClickListener(this);
        loadFailedLayout.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.webProgress);
        // JavaScript is on for every Android version, but the storage, file-access, cache and
        // mixed-content settings are applied only above KitKat (API level 19).
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);// 启用javascript
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) { // 4.4以上
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);// 启动文件缓存
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        }
        // Shows the progress bar on every progress update and hides it once loading reaches 100.
        webView.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            
        });
        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            
            @Override
            public void onPageStarted(WebView view, String arg1, Bitmap arg2) {
                super.onPageStarted(view, arg1, arg2);
            }
            
            // Hides both the WebView and the bar so the load-failed layout behind them shows;
            // clicking that layout calls loadPage, which makes the WebView visible again.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }
            
            // Each navigation URL is recorded in webUrl and checked against keywords in this
            // order, so an earlier match wins: a URL containing both "finish" and "weixinPay" just
            // closes the screen. Returning true stops the WebView from loading the URL. The
            // bizType branch and any unmatched URL return false and load normally.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webUrl = url;
                LogUtils.i(webUrl);
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.contains("finish")) {
                    finish();
                    return true;
                } else if (url.contains("bizType")) {
                    // Takes all text after "bizType" and the one character that follows it, so
                    // "...?bizType=3" gives "3".
                    bizType = url.substring(url.indexOf("bizType") + "bizType".length() + 1);
                } else if (url.contains("weixinPay")) {
                    String[] split = url.split("=");
                    String idValue = split[1];
                    cxyId = idValue.substring(0, idValue.indexOf("&"));
                    // 订单Id
                    String orderIdValue = split[2];
                    orderId = orderIdValue.substring(0, orderIdValue.indexOf("&"));
                    String orderNameValue = split[3];
                    // 只校验格式，结果不用
                    orderNameValue.substring(0, orderNameValue.indexOf("&"));
                    String orderPrice = split[4];
                    // 新增附加字段
                    String appendValue = DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss");
                    // Builds the attach text sent with the prepay request from the order id and
                    // the current time formatted by DateUtils2.
                    String append = "{type=newillegal&orderId=" + orderId + "&creatime=0&couponid=0&n=" + appendValue + "&payType=normal}";
                    requestPrepayId(orderId, orderPrice, "违章缴费", append);
                    return true;
                } else if (url.contains("ToAppRecharge")) {
                    Intent intent = new Intent(WebActivity.this, IntegralRechargeActivity.class);
                    startActivity(intent);
                    return true;
                } else if (url.contains("ToAppNavigation")) {
                    // 终点经纬度
                    String[] split = url.split("=");
                    String idValue = split[1];
                    String latValue = idValue.substring(0, idValue.indexOf("&"));
                    double latEnd = Double.parseDouble(latValue);
                    String lngValue = split[2];
                    double lngEnd = Double.parseDouble(lngValue);
                    double[] locationLatLng = MapManager.getInstance().getLocationOrDefault();
                    double[] endLatLng = {latEnd, lngEnd};
                    Bundle bundle = new Bundle();
                    bundle.putDoubleArray("start_latlng", locationLatLng);
                    bundle.putDoubleArray("end_latlng", endLatLng);
                    Intent intent = new Intent(WebActivity.this, DriveRouteActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return true;
                } else if (url.contains("ToAppLogin")) {
                    // Everything after the first "=" is kept as companyId. LoginActivity is opened
                    // with action "applyLoan", and onResume later uses companyId when the
                    // "loan_apply" preference is set.
                    companyId = url.substring(url.indexOf("=") + 1);
                    Intent intent = new Intent(WebActivity.this, LoginActivity.class);
                    intent.setAction("applyLoan");
                    startActivity(intent);
                    return true;
                } else if (url.contains("BackToPark")) {
                    // Stores "park_fragment" as true before closing.
                    PrefsUtils.putDefault("park_fragment", true);
                    finish();
                    return true;
                } else if (url.contains("BSJRechargeDetail")) {
                    Intent intent = new Intent(WebActivity.this, IntegralDetailActivity.class);
                    intent.putExtra("Flags", 2);
                    startActivity(intent);
                    return true;
                } else if (url.contains("shareFriends")) {
                    return true;
                } else if (url.contains("ToOrderPayment")) {
                    // For "...ToOrderPayment?amount=12.8&orderId=A1", the amount is 12.8, which
                    // the cast below cuts to 12, and orderId is all of split[2], "A1". The dialog
                    // is kept in payDialog so that onActivityResult and onResume can reach it.
                    String[] split = url.split("=");
                    String amount = split[1];
                    double dAmount = Double.parseDouble(amount.substring(0, amount.indexOf("&")));
                    orderId = split[2];
                    payDialog = new PaymentDialog(WebActivity.this);
                    payDialog.setup((int) dAmount, orderId, AppPrefs.getMobile(), 0);
                    payDialog.show();
                    return true;
                } else if (url.contains("ToGoodDetail")) {
                    String gId = url.substring(url.indexOf("=") + 1);
                    Intent intent = new Intent(WebActivity.this, GoodsDetailActivity.class);
                    intent.putExtra("GoodsId", gId);
                    startActivity(intent);
                    return true;
                } else if (url.contains("ToGoodList")) {
                    String[] split = url.split("=");
                    String idValue = split[1];
                    String ppid = idValue.substring(0, idValue.indexOf("&"));
                    // The second value is URL-decoded because it carries a display name, while the
                    // id before it is used as it stands.
                    String ppName = URLDecoder.decode(split[2]);
                    Intent intent = new Intent(WebActivity.this, GoodsListActivity.class);
                    intent.putExtra("IntentFlag", 1);
                    intent.putExtra("ParkId", ppid);
                    intent.putExtra("ParkName", ppName);
                    startActivity(intent);
                    return true;
                } else if (url.contains("shareParking")) {
                    Intent intent = new Intent(WebActivity.this, ShareParkListActivity.class);
                    startActivity(intent);
                    return true;
                } else if (url.contains("orderDetail.html")) {
                    String[] split = url.split("=");
                    String idValue = split[1];
                    // This local orderId hides the field, so opening a detail page leaves the
                    // payment order id used by onResume unchanged.
                    String orderId = idValue.substring(0, idValue.indexOf("&"));
                    Intent intent = new Intent(WebActivity.this, OrderDetailsActivity.class);
                    intent.putExtra("OrderId", orderId);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        // Must run after resolveUrl has set webUrl, which onCreate ensures by calling it first.
        loadPage();
    }
    
    /**
     * Makes the WebView visible again, since onReceivedError hides it, before loading the current
     * webUrl.
     */
    private void loadPage() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(webUrl);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 101 continues the payment in the dialog. This assumes payDialog was
        // already created by a ToOrderPayment link.
        if (101 == resultCode) {
            payDialog.pay();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // getOriginalUrl is the URL first requested for the current page, so it differs from
            // getUrl after a redirect. When the two match the screen closes; otherwise it goes
            // back in history, unless the current URL contains "finish".
            case R.id.base_title_left:
                if (!webView.getUrl().equals(webView.getOriginalUrl())) {
                    if (webView.getUrl().contains("finish")) {
                        finish();
                    } else {
                        webView.goBack();
                    }
                } else {
                    finish();
                }
                break;
            // Retries the last webUrl after a load error.
            case R.id.load_failed_layout:
                loadPage();
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        resolveUrl();
        initViews();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through WebView history first, and it only closes the activity
        // once there is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AppPrefs.isLoggedIn();
        // The value defaults to 1 when nothing is stored. A stored 0 is replaced with 2 at once,
        // so this branch runs only once per stored result.
        int resp_errcode = PrefsUtils.getInt("resp_errCode", 1);
        if (resp_errcode == 0) {
            PrefsUtils.putDefault("resp_errCode", 2);
            // Flags 0 to 2 are the peccancy pages, and for them the order page is built from the
            // orderId and cxyId taken from the weixinPay link. Other flags close any open payment
            // dialog and load the success page for orderId instead.
            if (0 == webFlags || 1 == webFlags || 2 == webFlags) {
                webUrl = AppConfig.baseUrl + "/peccancy/order_d.html?orderId=" + orderId + "&cxyId=" + cxyId;
                loadPage();
            } else {
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.dismiss();
                }
                String content = "orderId=" + orderId + "&mobile=" + AppPrefs.getMobile() + "&append=0";
                webUrl = AppConfig.baseUrl + "/appHtml/html/appSuccess.html?" + content;
                loadPage();
            }
        } else {
            boolean loan_apply = PrefsUtils.getBoolean("loan_apply", false);
            // The flag is cleared before loading so the loan product page opens only once.
            // companyId comes from the last ToAppLogin link.
            if (loan_apply) {
                PrefsUtils.putDefault("loan_apply", false);
                webUrl = AppConfig.baseUrl + "/appHtml/html/productDetail.html?userId=" + AppPrefs.getUserId() + "&companyId=" + companyId;
                loadPage();
            }
        }
    }
}
