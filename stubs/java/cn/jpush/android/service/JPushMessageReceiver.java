// Stand-in for the JPush push service's JPushMessageReceiver (cn.jpush.android.service). There is
// no push server here: a push is delivered by a broadcast to the subclass (declared in the
// manifest with these actions), which this base turns into the callbacks:
//   ACTION_MESSAGE                -> onMessage, CustomMessage.extra = EXTRA_EXTRA
//   ACTION_NOTIFICATION_ARRIVED   -> onNotifyMessageArrived  } NotificationMessage
//   ACTION_NOTIFICATION_OPENED    -> onNotifyMessageOpened   } .notificationExtras
//   ACTION_NOTIFICATION_DISMISSED -> onNotifyMessageDismiss  } = EXTRA_EXTRA
package cn.jpush.android.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_ARRIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "cn.jpush.android.intent.NOTIFICATION_DISMISSED";
    /** The message's extras, a JSON string. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String extra = intent.getStringExtra(EXTRA_EXTRA);
        if (ACTION_MESSAGE.equals(action)) {
            CustomMessage message = new CustomMessage();
            message.extra = extra;
            onMessage(context, message);
            return;
        }
        NotificationMessage notification = new NotificationMessage();
        notification.notificationExtras = extra;
        if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            onNotifyMessageArrived(context, notification);
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotifyMessageOpened(context, notification);
        } else if (ACTION_NOTIFICATION_DISMISSED.equals(action)) {
            onNotifyMessageDismiss(context, notification);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
    }

    /**
     * This stub never calls onRegister, onConnected, onCommandResult, onMultiActionClicked or the
     * tag, alias and mobile-number result hooks; JPush calls them on registration, connection
     * changes, commands, notification action buttons and operation results.
     */
    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public Notification getNotification(Context context, NotificationMessage notificationMessage) {
        return null;
    }
}
