/*
 * Hosts an indoor map web page inside a JavaScript-bridged WebView and carries state between the
 * app and the page. setMapSource runs initWebView, which requests permissions, configures the
 * WebView, starts the EventBus subscription and BLE scanner, and then navigateTo loads the page
 * with all collected data URL-encoded into one appData query parameter. Once the page calls the
 * mapConfigReady handler, mapReady turns true, and every public command checks that flag before
 * posting JSON through the page's bindMessage handler. Beacons from the scanner arrive as EventBus
 * events, are buffered in beaconList, and are flushed to the page once per second until stopped or
 * destroy runs.
 */
package mapsdk.seeklane.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mapsdk.seeklane.com.JsBridge.BridgeHandler;
import mapsdk.seeklane.com.JsBridge.BridgeWebView;
import mapsdk.seeklane.com.JsBridge.CallbackValue;
import mapsdk.seeklane.com.JsBridge.DefaultBridgeHandler;
import mapsdk.seeklane.com.ble.scanner.BleScanner;
import mapsdk.seeklane.com.util.PermissionConfig;
import mapsdk.seeklane.com.util.PermissionHelper;
import mapsdk.seeklane.com.util.ToastUtils;
import mapsdk.seeklane.com.entity.BaseBindMessage;
import mapsdk.seeklane.com.entity.Beacon;
import mapsdk.seeklane.com.entity.BeaconStatus;
import mapsdk.seeklane.com.entity.EtcpMessage;
import mapsdk.seeklane.com.entity.FindCarMessage;
import mapsdk.seeklane.com.entity.NavigateToMessage;
import mapsdk.seeklane.com.entity.OperatingController;
import mapsdk.seeklane.com.entity.ParkingMessage;
import mapsdk.seeklane.com.entity.Position;
import mapsdk.seeklane.com.entity.SignalStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DMap 用于与室内地图网页之间的交互,该类对于开发者而言，能够获得的事件主要有
 * 1.地图是否加载完成
 * 2.地图坐标状态及位置的持续更新
 * 3.导航距离的更新
 *
 */

public class DMap extends BridgeWebView {

    /**
     * Values meant for setLocationMode, which sends them to the page as the numeric "value" field;
     * both fields are public and non-final, so callers can reassign them.
     */
    public static int DRIVING_MODE = 0;
    public static int WALKING_MODE = 1;

    /**
     * Base address of the map page; navigateTo replaces it only with a non-empty argument, and
     * isMapOrigin compares geolocation requests against it.
     */
    private String appURL;
    private Context context;
    /**
     * Suffix appended to the WebView's own user agent; initWebSettings fills in a default when it
     * is null, so setUserAgent only takes effect on the next setMapSource.
     */
    private String userAgent = null;
    /**
     * Built by setUserInfo and nested under the "userInfo" key of appData on each load.
     */
    private JSONObject userInfo = null;
    //作为URL参数传给地图的附加数据
    private JSONObject appData = null;
    /**
     * Entries from setParameter, copied into appData after the header map and userInfo, so a
     * parameter with the same key overwrites those; only "href", written last, overrides a
     * parameter.
     */
    private Map<String, Object> locationSearchData = new HashMap<>();
    /**
     * Live settings object; navigateTo swaps in a new instance whenever a non-empty appCode is
     * given, and only the mapConfigReady handler sets its mapReady flag.
     */
    private DMapSettings _dMapSettings;
    /**
     * Created lazily by initService, which runs before navigateTo and before any bridge handler is
     * registered, so the handlers that use it find it set.
     */
    private BleScanner dBleScanner = null;
    //监听蓝牙及信号变化
    private DBluetoothListener dBluetoothListener = null;
    /**
     * When null, the page's positionStatusCallBack call is answered with a false CallbackValue.
     */
    private CommandResult positionStatusCallBack = null;
    /**
     * When null, the page's navigationDistanceCallBack call is answered with a false
     * CallbackValue.
     */
    private CommandResult navigateLengthCallBack = null;

    /**
     * Maps a message type to a native handler; the page's "postMessage" bridge call looks the type
     * up here.
     */
    protected Map<String, BridgeHandler> nativeMethodMap = new HashMap<>();
    public static String DEFAULT_URL = "https://location.seeklane.com/szw/haowei/index.html";

