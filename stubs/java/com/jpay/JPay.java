// Stand-in for JPay (com.jpay), the Alipay / WeChat Pay billing library. No payment can be made
// here: every pay request answers onPayError on the main thread, never onPaySuccess.
package com.jpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class JPay {
    public static final int PAY_UNAVAILABLE = -1;

    public enum PayMode {
        ALIPAY
    }

    public interface JPayListener {
        void onPaySuccess();

        void onPayError(int code, String message);

        void onPayCancel();

        void onUUPay(String dataOrg, String sign, String mode);
    }

    public static JPay getIntance(Activity activity) {
        return new JPay();
    }

    public void toPay(PayMode payMode, String payParameters, JPayListener listener) {
        unpaid(listener);
    }

    public void toWxPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp,
                        String sign, JPayListener listener) {
        unpaid(listener);
    }

    private void unpaid(final JPayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayError(PAY_UNAVAILABLE, "支付服务不可用");
            }
        });
    }
}
