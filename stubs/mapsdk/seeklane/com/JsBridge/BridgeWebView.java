// Stand-in for the seeklane indoor map SDK's JS bridge (mapsdk.seeklane.com.JsBridge): a WebView that
// keeps named native handlers. The page calls them through window.WebViewJavascriptBridge (put into
// every loaded page), and native code calls the page's handlers with callHandler (evaluateJavascript);
// answers travel back by callback id. Tests can call a handler with dispatchFromPage.
package mapsdk.seeklane.com.JsBridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import mapsdk.seeklane.com.CommandResult;

public class BridgeWebView extends WebView {

    /** Name of the native object the page script talks to. */
    public static final String NATIVE_INTERFACE = "SeeklaneNativeBridge";

    private static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},seq=0;"
            + "function str(d){return d==null?null:(typeof d==='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){var id=null;if(cb){id='js_cb_'+(++seq);callbacks[id]=cb;}"
            + NATIVE_INTERFACE + ".send(name,str(data),id);},"
            + "_handleMessageFromNative:function(json){var m=JSON.parse(json);var fn=handlers[m.handlerName];"
            + "if(fn){fn(m.data,function(d){if(m.callbackId){" + NATIVE_INTERFACE + ".respond(m.callbackId,str(d));}});}},"
            + "_handleResponseFromNative:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}"
            + "};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));"
            + "})();";

    private static final CommandResult NO_ANSWER = new CommandResult() {
        @Override
        public void onCommandResult(String result) {
        }
    };

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CommandResult> responseCallbacks = new HashMap<String, CommandResult>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;
    private long callbackSeq;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageInterface(), NATIVE_INTERFACE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                evaluateJavascript(BRIDGE_SCRIPT, null);
                onMapReady();
            }
        });
    }

    /** Called when a page has loaded and the bridge is in it. */
    public void onMapReady() {
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName != null && handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void unregisterAllHandler() {
        handlers.clear();
    }

    public boolean isRegisterMethod(String handlerName) {
        return handlers.containsKey(handlerName);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /** Calls the page's handler; its answer, if any, goes to callback. A page without the bridge drops it. */
    public void callHandler(String handlerName, String data, CommandResult callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callback != null) {
                String callbackId = "native_cb_" + (++callbackSeq);
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");", null);
    }

    /** Runs the native handler the page asked for (or the default handler), as a page call would. */
    public void dispatchFromPage(String handlerName, String data, CommandResult result) {
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            handler.handler(data, result != null ? result : NO_ANSWER);
        }
    }

    /** Delivers the page's answer to a callHandler callback. */
    public void deliverPageResponse(String callbackId, String data) {
        CommandResult callback = responseCallbacks.remove(callbackId);
        if (callback != null) {
            callback.onCommandResult(data);
        }
    }

    public int getPendingResponseCount() {
        return responseCallbacks.size();
    }

    @Override
    public void destroy() {
        handlers.clear();
        responseCallbacks.clear();
        super.destroy();
    }

    private final class PageInterface {

        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchFromPage(handlerName, data, new CommandResult() {
                        @Override
                        public void onCommandResult(String result) {
                            if (callbackId != null) {
                                evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleResponseFromNative("
                                        + JSONObject.quote(callbackId) + "," + (result == null ? "null" : JSONObject.quote(result)) + ");", null);
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverPageResponse(callbackId, data);
                }
            });
        }
    }
}
