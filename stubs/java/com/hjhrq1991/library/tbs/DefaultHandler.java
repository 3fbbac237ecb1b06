// Replacement for the JsBridge library's DefaultHandler (com.hjhrq1991.library.tbs): answers page
// calls to handler names that nothing registered, with an empty string.
package com.hjhrq1991.library.tbs;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