    /**
     * Created with the looper of the thread that constructs the view, so beaconRunnable runs on
     * that thread.
     */
    private Handler beaconHandler = new Handler();

    /**
     * Beacons collected since the last flush; access is synchronized on the list itself, and
     * duplicates are rejected through Beacon's equals.
     */
    private List<Beacon> beaconList = new ArrayList<>();

    /**
     * Periodic flush: sends the buffered beacons as a JSON array to the page's onBeaconUpdate
     * handler, clears the buffer and schedules itself again, so the loop keeps running, even while
     * empty, until removed.
     */
    private Runnable beaconRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (beaconList) {
                if (beaconList.size() > 0) {
                    Gson gson = new Gson();
                    // The page's reply is ignored; nothing is retried.
                    callHandler("onBeaconUpdate", gson.toJson(beaconList), new CommandResult() {
                        @Override
                        public void onCommandResult(String s) {

                        }
                    });
                }
                beaconList.clear();
                // Rescheduling from inside run is what makes the loop periodic: started at time 0,
                // flushes happen at 1 s, 2 s, 3 s and so on.
                beaconHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Registers a native handler that the page can reach by posting a message with this type; a
     * second call with the same type replaces the first.
     */
    public void bindMessage(String type, BridgeHandler bridgeHandler) {
        if (nativeMethodMap != null) {
            nativeMethodMap.put(type, bridgeHandler);
        }
    }

    private DMapCallback dMapCallback = null;

    /**
     * All three constructors only set defaults; nothing is loaded until setMapSource is called.
     */
    public DMap(Context context) {
        super(context);
        this.appURL = DEFAULT_URL;
        this.context = context;
        _dMapSettings = new DMapSettings();
    }

    public DMap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.appURL = DEFAULT_URL;
        this.context = context;
        _dMapSettings = new DMapSettings();
    }

