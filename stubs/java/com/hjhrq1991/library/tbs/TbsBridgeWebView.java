// Replacement for the JsBridge library's TbsBridgeWebView (com.hjhrq1991.library.tbs): an X5
// WebView that carries named calls both ways between the page and native handlers.
//
// On every finished page a small script defines window.WebViewJavascriptBridge with
// callHandler(name, data, callback) and registerHandler(name, function (data, respond)) and fires
// the document event "WebViewJavascriptBridgeReady". The script reaches native code through the
// @JavascriptInterface object named "TbsBridge" (see JsBridgeInterface):
//   TbsBridge.send(handlerName, data, callbackId)  page -> native. The handler registered under
//       handlerName (else the default handler) runs on the main thread; its answer goes back to
//       the page as WebViewJavascriptBridge._onResponse(callbackId, answer).
//   TbsBridge.respond(responseId, data)  the page's answer to a callHandler made from native.
// Native -> page calls made before the first page has finished loading wait until it has.
package com.hjhrq1991.library.tbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TbsBridgeWebView extends WebView {
    public static final String JS_INTERFACE_NAME = "TbsBridge";

    /**
     * The bridge object defined here has only registerHandler, callHandler and the two internal
     * entries. The JsBridge library's own script also gives pages init and send for the default
     * handler, so a page that calls those gets an error with this stub.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},n=0;"
            + "function s(d){return d==null?null:typeof d=='string'?d:JSON.stringify(d);}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(k,f){h[k]=f;},"
            + "callHandler:function(k,d,f){var i=null;if(f){i='page_'+(++n);c[i]=f;}"
            + JS_INTERFACE_NAME + ".send(k,s(d),i);},"
            + "_onCall:function(k,d,i){var f=h[k]||function(x,r){r('');};"
            + "f(d,function(a){if(i)" + JS_INTERFACE_NAME + ".respond(i,s(a));});},"
            + "_onResponse:function(i,d){var f=c[i];delete c[i];if(f)f(d);}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private SimpleBridgeWebViewClientListener clientListener = new SimpleBridgeWebViewClientListener();
    private List<String> startupScripts = new ArrayList<>();
    private int lastCallbackId = 0;

    public TbsBridgeWebView(Context context) {
        super(context);
        init();
    }

    public TbsBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TbsBridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addJavascriptInterface(new JsBridgeInterface(), JS_INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient());
    }

    public void setBridgeWebViewClientListener(SimpleBridgeWebViewClientListener listener) {
        clientListener = listener;
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * Calls the handler that the page registered under handlerName; the page's answer reaches
     * callBack (if not null) on the main thread.
     */
    public void callHandler(final String handlerName, final String data, final CallBackFunction callBack) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                String callbackId = null;
                if (callBack != null) {
                    callbackId = "native_" + (++lastCallbackId);
                    responseCallbacks.put(callbackId, callBack);
                }
                runScript("WebViewJavascriptBridge._onCall(" + quote(handlerName) + "," + quote(data)
                        + "," + quote(callbackId) + ")");
            }
        });
    }

    private void runScript(String script) {
        if (startupScripts != null) {
            startupScripts.add(script);
        } else {
            evaluateJavascript(script, null);
        }
    }

    private void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static String quote(String s) {
        return s == null ? "null" : JSONObject.quote(s);
    }

    /**
     * The page-side entry of the bridge, added to the page as window.TbsBridge.
     */
    public class JsBridgeInterface {

        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
                    if (handler == null) {
                        handler = defaultHandler;
                    }
                    if (handler == null) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(final String answer) {
                            if (callbackId == null) {
                                return;
                            }
                            onMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    runScript("WebViewJavascriptBridge._onResponse(" + quote(callbackId)
                                            + "," + quote(answer) + ")");
                                }
                            });
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void respond(final String responseId, final String data) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction callBack = responseCallbacks.remove(responseId);
                    if (callBack != null) {
                        callBack.onCallBack(data);
                    }
                }
            });
        }
    }

    private class BridgeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return clientListener.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            clientListener.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            evaluateJavascript(BRIDGE_JS, null);
            if (startupScripts != null) {
                List<String> scripts = startupScripts;
                startupScripts = null;
                for (String script : scripts) {
                    evaluateJavascript(script, null);
                }
            }
            clientListener.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            clientListener.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (!clientListener.onReceivedSslError(view, handler, error)) {
                super.onReceivedSslError(view, handler, error);
            }
        }
    }
}
