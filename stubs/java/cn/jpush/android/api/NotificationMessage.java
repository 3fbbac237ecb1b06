// Stand-in for the JPush push service's NotificationMessage (cn.jpush.android.api): a
// notification, whose extras are a JSON string.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationExtras='" + notificationExtras + "'}";
    }
}