    public DMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.appURL = DEFAULT_URL;
        this.context = context;
        _dMapSettings = new DMapSettings();
    }


    /**
     * Same value as isMapReady.
     */
    private boolean getMapReady() {
        return _dMapSettings.mapReady;
    }

    /**
     * 地图加载初始，map配置就绪回调
     */
    @Override
    public void onMapReady() {
    }

    /**
     * 请求地图所需权限，Android 10 及以上追加后台定位权限
     */
    private void initPermissions() {
        // On Android 10 and above, copies the configured permissions into an array one slot longer
        // and adds background location last, e.g. three configured permissions give four
        // requested; the context is cast to Activity, so it must be one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String[] backgroundPermissions = new String[PermissionConfig.permissions.length + 1];
            for (int i = 0; i < PermissionConfig.permissions.length; i++) {
                backgroundPermissions[i] = PermissionConfig.permissions[i];
            }
            backgroundPermissions[PermissionConfig.permissions.length] = "android.permission.ACCESS_BACKGROUND_LOCATION";
            PermissionHelper.requestPermissions((Activity) context, 10001, backgroundPermissions);
        } else {
            PermissionHelper.requestPermissions((Activity) context, 10001, PermissionConfig.permissions);
        }
    }

    private void initService() {
        // The isRegistered check lets setMapSource run more than once, since EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (dBleScanner == null) {
            dBleScanner = new BleScanner(context);
        }
    }

    /**
     * 配置WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        // The new user agent is the WebView's current string, a space and this.userAgent.
        WebSettings webSettings = this.getSettings();
        String userAgent = webSettings.getUserAgentString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets the page load some insecure subresources when it is served
            // over a secure scheme.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (this.userAgent == null) {
            this.userAgent = "Seeklane/1.0.0";
        }
        userAgent = userAgent + " " + this.userAgent;
        webSettings.setUserAgentString(userAgent);
        if (webSettings == null)
            return;
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(context.getCacheDir().getAbsolutePath());
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        // File access stays on, but pages loaded from file URLs may not read other files or other
        // origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setGeolocationEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation only to the map's own origin, with retain set to false so the
                // decision is asked again next time.
                callback.invoke(origin, isMapOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });
    }

    /**
     * Two origins match when scheme and host are equal ignoring case (two null hosts also match)
     * and the ports are equal; the path is ignored. A host differing only in letter case matches,
     * http against an https map does not, and an explicit port such as 443 compared with an unset
     * port (-1) does not.
     */
    private boolean isMapOrigin(String origin) {
        if (origin == null || appURL == null) {
            return false;
        }
        Uri requested = Uri.parse(origin);
        Uri map = Uri.parse(appURL);
        String requestedScheme = requested.getScheme();
        String mapScheme = map.getScheme();
        String requestedHost = requested.getHost();
        String mapHost = map.getHost();
        return requestedScheme != null && requestedScheme.equalsIgnoreCase(mapScheme)
                && (requestedHost == null ? mapHost == null : requestedHost.equalsIgnoreCase(mapHost))
                && requested.getPort() == map.getPort();
    }

    /**
     * Order matters: initService creates the scanner that navigateTo may stop, and the WebView
     * must be configured before navigateTo loads the URL.
     */
    private void initWebView(String appURL, String appCode, Map<String, String> header) {
        initPermissions();
        initWebSettings();
        initWebViewHandler();
        initService();
        navigateTo(appURL, appCode, header);
    }

    private void initWebViewHandler() {
        setDefaultHandler(new DefaultBridgeHandler());
    }

    /**
     *
     * @param appURL 地图加载地址
     * @param appCode 应用场景Code
     * @param header 附加到appData中的参数
     */
    private void navigateTo(String appURL, String appCode, Map<String, String> header) {
        // When appData was set, that same object is filled in below, so the added keys persist
        // into later loads.
        JSONObject appData = new JSONObject();
        if (this.appData != null) {
            appData = this.appData;
        }
        try {
            // Without an Activity context nothing is loaded and no handlers are registered.
            if (context == null) {
                return;
            }
            if (!(context instanceof Activity)) {
                return;
            }
            // A null or empty URL keeps the previously loaded appURL.
            if (appURL != null && appURL.length() > 0) {
                this.appURL = appURL;
            }
            // A new appCode starts a fresh session: scanning stops, loading stops, all bridge
            // handlers are removed and settings are replaced, so mapReady waits for the new page's
            // mapConfigReady.
            if (appCode != null && appCode.length() > 0) {
                dBleScanner.stopScan(null);
                stopLoading();
                unRegisterWebViewHandler();
                _dMapSettings = new DMapSettings();
                _dMapSettings.appCode = appCode;
                appData.put("appCode", appCode);
            }
            if (header == null) {
                header = new HashMap<>();
            }
            for (Map.Entry<String, String> entrySet : header.entrySet()) {
                appData.put(entrySet.getKey(), entrySet.getValue());
            }
            if (userInfo != null) {
                appData.put("userInfo", userInfo);
            }
            for (Map.Entry<String, Object> entrySet : locationSearchData.entrySet()) {
                appData.put(entrySet.getKey(), entrySet.getValue());
            }
            appData.put("href", this.appURL);
            // Keys are written in order appCode, header, userInfo, parameters, href, later ones
            // overwriting earlier ones with the same name; the whole JSON object is then
            // URL-encoded into the single appData query parameter.
            String url = this.appURL + "?appData=" + URLEncoder.encode(appData.toString(), "UTF-8");
            // Handlers are registered before loadUrl so they exist when the page first calls into
            // the bridge.
            registerWebViewHandler();
            loadUrl(url);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * DMap bridge handlers
     */
    private void registerWebViewHandler() {
        // The page's result callback is passed to the scanner, which answers it.
        registerHandler("startBeaconSearch", new BridgeHandler() {
            @Override
            public void handler(String data, CommandResult result) {
                dBleScanner.startScan(result);
            }
        });

        registerHandler("stopBeaconSearch", new BridgeHandler() {
            @Override
            public void handler(String data, CommandResult result) {
                dBleScanner.stopScan(result);
            }
        });

        // Marks the map ready, which unlocks all public commands, clears the WebView history, and
        // then notifies the app's DMapCallback.
        registerHandler("mapConfigReady", new BridgeHandler() {
            @Override
            public void handler(String data, CommandResult result) {
                _dMapSettings.mapReady = true;
                clearHistory();
                if (dMapCallback != null) {
                    dMapCallback.onMapReady();
                }
            }
        });

        // Replies true whenever a listener is registered, even when data is null and nothing is
        // forwarded; replies false otherwise.
        registerHandler("navigationDistanceCallBack", new BridgeHandler() {
            @Override
            public void handler(String data, CommandResult result) {
                if (navigateLengthCallBack != null) {
                    if (data != null) {
                        navigateLengthCallBack.onCommandResult(data);
                    }
                    CallbackValue callbackValue = new CallbackValue("true", null, "true");
                    result.onCommandResult(new Gson().toJson(callbackValue));
                } else {
                    CallbackValue callbackValue = new CallbackValue(null, "false", "false");
                    result.onCommandResult(new Gson().toJson(callbackValue));

                }
            }
        });

        registerHandler("positionStatusCallBack", new BridgeHandler() {
            @Override
            public void handler(String data, CommandResult result) {
                if (positionStatusCallBack != null) {
                    if (data != null) {
                        positionStatusCallBack.onCommandResult(data);
                    }
                    CallbackValue callbackValue = new CallbackValue("true", null, "true");
                    result.onCommandResult(new Gson().toJson(callbackValue));
                } else {
                    CallbackValue callbackValue = new CallbackValue(null, "false", "false");
                    result.onCommandResult(new Gson().toJson(callbackValue));
                }
            }
        });

        // Tells the page whether a native method with the given name is registered; an empty name
        // always gives false.
        registerHandler("hasNativeMethod", new BridgeHandler() {
            @Override
            public void handler(String data, CommandResult result) {
                if (!TextUtils.isEmpty(data)) {
                    if (isRegisterMethod(data)) {
                        CallbackValue callbackValue = new CallbackValue("true", null, "true");
                        result.onCommandResult(new Gson().toJson(callbackValue));

                    } else {
                        CallbackValue callbackValue = new CallbackValue(null, "false", "false");
                        result.onCommandResult(new Gson().toJson(callbackValue));
                    }
                } else {
                    CallbackValue callbackValue = new CallbackValue(null, "false", "false");
                    result.onCommandResult(new Gson().toJson(callbackValue));
                }
            }
        });

        // Parses a BaseBindMessage and hands its value and the page's result callback to the
        // handler registered for its type; for an unknown type no reply is sent.
        registerHandler("postMessage", new BridgeHandler() {
            @Override
            public void handler(String data, CommandResult result) {
                if (data != null) {
                    Gson gson = new Gson();
                    BaseBindMessage message = gson.fromJson(data, BaseBindMessage.class);
                    if (nativeMethodMap.get(message.getType()) != null) {
                        nativeMethodMap.get(message.getType()).handler(message.getValue(), result);
                    }
                }
            }

        });
    }

    /**
     * 当蓝牙状态改变时通知网页
     * 1为开启状态
     * @param oldStatus  旧的状态
     * @param newStatus  当前的状态
     */
    private void sendBeaconServiceChangToWebView(int oldStatus, int newStatus) {
        // Only status 1 counts as available; any other new status sends available false.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("available", newStatus == 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callHandler("onBeaconServiceChange", jsonObject.toString(), new CommandResult() {
            @Override
            public void onCommandResult(String s) {

            }
        });
    }

    /**
     * Runs on the main thread; adds the beacon unless an equal one is already buffered for this
     * flush.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Beacon beacon) {
        synchronized (beaconList) {
            if (!beaconList.contains(beacon)) {
                beaconList.add(beacon);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(OperatingController operatingController) {
        // Value 9 starts the flush loop and 10 stops it; other values are ignored.
        switch (operatingController.value) {
            case 9:
                startBeaconSearchRunnable();
                break;
            case 10:
                stopBeaconSearchRunnable();
                break;
        }
    }

    /**
     * Tells the page twice, as a bluetoothStateChanged message and through onBeaconServiceChange,
     * and notifies the app listener in between; value is true only for status 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(BeaconStatus beaconStatus) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "bluetoothStateChanged");
            jsonObject.put("value", beaconStatus.newStatus == 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postMessage(jsonObject.toString(), null);
        if (dBluetoothListener != null) {
            dBluetoothListener.onBluetoothStatusChanged(beaconStatus.oldStatus, beaconStatus.newStatus);
        }
        sendBeaconServiceChangToWebView(beaconStatus.oldStatus, beaconStatus.newStatus);
    }

    /**
     * Forwarded to the app listener only; the page is not notified.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(SignalStatus signalStatus) {
        if (dBluetoothListener != null) {
            dBluetoothListener.onSignalStatusChanged(signalStatus.oldStatus, signalStatus.newStatus);
        }
    }

    private void startBeaconSearchRunnable() {
        // Removing first keeps repeated starts from stacking several loops; the first flush comes
        // one second later.
        beaconHandler.removeCallbacks(beaconRunnable);
        beaconHandler.postDelayed(beaconRunnable, 1000);
    }

    private void stopBeaconSearchRunnable() {
        // Also drops beacons buffered since the last flush.
        beaconHandler.removeCallbacks(beaconRunnable);
        beaconList.clear();
    }

    private void unRegisterWebViewHandler() {
        unregisterAllHandler();
    }

    /**
     * Returns -1 and shows a toast when the map is not ready, otherwise wraps the command in an
     * EtcpMessage and returns 0.
     */
    private int sendCommand(String command, CommandResult callback) {
        if (!_dMapSettings.mapReady) {
            showToastShortText("map is not ready");
            return -1;
        }
        EtcpMessage etcpMessage = new EtcpMessage(command);
        Gson gson = new Gson();
        postMessage(gson.toJson(etcpMessage), callback);
        return 0;
    }

    /**
     * 返回地图设置项
     * @return map config
     */
    public DMapSettings getMapSettings() {
        // Returns the live object; it is replaced whenever a new appCode is loaded, so a reference
        // kept from before then no longer changes.
        return _dMapSettings;
    }

    /**
     * 注册获取位置事件，当获取到位置点时回调
     * @param callBack 包含当前位置信息CommandResult，json data
     */
    public void registerLocationStatusEvent(CommandResult callBack) {
        // Only one listener is kept; a new registration replaces the previous one.
        this.positionStatusCallBack = callBack;
    }

    /**
     * 注册导航距离接收事件，当地图计算出需要导航的路径时回调
     * @param callBack 包含导航距离CommandResult，json data
     */
    public void registerNavigationDistanceEvent(CommandResult callBack) {
        this.navigateLengthCallBack = callBack;
    }

    /**
     * 注销位置事件
     */

    public void unregisterLocationStatusEvent() {
        this.positionStatusCallBack = null;
    }

    /**
     * 取消注册导航距离事件监听器
     */
    public void unregisterNavigationDistanceEvent() {
        this.navigateLengthCallBack = null;
    }

    /**
     * DMapSettings.mapReady
     * @return map availabe
     */
    protected boolean isMapReady() {
        return _dMapSettings.mapReady;
    }

    /**
     * 启动地图定位
     * @return 成功返回0，地图未就绪返回-1
     */
    public int startLocation() {
        // Every public command follows this pattern: refuse with -1 and a toast before mapReady,
        // record the setting, post a fixed JSON message, return 0.
        if (!_dMapSettings.mapReady) {
            showToastShortText("map is not ready");
            return -1;
        }
        _dMapSettings.enableLocation = true;
        postMessage("{\"type\":\"startLocation\"}", null);
        return 0;
    }

    /**
     * 停止定位
     */
    public int stopLocation() {
        if (!_dMapSettings.mapReady) {
            showToastShortText("map is not ready");
            return -1;
        }
        _dMapSettings.enableLocation = false;
        postMessage("{\"type\":\"stopLocation\"}", null);
        return 0;
    }

    /**
     * 设置定位模式
     * @param locationMode 参考DMap.DRIVING_MODE, DMap.WALKING_MODE
     * @return 成功返回0，地图未就绪返回-1
     */
    public int setLocationMode(int locationMode) {
        if (!_dMapSettings.mapReady) {
            showToastShortText("map is not ready");
            return -1;
        }
        _dMapSettings.locationMode = locationMode;
        // The mode is concatenated as a number, so WALKING_MODE produces
        // {"type":"setLocationMode", "value":1}.
        postMessage("{\"type\":\"setLocationMode\", \"value\":" + locationMode + "}", null);
        return 0;
    }


    /**
     * 获得当前位置信息（位置点，楼层，场景等）
     * @param callback commandResult
     */
    public int getCurrentPosition(CommandResult callback) {
        if (!_dMapSettings.mapReady) {
            showToastShortText("map is not ready");
            return -1;
        }
        // The position comes back asynchronously through the callback, not as the return value.
        postMessage("{\"type\":\"getCurrentPos\"}", callback);
        return 0;
    }

    /**
     * 向地图发送导航消息
     * @param x             X坐标轴
     * @param y             Y坐标轴
     * @param z             场景ID
     * @param startPlace    出发地描述
     * @param destination   目的地描述
     * @param callback      CommandResult
     */
    public int navigateToPosition(float x, float y, int z, String startPlace,
                                  String destination, CommandResult callback) {
        if (!_dMapSettings.mapReady) {
            showToastShortText("map is not ready");
            return -1;
        }
        Gson gson = new Gson();
        Position position = new Position(x, y, z, startPlace, destination);
        // The position is serialized to a JSON string and that string is embedded inside
        // NavigateToMessage, so the page receives it as JSON text nested in the outer JSON.
        String etcpMessage = gson.toJson(position);
        NavigateToMessage message = new NavigateToMessage(etcpMessage);
        postMessage(gson.toJson(message), callback);
        return 0;
    }

    /**
     * 查找停车位
     * @param floor 区域标识
     * @param parking parkingNumber
     * @param callback CommandResult
     */
    public int findParking(String floor, String parking, CommandResult callback) {
        if (!_dMapSettings.mapReady) {
            showToastShortText("map is not ready");
            return -1;
        }
        // Builds a query-style string with type 3, inserting both values as given: floor "B1" and
        // parking "A12" give "type=3&floor=B1&parkingNumber=A12".
        String etcpMessage = "type=3&floor=" + floor + "&parkingNumber=" + parking;
        ParkingMessage message = new ParkingMessage(etcpMessage);
        Gson gson = new Gson();
        postMessage(gson.toJson(message), callback);
        return 0;
    }

    /**
     * 查询车位位置
     * @param carInfo 车辆信息
     * @param callback CommandResult
     * @return 成功返回0，地图未就绪返回-1
     */
    public int findCar(String carInfo, CommandResult callback) {
        if (!_dMapSettings.mapReady) {
            showToastShortText("map is not ready");
            return -1;
        }
        FindCarMessage etcpMessage = new FindCarMessage(carInfo);
        Gson gson = new Gson();
        postMessage(gson.toJson(etcpMessage), callback);
        return 0;
    }

    /**
     * 预约停车位
     * @param floor 区域标识
     * @param parking parking
     * @param callback callback
     */
    public int bookParking(String floor, String parking, CommandResult callback) {
        if (!_dMapSettings.mapReady) {
            showToastShortText("map is not ready");
            return -1;
        }
        // Same format as findParking but with type 1.
        String etcpMessage = "type=1&floor=" + floor + "&parkingNumber=" + parking;
        ParkingMessage message = new ParkingMessage(etcpMessage);
        Gson gson = new Gson();
        postMessage(gson.toJson(message), callback);
        return 0;
    }

    /**
     * 销毁webView释放资源
     */
    @Override
    public void destroy() {
        // Teardown order: release the scanner, stop EventBus delivery, stop the flush loop, then
        // blank and detach the view before the base class destroys it.
        if (dBleScanner != null) {
            dBleScanner.release();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        stopBeaconSearchRunnable();
        onPause();
        loadUrl("about:blank");
        destroyDrawingCache();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        super.destroy();
    }

    @Deprecated
    public void postEtcpMessage(Map<String, String> message, CommandResult callback) {

        // Joins the entries as key=value pairs separated by "&" in map iteration order, so {a=1,
        // b=2} gives "a=1&b=2"; the map must not be empty, since removing the trailing "&" from an
        // empty builder throws. The status from sendCommand is not returned.
        StringBuilder etcpMessageBuffer = new StringBuilder();

        for (Map.Entry<String, String> entry : message.entrySet()) {
            etcpMessageBuffer.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        etcpMessageBuffer.deleteCharAt(etcpMessageBuffer.length() - 1);
        this.sendCommand(etcpMessageBuffer.toString(), callback);
    }

    /**
     * 设置地图源
     * @param appURL appURL
     * @param appCode appCode
     */
    public void setMapSource(String appURL, String appCode) {
        // Only null falls back to DEFAULT_URL; an empty URL reaches navigateTo, which then keeps
        // the current appURL.
        if (appURL != null) {
            this.initWebView(appURL, appCode, null);
        } else {
            this.initWebView(DEFAULT_URL, appCode, null);
        }
    }

    /**
     * 设置附加参数
     * @param key name
     * @param info info
     */
    public void setParameter(String key, Object info) {
        // Takes effect on the next load; entries are never removed, so they are sent with every
        // later load.
        locationSearchData.put(key, info);
    }

    /**
     * 设置追加到WebView默认UserAgent之后的标识
     * @param userAgent userAgent
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }


    /**
     * 设置UserInfo，uid，sourceCode，cid，secret不能为空
     *
     * @param uid        用户编号
     * @param sourceCode 应用场景编号
     * @param cid        客户标识编号
     * @param secret     客户端私钥，用于标识客户
     * @param nick       昵称
     * @param avatar     头像url
     */
    public void setUserInfo(String uid, String sourceCode, String cid, String secret, String nick, String avatar) {
        // If any of the four required values is empty, a toast is shown and the previous userInfo
        // is kept; nick and avatar are left out when empty.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sourceCode)
                || TextUtils.isEmpty(cid) || TextUtils.isEmpty(secret)) {
            Toast.makeText(context, "setUserInfo的参数不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("sourceCode", sourceCode);
            jsonObject.put("cid", cid);
            jsonObject.put("secret", secret);
            if (!TextUtils.isEmpty(nick)) {
                jsonObject.put("nick", nick);
            }
            if (!TextUtils.isEmpty(avatar)) {
                jsonObject.put("avatar", avatar);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        userInfo = jsonObject;
    }

    /**
     * 设置UserInfo，uid，sourceCode，cid，secret不能为空
     *
     * @param uid        用户编号
     * @param sourceCode 应用场景编号
     * @param cid        客户标识编号
     * @param secret     客户端私钥，用于标识客户
     */
    public void setUserInfo(String uid, String sourceCode, String cid, String secret) {
        // Same as the six-argument overload without nick and avatar.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sourceCode)
                || TextUtils.isEmpty(cid) || TextUtils.isEmpty(secret)) {
            Toast.makeText(context, "setUserInfo的参数不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("sourceCode", sourceCode);
            jsonObject.put("cid", cid);
            jsonObject.put("secret", secret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        userInfo = jsonObject;
    }

    public void setAppData(JSONObject appData) {
        // A null argument keeps the current appData rather than clearing it.
        if (appData != null) {
            this.appData = appData;
        }
    }

    /**
     * 设置appData， appData会作为URL参数拼接在URL后面
     *
     * @param appData URL编码的JSON字符串
     */
    public void setAppData(String appData) {

        try {
            // Decodes the URL-encoded text and parses it as JSON; if either step fails appData
            // becomes null, so the next load starts from an empty object.
            String decodeName = URLDecoder.decode(appData, "utf-8");
            this.appData = new JSONObject(decodeName);
        } catch (JSONException e) {
            this.appData = null;
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            this.appData = null;
            e.printStackTrace();
        }

    }

    /**
     * 地图加载完成回调
     * @param dMapCallback dMapCallback
     */
    public void setMapReadyListener(DMapCallback dMapCallback) {
        // Called from the mapConfigReady bridge handler on each page load that reaches it.
        this.dMapCallback = dMapCallback;
    }

    public void setDBluetoothListener(DBluetoothListener dBluetoothListener) {
        this.dBluetoothListener = dBluetoothListener;
    }

    /**
     * 设置地图源
     * @param appURL appURL
     * @param appCode appCode
     * @param header header
     */

    public void setMapSource(String appURL, String appCode, Map<String, String> header) {
        if (appURL != null) {
            this.initWebView(appURL, appCode, header);
        } else {
            this.initWebView(DEFAULT_URL, appCode, header);
        }
    }

    public void postMessage(String message, CommandResult result) {
        // Every native-to-page message goes through the page's bindMessage handler; result may be
        // null when no reply is wanted.
        callHandler("bindMessage", message, result);
    }

    private void showToastShortText(String message) {
        // With no context the message is dropped silently.
        if (context == null) {
            return;
        }
        ToastUtils.showToast(context, message);
    }


}
