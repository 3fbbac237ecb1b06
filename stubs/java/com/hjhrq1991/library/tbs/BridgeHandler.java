// Replacement for the JsBridge library's BridgeHandler (com.hjhrq1991.library.tbs): a native
// handler that a page reaches by name through TbsBridgeWebView.
package com.hjhrq1991.library.tbs;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
