// Replacement for the JsBridge library's SimpleBridgeWebViewClientListener
// (com.hjhrq1991.library.tbs): the page-load callbacks that TbsBridgeWebView forwards from its own
// WebViewClient. Every method does nothing by default.
package com.hjhrq1991.library.tbs;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;

public class SimpleBridgeWebViewClientListener {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * @return true when the SSL error was handled; false lets the WebView's default (cancel) run
     */
    public boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        return false;
    }
}
