/*
 * Handles callbacks from the WeChat SDK. onCreate builds an IWXAPI and hands it the launching
 * intent, with this activity as handler, before the superclass onCreate runs. Login authorization
 * responses become an AppEvent carrying the auth code, posted on the default EventBus; every
 * response finishes the activity. Messages from WeChat either open the app's launch activity or
 * toast extension info.
 */
package com.evtevel.dianwu.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.lanverix.commonlib.util.EvLog;
import com.evtevel.dianwu.base.AppEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends WechatHandlerActivity implements
        IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // finish only schedules closing, so the code below still runs.
        finish();

        // 微信登录回调
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) { // 授权登录
            // The cast relies on the COMMAND_SENDAUTH check above.
            String code = ((SendAuth.Resp) resp).code;
            // Logs only that a code arrived, never its value.
            EvLog.i("WXEntryActivity", "wx auth code received");

            AppEvent event = new AppEvent();
            event.eventType = AppEvent.EVENT_WECHAT_AUTH_TOKEN;
            event.data = code;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 从微信启动第三方
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage req) {
        super.onGetMessageFromWXReq(req);

        // A null message launches nothing.
        if (req != null) {
            // 从微信启动时打开应用
            Intent launchIntent = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());
            startActivity(launchIntent);
        }
    }

    /**
     * 微信向第三方
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage req) {
        super.onShowMessageFromWXReq(req);

        // Only WXAppExtendObject payloads are shown, using their extInfo text.
        if (req != null && req.mediaObject != null
                && (req.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject extendObject = (WXAppExtendObject) req.mediaObject;
            Toast.makeText(this, extendObject.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
