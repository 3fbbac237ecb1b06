/*
 * Receives JPush events, logs most of them, passes every lifecycle call on to the superclass, and
 * turns two kinds of push into app actions. For a logged-in user, a custom message's extra JSON is
 * stored through AppShareDataManager under msg_ keys. A clicked notification is first recorded as
 * an analytics event. Then, if its extras carry type and url and the user is logged in, it either
 * reopens AppTabActivity with those values when the app is in front, or stores them under push_
 * keys and starts AppSplashActivity.
 */
package com.evtevel.dianwu.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.evtevel.dianwu.activity.AppSplashActivity;
import com.evtevel.dianwu.activity.AppTabActivity;
import com.evtevel.dianwu.business.LoginBusiness;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.EvAnalysisUtil;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class JGPushReceiver extends JPushMessageReceiver {

    private static final String TAG = "JPush极光推送";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        EvLog.w(TAG, "onMessage:" + customMessage.toString());
        processCustomMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage);
        EvLog.w(TAG, "onNotifyMessageOpened:" + notificationMessage.toString());
        processNotification(context, notificationMessage);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        EvLog.w(TAG, "onNotifyMessageArrived:" + notificationMessage.toString());
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageDismiss(context, notificationMessage);
        EvLog.w(TAG, "onNotifyMessageDismiss");
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        EvLog.w(TAG, "onRegister");
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        super.onConnected(context, isConnected);
        EvLog.w(TAG, "onConnected");
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);
        EvLog.w(TAG, "onCommandResult");
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        super.onMultiActionClicked(context, intent);
        EvLog.w(TAG, "onMultiActionClicked");
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        EvLog.w(TAG, "onTagOperatorResult");
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
        EvLog.w(TAG, "onCheckTagOperatorResult");
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        EvLog.w(TAG, "onAliasOperatorResult");
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
        EvLog.w(TAG, "onMobileNumberOperatorResult");
    }

    @Override
    public Notification getNotification(Context context, NotificationMessage notificationMessage) {
        EvLog.w(TAG, "getNotification");
        return super.getNotification(context, notificationMessage);
    }


    /**
     * 推送活动通知，extra中包含type、image、url和ext字段
     */
    private void processCustomMessage(Context context, CustomMessage customMessage) {
        // Messages that arrive while logged out are dropped, not queued.
        if (!LoginBusiness.isUserLogined())
            return;

        try {
            // getString throws JSONException when a key is missing, so type, image, url and ext
            // must all be present or nothing is cached.
            JSONObject jsonObject = new JSONObject(customMessage.extra);
            String type = jsonObject.getString("type");
            String image = jsonObject.getString("image");
            String url = jsonObject.getString("url");
            String ext = jsonObject.getString("ext");

            // Only type, image and url decide whether the message is valid. An empty ext is not
            // written, so any earlier msg_ext value is not overwritten here.
            if (EvStringUtil.isNotEmpty(type) &&
                    EvStringUtil.isNotEmpty(image) &&
                    EvStringUtil.isNotEmpty(url)) {
                //信息正确
                EvLog.e(TAG, "~接收到活动通知:" + type);
                AppShareDataManager.getInstance().cacheString(type, "msg_type");
                AppShareDataManager.getInstance().cacheString(image, "msg_image");
                AppShareDataManager.getInstance().cacheString(url, "msg_url");
                if (EvStringUtil.isNotEmpty(ext)) {
                    AppShareDataManager.getInstance().cacheString(ext, "msg_ext");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Compares the package of the top activity in the most recent task with this app's package;
     * returns true only when this app is on top.
     */
    private boolean isRunningForeground(Context context) {
        String mPackageName;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
        mPackageName = cn.getPackageName();

        if (!TextUtils.isEmpty(mPackageName) && mPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    private void processNotification(Context context, NotificationMessage message) {
        // Without extras there is nothing to route, so the click is not even counted in analytics.
        String notificationExtras = message.notificationExtras;
        if (notificationExtras == null || notificationExtras.length() == 0) {
            EvLog.e(TAG, "未获取到通知的扩展信息");
            return;
        }

        String type = null;
        String url = null;
        String ext = null;

        // type and url are required and read with getString, which throws when either is missing;
        // ext is optional and guarded by has. A parse error is logged and keeps whatever was read
        // before it, so type can be set while url stays null.
        try {
            JSONObject jsonObject = new JSONObject(notificationExtras);
            type = jsonObject.getString("type");
            url = jsonObject.getString("url");

            if (jsonObject.has("ext")) {
                ext = jsonObject.getString("ext");
            }

        } catch (JSONException e) {
            EvLog.e(TAG, "推送的数据格式有误，Get message extra JSON error!");
        }

        //记录到统计中
        Properties properties = new Properties();
        if (type != null) {
            properties.put("param", type);
        }
        if (url != null) {
            properties.put("param1", url);
        }
        EvAnalysisUtil.event(context, "event_message_click_notification", properties);

        if (type == null || url == null) {
            EvLog.e(TAG, "推送的url和type参数错误");
            return;
        }

        if (!LoginBusiness.isUserLogined()) {
            EvLog.i("用户未登陆，不处理点击通知事件");
            return;
        }


        // Both checks must hold: AppTabActivity's static isForeground flag and the system's top
        // task belonging to this app. CLEAR_TOP brings an existing AppTabActivity forward by
        // finishing the activities above it. NEW_TASK is needed because a receiver's context is
        // not an Activity.
        if (AppTabActivity.isForeground && isRunningForeground(context)) {

            //跳转到首页面
            Intent intent = new Intent(context, AppTabActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("url", url);
            bundle.putString("ext", ext);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            //app未运行

            //记录需要跳转的对象信息
            if (type.equalsIgnoreCase("1")) {
                AppShareDataManager.getInstance().cacheString(type, "push_type");
                AppShareDataManager.getInstance().cacheString(url, "push_url");

                if (EvStringUtil.isNotEmpty(ext)) {
                    AppShareDataManager.getInstance().cacheString(ext, "push_ext");
                }
            } else if (type.equalsIgnoreCase("2")) {
                AppShareDataManager.getInstance().cacheString(type, "push_type");
                AppShareDataManager.getInstance().cacheString(url, "push_url");

                if (EvStringUtil.isNotEmpty(ext)) {
                    AppShareDataManager.getInstance().cacheString(ext, "push_ext");
                }
            } else {
                AppShareDataManager.getInstance().cacheString(type, "push_type");
                AppShareDataManager.getInstance().cacheString(url, "push_url");

                if (EvStringUtil.isNotEmpty(ext)) {
                    AppShareDataManager.getInstance().cacheString(ext, "push_ext");
                }

                EvLog.i(TAG, "未知的推送消息");
            }

            Intent intent = new Intent(context, AppSplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


}
