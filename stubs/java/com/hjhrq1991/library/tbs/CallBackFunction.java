// Replacement for the JsBridge library's CallBackFunction (com.hjhrq1991.library.tbs): carries an
// answer back to the side that made a bridge call.
package com.hjhrq1991.library.tbs;

public interface CallBackFunction {
    void onCallBack(String data);
}
